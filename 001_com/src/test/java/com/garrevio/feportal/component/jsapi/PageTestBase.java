package com.garrevio.feportal.component.jsapi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garrevio.feportal.business.LoggedInTestBase;
import com.garrevio.feportal.business.base.FeWebViewActivity;
import com.garrevio.feportal.component.widget.BaseViewGroup;
import com.tencent.smtt.sdk.WebView;
import com.tencent.tmf.webview.impl.JsInterface;
import com.tencent.tmf.webview.x5.TMFX5Web;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * A logged-in user's page in the app's web container (FeWebViewActivity as a menu item opens it); the page calls the
 * app's JS APIs as the container hands them on, and reads the answers the container gives back to the page.
 */
public abstract class PageTestBase extends LoggedInTestBase {
    protected ActivityController<? extends FeWebViewActivity> pageController;
    protected FeWebViewActivity page;
    protected TMFX5Web web;
    private ShadowWebView shadowWebView;

    /** Opens a page of the given class (a FeWebViewActivity) and waits for its container. */
    protected <T extends FeWebViewActivity> T openPage(Class<T> type, Intent intent) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        pageController = controller;
        T activity = controller.get();
        page = activity;
        await("web container", () -> container(activity) != null);
        web = container(activity).webContainer;
        shadowWebView = shadowOf((android.webkit.WebView) ((WebView) web.getWebViewHolder().getWebView()).getChildAt(0));
        return activity;
    }

    protected void openPage() throws Exception {
        openPage(FeWebViewActivity.class, new Intent(app, FeWebViewActivity.class)
                .putExtra("data", server.url() + "page.html"));
    }

    static BaseViewGroup container(FeWebViewActivity activity) throws Exception {
        Field field = com.garrevio.feportal.business.base.FeBaseActivity.class.getDeclaredField("baseViewGroup");
        field.setAccessible(true);
        return (BaseViewGroup) field.get(activity);
    }

    /** A page call through the container's bridge to the JS APIs that H5ContainerBuilder registers. */
    protected void call(String funcName, String parameters, int callbackId) {
        JsInterface bridge = (JsInterface) shadowWebView.getJavascriptInterface("JsInterface");
        bridge.onInvoke("#js_invoke#{\"funcName\":\"" + funcName + "\",\"parameters\":" + parameters
                + ",\"callbackId\":" + callbackId + ",\"sessionId\":\"s\"}");
    }

    /** The last script the container ran in the page. */
    protected String lastScript() {
        String script = shadowWebView.getLastEvaluatedJavascript();
        return script == null ? "" : script;
    }

    /** The container's last answer to the page, or null. */
    protected JSONObject lastAnswer() throws Exception {
        String script = shadowWebView.getLastEvaluatedJavascript();
        String prefix = "javascript:handleMessageFromTcs('onCallback', ";
        if (script == null || !script.startsWith(prefix)) {
            return null;
        }
        return new JSONObject(script.substring(prefix.length(), script.length() - 1));
    }

    /** Waits for the page's answer to the call with this id. */
    protected JSONObject answer(int callbackId) throws Exception {
        JSONObject[] out = new JSONObject[1];
        await("answer " + callbackId, () -> {
            out[0] = lastAnswer();
            return out[0] != null && out[0].optInt("callbackId", -1) == callbackId;
        });
        assertTrue(out[0].has("callbackId"));
        return out[0];
    }
}
