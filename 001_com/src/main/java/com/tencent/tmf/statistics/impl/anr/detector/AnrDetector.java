package com.tencent.tmf.statistics.impl.anr.detector;

import com.tencent.tmf.statistics.impl.anr.watchdog.AnrWatchdog;

/** Turns the watchdog's blocked-main-thread notices into {@link AnrInfo} for its listener. */
public class AnrDetector implements AnrWatchdog.Listener {
    public interface AnrListener {
        void onAnrDetected(AnrInfo anrInfo);
    }

    private boolean reportMainThreadOnly;
    private AnrListener listener;

    /** Only the main thread can be watched here, so this only records the caller's wish. */
    public AnrDetector setReportMainThreadOnly(boolean mainThreadOnly) {
        this.reportMainThreadOnly = mainThreadOnly;
        return this;
    }

    public AnrDetector setListener(AnrListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        AnrWatchdog.getInstance().addListener(this);
    }

    @Override
    public void onBlocked(Thread mainThread, long blockedMillis) {
        if (listener != null) {
            listener.onAnrDetected(new AnrInfo(mainThread, blockedMillis));
        }
    }
}
