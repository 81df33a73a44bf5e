package shark;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Plain holder with public mutable fields; extras starts as an empty map.
 */
public final class ReportData
{
  public String category;
  public String detail;
  public Map<String, String> extras = new HashMap();
  public String id;
  
  public ReportData() {}
  
  /**
   * Argument order is category, id, detail.
   */
  public ReportData(String paramString1, String paramString2, String paramString3)
  {
    this.category = paramString1;
    this.id = paramString2;
    this.detail = paramString3;
  }
  
  public final void putExtra(String paramString1, String paramString2)
  {
    // Null or empty keys are dropped. Values are stored as given, including null, which HashMap
    // accepts.
    if ((paramString1 != null) && (!TextUtils.isEmpty(paramString1))) {
      this.extras.put(paramString1, paramString2);
    }
  }
}
