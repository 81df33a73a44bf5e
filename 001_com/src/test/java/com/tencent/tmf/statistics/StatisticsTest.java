/*
 * Runs the statistics module end to end against the gateway server from GatewayTestBase, reading
 * back each delivered event as a map from field number to string. The static EventManager instance
 * and EventDao helper are cleared before each test and the facade's config after it, so every init
 * starts with a new manager and database helper. Events are checked by their type in field 1,
 * which types() joins in arrival order, and by other numbered fields. Storing and sending happen
 * asynchronously, so the asserts poll with await.
 */
package com.tencent.tmf.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.tmf.GatewayTestBase;
import com.tencent.tmf.statistics.api.TMFStatConfig;
import com.tencent.tmf.statistics.api.TMFStatReportStrategy;
import com.tencent.tmf.statistics.api.TMFStatService;
import com.tencent.tmf.statistics.impl.StatisticsFacade;
import com.tencent.tmf.statistics.impl.anr.watchdog.AnrWatchdog;
import com.tencent.tmf.statistics.impl.core.EventManager;
import com.tencent.tmf.statistics.impl.storage.db.impl.EventDao;

import android.app.Activity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Statistics started through its entry TMFStatService.init with the app's gateway client: events are
 * stored, then sent to the stand-in gateway (cmd 4060) as the send strategy says.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest extends GatewayTestBase {

    @Before
    public void freshStatistics() throws Exception {
        // Clearing these statics makes the next init build a new event manager and a new database
        // helper.
        setStatic(EventManager.class, "instance", null);
        setStatic(EventDao.class, "helper", null);
    }

    @After
    public void stopStatistics() throws Exception {
        // Clears the facade's config so the next test's init starts without this test's settings.
        setStatic(StatisticsFacade.class, "config", null);
    }

    /** Error tracking (ANR) stays off here: these tests do not idle the main thread between steps. */
    private void start(int strategy, int batch) {
        // Auto activity stats are on so an activity's lifecycle yields page-view events; error
        // tracking is off.
        TMFStatService.init(new TMFStatConfig.Builder(app, shark).setAppKey("feportal").setSmartReporting(false)
            .setSendStrategy(strategy).setBatch(batch).setAutoActivityLifecycleStat(true).setErrorTrackEnable(false).build());
    }

    private String types() {
        StringBuilder sb = new StringBuilder();
        // Field 1 is each event's type code; appending them gives strings such as "353" for a
        // custom event, a user id event and a timed custom event.
        for (Map<Integer, String> e : received()) {
            sb.append(e.get(1));
        }
        return sb.toString();
    }

    private List<Map<Integer, String>> received() {
        // Events are looked up by this client's GUID.
        return server.services().statistics(shark.getGuid());
    }

    private static HashMap<String, String> map(String key, String value) {
        HashMap<String, String> m = new HashMap<String, String>();
        m.put(key, value);
        return m;
    }

    @Test
    public void customEventReachesTheGatewayAndLeavesTheStore() throws Exception {
        start(TMFStatReportStrategy.INSTANT, 0);
        TMFStatService.trackCustomKVEvent(app, "login_click", map("btn", "login"), null);

        // Field 1 is the type (3 for a custom event), field 2 the app key, field 30 the event name
        // and field 32 the key-value map as JSON, and field 5 must be non-empty.
        await("event on the gateway", () -> received().size() == 1);
        Map<Integer, String> event = received().get(0);
        assertEquals("3", event.get(1));
        assertEquals("feportal", event.get(2));
        assertEquals("login_click", event.get(30));
        assertEquals("{\"btn\":\"login\"}", event.get(32));
        assertTrue(event.get(5) != null && !event.get(5).isEmpty());
        // Once sent successfully, the event is removed from the local store.
        await("sent event deleted", () -> EventDao.queryAllIds().isEmpty());
    }

    @Test
    public void batchStrategyHoldsEventsUntilTheThreshold() throws Exception {
        start(TMFStatReportStrategy.BATCH, 3);
        TMFStatService.trackCustomKVEvent(app, "a", null, null);
        TMFStatService.setCustomUserId(app, "zhangsan", map("dept", "it"));
        await("both stored", () -> EventDao.queryAllIds().size() == 2);
        // Two stored events are below the batch of 3; the pause checks that none went out early.
        Thread.sleep(300);
        assertEquals("", types());

        TMFStatService.trackCustomKVTimeIntervalEvent(app, "b", 1500, null, null);
        // The third event reaches the batch size, and all three go out in stored order: custom
        // (3), user id (5), timed custom (3), with the 1500 ms duration in field 31.
        await("the three sent together", () -> received().size() == 3);
        assertEquals("353", types());
        assertEquals("zhangsan", received().get(1).get(40));
        assertEquals("1500", received().get(2).get(31));
    }

    @Test
    public void heldEventsGoOutWhenTheStrategyChangesAndStoredOnesAfterARestart() throws Exception {
        start(TMFStatReportStrategy.NOT_SEND, 0);
        TMFStatService.trackCustomKVEvent(app, "held", null, null);
        await("stored", () -> EventDao.queryAllIds().size() == 1);
        // Switching to INSTANT sends the event that was held under NOT_SEND.
        TMFStatService.setSendStrategy(TMFStatReportStrategy.INSTANT, 0);
        await("sent on the change", () -> received().size() == 1);
        await("sent event deleted", () -> EventDao.queryAllIds().isEmpty());

        TMFStatService.setSendStrategy(TMFStatReportStrategy.NOT_SEND, 0);
        TMFStatService.trackCustomKVEvent(app, "before restart", map("k", "v"), null);
        await("stored", () -> EventDao.queryAllIds().size() == 1);
        // A new start: the events come from the database (decrypted and read back), the new one from memory.
        setStatic(EventManager.class, "instance", null);
        TMFStatService.clearSendStrategy();
        start(TMFStatReportStrategy.INSTANT, 0);
        TMFStatService.trackCustomKVEvent(app, "after restart", null, null);
        // Three in total: the one sent before the restart, the stored one and the new one.
        await("both sent", () -> received().size() == 3);
        // the stored and the new event go out in either order
        Map<Integer, String> stored = "before restart".equals(received().get(1).get(30)) ? received().get(1) : received().get(2);
        Map<Integer, String> fresh = stored == received().get(1) ? received().get(2) : received().get(1);
        assertEquals("before restart", stored.get(30));
        assertEquals("{\"k\":\"v\"}", stored.get(32));
        assertEquals("after restart", fresh.get(30));
        await("store emptied", () -> EventDao.queryAllIds().isEmpty());
    }

    @Test
    public void activityShownGivesSessionPageViewAndTimeInFront() throws Exception {
        start(TMFStatReportStrategy.INSTANT, 0);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // Pausing and stopping ends the activity's time in front, which yields the third event
        // (type 4) after the session (1) and the page view (2).
        activity.pause().stop();

        await("three events", () -> received().size() == 3);
        assertEquals("124", types());
        Map<Integer, String> session = received().get(0);
        Map<Integer, String> page = received().get(1);
        assertEquals(Activity.class.getName(), page.get(20));
        // The page view carries the same field 6 as its session; field 7 is 1 for the session and
        // 2 for the page.
        assertEquals(session.get(6), page.get(6));
        assertEquals("1", session.get(7));
        assertEquals("2", page.get(7));
    }

    @Test
    public void blockedMainThreadIsReportedAsAnAnr() throws Exception {
        TMFStatService.init(new TMFStatConfig.Builder(app, shark).setSendStrategy(TMFStatReportStrategy.INSTANT).build());
        // This test's thread is the main thread: it does not run its messages while it sleeps.
        Thread.sleep(2 * AnrWatchdog.INTERVAL_MS + 500);

        await("error event", () -> types().contains("6"));
        Map<Integer, String> error = received().get(types().indexOf('6'));
        // The error event's field 64 holds the blocked thread's name, and field 66 holds text that
        // must include this test method's name.
        assertEquals("2", error.get(60));
        assertEquals(Thread.currentThread().getName(), error.get(64));
        assertTrue(error.get(66), error.get(66).contains("blockedMainThreadIsReportedAsAnAnr"));
    }

    @Test
    public void withoutAutoStatOnlyH5PageViewsAreReported() throws Exception {
        // Unlike start(), this init does not turn on auto activity stats, so the activity below
        // adds no page view and only the session and the H5 page arrive.
        TMFStatService.init(new TMFStatConfig.Builder(app, shark).setSmartReporting(false)
            .setSendStrategy(TMFStatReportStrategy.INSTANT).setErrorTrackEnable(false).build());
        Robolectric.buildActivity(Activity.class).setup().pause();
        // The pv URL is turned into a page view: pi goes to field 20, rf to field 21 and du to
        // field 22; the method returns true for a URL it handled.
        assertTrue(TMFStatService.handleWebViewUrl(app, "portal", "tmfstat://pv?pi=/news&rf=/home&du=1200"));

        await("session and H5 page view", () -> received().size() == 2);
        assertEquals("12", types());
        Map<Integer, String> page = received().get(1);
        assertEquals("/news", page.get(20));
        assertEquals("/home", page.get(21));
        assertEquals("1200", page.get(22));
        assertEquals("1", page.get(23));
    }

    @Test
    public void pageEndWithoutItsBeginIsNotReported() throws Exception {
        TMFStatService.init(new TMFStatConfig.Builder(app, shark).setSmartReporting(false)
            .setSendStrategy(TMFStatReportStrategy.INSTANT).setErrorTrackEnable(false).build());
        // This end for /home has no begin and is dropped; only the /news pair yields a page view.
        TMFStatService.trackEndPage(app, "/home", null);
        TMFStatService.trackBeginPage(app, "/news");
        TMFStatService.trackEndPage(app, "/news", null);

        await("the page view", () -> types().contains("2"));
        Map<Integer, String> page = received().get(types().indexOf('2'));
        assertEquals("/news", page.get(20));
        // The duration in field 22 must be under 60000, consistent with a begin and end called
        // back to back.
        assertTrue(page.get(22), Long.parseLong(page.get(22)) < 60000);
    }
}
