/*
 * Forwards statistics calls to two back ends. One is an engine object created through
 * TbsEngineFactory and called by reflection; the other is SmttService, which takes behaviour
 * counters and statWithBeacon events. Public methods check their inputs and log, then either call
 * SmttService directly or go through invokeStatManager, which calls the named engine method with
 * explicit parameter types. The engine object is created lazily, and creation is retried on each
 * reflective call until it succeeds.
 */
package com.tencent.mtt.miniqb.basemodule.stat;

import android.text.TextUtils;

import com.evlabex.tencent.common.utils.ReflectionUtils;
import com.tencent.mtt.miniqb.base.SmttService;
import com.tencent.mtt.miniqb.base.TbsEngineFactory;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;

import java.util.HashMap;

public class TBSStatManager {
    final public static  String TAG = "TBSStatManager";
    // 上报独立出来的PV数据
    public final static byte PV_ADD                 = 0;
    public final static byte PV_REPLACE             = 1;
    public final static byte PV_IGNORE              = 2;

    /**
     * 总页面流量统计
     */
    public final static int PV_STAT_TOTAL = 0x01; /*!< 上报独立出来的PV总流量数据 */

    public final static int PV_STAT_OUTER = 0x02; /*!< 上报独立出来的Outer PV流量数据 */

    public final static int PV_STAT_ENTRY = 0x03; /*!< 上报独立出来的Entry PV统计数据 */

    public final static int PV_STAT_ALL = 0xFF;

    public final static String QBPluginCommKey = "QBPluginStat";
    private static TBSStatManager mTBSStatManager = null;

    // ----------------- reflect init -------------------------------
    private byte[]      mInstanceLock           = new byte[0];
    /**
     * Volatile so the double-checked creation publishes the engine object to other threads; it
     * stays null while the factory returns null.
     */
    private volatile Object mStatManagerInstance    = null;

    // ----------------- reflect function name -------------------------------
    private static String onReportMetrics_method               = "onReportMetrics";
    private static String statMiniqbEntry_method               = "statMiniqbEntry";
    private static String statCommonData_method                = "statCommonData";

    /**
     * Synchronized, so concurrent first calls create a single manager; construction already tries
     * to create the engine object.
     */
    public synchronized static TBSStatManager getInstance() {
        if (mTBSStatManager == null) {
            mTBSStatManager = new TBSStatManager();
        }
        return mTBSStatManager;
    }

    private TBSStatManager() {
        initInstanceIfNeeded();
    }

    /**
     * The unlocked check keeps later calls cheap, and the locked check stops two threads from both
     * calling createInstance. A null result is not cached, so later calls try again.
     */
    private void initInstanceIfNeeded() {
        if (mStatManagerInstance == null) {
            synchronized (mInstanceLock) {
                if (mStatManagerInstance == null) {
                    mStatManagerInstance = TbsEngineFactory.createInstance(1);
                }
            }
        }
    }

    // 上报资源加载指标
    public void onReportMetrics(String url, long sentBytes, long receivedBytes, int stateCode, String mimeType, boolean isUsedProxy, int apnType,
                                  String metricsSaved, boolean isMainResource, int resourceLoadCacheType, int statContent, boolean fromSimpleQB) {
        // A null or empty URL is dropped before any reflection happens.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        LogUtils.d(TAG, "onReportMetrics called, isMiniQb = " + fromSimpleQB + ", url = " + url);
        // Twelve types, with primitive classes for the primitive arguments, listed in the same
        // order as the arguments passed below.
        Class<?>[] params = {String.class, long.class, long.class, int.class, String.class, boolean.class, int.class, String.class, boolean.class, int.class, int.class, boolean.class};
        invokeStatManager(onReportMetrics_method, params, url, sentBytes, receivedBytes, stateCode, mimeType, isUsedProxy, apnType, metricsSaved, isMainResource, resourceLoadCacheType, statContent, fromSimpleQB);
    }

    public void onReportMetrics(String url, long sentBytes, long receivedBytes, int stateCode, String mimeType, boolean isUsedProxy, int apnType,
                                String metricsSaved, boolean isMainResource, int resourceLoadCacheType, int statContent) {
        // Overload that sets fromSimpleQB to false.
        onReportMetrics(url, sentBytes, receivedBytes, stateCode, mimeType, isUsedProxy, apnType, metricsSaved, isMainResource, resourceLoadCacheType, statContent, false);
    }

    public void userBehaviorStatistics(String KEY) {
        // Counts one occurrence with accumulation on.
        userBehaviorStatistics(KEY, 1, true);
    }

    public void userBehaviorStatistics(String KEY, int value) {
        // With an explicit value accumulation is off: ("X", 5) is sent as value 5 with isAccu
        // false.
        userBehaviorStatistics(KEY, value, false);
    }

    public void userBehaviorStatistics(String KEY, int value, boolean isAccu) {
        // Null or empty keys are ignored; otherwise this goes straight to SmttService, without the
        // reflective engine object.
        if (TextUtils.isEmpty(KEY)) {
            return;
        }
        LogUtils.d(TAG, "userBehaviorStatistics action: " + KEY + " value: " + value + " isAccu: " + isAccu);
        SmttService.getInstance().userBehaviorStatistics(KEY, value, isAccu);
    }

    // 上报事件的统计数据
    public void statCommonData(String action, HashMap<String, String> data) {
        // Both arguments must be non-null; an empty map is still forwarded.
        if (action == null || data == null) {
            return;
        }
        LogUtils.d(TAG, "statCommonData called, event = " + action + ", info=" + data.toString());
        // Declared as HashMap.class to describe the engine method's second parameter.
        Class<?>[] params = {String.class, HashMap.class};
        invokeStatManager(statCommonData_method, params, action, data);
    }

    // 上报miniqb入口原始url数据
    public void statMiniqbEntry(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        LogUtils.d(TAG, "statMiniqbEntry called, url = " + url);
        Class<?>[] params = {String.class};
        // The URL is reported twice: once by reflection, then as a statWithBeacon event under
        // MINIQB_ENTRY_URL with an entry_url field.
        invokeStatManager(statMiniqbEntry_method, params, url);

        // 使用beacon上报入口相关数据
        LogUtils.d(TAG, "statMiniqbEntry to beacon begins, url = " + url);
        final HashMap<String, String> params_beacon = new HashMap<String, String>();
        params_beacon.put("entry_url", new String(url));
        statWithBeacon(BeaconConst.MINIQB_ENTRY_URL, params_beacon);
        LogUtils.d(TAG, "statMiniqbEntry ends, url = " + url);
    }

    // 上报miniqb入口数据
    public void statMiniqbEntryId(String id, String url) {
        // An empty id sends nothing; a missing URL still gives an entry_url field holding an empty
        // string.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        LogUtils.d(TAG, "statMiniqbEntryId called, id = " + id);

        // 构造入口相关数据
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("entry", new String(id));

        if (!TextUtils.isEmpty(url)) {
            params.put("entry_url", new String(url));
        } else {
            params.put("entry_url", "");
        }

        // Goes only through the reflective statCommonData path, under the MINIQB_ENTRY_URL key.
        statCommonData(BeaconConst.MINIQB_ENTRY_URL, params);

        LogUtils.d(TAG, "statMiniqbEntryId ends, id = " + id);
    }

    // 调用beacon上报统计
    public void statWithBeacon(String action, HashMap<String, String> data) {
        // Defaults to non-real-time reporting.
        statWithBeacon(action, data, false);
    }

    public void statWithBeacon(String action, HashMap<String, String> data, boolean useRealTimeReport) {
        // The fixed true and the two -1 arguments are the same on every call; only the real-time
        // flag varies.
        SmttService.getInstance().statWithBeacon(action, true, -1, -1, data, useRealTimeReport);
    }

    /**
     * Returns the reflective result, or null when the name is empty or the engine object still
     * cannot be created.
     */
    private Object invokeStatManager(String methodName, Class<?>[] parameterTypes, Object... parameters) {
        if (TextUtils.isEmpty(methodName)) {
            return null;
        }
        Object retval = null;
        // Retrying creation here means a factory that failed at construction can still succeed
        // later.
        initInstanceIfNeeded();
        if (mStatManagerInstance != null) {
            retval = ReflectionUtils.invokeInstance(mStatManagerInstance, methodName, parameterTypes, parameters);
            LogUtils.d(TAG, "invokeStatManager called, invoke " + methodName);
        } else {
            LogUtils.d(TAG, "invokeStatManager called, but sStatManagerInstance is still null, methodName = " + methodName);
        }
        return retval;
    }
}
