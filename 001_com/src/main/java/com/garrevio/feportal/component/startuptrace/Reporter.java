package com.garrevio.feportal.component.startuptrace;

import android.content.Context;
import android.util.Log;

import com.tencent.tmf.startuptrace.api.IReport;

import java.util.Properties;

/**
 * Receives the launch-source events of the start-up trace and writes them to the log.
 */
public class Reporter implements IReport {
    @Override
    public void trackCustomKVEvent(Context context, String eventId, Properties properties) {
        Log.i("StartUpTrace", "event " + eventId + " " + properties);
    }
}
