/*
 * Runs the login and account screens under Robolectric against a GatewayServer started once for
 * the class on a free port. Its address is placed in the feportal.gateway.url system property
 * before any test runs. Tests open screens through open, fill the real fields and click, then call
 * AppLauncher.settle so network replies can arrive. Results are read from toasts, the started
 * intents of each activity's shadow, UserInfoUtil, MMKV storage and the server's backend state.
 * Captchas are read from the backend for this device's id, so no test hard-codes one.
 */
package com.garrevio.feportal.business.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.garrevio.feportal.AppLauncher;
import com.garrevio.feportal.R;
import com.garrevio.feportal.constant.FeConstant;
import com.garrevio.feportal.business.home.activity.MainActivity;
import com.garrevio.feportal.business.mine.activity.FeSetActivity;
import com.garrevio.feportal.component.net.FeSharkWork;
import com.garrevio.feportal.util.MMKVUtil;
import com.garrevio.feportal.util.SystemUtil;
import com.garrevio.feportal.util.UserInfoUtil;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.gateway.GatewayServer;

/**
 * The login and account jobs from the app's own screens, through the real gateway client and the stand-in
 * gateway with its back end (users zhangsan / Portal@2026, admin / Admin@2026, wangwu).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Shared by every test in the class; backend changes such as the token lifetime are undone in
     * finally so they do not carry into later tests.
     */
    private static GatewayServer gateway;

    @BeforeClass
    public static void startGateway() throws Exception {
        // Port 0 asks for any free port; the real address is read back through url().
        gateway = GatewayServer.start(0);
        // Set before any test builds a screen, so the address is in place by the first request.
        System.setProperty("feportal.gateway.url", gateway.url());
    }

    @AfterClass
    public static void stopGateway() {
        gateway.stop();
    }

    private static <T extends Activity> T open(Class<T> cls) throws InterruptedException {
        // The same component is passed to AppLauncher.oneTask and to the Intent, so both refer to
        // the screen being built.
        ComponentName component = new ComponentName(RuntimeEnvironment.getApplication(), cls);
        // the user has allowed what the login screen asks for at its start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_FINE_LOCATION);
        AppLauncher.oneTask(RuntimeEnvironment.getApplication(), component, 1);
        T activity = Robolectric.buildActivity(cls, new Intent().setComponent(component)).setup().get();
        // The 800 ms settle lets the screen's start-up work finish before the test touches it.
        AppLauncher.settle(800);
        return activity;
    }

    private static String captcha() {
        // Read fresh for each submit, because the backend keys the code by device id and the tests
        // do not assume it stays the same between attempts.
        return gateway.backend().captchaFor(SystemUtil.getDeviceId());
    }

    private static void submit(FeLoginActivity login, String name, String password, String code) throws InterruptedException {
        ((EditText) login.findViewById(R.id.id_edit_name)).setText(name);
        ((EditText) login.findViewById(R.id.id_edit_password)).setText(password);
        ((EditText) login.findViewById(R.id.id_edit_code)).setText(code);
        login.findViewById(R.id.id_login_button).performClick();
        // The 1500 ms settle covers the login request and its reply.
        AppLauncher.settle(1500);
    }

    /** Logs in through the login screen; the home screen it opens is taken off the started list. */
    private static FeLoginActivity logIn(String name, String password) throws InterruptedException {
        FeLoginActivity login = open(FeLoginActivity.class);
        submit(login, name, password, captcha());
        // Takes the MainActivity intent off the queue, so a later nextStarted on this screen sees
        // only intents started after login.
        assertEquals(MainActivity.class.getName(), nextStarted(login));
        return login;
    }

    private static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing was started, which lets tests assert that a screen stayed
        // where it was.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void logInStoresUserAndMenusAndOpensHome() throws Exception {
        logIn("zhangsan", "Portal@2026");

        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("zhangsan", UserInfoUtil.getUserName());
        assertEquals("张三", UserInfoUtil.getEmpName());
        assertFalse(UserInfoUtil.getAccessToken().isEmpty());
        assertFalse(UserInfoUtil.getRefreshToken().isEmpty());
        // A value starting with "[" shows the menus were stored as a JSON array after login.
        assertTrue(MMKVUtil.getMMKV().getString("menusCommonCache", "").startsWith("["));
        assertTrue(gateway.backend().devices().containsKey(SystemUtil.getDeviceId()));
    }

    @Test
    public void refusedLoginsStayOnTheLoginScreenWithTheirMessage() throws Exception {
        FeLoginActivity login = open(FeLoginActivity.class);
        EditText code = login.findViewById(R.id.id_edit_code);

        submit(login, "zhangsan", "wrong-password", captcha());
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // A refused login clears the code field, so each attempt needs a new code.
        assertEquals("", code.getText().toString());

        String right = captcha();
        // Picks a code that cannot be the right one: "0000", or "1111" when "0000" happens to be
        // correct.
        submit(login, "zhangsan", "Portal@2026", "0000".equals(right) ? "1111" : "0000");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        // An empty name and password give the same message as a wrong password.
        submit(login, "", "", captcha());
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());

        // None of the three attempts started a screen or stored a token.
        assertNull(nextStarted(login));
        assertEquals("", UserInfoUtil.getAccessToken());
        assertFalse(login.isFinishing());
    }

    @Test
    public void checkedUserNameIsFilledInOnTheNextStart() throws Exception {
        FeLoginActivity first = open(FeLoginActivity.class);
        ((EditText) first.findViewById(R.id.id_edit_name)).setText("wangwu");
        // Checking the box while a name is typed stores the name for the next start.
        first.findViewById(R.id.id_login_check_box).performClick();
        AppLauncher.settle(200);

        FeLoginActivity second = open(FeLoginActivity.class);
        assertEquals("wangwu", ((EditText) second.findViewById(R.id.id_edit_name)).getText().toString());
        assertTrue(((CheckBox) second.findViewById(R.id.id_login_check_box)).isChecked());

        second.findViewById(R.id.id_login_check_box).performClick();
        AppLauncher.settle(200);
        // Unchecking clears the stored userAccount.
        assertEquals("", MMKVUtil.getMMKV().getString("userAccount", ""));
    }

    @Test
    public void adminImpersonatesAnotherUser() throws Exception {
        logIn("admin", "Admin@2026");
        assertTrue(UserInfoUtil.getUserInfoOfAdmin());

        FeSwitchAdminActivity switchAdmin = open(FeSwitchAdminActivity.class);
        ((EditText) switchAdmin.findViewById(R.id.id_user_name_et)).setText("wangwu");
        switchAdmin.findViewById(R.id.id_login_button).performClick();
        AppLauncher.settle(1500);

        assertEquals(MainActivity.class.getName(), nextStarted(switchAdmin));
        assertEquals("wangwu", UserInfoUtil.getUserName());
        // After switching, the admin's token is kept apart from the new user's access token, so
        // the two must differ.
        assertNotNull(UserInfoUtil.getAdminToken());
        assertNotEquals(UserInfoUtil.getAdminToken(), UserInfoUtil.getAccessToken());
    }

    @Test
    public void plainUserCannotImpersonateAndTheScreenStays() throws Exception {
        logIn("zhangsan", "Portal@2026");
        FeSwitchAdminActivity switchAdmin = open(FeSwitchAdminActivity.class);
        ((EditText) switchAdmin.findViewById(R.id.id_user_name_et)).setText("wangwu");
        switchAdmin.findViewById(R.id.id_login_button).performClick();
        AppLauncher.settle(800);

        // Read directly, not through nextStarted, so a null here means the refusal left the screen
        // in place.
        assertNull(shadowOf(switchAdmin).getNextStartedActivity());
        assertEquals("zhangsan", UserInfoUtil.getUserName());
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCallRetried() throws Exception {
        // The short 3000 ms lifetime applies only to the login. It is set back in finally to the
        // default of 2 * 3600 * 1000 = 7,200,000 ms before waiting, so only the token issued at
        // login expires soon.
        gateway.backend().setAccessTokenLifetimeMillis(3000);
        FeLoginActivity login;
        try {
            login = logIn("zhangsan", "Portal@2026");
        } finally {
            gateway.backend().setAccessTokenLifetimeMillis(2 * 3600 * 1000L);
        }
        String expired = UserInfoUtil.getAccessToken();
        // 3100 ms passes the 3000 ms lifetime, so the next call is made with an expired token.
        Thread.sleep(3100);

        List<String> statuses = new ArrayList<>();
        // The callback runs twice: first with 401004 for the expired token, then with 200 once the
        // token is refreshed and the call retried; the list keeps both in order.
        LoginServer.getUserInfo(login, new FeSharkWork.SharkCallBack() {
            @Override
            public void successCallBack(JsonObject json) {
                statuses.add(json.get("status").getAsString());
            }
        });
        AppLauncher.settle(1500);

        assertEquals(2, statuses.size());
        assertEquals("401004", statuses.get(0));
        assertEquals("200", statuses.get(1));
        assertNotEquals(expired, UserInfoUtil.getAccessToken());
        // The in-memory accessToken field must match the stored value after the refresh.
        assertEquals(UserInfoUtil.accessToken, UserInfoUtil.getAccessToken());
    }

    @Test
    public void deadRefreshTokenLogsOutToTheLoginScreen() throws Exception {
        gateway.backend().setAccessTokenLifetimeMillis(3000);
        try {
            logIn("zhangsan", "Portal@2026");
        } finally {
            gateway.backend().setAccessTokenLifetimeMillis(2 * 3600 * 1000L);
        }
        // A refresh token the backend never issued makes the refresh fail once the access token
        // has expired.
        UserInfoUtil.setRefreshToken("R-not-issued");
        Thread.sleep(3100);
        // The logout needs a screen to start the login screen from; the switch-admin screen is
        // used for that.
        FeSwitchAdminActivity screen = open(FeSwitchAdminActivity.class);

        // An empty callback, because only the logout's side effects are checked.
        LoginServer.getUserInfo(screen, new FeSharkWork.SharkCallBack() {
        });
        AppLauncher.settle(1500);

        assertEquals(FeLoginActivity.class.getName(), nextStarted(screen));
        assertEquals("", UserInfoUtil.getAccessToken());
        assertEquals("", UserInfoUtil.getUserInfo());
    }

    @Test
    public void settingsSwitchHostAndLogOut() throws Exception {
        logIn("zhangsan", "Portal@2026");
        FeSetActivity settings = open(FeSetActivity.class);
        // the test host label switches the web host at once and keeps it for the next start
        TextView testHost = settings.findViewById(R.id.id_test_host);
        // The click makes APP_HOST the label's text.
        testHost.performClick();
        assertEquals(testHost.getText().toString(), FeConstant.APP_HOST);
        FeConstant.APP_HOST = "";
        // Clearing APP_HOST and calling switchHost must bring the same host back, which shows the
        // choice was stored.
        FeConstant.switchHost();
        assertEquals(testHost.getText().toString(), FeConstant.APP_HOST);

        clickText(settings.getWindow().getDecorView(), "退出");
        // The exit confirmation is the latest dialog; its "确定" button confirms it.
        Dialog confirm = ShadowDialog.getLatestDialog();
        clickText(confirm.getWindow().getDecorView(), "确定");
        AppLauncher.settle(200);

        // the login screen starts a fresh task, so back from it cannot return to the settings or home screen
        assertTrue((shadowOf(settings).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(FeLoginActivity.class.getName(), nextStarted(settings));
        assertEquals("", UserInfoUtil.getUserInfo());
        assertEquals("", UserInfoUtil.getAccessToken());
        assertEquals("", UserInfoUtil.getRefreshToken());
    }

    /**
     * Finds the first view showing the text in depth-first order, then climbs to the nearest
     * ancestor with a click listener, since a label may sit inside a clickable row.
     */
    private static void clickText(View root, String text) {
        View found = find(root, text);
        assertNotNull("no view shows " + text, found);
        // If no ancestor has a listener, the climb ends above the root, whose parent is not a
        // View, and the assertion below fails.
        while (found != null && !found.hasOnClickListeners()) {
            found = found.getParent() instanceof View ? (View) found.getParent() : null;
        }
        assertNotNull(text + " is not clickable", found);
        found.performClick();
    }

    private static View find(View view, String text) {
        // Requires the whole text to match exactly; contentEquals compares with any CharSequence,
        // so styled text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
