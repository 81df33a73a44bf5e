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
  /**
   * Reports where an external launch came from. Any exception is swallowed, so a failed lookup
   * never reaches the caller.
   */
  public static void reportSourceFromIntent(Context paramContext, Intent paramIntent)
  {
    if ((paramContext == null) || (paramIntent == null)) {
      return;
    }
    try
    {
      String str1 = paramContext.getPackageName();
      String str2 = getCallingPackageName(paramContext);
      String str3 = paramIntent.getStringExtra("source");
      // Self-launches are dropped unless the source extra is exactly "tmfpush". A null calling
      // package never equals our own, so a failed lookup lets the launch through.
      if ((TextUtils.equals(str1, str2)) && ((TextUtils.isEmpty(str3)) || (!"tmfpush".equals(str3)))) {
        return;
      }
      String str4 = paramIntent.getStringExtra("param");
      String str5 = paramIntent.getStringExtra("paramsStr");
      // Later sources override earlier ones: paramsStr beats param, which beats the plain extra.
      // optString gives "" when the key is absent, which clears an earlier value. Unparsable JSON
      // keeps the earlier value.
      if (!TextUtils.isEmpty(str4)) {
        try
        {
          str3 = new JSONObject(str4).optString("source");
        }
        catch (Throwable localThrowable2) {}
      }
      if (!TextUtils.isEmpty(str5)) {
        try
        {
          str3 = new JSONObject(str5).optString("source");
        }
        catch (Throwable localThrowable1) {}
      }
      Uri localUri = paramIntent.getData();
      // The URI query parameter is used only when every earlier source is empty.
      if ((TextUtils.isEmpty(str3)) && (localUri != null)) {
        str3 = localUri.getQueryParameter("source");
      }
      if (TextUtils.isEmpty(str3)) {
        return;
      }
      StartUpTrace.getInstance().report(paramContext, str3, localUri, null);
      return;
    }
    catch (Throwable localThrowable) {}
  }
  
  /**
   * Resolves the package that launched the current activity through hidden ActivityManager APIs.
   */
  public static String getCallingPackageName(Context paramContext)
  {
    if (paramContext == null) {
      return null;
    }
    String str = null;
    Object localObject1 = null;
    try
    {
      Class localClass = Class.forName("android.app.ActivityManagerNative");
      // Before API 26 the manager sits in the gDefault Singleton and is unwrapped with get(). From
      // 26 on it comes from getDefault().
      if (Build.VERSION.SDK_INT < 26)
      {
        Field localField = localClass.getDeclaredField("gDefault");
        localField.setAccessible(true);
        localObject1 = localField.get(null);
        Class localClass1 = Class.forName("android.util.Singleton");
        Method localMethod1 = localClass1.getDeclaredMethod("get", new Class[0]);
        localMethod1.setAccessible(true);
        localClass1.getDeclaredField("mInstance").setAccessible(true);
        if (localClass1.isInstance(localObject1)) {
          localObject1 = localMethod1.invoke(localObject1, new Object[0]);
        }
      }
      else
      {
        localObject1 = localClass.getMethod("getDefault", new Class[0]).invoke(new Object[0], new Object[0]);
      }
      // getDeclaredMethod sees only methods declared on that exact class, so getActivityToken is
      // looked up on Activity, which declares it. For a non-activity context the token is null.
      IBinder localIBinder = (IBinder)invokeHiddenMethod(paramContext, Activity.class, "getActivityToken", new Class[0], new Object[0]);
      if (localObject1 == null) {
        return str;
      }
      // A failed lookup returns null, so intValue throws and the catch below returns null.
      Integer localInteger = (Integer)invokeHiddenMethod(localObject1, localObject1.getClass(), "getLaunchedFromUid", new Class[] { IBinder.class }, new Object[] { localIBinder });
      str = paramContext.getPackageManager().getNameForUid(localInteger.intValue());
      return str;
    }
    catch (Throwable localThrowable) {}
    return null;
  }
  
  /**
   * Logs and returns null when the method is not declared on paramClass itself or invocation
   * throws. Inherited methods are not searched.
   */
  private static Object invokeHiddenMethod(Object paramObject, Class paramClass, String paramString, Class[] paramArrayOfClass, Object[] paramArrayOfObject)
  {
    Method localMethod;
    try
    {
      localMethod = paramClass.getDeclaredMethod(paramString, paramArrayOfClass);
    }
    catch (Exception localException2)
    {
      Log.e("EXTERNAL_INSTALL", "getCallingPkg clz:" + paramClass + " method:" + paramString, localException2);
      localMethod = null;
    }
    if (localMethod != null)
    {
      localMethod.setAccessible(true);
      try
      {
        Object localObject = localMethod.invoke(paramObject, paramArrayOfObject);
        return localObject;
      }
      catch (Exception localException1)
      {
        Log.e("EXTERNAL_INSTALL", "getCallingPkg clz:" + paramClass + " method:" + paramString, localException1);
      }
    }
    return null;
  }
}
