/*
 * Drives the web container's JS APIs end to end after a real login. setUp starts MainActivity with
 * the login's intent, waits for its grid to hold 12 items, taps position 1 and starts the
 * FeWebViewActivity that the tap asked for. It then waits until the page URL is loaded into the
 * inner platform WebView and takes its JsInterface bridge. invoke sends a #js_invoke# message with
 * a rising callbackId; answer polls until a new evaluated script appears and parses the onCallback
 * JSON in it; assertEvent looks for a DOM event script in the last loaded URL. Each test sends
 * calls this way and checks answers, dialogs, popups, history and started activities.
 */
package com.garrevio.feportal.business.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrevio.feportal.R;
import com.garrevio.feportal.business.LoggedInTestBase;
import com.garrevio.feportal.business.home.activity.MainActivity;
import com.garrevio.feportal.component.jsapi.feProgressHUD;
import com.tencent.smtt.sdk.WebView;
import com.tencent.tmf.webview.impl.JsInterface;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * After login a menu page opens in the app's web container (FeWebViewActivity); the page's calls through
 * JsInterface.onInvoke reach the JS APIs and their answers reach the wrapped web view as
 * handleMessageFromTcs('onCallback', ...); native events reach it as DOM events.
 */
public class WebJsApiTest extends LoggedInTestBase {
    /**
     * The page that grid position 1 opens; setUp checks it was loaded, and the tests reuse it for
     * history entries and window.open.
     */
    private static final String PAGE = "http://a.portal-app.example/portal/BP/BP1/NBP1001.html";
    /**
     * Kept so tests can pause and resume the page's lifecycle.
     */
    private ActivityController<FeWebViewActivity> controller;
    private MainActivity main;
    private FeWebViewActivity page;
    private ShadowWebView web;
    private JsInterface bridge;
    /**
     * Incremented before each send, so the first call carries 1; answer checks against the current
     * value, so only one call may be awaited at a time.
     */
    private int callbackId;

    @Override
    @Before
    public void setUp() throws Exception {
        super.setUp();
        main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        RecyclerView[] grid = new RecyclerView[1];
        await("home grid", () -> {
            grid[0] = main.findViewById(R.id.section_layout);
            // The wait ends only when the adapter reports exactly 12 items, so a menu of any other
            // size times out here.
            return grid[0] != null && grid[0].getAdapter() != null && grid[0].getAdapter().getItemCount() == 12;
        });
        // findViewHolderForAdapterPosition returns null if position 1 has not been laid out, and
        // the click then throws.
        grid[0].findViewHolderForAdapterPosition(1).itemView.performClick();
        // nextStarted takes the intent MainActivity started and fails unless it targets
        // FeWebViewActivity.
        controller = Robolectric.buildActivity(FeWebViewActivity.class, nextStarted(main, FeWebViewActivity.class)).setup();
        page = controller.get();
        // the page waits for the web core, then loads its url through the offline manager
        await("page loaded", () -> page.baseViewGroup != null && shadowOf(system()).getLastLoadedUrl() != null);
        web = shadowOf(system());
        assertEquals(PAGE, web.getLastLoadedUrl());
        // The object the container registered under the name JsInterface; calls go straight to it,
        // as the page's script would send them.
        bridge = (JsInterface) web.getJavascriptInterface("JsInterface");
    }

    private android.webkit.WebView system() {
        // Walks container, holder and wrapper WebView, then takes the wrapper's first child as the
        // platform WebView that Robolectric shadows.
        return (android.webkit.WebView) ((WebView) page.baseViewGroup.webContainer.getWebViewHolder().getWebView()).getChildAt(0);
    }

    /** Sends a call as the page's bridge does; returns the script the answer is awaited by. */
    private String invoke(String funcName, String parameters) {
        String before = web.getLastEvaluatedJavascript();
        // With funcName f, parameters {"a":1} and counter 3 the text is
        // #js_invoke#{"funcName":"f","parameters":{"a":1},"callbackId":3,"sessionId":"s"}; a null
        // parameters drops that key.
        bridge.onInvoke("#js_invoke#{\"funcName\":\"" + funcName + "\"," + (parameters == null ? "" : "\"parameters\":" + parameters + ",")
                + "\"callbackId\":" + (++callbackId) + ",\"sessionId\":\"s\"}");
        return before;
    }

    private JSONObject answer(String before) throws Exception {
        // Any change of the last evaluated script ends the wait; the checks below then require it
        // to be this call's onCallback.
        await("answer " + callbackId, () -> !Objects.equals(before, web.getLastEvaluatedJavascript()));
        String script = web.getLastEvaluatedJavascript();
        String prefix = "javascript:handleMessageFromTcs('onCallback', ";
        assertTrue(script, script.startsWith(prefix) && script.endsWith(")"));
        // Strips the prefix and the final ')': javascript:handleMessageFromTcs('onCallback',
        // {"ret":0}) yields {"ret":0}.
        JSONObject answer = new JSONObject(script.substring(prefix.length(), script.length() - 1));
        // A matching callbackId shows the reply is for the latest call, not a late answer to an
        // earlier one.
        assertEquals(callbackId, answer.getInt("callbackId"));
        return answer;
    }

    private JSONObject call(String funcName, String parameters) throws Exception {
        return answer(invoke(funcName, parameters));
    }

    /** The last native -> page event: its name and its payload. */
    private void assertEvent(String name, String payload) {
        // Events are posted to the main looper, so it is drained before reading.
        shadowOf(Looper.getMainLooper()).idle();
        // Events go out as loaded javascript: URLs, not as evaluated scripts like the answers, so
        // the last loaded URL is read here.
        String script = web.getLastLoadedUrl();
        // Containment, so the script may carry more text around it. Name onTotal with payload
        // {"n":4} needs initEvent('onTotal');tmfevent.tmf={"n":4}; to appear.
        assertTrue(script, script.contains("initEvent('" + name + "');tmfevent.tmf=" + payload + ";"));
    }

    @Test
    public void windowApiAndPageEvents() throws Exception {
        android.webkit.WebView system = system();
        // the engine reports the page: the bridge goes in, then the page is told it appears
        web.getWebViewClient().onPageStarted(system, PAGE, null);
        web.getWebChromeClient().onProgressChanged(system, 100);
        web.getWebViewClient().onPageFinished(system, PAGE);
        // The page is told it appears, with an empty payload, once these three engine callbacks
        // have run.
        assertEvent("containerAppear", "{}");

        // getContainerId answers the container's mId, and the last stack entry must be that id,
        // which puts this container on top.
        int id = call("feWindow", "{\"action\":\"getContainerId\"}").getInt("id");
        assertEquals(page.baseViewGroup.webContainer.mId, id);
        JSONArray stack = call("feWindow", "{\"action\":\"getContainerStack\"}").getJSONArray("containerStack");
        assertEquals(id, stack.getJSONObject(stack.length() - 1).getInt("containerId"));

        // Sent with invoke only: the effect checked is an event named by js with jsParams as its
        // payload, not a callback answer.
        invoke("feWindow", "{\"action\":\"evaluateScript\",\"id\":\"" + id + "\",\"js\":\"onTotal\",\"jsParams\":{\"n\":4}}");
        assertEvent("onTotal", "{\"n\":4}");
        // open starts another web activity. data becomes the data extra, name becomes
        // param_window_name, and extras travels as a JSON string in param_extra.
        invoke("feWindow", "{\"action\":\"open\",\"data\":\"" + PAGE + "?x=1\",\"name\":\"detail\",\"extras\":{\"title\":\"详情\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = nextStarted(page, FeWebViewActivity.class);
        assertEquals(PAGE + "?x=1", next.getStringExtra("data"));
        assertEquals("detail", next.getStringExtra("param_window_name"));
        assertEquals("详情", new JSONObject(next.getStringExtra("param_extra")).getString("title"));

        // the page marks the home's message count
        invoke("feHomeItemConnerMark", "{\"name\":\"message\",\"count\":\"7\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // MainActivity was set up in setUp and is still alive, so its message counter shows the
        // count the page sent.
        assertEquals("7", ((TextView) main.findViewById(R.id.message_count_tv)).getText().toString());

        // the app goes to the background and comes back
        controller.pause();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the background manager waits a second
        // After the second has passed, the page gets a state change with data 1.
        assertEvent("onWindowStateChange", "{\"data\":1}");
        controller.resume();
        // Resuming sends onWindowResume with an empty payload.
        assertEvent("onWindowResume", "{}");

        // parameters that do not parse
        assertEquals("解析错误", call("feWindow", null).getString("error"));
        // close is awaited through the looper and finishes the web activity.
        invoke("feWindow", "{\"action\":\"close\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void onlyTheBackKeyStepsThePageHistory() {
        // this menu page turns swipe-back off, so back goes through the page's history
        web.pushEntryToHistory(PAGE);
        // Two entries give the page a history to step back through.
        web.pushEntryToHistory(PAGE + "#list");
        // A key other than back must not step the history.
        page.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(0, web.getGoBackInvocations());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());
    }

    @Test
    public void localStorageApi() throws Exception {
        JSONObject set = call("feLocalStorage", "{\"action\":\"set\",\"key\":\"city\",\"value\":\"Lyon\"}");
        // set answers ret 1 and isSuccess true. After remove, get answers the integer 0 as data
        // instead of a string.
        assertEquals(1, set.getInt("ret"));
        assertTrue(set.getBoolean("isSuccess"));
        assertEquals("Lyon", call("feLocalStorage", "{\"action\":\"get\",\"key\":\"city\"}").getString("data"));
        assertEquals("删除成功", call("feLocalStorage", "{\"action\":\"remove\",\"key\":\"city\"}").getString("data"));
        assertEquals(0, call("feLocalStorage", "{\"action\":\"get\",\"key\":\"city\"}").getInt("data"));

        // A set without value and a call without parameters each answer an error text, one about
        // key or value and one about action.
        assertEquals("key或value参数错误", call("feLocalStorage", "{\"action\":\"set\",\"key\":\"city\"}").getString("error"));
        assertEquals("action参数错误", call("feLocalStorage", null).getString("error"));
    }

    @Test
    public void sqlApi() throws Exception {
        assertTrue(call("feSql", "{\"action\":\"execSQL\",\"sql\":\"CREATE TABLE notes(title TEXT, n INTEGER)\"}").getBoolean("isSuccess"));
        assertTrue(call("feSql", "{\"action\":\"execSQL\",\"sql\":\"INSERT INTO notes VALUES('plan', 2)\"}").getBoolean("isSuccess"));
        // query answers its rows as a JSON array in a string, and column values come back as
        // strings, so n reads as "2".
        JSONArray rows = new JSONArray(call("feSql", "{\"action\":\"query\",\"sql\":\"SELECT * FROM notes\"}").getString("data"));
        assertEquals(1, rows.length());
        assertEquals("plan", rows.getJSONObject(0).getString("title"));
        assertEquals("2", rows.getJSONObject(0).getString("n"));
        // a delete succeeds when it removes rows, and not when none match
        assertTrue(call("feSql", "{\"action\":\"delete\",\"table\":\"notes\",\"sql\":\"n = 2\"}").getBoolean("isSuccess"));
        assertFalse(call("feSql", "{\"action\":\"delete\",\"table\":\"notes\",\"sql\":\"n = 2\"}").getBoolean("isSuccess"));
        assertTrue(call("feSql", "{\"action\":\"drop\",\"table\":\"notes\"}").getBoolean("isSuccess"));

        // After the drop, inserting into the table fails.
        assertFalse(call("feSql", "{\"action\":\"execSQL\",\"sql\":\"INSERT INTO notes VALUES('gone', 1)\"}").getBoolean("isSuccess"));
        // No parameters gives an error text instead of a result.
        assertEquals("无法解析参数", call("feSql", null).getString("error"));
    }

    @Test
    public void systemInfoApi() throws Exception {
        // The expected version is the versionName from the package manager.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals(version, call("feSystemInfo", "{\"action\":\"getAppVersion\"}").getString("appVersion"));
        // shark is inherited from the base class; its GUID may still be empty at first, so the
        // test waits for it.
        await("guid registered", () -> shark.getGuid() != null && !shark.getGuid().isEmpty());
        JSONObject guid = call("feSystemInfo", "{\"action\":\"getGUID\"}");
        assertEquals(0, guid.getInt("ret"));
        assertEquals(shark.getGuid(), guid.getString("guid"));
        // an action it does not know gives everything
        JSONObject all = call("feSystemInfo", "{\"action\":\"getDeviceNm\"}");
        assertEquals("Android", all.getString("platform"));
        assertEquals(version, all.getString("versionName"));
        assertEquals(shark.getGuid(), all.getString("guid"));
        // Only the presence of vid is checked, not its value.
        assertTrue(all.has("vid"));
    }

    @Test
    public void dialogApis() throws Exception {
        // buttonLabels is comma-separated and becomes the dialog's buttons. invoke's return value
        // is kept so the answer can be awaited after the tap.
        String before = invoke("feAlertMgr", "{\"action\":\"showNativeAlert\",\"title\":\"提交\",\"message\":\"确认提交？\",\"buttonLabels\":\"同意,拒绝\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertNotNull(withText(alert.getWindow().getDecorView(), "确认提交？"));
        withText(alert.getWindow().getDecorView(), "拒绝").performClick();
        // The answer names the tapped button, and the dialog closes.
        assertEquals("拒绝", answer(before).getString("button"));
        assertFalse(alert.isShowing());

        // showLoading opens a dialog showing the message, and dismiss closes it.
        invoke("feProgressHUD", "{\"action\":\"showLoading\",\"message\":\"加载中\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertNotNull(withText(loading.getWindow().getDecorView(), "加载中"));
        invoke("feProgressHUD", "{\"action\":\"dismiss\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());
        // the progress view shows again after a dismiss
        invoke("feProgressHUD", "{\"action\":\"showProgress\",\"percent\":30}");
        invoke("feProgressHUD", "{\"action\":\"dismiss\"}");
        invoke("feProgressHUD", "{\"action\":\"showProgress\",\"percent\":60}");
        shadowOf(Looper.getMainLooper()).idle();
        // A parent on progressView after the second showProgress means it was attached again.
        assertNotNull(((feProgressHUD) page.baseViewGroup.webContainer.findJsApi("feProgressHUD")).progressView.getParent());

        // No parameters gives an error text.
        assertEquals("参数错误", call("feAlertMgr", null).getString("error"));
    }

    @Test
    public void gatewayApi() throws Exception {
        // The reply is nested: httpResponseCode is on the answer, and data holds the back end's
        // JSON as a string, here with status "200" and data "3".
        JSONObject count = call("feShark", "{\"tranCode\":\"YD007\",\"queries\":{\"service\":\"MOBILE-PAD\",\"ad\":\"" + USER
                + "\",\"messageTypes\":\"\"}}");
        assertEquals(200, count.getInt("httpResponseCode"));
        JSONObject body = new JSONObject(count.getString("data"));
        assertEquals("200", body.getString("status"));
        assertEquals("3", body.getString("data"));

        // a command id without a transaction code goes to the gateway too
        JSONObject byCommand = call("feShark", "{\"cmdId\":7000,\"queries\":{}}");
        // ret 0, and only the presence of httpResponseCode is checked.
        assertEquals(0, byCommand.getInt("ret"));
        assertTrue(byCommand.has("httpResponseCode"));

        // With neither cmdId nor a transaction code the call answers ret 2 and this message.
        JSONObject bad = call("feShark", "{\"queries\":{}}");
        assertEquals(2, bad.getInt("ret"));
        assertEquals("cmdId和apiName至少有一个参数要设置！", bad.getString("err_msg"));
    }

    @Test
    public void netWorkApi() throws Exception {
        // the page gets the body of the answer
        JSONObject news = call("feNetWork", "{\"action\":\"get\",\"url\":\"" + server.url() + "Service/news/ImgUrl\"}");
        assertTrue(news.getBoolean("isSuccess"));
        // data holds the response body as a string, and its own data array must not be empty.
        assertTrue(new JSONObject(news.getString("data")).getJSONArray("data").length() > 0);
    }

    @Test
    public void locationApiRefusedPermissionAnswersFailure() throws Exception {
        // the user refuses the location permission: the page is told, once
        JSONObject refused = call("feLocation", "{\"type\":\"gps\"}");
        // The call completes (ret 0) but reports isSuccess false.
        assertEquals(0, refused.getInt("ret"));
        assertFalse(refused.getBoolean("isSuccess"));
    }

    @Test
    public void builtInApis() throws Exception {
        // the container hosts the 30 built-ins, the app's APIs and the secure keyboard's
        for (String name : ("actionSheet alert captureScreen closeContainer closeContainers confirm getBuild getContainerStack "
                + "getLocation getNetworkType getSharedStorage getVersion hideLoading hideOptionMenu isAppInstalled openApp "
                + "openLocation removeSharedStorage reportEvent scan setCustomUserInfo setPageInfo setSharedStorage setTitle "
                + "shareApp showLoading showOptionMenu showToast traceBeginPage updateShareData "
                + "feWindow feShark feLocation feAlertMgr feProgressHUD feLocalStorage fePhoto feCompress feCamera "
                + "feDocumentReader feCall feVideo feUpload feCookieManager feSql feSystemInfo feHomeItemConnerMark fePay "
                + "feScan feDownload feFileMgr feNetWork showSafeKeyboard closeSafeKeyboard").split(" ")) {
            // The name is the assertion message, so a failure shows which API is missing.
            assertNotNull(name, page.baseViewGroup.webContainer.findJsApi(name));
        }
        // The app's own package counts as installed, and an unknown one does not.
        JSONObject installed = call("isAppInstalled", "{\"packageName_android\":\"" + app.getPackageName() + "\"}");
        assertEquals(0, installed.getInt("ret"));
        assertTrue(installed.getBoolean("installed"));
        assertFalse(call("isAppInstalled", "{\"packageName_android\":\"com.example.none\"}").getBoolean("installed"));
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals(version, call("getVersion", null).getString("version"));
        assertTrue(call("getNetworkType", null).has("networkType"));
        // An unknown function name is answered with this error code rather than ignored.
        assertEquals("system:function_not_exist", call("noSuchApi", "{}").getString("err_msg"));

        // Missing packageName_android answers ret 2 and a parse error.
        JSONObject bad = call("isAppInstalled", "{}");
        assertEquals(2, bad.getInt("ret"));
        assertEquals("tmdbridge:prase params error", bad.getString("err_msg"));
    }

    @Test
    public void secureKeyboardApis() throws Exception {
        // no parameters: answered at once, no keyboard
        assertEquals(0, call("showSafeKeyboard", null).getInt("ret"));
        assertNull(shadowOf(app).getLatestPopupWindow());

        // inputType 1 brings up the popup whose number keyboard is used below.
        assertEquals(0, call("showSafeKeyboard", "{\"id\":\"pin\",\"inputType\":1}").getInt("ret"));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View numbers = popup.getContentView().findViewById(com.tencent.tmf.keyboard.R.id.number_keyboard);
        tap(numbers, "7", 0);
        assertEvent("tmf_sk_inputOneChar", "{\"id\":\"pin\",\"content\":\"7\"}");
        // The key with code -7 is expected to raise tmf_sk_deleteOneChar, and the one with -6
        // tmf_sk_complete.
        tap(numbers, null, -7);
        assertEvent("tmf_sk_deleteOneChar", "{\"id\":\"pin\",\"content\":\"7\"}");
        tap(numbers, null, -6);
        // default key positions: the keys send the plain chars and no context
        assertEvent("tmf_sk_complete", "{\"id\":\"pin\",\"content\":\"7\",\"context\":null}");
        // Completing the input also hides the popup.
        assertFalse(popup.isShowing());

        call("showSafeKeyboard", "{\"id\":\"pin\",\"inputType\":0}");
        popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Sent with invoke, as only the popup being hidden is checked.
        invoke("closeSafeKeyboard", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
    }

    /** Taps the key showing text (or, for a key without text, the key with that primary code). */
    private static void tap(View view, String text, int primaryCode) throws Exception {
        // Draining first lets pending layout and key setup run before the key lists are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view.getVisibility());
        // mKeyData and mKeyItemRectList are read by reflection and matched by index, so entry i of
        // one belongs to entry i of the other.
        List<?> keys = field(view, "mKeyData");
        List<RectF> rects = field(view, "mKeyItemRectList");
        // The key rectangles are filled while drawing, so one draw into an offscreen bitmap fills
        // them; createBitmap needs a width and height above zero.
        if (rects.isEmpty()) {
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        for (int i = 0; i < keys.size(); i++) {
            Object key = keys.get(i);
            Method display = key.getClass().getDeclaredMethod("getDisplayText");
            Method code = key.getClass().getDeclaredMethod("getPrimaryCode");
            display.setAccessible(true);
            code.setAccessible(true);
            // A text match is used when text is given; otherwise the primary code must match.
            if (text != null ? text.equals(display.invoke(key)) : ((Number) code.invoke(key)).intValue() == primaryCode) {
                RectF rect = rects.get(i);
                long now = SystemClock.uptimeMillis();
                // Presses at the key's centre, releases 50 ms later, then drains the looper so the
                // key handling runs.
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
                view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no key " + text + "/" + primaryCode);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object target, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, so the field must be declared
        // on that exact class, not a superclass.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(target);
    }
}
