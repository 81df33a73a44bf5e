/*
 * Drives the mini browser's chrome under Robolectric after booting the part the way the core does.
 * The open helper initialises MidPage, opens PAGE1 with openMiniQB on a fresh activity and drains
 * the main looper. Each test then reaches the shared singletons: MidPageController, its window
 * manager and the static mMidPage view. Through them it presses toolbar buttons, opens the menu,
 * hosts a function window, adds and switches windows, and reads the address bar's connect mode. UI
 * work is posted, so state is only read after idle has run the queued tasks.
 */
package com.tencent.mtt.miniqb.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.evlabex.tencent.common.http.Apn;
import com.tencent.mtt.miniqb.base.ui.addressbar.SmartBoxManager;
import com.tencent.mtt.miniqb.base.ui.functionwindow.MiniQBFunctionPage;
import com.tencent.mtt.miniqb.base.ui.functionwindow.MiniQBFunctionWindow;
import com.tencent.mtt.miniqb.base.ui.menu.BrowserMenu;
import com.tencent.mtt.miniqb.base.ui.toolbar.ToolBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Method;
import java.util.HashMap;

import dalvik.system.DexClassLoader;

/** Job 2 of 002: the mini browser's toolbar, menu and windows, opened as the core opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MiniBrowserChromeTest {
    /**
     * Two distinct loopback URLs. Tests compare them with getUrl to tell which page is current.
     */
    private static final String PAGE1 = "http://127.0.0.1:8080/one.html";
    private static final String PAGE2 = "http://127.0.0.1:8080/two.html";

    /**
     * Boots the part and opens PAGE1. The 0 from openMiniQB is the success answer the other tests
     * also expect. The idle afterwards lets the posted window setup finish before callers query
     * the window manager.
     */
    private Activity open() {
        Application app = RuntimeEnvironment.getApplication();
        // The class loader gets an empty dex path and the test class loader as parent, so lookups
        // through it resolve from the test classpath.
        DexClassLoader core = new DexClassLoader("", app.getCacheDir().getPath(), null, getClass().getClassLoader());
        MidPage.init(app, core, app.getFilesDir().getPath());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(0, MidPageManager.getInstance().openMiniQB(host, PAGE1, "app", new HashMap<String, String>(), null));
        idle();
        return host;
    }

    /**
     * Advances the paused main looper's clock by two seconds, so delayed tasks run as well as
     * those due now.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }

    @Test
    public void toolbarGoesBackAndForward() {
        Activity host = open();
        WindowManager windows = MidPageController.getInstance().getWindowManager();
        MidPageWebView web = windows.getCurrentWebView();
        // The host's web engine records each page it finished loading in the history.
        android.webkit.WebView engine = (android.webkit.WebView) web.getView();
        // PAGE1 is pushed before navigating so that going back has an entry to land on.
        shadowOf(engine).pushEntryToHistory(PAGE1);
        windows.openUrlInCurrentWindow(PAGE2, host);
        idle();
        // PAGE2 is pushed after the navigation is idled, so it becomes the newest entry with PAGE1
        // behind it; canGoBack depends on that.
        shadowOf(engine).pushEntryToHistory(PAGE2);
        assertEquals(PAGE2, web.getUrl());

        assertTrue(windows.canGoBack());
        ToolBar bar = MidPageController.mMidPage.getToolBar();
        // Clicking goes through the toolbar's own listener rather than the window manager, so the
        // button wiring is covered. The URL is read only after idle.
        bar.findViewById(100).performClick(); // back
        idle();
        assertEquals(PAGE1, web.getUrl());
        assertTrue(windows.canGoForward());
        bar.findViewById(101).performClick(); // forward
        idle();
        assertEquals(PAGE2, web.getUrl());
    }

    @Test
    public void menuButtonOpensTheMenu() {
        open();
        // BrowserMenu.isShowing is static, so the menu must start closed for the later true to
        // mean the button opened it.
        assertFalse(BrowserMenu.isShowing());
        MidPageController.mMidPage.getToolBar().findViewById(104).performClick();
        idle();
        assertTrue(BrowserMenu.isShowing());
    }

    /** A function window (as the menu's settings opens) takes a page that builds no content view. */
    @Test
    public void functionWindowTakesAPageWithoutContent() {
        Activity host = open();
        MiniQBFunctionWindow wnd = new MiniQBFunctionWindow(host);
        wnd.show();
        // The anonymous page returns null from createContentView. The window must still accept it
        // and make it current, leaving the page with no children.
        MiniQBFunctionPage page = new MiniQBFunctionPage(host) {
            public View createContentView() { return null; }
            public void active() { }
            public void deactive() { }
            public String getTitleText() { return "empty"; }
        };
        wnd.addFunctionPage(page);
        idle();
        assertEquals(page, wnd.getCurrentFuncPage());
        assertEquals(0, page.getChildCount());
    }

    @Test
    public void secondWindowIsAddedAndSwitched() {
        Activity host = open();
        WindowManager windows = MidPageController.getInstance().getWindowManager();
        MidPageWebView first = windows.getCurrentWebView();
        // Opening in a new window makes that window current, so the count becomes two and
        // getCurrentWebView returns the new view.
        windows.openUrlInNewWindow(PAGE2, host, true);
        idle();
        assertEquals(2, windows.getAllWindows().size());
        MidPageWebView second = windows.getCurrentWebView();
        assertEquals(PAGE2, second.getUrl());
        assertTrue(second != first);

        // Switching by the first view's web id makes it current again. Its URL is still PAGE1, so
        // each window keeps its own page.
        windows.switchWindow(first.getWebId(), false);
        idle();
        assertEquals(first, windows.getCurrentWebView());
        assertEquals(PAGE1, windows.getCurrentWebView().getUrl());
    }

    /** On a mobile network the address bar's suggestions keep the chosen connection mode once the network type is seen. */
    @Test
    public void suggestionModeHoldsWhileTheNetworkTypeStays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Apn receives the application context before the network is faked and the SmartBoxManager
        // is built.
        Apn.setApplicationContext(app);
        // Fakes an active, connected mobile network of LTE type.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                        TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        SmartBoxManager box = new SmartBoxManager(app);
        // getConnectMode is private and is reached by reflection. invoke returns a boxed Byte,
        // which the byte literals match once autoboxed.
        Method mode = SmartBoxManager.class.getDeclaredMethod("getConnectMode");
        mode.setAccessible(true);
        assertEquals((byte) 0, mode.invoke(box));
        // setConnectMode is static, so the existing instance sees the new value. Rereading it
        // proves mode 1 holds while the network type stays the same.
        SmartBoxManager.setConnectMode((byte) 1);
        assertEquals((byte) 1, mode.invoke(box));
    }
}
