/*
 * Exercises the part's entry points and its notification bar under Robolectric. Most tests call
 * MidPage.init, some with a core class loader and some with null, then build a host activity. They
 * call into a singleton and drain the main looper before asserting. The areas covered are opening
 * a page, the simple browser's dialog, a URL security check run against a replaced core service,
 * notification bar timing, and a bar shown with no host. Singletons persist between tests, so some
 * tests reset static state first, by reflection or through clearHostActivity.
 */
package com.tencent.mtt.miniqb.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.webkit.ValueCallback;

import com.tencent.mtt.miniqb.basemodule.ui.notification.NotificationBar;
import com.tencent.mtt.miniqb.download.business.MttSecurityManager;
import com.tencent.mtt.miniqb.security.SecurityController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import dalvik.system.DexClassLoader;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MiniBrowserTest {
    /**
     * Records, in order, every string the part reports through mCallback. The first test looks for
     * "openMiniQb" among them.
     */
    private final List<String> mResults = new ArrayList<String>();

    private final ValueCallback<String> mCallback = new ValueCallback<String>() {
        @Override
        public void onReceiveValue(String value) {
            mResults.add(value);
        }
    };

    @Test
    public void coreOpensAPageInTheMiniBrowser() {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The web core boots the part with its own class loader, through which the part finds the core's web view.
        DexClassLoader core = new DexClassLoader("", app.getCacheDir().getPath(), null, getClass().getClassLoader());
        MidPage.init(app, core, app.getFilesDir().getPath());

        String url = "http://127.0.0.1:8080/hello.html";
        // The callback is passed so the part can report back. The looper is drained before
        // asserting so posted UI work and callback calls have run.
        int ret = MidPageManager.getInstance().openMiniQB(host, url, "app", new HashMap<String, String>(), mCallback);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, ret);
        // mResults.toString is the failure message, so a failing run shows what was actually
        // received.
        assertTrue(mResults.toString(), mResults.contains("openMiniQb"));
        assertTrue(MidPageController.getInstance().isMidPageExist());
        MidPageWebView web = MidPageController.getInstance().getWindowManager().getCurrentWebView();
        assertEquals(url, web.getUrl());
        // isShown is true only when the view and all its ancestors are visible and attached to a
        // window.
        assertTrue(web.getView().isShown());
    }

    @Test
    public void simpleBrowserShowsAPage() {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DexClassLoader core = new DexClassLoader("", app.getCacheDir().getPath(), null, getClass().getClassLoader());
        MidPage.init(app, core, app.getFilesDir().getPath());
        String url = "http://127.0.0.1:8080/simple.html";
        // showSimpleQb answers 0 and keeps its dialog in mSqbView, which is read directly below.
        assertEquals(0, MidPageController.getInstance().showSimpleQb(host, url, null));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog d = MidPageController.getInstance().mSqbView;
        assertTrue(d.isShowing());
        // The web view has no known id, so it is found by a depth-first walk of the dialog's decor
        // view.
        android.webkit.WebView web = find(d.getWindow().getDecorView(), android.webkit.WebView.class);
        assertEquals(url, web.getUrl());
        assertTrue(web.isShown());
    }

    /** The core's service, reduced to the switches it answers: here the security check is on. */
    public static class SecurityCheckOn {
        /**
         * Answers 1 only for the security-check key; any other key gets the caller's default
         * value.
         */
        public int getPreferenceInt(String key, int defValue) {
            return "ANDROID_MINIQB_ENABLE_SECURITY_CHECK".equals(key) ? 1 : defValue;
        }
    }

    /** With no host activity the page's reported level still reaches the listeners of a URL check. */
    @Test
    public void urlCheckWithoutAHostActivityReportsTheLevel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Boots with a null class loader; this test needs no core web view.
        MidPage.init(app, null, app.getFilesDir().getPath());
        // Clears the host activity so the check runs with none.
        com.tencent.mtt.miniqb.base.ui.BaseUiManager.getInstance().clearHostActivity();
        // The private mSmttServiceInstance field is swapped for SecurityCheckOn by reflection. It
        // is set back to null before the assertion, so a failing assertion does not leave the
        // switch on for later tests.
        java.lang.reflect.Field core = SmttService.class.getDeclaredField("mSmttServiceInstance");
        core.setAccessible(true);
        core.set(SmttService.getInstance(), new SecurityCheckOn());
        final List<Integer> levels = new ArrayList<Integer>();
        // The listener keeps the integer level of each completed check. A failure adds nothing, so
        // it would show up as an empty list.
        MttSecurityManager.getInstance().addSecurityUrlCheckListener(new MttSecurityManager.SecurityCheckListener() {
            public void onSecurityCheckCompleted(MttSecurityManager.SecurityLevel level, boolean rechecked) {
                levels.add(level.level);
            }

            public void onSecurityCheckFail() {
            }
        });
        String url = "http://127.0.0.1:8080/pay.html";
        SecurityController.releaseMemory();
        // The info names the same URL that is checked below. STLevel is the string "2", and the
        // listener expects to receive the integer 2.
        SecurityController.getInstance().setSecurityInfo(new org.json.JSONObject()
                .put("url", url).put("STLevel", "2").put("STType", "x").put("STSubLevel", "0").put("STFlag", "1").put("STInfoUrl", ""));
        SecurityController.getInstance().checkSecurityInfo(url, SecurityController.CHECK_TYPE_URL_SECURITY);
        core.set(SmttService.getInstance(), null);
        // singletonList(2) requires exactly one completed check at level 2, so a duplicate
        // callback also fails.
        assertEquals(java.util.Collections.singletonList(2), levels);
    }

    /** A bar shown while an earlier bar's hide timer runs stays for its own time. */
    @Test
    public void newNotificationBarOutlastsTheEarlierBarsTimer() {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MidPage.init(app, null, app.getFilesDir().getPath());
        com.tencent.mtt.miniqb.base.ui.BaseUiManager.getInstance().setHostActivity(host);
        // Timeline: the first bar appears at 0 ms and the second at 1000 ms for 5000 ms, so the
        // second should last until about 6000 ms. The check at 3000 ms passes only if the first
        // bar's timer did not hide the second; the check at 7000 ms needs it gone.
        new NotificationBar("Saved", "", NotificationBar.TOAST_LENGTH_SHORT).show();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        new NotificationBar("Saved again", "", 5000).show();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2000));
        assertTrue(NotificationBar.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(4000));
        assertFalse(NotificationBar.isShowing());
    }

    /** A text ending in a space, with no link, is shown trimmed. */
    @Test
    public void notificationBarTakesTextEndingInASpace() {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MidPage.init(app, new DexClassLoader("", app.getCacheDir().getPath(), null, getClass().getClassLoader()), app.getFilesDir().getPath());
        com.tencent.mtt.miniqb.base.ui.BaseUiManager.getInstance().setHostActivity(host);
        // The text ends in a space and the link is empty, the case the test name describes.
        new NotificationBar("Saved ", "", NotificationBar.TOAST_LENGTH_SHORT).show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(NotificationBar.isShowing());
    }

    /** A permanent bar shown after a timed one stays. */
    @Test
    public void permanentNotificationBarStaysAfterATimedOne() {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MidPage.init(app, new DexClassLoader("", app.getCacheDir().getPath(), null, getClass().getClassLoader()), app.getFilesDir().getPath());
        com.tencent.mtt.miniqb.base.ui.BaseUiManager.getInstance().setHostActivity(host);
        // The timed bar is shown and 3000 ms pass before the permanent bar replaces it. Five
        // seconds later the permanent bar must still be up.
        new NotificationBar("Saved", "", NotificationBar.TOAST_LENGTH_SHORT).show();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3000));
        new NotificationBar("Kept", "", NotificationBar.TOAST_LENGTH_PERMANENT).show();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(5000));
        assertTrue(NotificationBar.isShowing());
    }

    /** With no host activity and no bar view built yet, making and showing a bar does not fail. */
    @Test
    public void notificationBarWithoutAHostActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MidPage.init(app, new DexClassLoader("", app.getCacheDir().getPath(), null, getClass().getClassLoader()), app.getFilesDir().getPath());
        com.tencent.mtt.miniqb.base.ui.BaseUiManager.getInstance().clearHostActivity();
        // The static sToastView is reset to null by reflection so no bar view exists yet. The test
        // passes if show and idle throw nothing.
        java.lang.reflect.Field view = NotificationBar.class.getDeclaredField("sToastView");
        view.setAccessible(true);
        view.set(null, null);
        new NotificationBar("Saved", "", NotificationBar.TOAST_LENGTH_SHORT).show();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first, preorder search that checks the view itself before its children. It returns the
     * first instance of type it meets, or null when the subtree has none.
     */
    private static <T> T find(android.view.View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
