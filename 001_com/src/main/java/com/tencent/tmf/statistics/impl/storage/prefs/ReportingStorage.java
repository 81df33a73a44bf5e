/*
 * Reads and writes the reporting settings and the device ids in the private preferences file
 * tmf_statistics, looked up again on every call from TMFStatConfig's context. Each setting has a
 * has method that tells a stored value from none, a getter that falls back to a default, and a
 * saver; only the send strategy can also be cleared.
 */
package com.tencent.tmf.statistics.impl.storage.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.tmf.statistics.api.TMFStatConfig;

/**
 * The reporting settings changed at run time (strategy, period, batch, session length, smart
 * reporting) and the device's vid and guid, kept across starts in SharedPreferences.
 */
public class ReportingStorage {
    private static final String SMART = "smart_reporting";
    private static final String STRATEGY = "send_strategy";
    private static final String PERIOD = "send_period_minutes";
    private static final String BATCH = "batch";
    private static final String SESSION = "session_duration";
    private static final String VID = "vid";
    private static final String GUID = "guid";

    private static final ReportingStorage INSTANCE = new ReportingStorage();

    public static ReportingStorage getInstance() {
        return INSTANCE;
    }

    /**
     * Needs TMFStatConfig.getContext() to return a context already; no preferences handle is kept
     * between calls.
     */
    private SharedPreferences prefs() {
        return TMFStatConfig.getContext().getSharedPreferences("tmf_statistics", Context.MODE_PRIVATE);
    }

    public boolean hasSmartReporting() {
        // contains tells a saved value from the default, since isSmartReporting returns true both
        // when true is stored and when nothing is.
        return prefs().contains(SMART);
    }

    public boolean isSmartReporting() {
        return prefs().getBoolean(SMART, true);
    }

    public void saveSmartReporting(boolean smart) {
        // apply writes to disk in the background, but the new value is visible to the following
        // reads at once.
        prefs().edit().putBoolean(SMART, smart).apply();
    }

    public boolean hasSendStrategy() {
        return prefs().contains(STRATEGY);
    }

    public int getSendStrategy() {
        // Returns 0 when unset, the same as a stored 0, so check hasSendStrategy to tell them
        // apart.
        return prefs().getInt(STRATEGY, 0);
    }

    public void saveSendStrategy(int strategy) {
        prefs().edit().putInt(STRATEGY, strategy).apply();
    }

    public void clearSendStrategy() {
        prefs().edit().remove(STRATEGY).apply();
    }

    public boolean hasSendPeriodMinutes() {
        return prefs().contains(PERIOD);
    }

    public int getSendPeriodMinutes() {
        return prefs().getInt(PERIOD, TMFStatConfig.DEFAULT_SEND_PERIOD_MINUTES);
    }

    public void saveSendPeriodMinutes(int minutes) {
        prefs().edit().putInt(PERIOD, minutes).apply();
    }

    public boolean hasBatch() {
        return prefs().contains(BATCH);
    }

    public int getBatch() {
        return prefs().getInt(BATCH, TMFStatConfig.DEFAULT_BATCH);
    }

    public void saveBatch(int batch) {
        prefs().edit().putInt(BATCH, batch).apply();
    }

    public boolean hasSessionDuration() {
        return prefs().contains(SESSION);
    }

    public int getSessionDuration() {
        return prefs().getInt(SESSION, TMFStatConfig.DEFAULT_SESSION_DURATION);
    }

    public void saveSessionDuration(int minutes) {
        prefs().edit().putInt(SESSION, minutes).apply();
    }

    public String getVid() {
        // Empty string when no vid has been saved.
        return prefs().getString(VID, "");
    }

    public void saveVid(String vid) {
        prefs().edit().putString(VID, vid).apply();
    }

    public String getGuid() {
        return prefs().getString(GUID, "");
    }
}
