/*
 * Holds one report entry: a category, id and detail string plus a map of extra string pairs.
 */
package shark;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class ReportData
{
  public String category;
  public String detail;
  public Map<String, String> extras = new HashMap();
  public String id;
  
  public ReportData() {}
  
  public ReportData(String category, String id, String detail)
  {
    this.category = category;
    this.id = id;
    this.detail = detail;
  }
  
  public final void putExtra(String key, String value)
  {
    // TextUtils.isEmpty already treats null as empty, so a null or "" key is dropped silently
    // while a null value is still stored.
    if ((key != null) && (!TextUtils.isEmpty(key))) {
      this.extras.put(key, value);
    }
  }
}
