/*
 * Starts the watchdog singleton and an ANR detector set to report only the main thread. On each
 * detection, if the config exists and error tracking is enabled, it gathers the process name, pid,
 * the main looper thread's name, id and priority, and the `AnrInfo` stack trace. These are passed
 * to `StatisticsFacade.trackError` with `errAttr` 2.
 */
package com.tencent.tmf.statistics.impl.anr;

import android.os.Looper;

import com.tencent.tmf.statistics.impl.StatisticsFacade;
import com.tencent.tmf.statistics.impl.anr.detector.AnrDetector;
import com.tencent.tmf.statistics.impl.anr.detector.AnrInfo;
import com.tencent.tmf.statistics.impl.anr.watchdog.AnrWatchdog;
import com.tencent.tmf.statistics.impl.xlog.TMFStatLog;

/**
 * Anr主动上报
 */
public class AnrReporter {
    public static void startAnrWatch() {
        AnrDetector anrDetector = null;

        // The watchdog singleton is started before the detector is built and started.
        AnrWatchdog.getInstance().start();
        anrDetector = new AnrDetector()
                .setReportMainThreadOnly(true)
                .setListener(new AnrDetector.AnrListener() {
                    @Override
                    public void onAnrDetected(AnrInfo anrError) {
                        // The config is read at each detection, so a later `setErrorTrackEnable`
                        // call affects the ANRs that follow.
                        if (StatisticsFacade.config != null && StatisticsFacade.config.isErrorTrackenable()) {
                            String curProcessName = DiagUtils.getProcessName();
                            int pid = android.os.Process.myPid();
                            // Thread details come from the main looper's thread, not from the
                            // thread running this callback.
                            Thread thread = Looper.getMainLooper().getThread();
                            String threadName = thread.getName();
                            long threadId = thread.getId();
                            int threadPriority = thread.getPriority();
                            // `AnrInfo` is passed where a `Throwable` is expected, so its trace is
                            // printed like any exception.
                            String stackTraceStr = DiagUtils.getStackTraceString(anrError);
                            TMFStatLog.d("trackError", "anr, errAttr = " + 2 + "; curProcessName = " + curProcessName + "; pid = " + pid + "; threadName = " + threadName + "; tid = " + threadId + "; threadPriority = " + threadPriority + "; stackTraceStr = " + stackTraceStr);
                            StatisticsFacade.trackError(2, curProcessName, pid, threadId, threadName, threadPriority, stackTraceStr);
                        }
                    }
                });
        anrDetector.start();
    }
}
