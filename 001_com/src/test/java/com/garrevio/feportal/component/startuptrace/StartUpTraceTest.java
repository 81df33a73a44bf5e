/*
 * Checks that an activity opened by a push intent, marked by the extra source=tmfpush, yields
 * exactly one TMF_LAUNCH_SOURCE event even when two activities start with that same intent. The
 * trace singleton is emptied by reflection and initialised again with the Reporter. Two activities
 * are then built and set up, and the messages logged under the StartUpTrace tag are read back
 * through Robolectric's ShadowLog.
 */
package com.garrevio.feportal.component.startuptrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tencent.tmf.startuptrace.api.StartUpTrace;
import com.tencent.tmf.startuptrace.api.StartUpTraceConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The launch source of the activity that opens the app reaches the app's Reporter. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTraceTest {

    /**
     * Keeps only the message text of each log item under the StartUpTrace tag, in logged order, so
     * lines logged under any other tag never count toward the event total.
     */
    private static List<String> events() {
        List<String> out = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StartUpTrace")) {
            out.add(item.msg);
        }
        return out;
    }

    @Test
    public void launchFromPushIsReportedOncePerForeground() throws Exception {
        // Clearing the static sInstance field means the init below starts from an empty slot,
        // whatever an earlier test left there.
        Field instance = StartUpTrace.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // As TmfDelegaleApplication.initStartTrace starts it.
        StartUpTrace.init(StartUpTraceConfig.builder().setReporter(new Reporter()).build());

        Intent fromPush = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/notice.html"));
        fromPush.putExtra("source", "tmfpush");
        Robolectric.buildActivity(Activity.class, fromPush).setup();
        // The same push intent starts a second activity, and the single-event assertion below
        // expects this second start to add no event.
        Robolectric.buildActivity(Activity.class, fromPush).setup();

        List<String> events = events();
        assertEquals(1, events.size());
        // Each event is passed as the failure message so a failed check prints the actual line,
        // and the host comes from the intent's URI.
        assertTrue(events.get(0), events.get(0).startsWith("event TMF_LAUNCH_SOURCE"));
        assertTrue(events.get(0), events.get(0).contains("source=tmfpush"));
        assertTrue(events.get(0), events.get(0).contains("host=127.0.0.1"));
    }
}
