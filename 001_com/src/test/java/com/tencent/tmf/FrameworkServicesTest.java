/*
 * Starts the framework's command, push and profile clients against the gateway of GatewayTestBase,
 * under a plain Application so the app's own start does not run, and checks what reaches the app
 * and what the gateway records. startPush initialises profile and push on the shared shark client,
 * with a receiver that appends each message to pushMsgs. Most tests call it first, and then a
 * ConchService pull brings commands or pushes down. Checks on gateway records go through await,
 * because replies and reports arrive on other threads.
 */
package com.tencent.tmf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Protocol.MConch.ConchPushResult;
import Protocol.MConch.ConchResult;
import Protocol.MMGR.PhaseResult;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.SparseArray;

import com.garrevio.feportal.component.push.PushRcvService;
import com.garrevio.feportal.util.BackgroundManager;
import com.tencent.tmf.conch.api.ConchConfig;
import com.tencent.tmf.conch.api.ConchService;
import com.tencent.tmf.conch.api.IConchService;
import com.tencent.tmf.profile.api.ISetTagCallback;
import com.tencent.tmf.profile.api.ProfileManager;
import com.tencent.tmf.push.api.PushCenter;
import com.tencent.tmf.push.api.TMFPushRcvService;
import com.tencent.tmf.push.impl.PushJumper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import shark.ConchServiceImpl;

/**
 * The framework services the app starts (cloud commands, push messages, profile tags) against the
 * stand-in gateway on loopback, started as TmfDelegaleApplication starts them.
 */
@RunWith(RobolectricTestRunner.class)
// The client and modules on their own, without the app's start (which builds its own client and modules).
@Config(application = android.app.Application.class)
public class FrameworkServicesTest extends GatewayTestBase {
    /**
     * CopyOnWriteArrayList, because the receiver appends from framework threads while the test
     * polls and reads.
     */
    private final List<String> pushMsgs = new CopyOnWriteArrayList<String>();

    /** Push and profile as TmfDelegaleApplication.initPushAndProfile starts them. */
    private void startPush() {
        ProfileManager.init(app, shark);
        PushCenter.init(app, shark, new TMFPushRcvService() {
            @Override
            public void onReceivePushMsg(String msg) {
                pushMsgs.add(msg);
            }
        });
    }

    @Test
    public void pulledCommandReachesItsListenerAndItsResultIsReported() throws Exception {
        startPush();

        // conchs.json holds task 1: a json message (6362) for the push module's listener.
        ConchService.with(ConchConfig.builder(app).setIShark(shark).build()).pullConch(6362);

        // Waits for both the delivered message and the recorded command result, since either may
        // arrive first.
        await("message delivered and reported", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !pushMsgs.isEmpty() && !server.services().conchResults().isEmpty();
            }
        });
        assertEquals("{\"msg\":\"Welcome to the portal\"}", pushMsgs.get(0));
        ConchResult done = server.services().conchResults().get(0);
        assertEquals(1, done.taskId);
        assertEquals(6362, done.cmdId);
        assertEquals(3, done.phase);
        assertEquals(1, done.result);
        // The acknowledgement of the pull is recorded separately in pushResults and can lag behind
        // the command result, so a second wait is needed.
        await("pull acknowledged", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.services().pushResults().isEmpty();
            }
        });
        ConchPushResult taken = server.services().pushResults().get(0);
        assertEquals(1, taken.taskId);
        assertEquals(1, taken.result);
    }

    @Test
    public void commandPulledAfterAFailedPullStillReachesItsListener() throws Exception {
        startPush();
        // The active network is saved and then removed so the first pull fails. The saved info is
        // restored before the second pull.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ConchService conchs = ConchService.with(ConchConfig.builder(app).setIShark(shark).build());
        conchs.pullConch(6362);
        // the failed pull leaves its code on the command's listener
        Field field = ConchServiceImpl.class.getDeclaredField("pushListeners");
        field.setAccessible(true);
        final IConchService.IConchPushListener listener = (IConchService.IConchPushListener)
            ((SparseArray<?>) field.get(ConchServiceImpl.getInstance(null))).get(6362);
        await("pull failed", () -> listener.mErrorCode != 0);

        shadowOf(cm).setActiveNetworkInfo(online);
        // The second pull uses the same ConchService instance and must still deliver, so a failed
        // pull does not leave the command unusable.
        conchs.pullConch(6362);
        await("message delivered", () -> !pushMsgs.isEmpty());
    }

    @Test
    public void noticeShowsNotificationAndTappingItOpensTheUrl() throws Exception {
        startPush();
        // pushNotice returns the notice's task id, which phasesOf and the acknowledgement loop
        // below match against.
        final long taskId = server.services().pushNotice("Meeting", "Room 3 at 10:00", "http://127.0.0.1/notice.html");

        // The push rides on the next reply: any call carries it.
        ConchService.with(ConchConfig.builder(app).setIShark(shark).build()).pullConch();
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await("notification", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly one notification is expected, so a duplicate display keeps the wait
                // going until it times out.
                return shadowOf(nm).getAllNotifications().size() == 1;
            }
        });
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Meeting", shadowOf(n).getContentTitle().toString());
        assertEquals("Room 3 at 10:00", shadowOf(n).getContentText().toString());

        // Sending the content intent and idling the main looper stands for the tap. The started
        // activity must carry the notice URL as its data and source=tmfpush.
        n.contentIntent.send();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("http://127.0.0.1/notice.html", opened.getDataString());
        assertEquals("tmfpush", opened.getStringExtra("source"));

        await("arrival, display and click reported", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Phases 1, 2 and 3 must all be recorded for this task, whatever order they
                // arrived in.
                return phasesOf(taskId).equals("123");
            }
        });
        // The push itself was acknowledged as delivered (1) in the answer to push 10010.
        boolean acknowledged = false;
        for (ConchPushResult r : server.services().pushResults()) {
            // Only a result for this task with value 1 counts, and results for other tasks are
            // ignored.
            acknowledged |= r.taskId == taskId && r.result == 1;
        }
        assertTrue(acknowledged);
    }

    @Test
    public void noticeWhoseExtraHasNoUrlStillOpensItsJumpInTheApp() throws Exception {
        // the app's receiver, as TmfDelegaleApplication starts push, with a screen of the app open
        BackgroundManager.currentActivity = Robolectric.setupActivity(Activity.class);
        ProfileManager.init(app, shark);
        PushCenter.init(app, shark, new PushRcvService());
        // Uses the app's PushRcvService as the receiver, with an activity set as current. The
        // notice's extra JSON holds only an id, and the tap must still open the notice URL.
        server.services().pushNotice("Meeting", "Room 3 at 10:00", "http://127.0.0.1/notice.html", "{\"id\":\"7\"}");
        ConchService.with(ConchConfig.builder(app).setIShark(shark).build()).pullConch();
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await("notification", () -> shadowOf(nm).getAllNotifications().size() == 1);

        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals("http://127.0.0.1/notice.html", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void intentJumpWithOtherFlagsStillOpensItsScreen() {
        // A jump of type 3, as a tapped notice hands it on: the app's intent URI sets clear-top only.
        PushJumper.doPushJump(app, 3,
            "intent:#Intent;launchFlags=0x4000000;component=com.garrevio.feportal/.business.home.activity.MainActivity;end");
        // The started activity must be the component named in the URI and carry source=tmfpush,
        // although the URI sets no extras.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.garrevio.feportal.business.home.activity.MainActivity", opened.getComponent().getClassName());
        assertEquals("tmfpush", opened.getStringExtra("source"));
    }

    /**
     * Checks phases 1 to 4 in order and appends each one at most once, so duplicates and arrival
     * order do not matter. For example, records 3, 1, 2, 1 give "123".
     */
    private String phasesOf(long taskId) {
        StringBuilder sb = new StringBuilder();
        for (int phase = 1; phase <= 4; phase++) {
            for (PhaseResult p : server.services().pushPhases()) {
                // p.id is a string, so the numeric task id is converted before comparing.
                if (p.id.equals(String.valueOf(taskId)) && p.phase == phase) {
                    sb.append(phase);
                    break;
                }
            }
        }
        return sb.toString();
    }

    @Test
    public void tagReachesTheGatewayAndARefusedTagGetsItsCode() throws Exception {
        startPush();
        // Both slots start at 1, which neither expected answer uses, so the wait ends only once
        // both callbacks have run.
        final int[] codes = {1, 1};
        ProfileManager.setTagWithCallback("tag2", "tag2_value1", new ISetTagCallback() {
            @Override
            public void onResult(int resultCode) {
                codes[0] = resultCode;
            }
        });
        ProfileManager.setTagWithCallback("bad tag!", "x", new ISetTagCallback() {
            @Override
            public void onResult(int resultCode) {
                codes[1] = resultCode;
            }
        });
        await("both answers", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return codes[0] != 1 && codes[1] != 1;
            }
        });
        assertEquals(0, codes[0]);
        assertEquals(-1, codes[1]);
        // The accepted tag is looked up in the gateway's records under this client's guid.
        assertEquals("tag2_value1", server.services().tags(shark.getGuid()).get("tag2"));
    }

    @Test
    public void userIdGoesThroughTheUploadQueue() throws Exception {
        startPush();
        // setUserId takes no callback, so the test polls the gateway until the user id tag appears
        // under the client's guid.
        ProfileManager.setUserId("zhangsan");
        await("user id tag on the gateway", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "zhangsan".equals(server.services().tags(shark.getGuid()).get(ProfileManager.KEY_USER_ID));
            }
        });
    }
}
