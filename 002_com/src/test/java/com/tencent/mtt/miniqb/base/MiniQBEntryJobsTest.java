/*
 * Tests what the core calls on the part besides the browser itself: shortcut creation, the push
 * bubble's JavaScript bridge and hide timing, and WUP replies passed back from the core. boot
 * initialises the part and returns a fresh host activity without opening any page. adPage prepares
 * the bubble's ad page and returns its WebView from the private mMsgBubbleView field of the static
 * MidPageController.mMidPage, so openMiniQB must have run first. The WUP tests encode UniPacket
 * replies and pass the bytes to MidPage.handleWupCallback, then check the login manager's private
 * status or the request's callback.
 */
package com.tencent.mtt.miniqb.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;

import com.qq.jce.wup.UniPacket;
import com.tencent.mtt.miniqb.base.ui.jsextension.JsMiniQBExtensions;
import com.tencent.mtt.miniqb.basemodule.stat.MiniQbLoginManager;
import com.tencent.mtt.miniqb.basemodule.wup.IWUPRequestCallBack;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequest;
import com.tencent.mtt.miniqb.basemodule.wup.WUPResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

import dalvik.system.DexClassLoader;

/** Job 6 of 002: what the core calls besides the browser itself. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MiniQBEntryJobsTest {

    /**
     * Only initialises the part and builds a host; tests that need the browser call openMiniQB
     * themselves.
     */
    private Activity boot() {
        Application app = RuntimeEnvironment.getApplication();
        DexClassLoader core = new DexClassLoader("", app.getCacheDir().getPath(), null, getClass().getClassLoader());
        MidPage.init(app, core, app.getFilesDir().getPath());
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void shortcutIsBroadcastToTheLauncher() throws Exception {
        Activity host = boot();
        Bitmap icon = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        MidPage.createMiniQBShortCut(host, "http://127.0.0.1:8080/a.html", "Page A", icon);

        Intent install = null;
        // Polls the recorded broadcasts every 20 ms for up to 5 seconds of wall-clock time rather
        // than idling the looper. The loop does not break, so the last matching intent in a pass
        // is kept.
        long end = System.currentTimeMillis() + 5000;
        while (install == null && System.currentTimeMillis() < end) {
            List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
            for (Intent i : sent) {
                if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
                    install = i;
                }
            }
            SystemClock.sleep(20);
        }
        assertNotNull("no INSTALL_SHORTCUT broadcast", install);
        assertEquals("Page A", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The target intent's data is the mttbrowser scheme followed by the raw page URL, left
        // unencoded. The intent is bound to the host's package.
        assertEquals("mttbrowser://miniqb/ch=icon?url=http://127.0.0.1:8080/a.html", target.getDataString());
        assertEquals(host.getPackageName(), target.getPackage());
        Bitmap scaled = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        assertNotNull(scaled);
    }

    @Test
    public void pageBridgeAnswersWithTheMainPage() throws Exception {
        Activity host = boot();
        String url = "http://127.0.0.1:8080/bridge.html";
        MidPageManager.getInstance().openMiniQB(host, url, "app", new HashMap<String, String>(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // The window manager prepares the push bubble's page; that page calls window.miniqb.getMainWebViewInfo('cb').
        android.webkit.WebView adPage = adPage();
        // The bridge object the ad page registered under the name "miniqb" is fetched and cast, so
        // the test can call it as page script would.
        JsMiniQBExtensions bridge = (JsMiniQBExtensions) shadowOf(adPage).getJavascriptInterface("miniqb");
        bridge.getMainWebViewInfo("cb");
        shadowOf(Looper.getMainLooper()).idle();

        // The answer reaches the page as a javascript: URL, so the last loaded URL is the reply.
        // The callback name "cb" appears wrapped in parentheses and invoked with call(this, ...).
        String js = shadowOf(adPage).getLastLoadedUrl();
        assertNotNull("no answer to the page", js);
        assertTrue(js, js.startsWith("javascript:(cb).call(this,{"));
        assertTrue(js, js.contains("\"url\":\"" + url.replace("/", "\\/") + "\""));
    }

    @Test
    public void adPushPageOpensItsTargetGivenANumericId() throws Exception {
        Activity host = boot();
        MidPageManager.getInstance().openMiniQB(host, "http://127.0.0.1:8080/main.html", "app", new HashMap<String, String>(), null);
        shadowOf(Looper.getMainLooper()).idle();
        JsMiniQBExtensions bridge = (JsMiniQBExtensions) shadowOf(adPage()).getJavascriptInterface("miniqb");
        // Pages send the target id as a JSON number; 0 opens the target in the current window.
        bridge.openADPushUrl("{\"targeturl\":\"http://127.0.0.1:8080/promo.html\",\"targetid\":0}");
        shadowOf(Looper.getMainLooper()).idle();

        android.webkit.WebView main = (android.webkit.WebView)
                MidPageController.getInstance().getWindowManager().getCurrentWebView().getView();
        // The target must load in the main window's current web view, not in the ad page.
        assertEquals("http://127.0.0.1:8080/promo.html", shadowOf(main).getLastLoadedUrl());
    }

    /** A bubble closed while a newer ad push waits to replace it stays closed. */
    @Test
    public void closedBubbleStaysClosedWhenAReplacementWasPending() throws Exception {
        Activity host = boot();
        MidPageManager.getInstance().openMiniQB(host, "http://127.0.0.1:8080/main.html", "app", new HashMap<String, String>(), null);
        shadowOf(Looper.getMainLooper()).idle();
        adPage();
        Field field = com.tencent.mtt.miniqb.base.ui.MidPageView.class.getDeclaredField("mMsgBubbleView");
        field.setAccessible(true);
        com.tencent.mtt.miniqb.base.ui.push.MessageBubbleView bubble =
                (com.tencent.mtt.miniqb.base.ui.push.MessageBubbleView) field.get(MidPageController.mMidPage);
        // Timeline: the bubble is shown, and 500 ms later a second push arrives and the bubble is
        // hidden right away. After 3000 ms more it must still be INVISIBLE, so the pending
        // replacement did not reopen it.
        bubble.showMessageBubble(200, "http://127.0.0.1:8080/ad.html");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        bubble.showMessageBubble(200, "http://127.0.0.1:8080/ad2.html");
        bubble.hideMessageBar();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3000));
        assertEquals(android.view.View.INVISIBLE, bubble.getVisibility());
    }

    /** The push bubble's ad page, which the window manager prepares. */
    private static android.webkit.WebView adPage() throws Exception {
        // Prepares the bubble with an ad URL before its web view is read. It needs mMidPage, which
        // exists only after openMiniQB.
        MidPageController.mMidPage.prepareMsgBubbleData("http://127.0.0.1:8080/ad.html");
        Field bubble = com.tencent.mtt.miniqb.base.ui.MidPageView.class.getDeclaredField("mMsgBubbleView");
        bubble.setAccessible(true);
        return (android.webkit.WebView) ((com.tencent.mtt.miniqb.base.ui.push.MessageBubbleView)
                bubble.get(MidPageController.mMidPage)).getADWebView().getView();
    }

    @Test
    public void wupReplyFromTheCoreIsApplied() throws Exception {
        MiniQbLoginManager login = MiniQbLoginManager.getInstance();
        WUPRequest request = new WUPRequest("stat", "stat", login);
        request.setType((byte) 0x10);

        // The reply uses the same servant and function names as the request and carries its return
        // code under the empty key. A code of 0 leads to login status 2 and -1 to status 3, as the
        // two assertions trace.
        UniPacket reply = new UniPacket();
        reply.setEncodeName("UTF-8");
        reply.setServantName("stat");
        reply.setFuncName("stat");
        reply.put("", 0);
        MidPage.handleWupCallback(request, login, reply.encode(), true);
        assertEquals(2, loginStatus(login)); // logged in

        reply = new UniPacket();
        reply.setEncodeName("UTF-8");
        reply.setServantName("stat");
        reply.setFuncName("stat");
        reply.put("", -1);
        MidPage.handleWupCallback(request, login, reply.encode(), true);
        assertEquals(3, loginStatus(login)); // refused
    }

    @Test
    public void wupErrorCodeReachesARequestWithAClassLoader() throws Exception {
        // A one-element array lets the anonymous callback store the code. It stays null if
        // onWUPTaskSuccess never runs, which fails the assertion.
        final Integer[] code = new Integer[1];
        WUPRequest request = new WUPRequest("videotagrecommender", "getFeedsVideos", new IWUPRequestCallBack() {
            public void onWUPTaskSuccess(WUPRequest r, WUPResponse response) { code[0] = response.getReturnCode(); }
            public void onWUPTaskFail(WUPRequest r) { }
        });
        // The request carries the test class loader, the case this test is about. The -1 placed in
        // the packet must still come back through response.getReturnCode.
        request.setClassLoader(getClass().getClassLoader());
        UniPacket reply = new UniPacket();
        reply.setEncodeName("UTF-8");
        reply.setServantName("videotagrecommender");
        reply.setFuncName("getFeedsVideos");
        reply.put("", -1);
        MidPage.handleWupCallback(request, request.getRequestCallBack(), reply.encode(), true);
        assertEquals(Integer.valueOf(-1), code[0]);
    }

    /**
     * Reads the private mLoginStatus field by reflection, since the assertions compare its raw
     * integer.
     */
    private static int loginStatus(MiniQbLoginManager login) throws Exception {
        Field f = MiniQbLoginManager.class.getDeclaredField("mLoginStatus");
        f.setAccessible(true);
        return f.getInt(login);
    }
}
