package com.tencent.tmf.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.tmf.GatewayTestBase;
import com.tencent.tmf.statistics.api.TMFStatConfig;
import com.tencent.tmf.statistics.api.TMFStatReportStrategy;
import com.tencent.tmf.statistics.api.TMFStatService;
import com.tencent.tmf.statistics.impl.StatisticsFacade;
import com.tencent.tmf.statistics.impl.core.EventManager;
import com.tencent.tmf.statistics.impl.storage.db.impl.EventDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Statistics started through its entry TMFStatService.init with the app's gateway client: events are
 * stored, then sent to the stand-in gateway (cmd 4060) as the send strategy says.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest extends GatewayTestBase {

    @Before
    public void freshStatistics() throws Exception {
        setStatic(EventManager.class, "instance", null);
        setStatic(EventDao.class, "helper", null);
    }

    @After
    public void stopStatistics() throws Exception {
        setStatic(StatisticsFacade.class, "config", null);
    }

    private void start(int strategy, int batch) {
        TMFStatService.init(new TMFStatConfig.Builder(app, shark).setAppKey("feportal").setSmartReporting(false)
            .setSendStrategy(strategy).setBatch(batch).build());
    }

    private List<Map<Integer, String>> received() {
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

        await("event on the gateway", () -> received().size() == 1);
        Map<Integer, String> event = received().get(0);
        assertEquals("3", event.get(1));
        assertEquals("feportal", event.get(2));
        assertEquals("login_click", event.get(30));
        assertEquals("{\"btn\":\"login\"}", event.get(32));
        assertTrue(event.get(5) != null && !event.get(5).isEmpty());
        await("sent event deleted", () -> EventDao.queryAllIds().isEmpty());
    }
}
