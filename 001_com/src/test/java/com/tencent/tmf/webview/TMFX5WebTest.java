/*
 * Builds the app's web container over a fresh Activity and reaches the system
 * android.webkit.WebView wrapped by the SDK's view through its Robolectric shadow. From that
 * shadow it takes the JsInterface object registered under "JsInterface". call hands a
 * "#js_invoke#"-prefixed JSON request to onInvoke and runs the main looper. It then parses the
 * argument of the last evaluated handleMessageFromTcs('onCallback', ...) script as the answer.
 * mLoads records every loadUrl on the app's web view, so the page-finish test can see which
 * scripts were injected. Tests cover built-in APIs, error answers, an app-added API, dialogs, the
 * container stack and local file interception.
 */
package com.tencent.tmf.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;

import com.garrevio.feportal.component.jsapi.feCookieManager;
import com.garrevio.feportal.component.webview.X5SampleWebView;
import com.garrevio.feportal.component.webview.X5WebChromeClientDemo;
import com.garrevio.feportal.component.webview.X5WebClientDemo;
import com.tencent.smtt.sdk.WebView;
import com.tencent.tmf.webview.api.ITMFWeb;
import com.tencent.tmf.webview.api.TMFWeb;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.impl.JsInterface;
import com.tencent.tmf.webview.x5.TMFX5Web;
import com.tencent.tmf.webview.x5.webview.DefaultTMFX5WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The framework's web container over the web SDK stand-in: a page's calls through JsInterface reach the JS APIs and
 * the answers come back to the wrapped web view as handleMessageFromTcs('onCallback', ...).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TMFX5WebTest {
    /**
     * Container under test, rebuilt for each test by setUp.
     */
    private ITMFWeb mWeb;
    /**
     * Shadow of the system web view inside the SDK's view; it exposes registered interfaces, the
     * last evaluated script and the clients set on it.
     */
    private ShadowWebView mShadow;
    /**
     * Bridge object that page requests enter through; the tests call it directly in place of page
     * script.
     */
    private JsInterface mJsInterface;
    /**
     * Every URL passed to the app web view's loadUrl, in call order, across all containers built
     * by this test.
     */
    private final List<String> mLoads = new ArrayList<>();

    @Before
    public void setUp() {
        mWeb = container(Robolectric.buildActivity(Activity.class).setup().get());
        // The SDK WebView's first child is the system web view here. Its shadow is where the
        // container registered its bridge and clients.
        mShadow = shadowOf((android.webkit.WebView) ((WebView) mWeb.getWebViewHolder().getWebView()).getChildAt(0));
        mJsInterface = (JsInterface) mShadow.getJavascriptInterface("JsInterface");
    }

    /** A container as the app builds it (H5ContainerBuilder): the app's web view and clients. */
    private ITMFWeb container(Activity activity) {
        // Overrides loadUrl to record each URL before passing it on, so injected scripts stay
        // visible to tests.
        WebView webView = new X5SampleWebView(activity) {
            @Override
            public void loadUrl(String url) {
                mLoads.add(url);
                super.loadUrl(url);
            }
        };
        // The web view is put in the activity before the container is built around it, with the
        // app's client and chrome client.
        activity.setContentView(webView);
        return TMFWeb.withX5(activity)
                .setWebView(new DefaultTMFX5WebView(webView))
                .setWebViewClient(new X5WebClientDemo())
                .setWebChromeClient(new X5WebChromeClientDemo())
                .build();
    }

    private JSONObject call(String json) throws Exception {
        mJsInterface.onInvoke("#js_invoke#" + json);
        // Running queued main-looper work ensures the answer's script has been evaluated before
        // lastAnswer reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return lastAnswer();
    }

    private JSONObject lastAnswer() throws Exception {
        String script = mShadow.getLastEvaluatedJavascript();
        // For example, "javascript:handleMessageFromTcs('onCallback', {\"callbackId\":3})" has its
        // prefix and trailing ")" removed, leaving {"callbackId":3} to parse.
        String prefix = "javascript:handleMessageFromTcs('onCallback', ";
        assertTrue(script, script.startsWith(prefix) && script.endsWith(")"));
        return new JSONObject(script.substring(prefix.length(), script.length() - 1));
    }

    @Test
    public void pageCallReachesBuiltInApiAndAnswerComesBack() throws Exception {
        assertTrue(mWeb instanceof TMFX5Web);
        // The answer echoes both callbackId and sessionId, so a page can match it to its request.
        JSONObject set = call("{\"funcName\":\"setSharedStorage\",\"parameters\":{\"key1\":\"city\",\"value1\":\"Lyon\"},\"callbackId\":3,\"sessionId\":\"s1\"}");
        assertEquals(3, set.getInt("callbackId"));
        assertEquals("s1", set.getString("sessionId"));
        assertEquals(0, set.getInt("ret"));

        // Reading the key stored just above returns the stored value, showing both calls reach the
        // same storage.
        JSONObject get = call("{\"funcName\":\"getSharedStorage\",\"parameters\":{\"key1\":\"city\"},\"callbackId\":4,\"sessionId\":\"s1\"}");
        assertEquals(4, get.getInt("callbackId"));
        assertEquals("Lyon", get.getString("value"));
    }

    @Test
    public void unknownApiAndBadParametersAnswerTheirErrors() throws Exception {
        // An unknown function name is answered with ret 1 and its own err_msg, still carrying the
        // request's callbackId.
        JSONObject unknown = call("{\"funcName\":\"noSuchApi\",\"parameters\":{},\"callbackId\":5}");
        assertEquals(5, unknown.getInt("callbackId"));
        assertEquals(1, unknown.getInt("ret"));
        assertEquals("system:function_not_exist", unknown.getString("err_msg"));

        // A known API with its required key1 missing is answered with ret 2.
        JSONObject bad = call("{\"funcName\":\"getSharedStorage\",\"parameters\":{},\"callbackId\":6}");
        assertEquals(2, bad.getInt("ret"));
        assertEquals("tmdbridge:prase params error", bad.getString("err_msg"));

        // a dialog api without its buttons, and closeContainers without parameters, are answered too
        JSONObject noButton = call("{\"funcName\":\"confirm\",\"parameters\":{\"okButton\":\"Yes\"},\"callbackId\":7}");
        assertEquals(7, noButton.getInt("callbackId"));
        assertEquals(2, noButton.getInt("ret"));
        // The request has no parameters object at all and is still answered with its callbackId.
        assertEquals(10, call("{\"funcName\":\"closeContainers\",\"callbackId\":10}").getInt("callbackId"));
    }

    @Test
    public void finishedPageGetsBridgeInitAndAppearEvent() {
        String url = "http://a.portal-app.example/portal/index.html";
        // No engine actually loads the page here, so the lifecycle callbacks are fed to the
        // shadow's clients by hand below.
        mWeb.getWebViewHolder().loadUrl(url);
        android.webkit.WebView system = (android.webkit.WebView) ((WebView) mWeb.getWebViewHolder().getWebView()).getChildAt(0);
        // what the engine reports for a page that loads
        mShadow.getWebViewClient().onPageStarted(system, url, null);
        mShadow.getWebChromeClient().onProgressChanged(system, 100);
        mShadow.getWebViewClient().onPageFinished(system, url);
        List<String> loads = mLoads;
        // The last three loads must be, in order, the bridge function definition, the sys:init
        // message, and the containerAppear event.
        assertTrue(loads.toString(), loads.size() >= 3);
        assertTrue(loads.get(loads.size() - 3).contains("window.handleMessageFromTcs = function"));
        assertTrue(loads.get(loads.size() - 2).startsWith("javascript:handleMessageFromTcs('sys:init', {\"logType\":"));
        assertTrue(loads.get(loads.size() - 1).contains("initEvent('containerAppear')"));
    }

    @Test
    public void appCookieApiSetsAndReadsCookies() throws Exception {
        // Registers the app's cookie API class on the container, so the page can call it by the
        // name feCookieManager.
        mWeb.addJsApi(feCookieManager.class);
        mJsInterface.onInvoke("#js_invoke#{\"funcName\":\"feCookieManager\",\"parameters\":{\"action\":\"set\","
                + "\"setCookieJsonObject\":{\"http://a.portal-app.example\":\"token=abc\"}},\"callbackId\":8}");
        // Lets the set call finish before the get call reads the cookie back.
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject get = call("{\"funcName\":\"feCookieManager\",\"parameters\":{\"action\":\"get\","
                + "\"getCookieKey\":\"http://a.portal-app.example\"},\"callbackId\":9}");
        assertEquals(9, get.getInt("callbackId"));
        assertEquals("token=abc", get.getString("data"));
    }

    @Test
    public void confirmAnswersTheButtonPressed() throws Exception {
        mJsInterface.onInvoke("#js_invoke#{\"funcName\":\"confirm\",\"parameters\":{\"title\":\"Leave\",\"message\":\"Sure?\","
                + "\"okButton\":\"Yes\",\"cancelButton\":\"No\"},\"callbackId\":11}");
        shadowOf(Looper.getMainLooper()).idle();
        // The confirm call shows a dialog; pressing its negative button must answer
        // clickedButtonIndex 0 with the request's callbackId.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Sure?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject answer = lastAnswer();
        assertEquals(11, answer.getInt("callbackId"));
        assertEquals(0, answer.getInt("clickedButtonIndex"));
    }

    @Test
    public void containerStackListsContainersAndCloseContainersFinishesOne() throws Exception {
        // A second container on another activity. Its id, read from mId, must appear in the stack
        // listed through the first container's bridge.
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        BaseTMFWeb web2 = (BaseTMFWeb) container(second);
        web2.getWebViewHolder().loadUrl("http://a.portal-app.example/b.html");
        int id = web2.mId;
        assertTrue(stackIds().contains(id));

        // Closing by id finishes the second activity and removes its container from the stack.
        JSONObject closed = call("{\"funcName\":\"closeContainers\",\"parameters\":{\"containerIds\":[" + id + "]},\"callbackId\":13}");
        assertEquals(0, closed.getInt("ret"));
        assertTrue(second.isFinishing());
        assertFalse(stackIds().contains(id));
    }

    private List<Integer> stackIds() throws Exception {
        // getContainerStack answers an array of objects, each with a containerId; only the ids are
        // collected.
        JSONArray stack = call("{\"funcName\":\"getContainerStack\",\"callbackId\":12}").getJSONArray("containerStack");
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < stack.length(); i++) {
            ids.add(stack.getJSONObject(i).getInt("containerId"));
        }
        return ids;
    }

    @Test
    public void localImageUrlIsServedFromTheFile() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(image);
        out.write(new byte[]{1, 2, 3});
        out.close();
        android.webkit.WebView system = (android.webkit.WebView) ((WebView) mWeb.getWebViewHolder().getWebView()).getChildAt(0);
        android.webkit.WebResourceResponse response = mShadow.getWebViewClient().shouldInterceptRequest(system,
                request("http://android" + image.getAbsolutePath()));
        assertEquals("image/jpg", response.getMimeType());
        byte[] data = new byte[8];
        // Reading into an 8-byte buffer yields exactly the 3 bytes written, the last being 3.
        assertEquals(3, response.getData().read(data));
        assertEquals(3, data[2]);
        // An ordinary remote URL is not intercepted and gets null.
        assertNull(mShadow.getWebViewClient().shouldInterceptRequest(system, request("http://a.portal-app.example/x.png")));
    }

    private static android.webkit.WebResourceRequest request(final String url) {
        // A minimal GET request for the given URL: not the main frame, no redirect or gesture, and
        // no headers.
        return new android.webkit.WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return false;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        };
    }
}
