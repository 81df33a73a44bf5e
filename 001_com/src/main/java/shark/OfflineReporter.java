/*
 * Builds string-valued Properties for offline-package events and hands them to the reporter taken
 * from the offline manager's config. Each event is logged first and then, only when a reporter
 * exists, sent to it on the background handler thread. The reporter is read once, when the
 * singleton is created, so if the config was null at that moment events are only logged until the
 * public field is assigned.
 */
package shark;

import android.content.Context;
import android.util.Log;

import com.tencent.tmf.weboffline.api.IReporter;
import com.tencent.tmf.weboffline.api.OfflineManager;

import java.util.List;
import java.util.Properties;

public class OfflineReporter
{
  /**
   * Volatile so the double-checked locking in getInstance never hands out a partly constructed
   * instance.
   */
  private static volatile OfflineReporter instance = null;
  public IReporter reporter = OfflineManager.sConfig == null ? null : OfflineManager.sConfig.reporter;
  
  public static OfflineReporter getInstance()
  {
    if (instance == null) {
      synchronized (OfflineReporter.class)
      {
        if (instance == null) {
          instance = new OfflineReporter();
        }
      }
    }
    return instance;
  }

  private OfflineReporter() {}

  /**
   * Same as the public overload but without the "ver" key, used for the per-bid check-update
   * events.
   */
  private void report(String eventId, boolean fromSource, String bid)
  {
    Properties properties = new Properties();
    properties.put("source", fromSource ? "1" : "0");
    properties.put("bid", bid);
    trackCustomKVEvent(OfflineManager.sAppContext, eventId, properties);
  }

  public final void report(String eventId, boolean fromSource, String bid, int version)
  {
    Properties properties = new Properties();
    properties.put("source", fromSource ? "1" : "0");
    properties.put("bid", bid);
    // Properties values here are all strings, so version 3 is stored as "3"; errCode and
    // secErrCode below are converted the same way.
    properties.put("ver", "" + version);
    trackCustomKVEvent(OfflineManager.sAppContext, eventId, properties);
  }

  public final void reportError(String eventId, boolean fromSource, String bid, int version, int errCode, int secErrCode)
  {
    Properties properties = new Properties();
    properties.put("source", fromSource ? "1" : "0");
    properties.put("bid", bid);
    properties.put("ver", "" + version);
    properties.put("errCode", "" + errCode);
    properties.put("secErrCode", "" + secErrCode);
    trackCustomKVEvent(OfflineManager.sAppContext, eventId, properties);
  }

  // reports one check-update event per bid, or a single one for all when no bids are given
  public final void reportCheckUpdate(String eventId, boolean fromSource, List<String> bids)
  {
    if (bids != null && bids.size() != 0) {
      // For bids ["a","b"] two events are sent, one with bid "a" and one with bid "b", both with
      // the same source flag.
      for (String bid : bids) {
        report("WO_START_CHECK_UPDATE", fromSource, bid);
      }
    } else {
      report("WO_START_CHECK_UPDATE", fromSource, "fake_bid_forall");
    }
  }

  final void trackCustomKVTimeIntervalEvent(final Context context, final int interval, final String eventId, final Properties properties)
  {
    Log.i("OfflineReport",
        "[ak_report] trackCustomKVTimeIntervalEvent, eventId: " + eventId + " interval: " + interval + " properties: " + properties);
    // With no reporter the event has already been logged above and nothing else happens.
    if (reporter != null) {
      // The reporter call is posted rather than made inline, so the calling thread never runs it;
      // the Properties object is passed by reference, and each caller in this class builds a fresh
      // one.
      TaskDispatcher.getHandler("BackGround_HandlerThread").post(new Runnable()
      {
        @Override
        public final void run()
        {
          OfflineReporter.this.reporter.trackCustomKVTimeIntervalEvent(context, interval, eventId, properties);
        }
      });
    }
  }

  public final void trackCustomKVEvent(final Context context, final String eventId, final Properties properties)
  {
    Log.i("OfflineReport", "[ak_report] trackCustomKVEvent, eventId: " + eventId + " properties: " + properties);
    // Same null check and background posting as the interval variant above.
    if (reporter != null) {
      TaskDispatcher.getHandler("BackGround_HandlerThread").post(new Runnable()
      {
        @Override
        public final void run()
        {
          OfflineReporter.this.reporter.trackCustomKVEvent(context, eventId, properties);
        }
      });
    }
  }
}
