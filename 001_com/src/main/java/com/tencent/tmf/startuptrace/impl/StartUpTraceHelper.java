/*
 * Works out where an intent that opened the app came from and passes that source to StartUpTrace.
 * reportSourceFromIntent first asks getCallingPackageName which package launched the current
 * activity, then builds the source from the intent's extras, its JSON parameter strings and its
 * data URI. getCallingPackageName reaches the system activity manager by reflection, with a
 * different lookup below and from SDK 26, and maps the launching uid to a package name through
 * invokeHiddenMethod. Each failure on these paths ends in a silent return or null rather than an
 * exception.
 */
package com.tencent.tmf.startuptrace.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tmf.startuptrace.api.StartUpTrace;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class StartUpTraceHelper
{
  public static void reportSourceFromIntent(Context context, Intent intent)
  {
    if ((context == null) || (intent == null)) {
      return;
    }
    try
    {
      String ownPackage = context.getPackageName();
      String callingPackage = getCallingPackageName(context);
      String source = intent.getStringExtra("source");
      // A launch from this app's own package is ignored unless its source extra is exactly
      // "tmfpush". If the caller can't be resolved, callingPackage is null, TextUtils.equals is
      // false, and the intent is still examined.
      if ((TextUtils.equals(ownPackage, callingPackage)) && ((TextUtils.isEmpty(source)) || (!"tmfpush".equals(source)))) {
        return;
      }
      String extraParam = intent.getStringExtra("param");
      String extraParamsStr = intent.getStringExtra("paramsStr");
      // optString returns an empty string when the key is missing. A param JSON without "source"
      // therefore clears a source taken from the extra, and paramsStr below can clear it again.
      if (!TextUtils.isEmpty(extraParam)) {
        try
        {
          source = new JSONObject(extraParam).optString("source");
        }
        catch (Throwable t) {}
      }
      if (!TextUtils.isEmpty(extraParamsStr)) {
        try
        {
          source = new JSONObject(extraParamsStr).optString("source");
        }
        catch (Throwable t) {}
      }
      // The URI query is read only when both JSON steps left the source empty. The URI itself is
      // always passed to report, even when the source came from an extra.
      Uri uri = intent.getData();
      if ((TextUtils.isEmpty(source)) && (uri != null)) {
        source = uri.getQueryParameter("source");
      }
      if (TextUtils.isEmpty(source)) {
        return;
      }
      StartUpTrace.getInstance().report(context, source, uri, null);
      return;
    }
    catch (Throwable t) {}
  }
  
  /**
   * Resolves the package that launched the current activity through hidden ActivityManager APIs.
   */
  public static String getCallingPackageName(Context context)
  {
    if (context == null) {
      return null;
    }
    String packageName = null;
    Object activityManager = null;
    try
    {
      Class managerNativeClass = Class.forName("android.app.ActivityManagerNative");
      // Below SDK 26 the manager is held in the static gDefault field, usually wrapped in an
      // android.util.Singleton that get() unwraps. From 26 on, the static getDefault method
      // returns it, and the array passed as target is ignored for a static call.
      if (Build.VERSION.SDK_INT < 26)
      {
        Field defaultField = managerNativeClass.getDeclaredField("gDefault");
        defaultField.setAccessible(true);
        activityManager = defaultField.get(null);
        Class singletonClass = Class.forName("android.util.Singleton");
        Method singletonGet = singletonClass.getDeclaredMethod("get", new Class[0]);
        singletonGet.setAccessible(true);
        singletonClass.getDeclaredField("mInstance").setAccessible(true);
        if (singletonClass.isInstance(activityManager)) {
          activityManager = singletonGet.invoke(activityManager, new Object[0]);
        }
      }
      else
      {
        activityManager = managerNativeClass.getMethod("getDefault", new Class[0]).invoke(new Object[0], new Object[0]);
      }
      // getDeclaredMethod sees only methods declared on that exact class, so getActivityToken is
      // looked up on Activity, which declares it. For a non-activity context the token is null.
      IBinder token = (IBinder)invokeHiddenMethod(context, Activity.class, "getActivityToken", new Class[0], new Object[0]);
      // packageName is still null here, so a missing manager returns null.
      if (activityManager == null) {
        return packageName;
      }
      // A null token (non-activity context) or a failed call makes uid null. Unboxing it then
      // throws, and the outer catch turns that into null.
      Integer uid = (Integer)invokeHiddenMethod(activityManager, activityManager.getClass(), "getLaunchedFromUid", new Class[] { IBinder.class }, new Object[] { token });
      packageName = context.getPackageManager().getNameForUid(uid.intValue());
      return packageName;
    }
    catch (Throwable t) {}
    return null;
  }
  
  /**
   * Logs and returns null when the method is not declared on type itself or invocation
   * throws. Inherited methods are not searched.
   */
  private static Object invokeHiddenMethod(Object target, Class type, String methodName, Class[] parameterTypes, Object[] args)
  {
    Method method;
    try
    {
      method = type.getDeclaredMethod(methodName, parameterTypes);
    }
    catch (Exception e)
    {
      Log.e("EXTERNAL_INSTALL", "getCallingPkg clz:" + type + " method:" + methodName, e);
      method = null;
    }
    if (method != null)
    {
      method.setAccessible(true);
      try
      {
        return method.invoke(target, args);
      }
      catch (Exception e)
      {
        Log.e("EXTERNAL_INSTALL", "getCallingPkg clz:" + type + " method:" + methodName, e);
      }
    }
    return null;
  }
}
