/*
 * Exercises the app's gateway client from SharkService against a GatewayServer on loopback,
 * checking both the client's return codes and the server's state. setUp starts a server on a free
 * port, points the client at it through a system property, and clears the static client and app
 * context so client() builds a fresh one. tearDown clears them again and stops the server. proxy
 * wraps an API name, headers, query and body in a SharkHttpEntity, sends it and blocks until the
 * callback fills an Answer.
 */
package com.garrevio.feportal.component.shark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import Protocol.MShark.SCRegist;
import Protocol.MShark.SashimiHeader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.shark.api.ISharkCallBack;
import com.tencent.tmf.shark.api.ISharkCallBack2;
import com.tencent.tmf.shark.api.IGuidCallback;
import com.tencent.tmf.shark.api.IShark;
import com.tencent.tmf.shark.api.ISharkPushListener;
import com.tencent.tmf.shark.api.IVidCallback;
import com.tencent.tmf.shark.api.JceStructUtil;
import com.tencent.tmf.shark.api.Triple;
import com.tencent.tmf.shark.api.Shark;
import com.tencent.tmf.shark.api.SharkCommonConst;
import com.tencent.tmf.shark.api.SharkHttpEntity;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import shark.CSSashimi;
import shark.HttpNetworkManager;
import shark.HttpSender;
import shark.SharkNetwork;
import stubserver.gateway.GatewayServer;

/** The app's gateway client (SharkService -> Shark/SharkImpl) against the stand-in gateway on loopback. */
@RunWith(RobolectricTestRunner.class)
// The client and modules on their own, without the app's start (which builds its own client and modules).
@Config(application = android.app.Application.class)
public class SharkGatewayTest {
    /**
     * Started in setUp on a port chosen by the system and stopped in tearDown.
     */
    private GatewayServer server;
    /**
     * Cached for one test and left null until client() is first called, so a test can set system
     * properties before the client exists.
     */
    private IShark shark;

    /** Result of one call. */
    static final class Answer {
        final CountDownLatch done = new CountDownLatch(1);
        int retCode;
        int dataRetCode;
        SharkHttpEntity entity;
        JceStruct resp;

        /**
         * Parses the entity's bytes as UTF-8 JSON. It throws when the call returned no entity, so
         * it is only used on answered calls.
         */
        JsonObject json() {
            return JsonParser.parseString(new String(entity.data, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so servers from different tests do not collide.
        server = GatewayServer.start(0);
        System.setProperty("feportal.gateway.url", server.url());
        // A fresh client for each test (the app builds one per process).
        setStatic(Shark.class, "appContext", null);
        // Both static fields are reset by reflection so getSharkWithInit builds a new client
        // instead of returning one from an earlier test.
        setStatic(SharkService.class, "shark", null);
        Shark.setAppContext(RuntimeEnvironment.getApplication());
    }

    /** The app's client, built on first use (after a test has chosen its settings). */
    private IShark client() {
        if (shark == null) {
            shark = SharkService.getSharkWithInit();
        }
        return shark;
    }

    @After
    public void tearDown() throws Exception {
        // Later tests in this JVM build their own client against their own server.
        setStatic(SharkService.class, "shark", null);
        setStatic(Shark.class, "appContext", null);
        server.stop();
        System.clearProperty("feportal.gateway.url");
        // Only the TCP test sets this property, but it is cleared after every test so it cannot
        // carry over.
        System.clearProperty("feportal.gateway.tcp");
    }

    /**
     * Writes a static field whatever its access modifier. A wrong name throws NoSuchFieldException
     * and fails the test.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * getDeclaredField only finds fields declared on the owner's runtime class itself, not
     * inherited ones.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private Answer proxy(String apiName, Map<String, String> header, Map<String, String> query, String body) throws Exception {
        return proxy(apiName, header, query, body, 0);
    }

    /**
     * flag selects the channel: 0 for ordinary calls, CHANNEL_ONLY_TCP in the TCP test.
     */
    private Answer proxy(String apiName, Map<String, String> header, Map<String, String> query, String body, int flag)
        throws Exception {
        SharkHttpEntity entity = new SharkHttpEntity();
        entity.params = new SashimiHeader();
        entity.params.apiName = apiName;
        entity.params.header = header;
        entity.params.query = query;
        // A null body stays null rather than becoming an empty array.
        entity.data = body == null ? null : body.getBytes(StandardCharsets.UTF_8);
        final Answer answer = new Answer();
        client().sendShark(entity, flag, new ISharkCallBack2() {
            @Override
            public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, SharkHttpEntity resp) {
                answer.retCode = retCode;
                answer.dataRetCode = dataRetCode;
                answer.entity = resp;
                answer.done.countDown();
            }
        }, 30000);
        await(answer);
        return answer;
    }

    /** Waits for the answer; the client's timers (resend delays) run on Robolectric's clock, moved on here. */
    private static void await(Answer answer) throws InterruptedException {
        // Tries the latch up to 2000 times for 20 ms each. After each miss the main looper moves
        // on by 10 ms so delayed resends can fire.
        for (int i = 0; i < 2000 && !answer.done.await(20, TimeUnit.MILLISECONDS); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        // Checks the latch count instead of the loop's last result, so a call answered in the
        // final round still passes.
        assertTrue("no answer from the gateway", answer.done.getCount() == 0);
    }

    /**
     * Arguments are taken in key, value pairs. An odd count throws ArrayIndexOutOfBoundsException
     * at the last key.
     */
    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    private String captcha(String deviceId) throws Exception {
        // A YD001 call for the device makes the back end hold a captcha for it. The code is then
        // read on the server side instead of from the image.
        Answer a = proxy("YD001", null, map("service", "PORTAL", "deviceId", deviceId), null);
        assertEquals(0, a.retCode);
        return server.backend().captchaFor(deviceId);
    }

    private Answer login(String user, String password, String deviceId) throws Exception {
        // Login needs a captcha for the same device first. The form values are joined exactly as
        // given, with no encoding done here.
        String code = captcha(deviceId);
        String form = "username=" + user + "&password=" + password + "&scope=app&grant_type=password&client_id=app"
            + "&client_secret=app&deviceId=" + deviceId + "&verificationCode=" + code;
        return proxy("YD002", map("Content-Type", "application/x-www-form-urlencoded"), null, form);
    }

    @Test
    public void registersGuidOpensSessionAndCarriesProxyCall() throws Exception {
        Answer a = proxy("YD001", null, map("service", "PORTAL", "deviceId", "dev-1"), null);

        assertEquals(0, a.retCode);
        assertEquals(0, a.dataRetCode);
        assertEquals(200, a.entity.httpCode);
        JsonObject json = a.json();
        assertEquals("200", json.get("status").getAsString());
        // The captcha image arrives base64 encoded in data. Its first two bytes are checked
        // against the start of the PNG signature, 0x89 and 'P'.
        byte[] png = android.util.Base64.decode(json.get("data").getAsString(), android.util.Base64.DEFAULT);
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);
        assertNotNull(server.backend().captchaFor("dev-1"));
        // The first call also registered a guid. After it, the server knows that guid and holds
        // exactly one session.
        String guid = client().getGuid();
        assertFalse(TextUtils.isEmpty(guid));
        assertTrue(server.isRegistered(guid));
        assertEquals(1, server.sessionCount());
    }

    @Test
    public void guidAskedForBeforeAnyCallArrivesOnceRegistered() throws Exception {
        final Answer a = new Answer();
        final String[] guid = new String[1];
        // The guid is asked for before any call is sent. The callback must still deliver a guid
        // the server has registered.
        client().getGuidAsyn(new IGuidCallback() {
            @Override
            public void onCallback(int retCode, String g) {
                a.retCode = retCode;
                guid[0] = g;
                a.done.countDown();
            }
        });
        await(a);

        assertEquals(0, a.retCode);
        assertTrue(server.isRegistered(guid[0]));
        assertEquals(guid[0], client().getGuid());
    }

    @Test
    public void vidComesFromTheTicketTheGatewayGave() throws Exception {
        final Answer a = new Answer();
        final String[] vid = new String[1];
        client().getVidAsyn(new IVidCallback() {
            @Override
            public void onCallback(int resultCode, String v) {
                a.retCode = resultCode;
                vid[0] = v;
                a.done.countDown();
            }
        });
        await(a);

        assertEquals(0, a.retCode);
        assertFalse(TextUtils.isEmpty(vid[0]));
        // The vid must be the one the server maps the client's vid ticket to.
        assertEquals(vid[0], server.vidOf(client().getVidTicket()));
    }

    @Test
    public void pushRidesOnAReplyAndTheListenersAnswerGoesBack() throws Exception {
        final Answer pushed = new Answer();
        // The listener's returned triple sends command 15031 back with the same push id and an
        // acknowledgement built from the pushed guid.
        client().registerSharkPush(15030, new SCRegist(), 0, new ISharkPushListener() {
            @Override
            public Triple<Long, Integer, JceStruct> onRecvPush(int seqNo, long pushId, int cmdId, JceStruct body) {
                pushed.resp = body;
                SCRegist ack = new SCRegist();
                ack.guid = "ack:" + ((SCRegist) body).guid;
                pushed.done.countDown();
                return new Triple<Long, Integer, JceStruct>(pushId, 15031, ack);
            }
        });
        SCRegist note = new SCRegist();
        note.guid = "hello";
        // The queued push is only delivered with a reply, so an ordinary call is sent next to
        // carry it.
        server.queuePush(15030, note);

        proxy("YD001", null, map("service", "PORTAL", "deviceId", "dev-4"), null);
        await(pushed);
        assertEquals("hello", ((SCRegist) pushed.resp).guid);

        // The push answer reaches the server later, so its list is polled while the main looper
        // moves on.
        for (int i = 0; i < 2000 && server.pushAnswers().isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        CSSashimi answer = server.pushAnswers().get(0);
        assertEquals(15031, answer.cmd);
        assertEquals("ack:hello", JceStructUtil.getJceStruct(answer.data, new SCRegist(), true).guid);
    }

    @Test
    public void tcpChannelCarriesACallWhenTheConfigurationAsksForIt() throws Exception {
        // The TCP address is set before the first client() call on the next line, so the new
        // client is built with it.
        System.setProperty("feportal.gateway.tcp", "127.0.0.1:" + server.tcpPort());
        client().startTcpChannel();

        Answer a = proxy("YD001", null, map("service", "PORTAL", "deviceId", "dev-5"), null,
            SharkCommonConst.CHANNEL_ONLY_TCP);

        assertEquals(0, a.retCode);
        assertEquals("200", a.json().get("status").getAsString());
    }

    @Test
    public void wrongPasswordIsTheBackEndsStatusAndRightOneGivesTokens() throws Exception {
        Answer wrong = login("zhangsan", "nope", "dev-2");
        assertEquals(0, wrong.retCode);
        // A wrong password still completes the transport with retCode 0. The failure shows only in
        // the back end's status.
        assertEquals("401001", wrong.json().get("status").getAsString());

        Answer right = login("zhangsan", "Portal%402026", "dev-2");
        JsonObject json = right.json();
        assertEquals("200", json.get("status").getAsString());
        String token = json.getAsJsonObject("data").get("access_token").getAsString();

        // The access token from the successful login goes in a Bearer header, and YD004 then
        // returns the user's data.
        Answer user = proxy("YD004", map("Authorization", "Bearer " + token), null, null);
        assertEquals("张三", user.json().getAsJsonObject("data").get("empName").getAsString());
    }

    @Test
    public void unknownCommandAndUnknownApiAreErrors() throws Exception {
        final Answer a = new Answer();
        // The server does not know command 4242 and answers with RET_UNKNOWN_CMD as the transport
        // return code.
        client().sendShark(4242, new SCRegist(), new SCRegist(), 0, new ISharkCallBack() {
            @Override
            public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct resp) {
                a.retCode = retCode;
                a.resp = resp;
                a.done.countDown();
            }
        }, 30000);
        await(a);
        assertEquals(GatewayServer.RET_UNKNOWN_CMD, a.retCode);

        Answer api = proxy("YD999", null, null, null);
        // An unknown API name is still carried to the server, which answers with HTTP 404.
        assertEquals(404, api.entity.httpCode);
    }

    @Test
    public void unreachableGatewayFailsTheCall() throws Exception {
        // One successful call first, so the failure below happens after the client has already
        // reached the server.
        assertEquals(0, proxy("YD001", null, map("service", "PORTAL", "deviceId", "dev-6"), null).retCode);
        server.stop();

        Answer a = proxy("YD001", null, map("service", "PORTAL", "deviceId", "dev-6"), null);

        // Any nonzero return code is accepted, and no entity comes back.
        assertTrue(a.retCode != 0);
        assertEquals(null, a.entity);
    }

    @Test
    public void expiredSessionKeyIsReplacedAndTheCallResent() throws Exception {
        assertEquals(0, proxy("YD001", null, map("service", "PORTAL", "deviceId", "dev-3"), null).retCode);
        // Dropping the server's sessions leaves the client holding a session key the server no
        // longer has.
        server.dropSessions();

        Answer again = proxy("YD001", null, map("service", "PORTAL", "deviceId", "dev-3"), null);

        assertEquals(0, again.retCode);
        assertEquals("200", again.json().get("status").getAsString());
        // Passes only if the client opened a new session and sent the call again.
        assertTrue(server.sessionCount() > 0);
    }

    @Test
    public void sendForcedOnMobileAnswersWhenNoCellularNetworkComes() throws Exception {
        // Reaches the HTTP sender through five private fields by reflection. A renamed field fails
        // the test with NoSuchFieldException.
        HttpNetworkManager http = (HttpNetworkManager) field(field(field(field(field(client(), "instance"),
            "directChannel"), "sharkNetwork"), "tcpNetwork"), "httpSender");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is made the active network, so a send forced onto mobile has to request a cellular
        // network.
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Callbacks that were registered before the send are recorded so the new request can be
        // told apart from them.
        Set<ConnectivityManager.NetworkCallback> before =
            new HashSet<ConnectivityManager.NetworkCallback>(Shadows.shadowOf(cm).getNetworkCallbacks());
        SharkNetwork.SharkSend send = new SharkNetwork.SharkSend(0, false, false, false, 30000,
            new ArrayList<CSSashimi>(), null, 0);
        // A bare send with an empty packet list. Only forceRunOnMobileNetwork matters for this
        // test.
        send.forceRunOnMobileNetwork = true;
        final Answer a = new Answer();
        http.enqueue(send, new byte[] {1}, new HttpSender.ResultListener() {
            @Override
            public void onResult(int errCode, byte[] result) {
                a.retCode = errCode;
                a.done.countDown();
            }
        });
        ConnectivityManager.NetworkCallback request = null;
        // Polls up to 500 times, 20 ms apart, for a network callback that was not there before the
        // send.
        for (int i = 0; i < 500 && request == null; i++) {
            Thread.sleep(20);
            for (ConnectivityManager.NetworkCallback callback : Shadows.shadowOf(cm).getNetworkCallbacks()) {
                if (!before.contains(callback)) {
                    request = callback;
                }
            }
        }
        assertNotNull("no cellular network requested", request);

        // No cellular network can be granted: the platform says so when the request's time is up.
        request.onUnavailable();

        await(a);
        // The expected error code is the sum of the two values exactly as written.
        assertEquals(-220000 - 42000000, a.retCode);
        // Once the request is reported unavailable, its callback must no longer be registered.
        assertFalse(Shadows.shadowOf(cm).getNetworkCallbacks().contains(request));
    }
}
