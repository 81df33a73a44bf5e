/*
 * Thin reflective bridge to a logging class that may or may not be present at run time. A static
 * block looks up the class by name with the default class loader and caches seven static methods;
 * each public method forwards its arguments to one of them. When the class or a method is missing,
 * that Method stays null and the matching call does nothing. Any error thrown by a call is
 * swallowed, so logging never throws to the caller.
 */
package com.tencent.mtt.miniqb.log;

import android.util.Log;

import java.lang.reflect.Method;

/***
 * 日志的基础类
 * 通过反射调用LogManager里面的接口
 */
public class LogManager {
    private static final String LOG_MANAGER_CLASS = "com.tencent.tbs.common.log.LogManager";
    //! 调用LogManager里面的接口
    private static Class<?> sClazzManager = null;
    private static Method sMethodReport = null;
    private static Method sMethodHeader = null;
    private static Method sMethodPrefer = null;
    private static Method sMethodLogL1 = null;
    private static Method sMethodLogL2 = null;
    private static Method sMethodLogL3 = null;
    private static Method sMethodException = null;

    static {
        try {
            //! 使用默认的类加载器加载类
            sClazzManager = Class.forName(LOG_MANAGER_CLASS);
            // Methods are fetched in order, so if one signature is missing, it and every one after
            // it stay null while the earlier ones keep working.
            if (sClazzManager != null) {
                // The trailing parameter is char[], matching the varargs reportLogType, which is
                // forwarded as a single array argument.
                sMethodReport = sClazzManager.getMethod("logReport", long.class, long.class, int.class, char[].class);
                sMethodHeader = sClazzManager.getMethod("logHeader", String.class, String.class);
                sMethodPrefer = sClazzManager.getMethod("logPreference", String.class, String.class);
                sMethodLogL1 = sClazzManager.getMethod("logL1", int.class, String.class, Object[].class);
                sMethodLogL2 = sClazzManager.getMethod("logL2", int.class, String.class, Object[].class);
                sMethodLogL3 = sClazzManager.getMethod("logL3", char.class, int.class, String.class, Object[].class);
                sMethodException = sClazzManager.getMethod("logException", String.class);
            }
        } catch (Throwable e) {
            // Only reports the failure to logcat; the class still loads, and each method not yet
            // fetched becomes a no-op.
            e.printStackTrace();
            Log.e("LogManager", "LogManager in miniqb:" + e.getMessage());
        }
    }

    /**
     * 上报日志
     * @param reportTimeStart   上报开始时间
     * @param reportTimeEnd     上报结束时间
     * @param reportLogLevel    日志级别
     * @param reportLogType     日志类型
     */
    public static void logReport(long reportTimeStart, long reportTimeEnd, int reportLogLevel, char... reportLogType) {
        try {
            if (sMethodReport != null) {
                // Invoked with a null receiver, so the target must be static or the call fails
                // silently.
                sMethodReport.invoke(null, reportTimeStart, reportTimeEnd, reportLogLevel, reportLogType);
            }
        } catch (Throwable e) {
            //ignore
        }
    }

    /**
     * 压入自定义的信息Header
     */
    public static void logHeader(String szKey, String szValue) {
        try {
            if (sMethodHeader != null) {
                sMethodHeader.invoke(null, szKey, szValue);
            }
        } catch (Throwable e) {
            //ignore
        }
    }

    /**
     * 压入自定义的信息Preference
     */
    public static void logPreference(String szKey, String szValue) {
        try {
            if (sMethodPrefer != null) {
                sMethodPrefer.invoke(null, szKey, szValue);
            }
        } catch (Throwable e) {
            //ignore
        }
    }

    /***
     * 打印L1日志
     */
    public static void logL1(int nCode, String strFormat, Object... objArgs) {
        try {
            if (sMethodLogL1 != null) {
                // objArgs reaches the target as one Object[] argument, matching the Object[]
                // parameter looked up above, not spread into separate arguments.
                sMethodLogL1.invoke(null, nCode, strFormat, objArgs);
            }
        } catch (Throwable e) {
            //ignore
        }
    }

    /***
     * 打印L2日志
     */
    public static void logL2(int nCode, String strFormat, Object... objArgs) {
        try {
            if (sMethodLogL2 != null) {
                sMethodLogL2.invoke(null, nCode, strFormat, objArgs);
            }
        } catch (Throwable e) {
            //ignore
        }
    }

    /***
     * 打印L3日志
     * @param flag1         主类型
     * @param nTypeFlag     子类型
     * @param strFormat     格式化字段
     * @param objArgs       参数信息
     */
    public static void logL3(char flag1, int nTypeFlag, String strFormat, Object... objArgs) {
        try {
            if (sMethodLogL3 != null) {
                sMethodLogL3.invoke(null, flag1, nTypeFlag, strFormat, objArgs);
            }
        } catch (Throwable e) {
            //ignore
        }
    }

    /***
     * 打印异常
     */
    public static void printStackTrace(String strStackTrace) {
        try {
            if (sMethodException != null) {
                // Forwards to logException; nothing is printed locally.
                sMethodException.invoke(null, strStackTrace);
            }
        } catch (Throwable e) {
            //ignore
        }
    }
}
