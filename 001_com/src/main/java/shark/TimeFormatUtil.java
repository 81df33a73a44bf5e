/*
 * Formats epoch milliseconds as a local "yyyy-MM-dd HH:mm:ss" string.
 */
package shark;

import android.text.format.DateFormat;

public final class TimeFormatUtil
{
  public static String formatTime(long timeMillis)
  {
    return DateFormat.format("yyyy-MM-dd HH:mm:ss", timeMillis).toString();
  }
}
