/*
 * Builds Properties maps for each offline event type and forwards them to the IReporter taken from
 * OfflineManager.sConfig when the singleton is first created. Each track method logs the event and
 * then, only if a reporter exists, posts the real call to the BackGround_HandlerThread handler, so
 * reporting never runs on the caller's thread. Boolean flags are sent as the strings 1 and 0, and
 * numbers are sent as decimal strings.
 */
package shark;

import android.content.Context;
import android.util.Log;

import com.tencent.tmf.tinyapp.api.IReporter;
import com.tencent.tmf.tinyapp.api.OfflineManager;

import java.util.Properties;

public class OfflineReporter2 {
    /**
     * The field is volatile so the double-checked locking in getInstance publishes a fully built
     * instance.
     */
    private static volatile OfflineReporter2 instance;
    /**
     * Read when each posted runnable runs, not when the event is tracked.
     */
    public IReporter reporter;

    public static OfflineReporter2 getInstance() {
        if (instance == null) {
            synchronized (OfflineReporter2.class) {
                if (instance == null) {
                    instance = new OfflineReporter2();
                }
            }
        }
        return instance;
    }

    private OfflineReporter2() {
        // The reporter is captured once, so OfflineManager.sConfig must be set before the first
        // getInstance call. A reporter configured later is not picked up.
        this.reporter = OfflineManager.sConfig.reporter;
    }

    public final void trackSourceBidEvent(String eventId, boolean source, String bid) {
        Properties properties = new Properties();
        String sourceKey = "source";
        // Gives "1" when source is true and "0" when false, because the conditional boxes 1 or
        // yields null. The same idiom is used by every method with a source flag.
        String sourceValue = (source ? 1 : null) != null ? "1" : "0";
        properties.put(sourceKey, sourceValue);
        properties.put("bid", bid);
        trackCustomKVEvent(OfflineManager.sAppContext, eventId, properties);
    }

    public final void trackErrorEvent(String eventId, boolean source, String bid, int errCode, int secErrCOde) {
        Properties properties = new Properties();
        String sourceKey = "source";
        String sourceValue = (source ? 1 : null) != null ? "1" : "0";
        properties.put(sourceKey, sourceValue);
        properties.put("bid", bid);
        properties.put("errCode", errCode + "");
        properties.put("secErrCode", secErrCOde + "");
        trackCustomKVEvent(OfflineManager.sAppContext, eventId, properties);
    }

    public final void trackVersionErrorEvent(String eventId, boolean source, String bid, int version, int errCode, String url) {
        Properties properties = new Properties();
        String sourceKey = "source";
        String sourceValue = (source ? 1 : null) != null ? "1" : "0";
        properties.put(sourceKey, sourceValue);
        properties.put("bid", bid);
        properties.put("ver", version + "");
        properties.put("errCode", errCode + "");
        properties.put("url", url);
        trackCustomKVEvent(OfflineManager.sAppContext, eventId, properties);
    }

    /**
     * Sends only bid and url, with no source flag.
     */
    public final void trackUrlEvent(String eventId, String bid, String url) {
        Properties properties = new Properties();
        properties.put("bid", bid);
        properties.put("url", url);
        trackCustomKVEvent(OfflineManager.sAppContext, eventId, properties);
    }

    /**
     * Goes through getInstance, which returns this same singleton, so the result is the same as
     * calling trackCustomKVEvent directly.
     */
    public final void trackTimesEvent(String eventId, String bid, int times) {
        Properties properties = new Properties();
        properties.put("bid", bid);
        properties.put("times", "" + times);
        getInstance().trackCustomKVEvent(OfflineManager.sAppContext, eventId, properties);
    }

    public final void trackPatchEvent(String eventId, boolean source, String bid, boolean isPatch) {
        Properties properties = new Properties();
        String sourceKey = "source";
        String sourceValue = (source ? 1 : null) != null ? "1" : "0";
        properties.put(sourceKey, sourceValue);
        properties.put("bid", bid);
        properties.put("isPatch", isPatch ? "1" : "0");
        trackCustomKVEvent(OfflineManager.sAppContext, eventId, properties);
    }

    /**
     * The interval is passed on unchanged; OfflineDownloader2 passes milliseconds cast to int.
     */
    public final void trackCustomKVTimeIntervalEvent(final Context context, final int interval, final String eventId, final Properties properties) {
        Log.i("OfflineReport", "[ak_report] trackCustomKVTimeIntervalEvent, eventId: " + eventId + " interval: " + interval + " properties: " + properties);
        if (this.reporter != null) {
            // The Properties object is used later on the background thread, so callers should not
            // change it after this call.
            TaskDispatcher.getHandler("BackGround_HandlerThread").post(new Runnable() {
                @Override
                public final void run() {
                    reporter.trackCustomKVTimeIntervalEvent(context, interval, eventId, properties);
                }
            });
        }
    }

    public final void trackCustomKVEvent(final Context context, final String eventId, final Properties properties) {
        Log.i("OfflineReport", "[ak_report] trackCustomKVEvent, eventId: " + eventId + " properties: " + properties);
        // With no reporter the event is only logged and then dropped.
        if (this.reporter != null) {
            TaskDispatcher.getHandler("BackGround_HandlerThread").post(new Runnable() {
                @Override
                public final void run() {
                    reporter.trackCustomKVEvent(context, eventId, properties);
                }
            });
        }
    }
}
