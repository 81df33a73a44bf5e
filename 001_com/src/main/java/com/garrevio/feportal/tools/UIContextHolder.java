/*
 * Two public static fields for the delegate application and a Context; nothing here assigns them.
 */
package com.garrevio.feportal.tools;

import android.content.Context;

import com.garrevio.feportal.TmfDelegaleApplication;

public class UIContextHolder {

  public static TmfDelegaleApplication delegateApplication;
  public static Context sContext;

}
