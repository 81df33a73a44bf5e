/*
 * Static entry point for the statistics module. `init` keeps the config and context, then builds
 * the cross-process manager. Only in the main process does it go on to start page tracking, route
 * the page listener's callbacks into tasks and start ANR watching. Setters write to the config and
 * to `ReportingStorage`, then adjust `EventManager` reporting. Tracking calls build task objects
 * and queue them on `EventManager`, while custom-event and user-id calls made in other processes
 * are forwarded through `MultiProcessManager`. Manual page timing keeps a single shared start
 * timestamp, so `trackBeginPage` and `trackEndPage` must alternate.
 */
package com.tencent.tmf.statistics.impl;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.tencent.tmf.statistics.api.TMFStatConfig;
import com.tencent.tmf.statistics.impl.anr.AnrReporter;
import com.tencent.tmf.statistics.impl.core.DeviceIdentity;
import com.tencent.tmf.statistics.impl.core.EventManager;
import com.tencent.tmf.statistics.impl.page.PageEventListener;
import com.tencent.tmf.statistics.impl.page.PageTracker;
import com.tencent.tmf.statistics.impl.process.MultiProcessManager;
import com.tencent.tmf.statistics.impl.storage.prefs.ReportingStorage;
import com.tencent.tmf.statistics.impl.task.AppDisplayTask;
import com.tencent.tmf.statistics.impl.task.CustomEventTask;
import com.tencent.tmf.statistics.impl.task.CustomUserIdTask;
import com.tencent.tmf.statistics.impl.task.ErrorTask;
import com.tencent.tmf.statistics.impl.task.PageViewTask;
import com.tencent.tmf.statistics.impl.task.SessionTask;
import com.tencent.tmf.statistics.impl.util.ProcessUtils;
import com.tencent.tmf.statistics.impl.xlog.TMFStatLog;

import java.util.HashMap;
import java.util.Map;

public class StatisticsFacade {

    /**
     * Null until `init` runs; the forwarding methods check it and drop their call while it is
     * null.
     */
    public static MultiProcessManager multiProcess;
    /**
     * Set by `init` in every process, including non-main ones, so a non-null value alone does not
     * mean this is the main process.
     */
    public static Context context;
    public static TMFStatConfig config;

    /**
     * Zero means no manually timed page is open. One value is shared by all pages, so a second
     * begin before an end replaces the earlier start time.
     */
    private static long pageStartTime;

    /**
     * False before `init` and in any process `init` finds not to be the main one; the setters and
     * manual page calls return early while it is false.
     */
    private static boolean isMainProcess;

    public static void init(TMFStatConfig config) {
        StatisticsFacade.config = config;
        context = TMFStatConfig.getContext();

        // 处理跨进程通讯
        multiProcess = new MultiProcessManager(context, config.getMainProcessName());
        // mainProcess判断
        if (!multiProcess.isMainProcess()) {
            TMFStatLog.printD("init, not MainProcess : " + config.getMainProcessName() + ", currentProcessName : " + ProcessUtils.getCurrentProcessName(context));
            // Returning here skips the page tracker, the listener and ANR watching. Custom events
            // in this process still work by forwarding through `multiProcess`.
            return;
        }
        isMainProcess = true;
        TMFStatLog.printD("init, mainProcessName : " + config.getMainProcessName() + ", currentProcessName : " + ProcessUtils.getCurrentProcessName(context));
        // page tracker start
        PageTracker.getInstance().init(context);
        // 设置事件监听器
        PageTracker.getInstance().setEventListener(new PageEventListener() {
            @Override
            public final void onSessionTriggered() {
                TMFStatLog.printD("trigger session event, currentProcessName : " + ProcessUtils.getCurrentProcessName(StatisticsFacade.context));
                trackSession();
            }

            @Override
            public final void onPageView(String pi, String rf, long du, int t) {
                // Both branches pass null key-values, so automatic page views never carry extra
                // attributes.
                TMFStatLog.printD("trigger pageview event pi = " + pi + ", rf = " + rf + ", hybridH5 = " + t + ", " +
                        "currentProcessName : " + ProcessUtils.getCurrentProcessName(StatisticsFacade.context));
                if (t == 1) { // h5pv
                    trackPageView(pi, rf, du, null, t);
                }
                else { // activity自动pv打点需判断手动设置开关
                    if (StatisticsFacade.config.isAutoActivityLifecycleStat()) {
                        trackPageView(pi, rf, du, null, t);
                    }
                }
            }

            @Override
            public final void onAppDisplay(long du) {
                TMFStatLog.printD("trigger appDispaly event du = " + du + ", currentProcessName : " + ProcessUtils.getCurrentProcessName(StatisticsFacade.context));
                trackAppDisplay(du);
            }
        });
        // anr monitor start
        AnrReporter.startAnrWatch();
        TMFStatLog.printD("init finish");
    }

    /**
     * The flag is saved in storage as well as in the config, then `EventManager` recomputes its
     * strategy from the config.
     */
    public static void setSmartReporting(boolean smartReporting) {
        if (context == null || config == null) {
            return;
        }
        if (!isMainProcess) {
            TMFStatLog.printD("setSmartReporting is not mainProcess ");
            return;
        }

        config.setSmartReporting(smartReporting);
        ReportingStorage.getInstance().saveSmartReporting(smartReporting);
        EventManager.getInstance().updateReportStrategy();
    }

    /**
     * Example: strategy 3 with batch 30 saves 30 as the period, applies it to the config and
     * starts periodic reporting. With batch -1 it reports at once. With batch 0 or above 10080
     * (60*24*7), the value is saved but the config and the schedule are left unchanged. Strategy 4
     * stores batch as the batch size. Strategy 5 reports at once.
     */
    public static void setSendStrategy(int strategy, int batch) {
        if (context == null || config == null) {
            return;
        }
        if (!isMainProcess) {
            TMFStatLog.printD("setSendStrategy is not mainProcess ");
            return;
        }
        TMFStatLog.printD("setSendStrategy = " + strategy + ", " + batch);
        config.setSendStrategy(strategy);
        ReportingStorage.getInstance().saveSendStrategy(strategy);
        if (strategy == 5) {
            EventManager.getInstance().reportNow();
        }
        else if (strategy == 3) {
            // The period is saved before the range check below, so an out-of-range value is still
            // persisted.
            ReportingStorage.getInstance().saveSendPeriodMinutes(batch);
            if (batch == -1) {
                EventManager.getInstance().reportNow();
            }
            else if (batch > 0 && batch <= 60*24*7) {
                config.setSendPeriodMinutes(batch);
                EventManager.getInstance().startPeriodicReport();
            }
        }
        else if (strategy == 4) {
            config.setBatch(batch);
            ReportingStorage.getInstance().saveBatch(batch);
            EventManager.getInstance().updateReportStrategy();
        }
        // When smart reporting is off, any strategy other than 3 also flushes now; for strategy 5
        // this is a second `reportNow` call.
        if (!config.isSmartReporting() && strategy != 3) {
            EventManager.getInstance().reportNow();
        }
    }

    public static void setSessionDuration(int minutes) {
        if (context == null || config == null) {
            return;
        }
        if (!isMainProcess) {
            TMFStatLog.printD("setSessionDuration is not mainProcess ");
            return;
        }

        // No range check is made on minutes; the value goes to the config and to storage
        // unchanged.
        config.setSessionDuration(minutes);
        ReportingStorage.getInstance().saveSessionDuration(minutes);
    }

    public static void setErrorTrackEnable(boolean enable) {
        if (context == null || config == null) {
            return;
        }
        if (!isMainProcess) {
            TMFStatLog.printD("setErrorTrackEnable is not mainProcess ");
            return;
        }

        // Unlike the other setters, this flag is kept only in the config and is not written to
        // `ReportingStorage`. The ANR listener reads it on each detection.
        config.setErrorTrackenable(enable);
    }

    /**
     * The context parameter and the page name are not stored. Only the start time is kept, so
     * `trackEndPage` reports whatever name it is given.
     */
    public static void trackBeginPage(Context context, String pageName) {
        if (TextUtils.isEmpty(pageName)) {
            TMFStatLog.printD("trackBeginPage pageName isEmpty");
            return;
        }
        if (!isMainProcess) {
            TMFStatLog.printD("trackBeginPage is not mainProcess ");
            return;
        }
        if (StatisticsFacade.context == null || config == null) {
            TMFStatLog.printD("trackBeginPage context or config is null");
            return;
        }

        pageStartTime = System.currentTimeMillis();
    }

    /**
     * Duration is the time since `trackBeginPage`. For example, a begin at 1000 ms and an end at
     * 4500 ms give du = 3500. The page tracker's current referer goes with the view, and this page
     * then becomes the referer for the next one.
     */
    public static void trackEndPage(Context context, String pageName, HashMap<String, String> keyValue, int type) {
        if (TextUtils.isEmpty(pageName)) {
            TMFStatLog.printD("trackEndPage pageName isEmpty");
            return;
        }
        if (!isMainProcess) {
            TMFStatLog.printD("trackEndPage is not mainProcess ");
            return;
        }
        if (StatisticsFacade.context == null || config == null) {
            TMFStatLog.printD("trackEndPage context or config is null");
            return;
        }
        if (config.isAutoActivityLifecycleStat()) { // 自动打点的activity页面禁止手动打点
            return;
        }

        // Zero means either no begin was recorded, or an earlier end already used it up.
        if (pageStartTime == 0) {
            TMFStatLog.printD("trackEndPage without trackBeginPage");
            return;
        }
        long du = System.currentTimeMillis() - pageStartTime;
        // Clearing the start means a second end without a new begin is rejected above instead of
        // reporting a stretched duration.
        pageStartTime = 0;

        String rf = PageTracker.getInstance().getReferer();
        trackPageView(pageName, rf, du, keyValue, type);
        PageTracker.getInstance().setReferer(pageName);
    }

    /**
     * The order of checks matters. An empty id is dropped first, then a missing `multiProcess`
     * (before `init`). A non-main process forwards the call before the context and config checks,
     * which apply only when the task is queued locally.
     */
    public static void trackCustomKVEvent(
            Context context, String eventId, HashMap<String, String> keyValue,
            HashMap<String, String> duration, int batch) {
        if (TextUtils.isEmpty(eventId)) {
            TMFStatLog.printD("trackCustomKVEvent eventId isEmpty");
            return;
        }

        if (multiProcess == null) {
            TMFStatLog.printD("trackCustomKVEvent multiProcess == null");
            return;
        }
        if (!multiProcess.isMainProcess()) {
            TMFStatLog.printD("child process invoke trackCustomKVEvent, process : " + ProcessUtils.getCurrentProcessName(context));
            multiProcess.trackCustomKVEvent(context, eventId, keyValue, duration, batch);
            return;
        }

        if (StatisticsFacade.context == null || config == null) {
            TMFStatLog.printD("context or config is null");
            return;
        }

        CustomEventTask task = new CustomEventTask(eventId, keyValue, duration, batch);
        EventManager.getInstance().addTask(task);
    }

    public static void trackCustomKVTimeIntervalEvent(Context context,String eventId, int durationOnMsec, HashMap<String, String> keyValue, HashMap<String, String> duration, int batch) {
        // A negative duration is rejected here too, under the same log message as an empty id.
        if (TextUtils.isEmpty(eventId) || durationOnMsec < 0) {
            TMFStatLog.printD("trackCustomKVTimeIntervalEvent eventId isEmpty");
            return;
        }

        if (multiProcess == null) {
            TMFStatLog.printD("trackCustomKVTimeIntervalEvent multiProcess == null");
            return;
        }
        if (!multiProcess.isMainProcess()) {
            TMFStatLog.printD("child process invoke trackCustomKVTimeIntervalEvent, process : " + ProcessUtils.getCurrentProcessName(context));
            multiProcess.trackCustomKVTimeIntervalEvent(context, eventId, durationOnMsec, keyValue, duration, batch);
            return;
        }

        if (StatisticsFacade.context == null || config == null) {
            TMFStatLog.printD("context or config is null");
            return;
        }
        // This constructor takes the caller-supplied duration in milliseconds, in contrast to the
        // plain custom event above.
        CustomEventTask task = new CustomEventTask(eventId, durationOnMsec, keyValue, duration, batch);
        EventManager.getInstance().addTask(task);
    }

    /**
     * Follows the same check-and-forward order as `trackCustomKVEvent`, then queues a user-id task
     * in the main process.
     */
    public static void setCustomUserId(Context context, String userId, HashMap<String, String> attr, int batch) {
        if (TextUtils.isEmpty(userId)) {
            TMFStatLog.printD("customUserId isEmpty");
            return;
        }

        if (multiProcess == null) {
            TMFStatLog.printD("setCustomUserId multiProcess == null");
            return;
        }
        if (!multiProcess.isMainProcess()) {
            TMFStatLog.printD("child process invoke setCustomUserId, process : " + ProcessUtils.getCurrentProcessName(context));
            multiProcess.setCustomUserId(context, userId, attr, batch);
            return;
        }

        if (StatisticsFacade.context == null || config == null) {
            TMFStatLog.printD("context or config is null");
            return;
        }

        CustomUserIdTask task = new CustomUserIdTask(userId, attr, batch);
        EventManager.getInstance().addTask(task);
    }
    /**
     * Called by the ANR listener. There is no main-process check, and the task runs at once on the
     * caller's thread instead of being queued on `EventManager`.
     */
    public static void trackError(int errAttr, String curProcessName, int pid,
                                  long threadId, String threadName, int threadPriority,
                                  String stackTraceStr) {
        if (context == null || config == null) {
            TMFStatLog.printD("trackError context or config is null");
            return;
        }

        ErrorTask task = new ErrorTask(errAttr, curProcessName, pid, threadId, threadName, threadPriority, stackTraceStr);

        task.run();
    }


    /**
     * Reached only through the page listener that `init` installs, which exists only in the main
     * process.
     */
    private static void trackSession() {
        if (context == null) return;

        SessionTask task = new SessionTask();
        EventManager.getInstance().addTask(task);
    }

    public static void trackPageView(String pi, String rf, long du, Map<String, String> keyValue, int type) {
        if (context == null) return;

        // Negative durations are dropped without a log line; `trackAppDisplay` applies the same
        // rule.
        if (du < 0) return;

        PageViewTask task = new PageViewTask(pi, rf, du, type, keyValue);
        EventManager.getInstance().addTask(task);
    }

    private static void trackAppDisplay(long du) {
        if (context == null) return;

        if (du < 0) return;

        AppDisplayTask task = new AppDisplayTask(du);
        EventManager.getInstance().addTask(task);
    }

    /**
     * Passes straight to `DeviceIdentity`, with no `init` or process check.
     */
    public static void setUserAgent(String ua) {
        DeviceIdentity.getInstance().setUserAgent(ua);
    }

    /**
     * The web-view hooks below delegate to `PageTracker` without checking `init` or the process.
     */
    public static WebResourceResponse shouldInterceptRequest(Context context, String url) {
        return PageTracker.getInstance().shouldInterceptRequest(context, url);
    }

    public static com.tencent.smtt.export.external.interfaces.WebResourceResponse shouldInterceptX5Request(Context context, String url) {
        return PageTracker.getInstance().shouldInterceptX5Request(context, url);
    }

    public static boolean handleWebViewUrl(Context context, String url, String js2Report) {
        return PageTracker.getInstance().handleWebViewUrl(context, url, js2Report);
    }

    public static void onPageSelected(String pi, String rf) {
        PageTracker.getInstance().onPageSelected(pi, rf);
    }

    public static void onFragmentDestroy(String rf) {
        PageTracker.getInstance().onFragmentDestroy(rf);
    }

    public static void onActivityResume(String pi) {
        PageTracker.getInstance().onActivityResume(pi);
    }

    public static void onActivityPause(String pi) {
        PageTracker.getInstance().onActivityPause(pi);
    }

}
