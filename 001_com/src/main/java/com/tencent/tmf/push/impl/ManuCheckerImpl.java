/*
 * Works out which vendor push type, 1 to 5, the device belongs to, and keeps that result for the
 * life of the process. getManuType computes the value once through the synchronized
 * checkManuEnable. That method compares Build.BRAND case-insensitively and, for type 2, checks
 * that a system property is non-empty. getSystemProperty reads that property by reflection on
 * android.os.SystemProperties first, and otherwise runs getprop and returns its first output line.
 */
package com.tencent.tmf.push.impl;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicInteger;

public class ManuCheckerImpl {
    /**
     * Null until the first check; once created it is never cleared, so every later call returns
     * the first result.
     */
    private AtomicInteger manuEnableState = null;
    private int cachedManuType;

    private ManuCheckerImpl() {
    }

    public static ManuCheckerImpl getInstance() {
        //调用内部holder
        return ManuCheckerHolder.instance;
    }

    //类的初始化是由classloader完成的，而且JVM保证这一过程是同步的，即使在多线程的环境中。
    static class ManuCheckerHolder {
        private static ManuCheckerImpl instance = new ManuCheckerImpl();
    }

    public int getManuType() {
        // Zero means not yet computed, since checkManuEnable only yields 1 to 5.
        if(cachedManuType == 0) {
            cachedManuType = checkManuEnable();
        }
        return cachedManuType;
    }

    private synchronized int checkManuEnable() {
        if (manuEnableState == null) {
            manuEnableState = new AtomicInteger();
            if ("huawei".equalsIgnoreCase(Build.BRAND) || "honor".equalsIgnoreCase(Build.BRAND)) {
                // huawei phone
                manuEnableState.set(1);
            } else if (isMiuiRom()) {
                // xiaomi phone
                manuEnableState.set(2);
            } else if ("oppo".equalsIgnoreCase(Build.BRAND) || "oneplus".equalsIgnoreCase(Build.BRAND)
                || "realme".equalsIgnoreCase(Build.BRAND)) {
                // oppo phone
                manuEnableState.set(3);
            } else if ("vivo".equalsIgnoreCase(Build.BRAND)) {
                // vivo phone
                manuEnableState.set(4);
            } else {
                // Any other brand, including an empty or unrecognised Build.BRAND, gets 5, and
                // PushManager registers nothing for 5.
                manuEnableState.set(5);
            }
        }
        Log.i("TMF_PUSH", "checkManuEnable, enable = " + manuEnableState.get());

        return manuEnableState.get();
    }

    private static boolean isMiuiRom() {
        String miui = getSystemProperty("ro.miui.ui.version.name");
        return !TextUtils.isEmpty(miui);
    }

    private static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getMethod = clazz.getDeclaredMethod("get", String.class);
            // SystemProperties.get is static, so the object passed to invoke is ignored.
            String s = (String) getMethod.invoke(clazz, propName);
            if (!TextUtils.isEmpty(s)) {
                return s;
            }
        } catch (Exception e) {
            Log.w("TMF_PUSH", "reflection error.", e);
        }
        // Reached when reflection fails or yields an empty string; if getprop prints nothing,
        // readLine gives null and so does the method.
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            Log.w("TMF_PUSH", "Unable to read sysprop " + propName, ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.w("TMF_PUSH", "Exception while closing InputStream", e);
                }
            }
        }
        return line;
    }
}
