/*
 * Holds one process-wide Context, set by initAppContext and returned as is, null until set.
 */
package com.evlabex.tencent.mtt;

import android.content.Context;

public class ContextHolder {

  private static Context sAppContext = null;
  
  public static void initAppContext(Context ctx) {
      sAppContext = ctx;    
  }
  
  public static Context getAppContext() {
    return sAppContext;
  }
}
