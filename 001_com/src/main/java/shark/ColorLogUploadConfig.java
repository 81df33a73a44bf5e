/*
 * Builds an upload setting from a command's string parameters: the task id from the numeric id, a
 * flag from the first parameter and a date list from the second. Any parse failure returns null.
 */
package shark;

import Protocol.MConch.NewCommonConchArgs;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

public final class ColorLogUploadConfig {
   String taskId;
   boolean onlyWifi = true;
   ArrayList<String> dates = new ArrayList<>();

   public static ColorLogUploadConfig parse(long id, NewCommonConchArgs oca) {
      ColorLogUploadConfig result = null;

      // Null arguments or fewer than two parameters skip parsing, so null is returned without an
      // error log.
      if(oca != null && oca.newParam != null && oca.newParam.size() >= 2) {
         try {
            result = new ColorLogUploadConfig();
            result.taskId = String.valueOf(id);
            // Only the value 1 sets the flag; a non-numeric or null first parameter throws
            // NumberFormatException, which is caught below and turns the result into null.
            result.onlyWifi = Integer.valueOf(oca.newParam.get(0)).intValue() == 1;
            String datesParam = oca.newParam.get(1);
            if(!TextUtils.isEmpty(datesParam)) {
               // Example: "d1,,d2" splits into three pieces, and the empty middle piece is
               // skipped, leaving [d1, d2].
               String[] parts = datesParam.split(",");
               int count = parts.length;

               for(int i = 0; i < count; ++i) {
                  String date = parts[i];
                  if(!TextUtils.isEmpty(date)) {
                     result.dates.add(date);
                  }
               }
            }
         } catch (Exception ex) {
            Log.e("ColorLogUploadConfig", "ColorLogUploadConfig create exception when parsing args!");
            result = null;
            ex.printStackTrace();
         }
      }

      Log.i("ColorLogUploadConfig", "ColorLogUploadConfig create() returned: " + result);
      return result;
   }

   @Override
   public final String toString() {
      return "ColorLogUploadConfig{mTaskId=" + this.taskId + ", mOnlyWifi=" + this.onlyWifi + ", mDatesList=" + this.dates + "}";
   }
}
