/*
 * A builder collects the WebView, the clients and the reporter, and the constructor wires the
 * clients into the WebView and registers the container with them. The lifecycle hooks forward
 * pause and resume to the WebView and fire page appear and disappear events once the bridge is
 * ready. with returns a builder that requires the Default client types. withX5 loads an X5 builder
 * by reflection and otherwise falls back to a builder without those type checks.
 */
package com.tencent.tmf.webview.api;

import android.app.Activity;

import com.tencent.tmf.webview.api.base.BaseBuilder;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.webclient.DefaultTMFWebChromeClient;
import com.tencent.tmf.webview.api.webclient.DefaultTMFWebViewClient;

import java.lang.reflect.Constructor;

/**
 * TMFWeb 容器对象
 */
public class TMFWeb extends BaseTMFWeb {

    public TMFWeb(BaseBuilder builder) {
        super(builder);
        // The casts throw ClassCastException for clients not derived from the Default types, which
        // DefaultX5Builder allows. The catch swallows that, and any exception from the two
        // setters, so the container is still built but may be left unregistered.
        try {
            mTmfWebView.setWebViewClient(mTmfWebViewClient);
            mTmfWebView.setWebChromeClient(mTmfWebChromeClient);
            ((DefaultTMFWebViewClient) mTmfWebViewClient).registmWebViewLifeCircle(this);
            ((DefaultTMFWebChromeClient) mTmfWebChromeClient).registmWebViewLifeCircle(this);
        } catch (Throwable ex) {
            // ignored
        }
    }

    public static IBuilder with(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("activity can not be null");
        }
        return new TMFWebBuilder(activity);
    }

    public static IBuilder withX5(Activity activity) {
        if (activity == null) {
            throw new NullPointerException("activity can not be null");
        }
        try {
            // The builder class is looked up by name. Any failure, such as a missing class or
            // constructor, yields a DefaultX5Builder instead of an exception.
            Class clazz = Class.forName("com.tencent.tmf.webview.x5.TMFX5WebBuilder");
            Constructor constructor = clazz.getConstructor(Activity.class);
            return (IBuilder) constructor.newInstance(activity);
        } catch (Throwable e) {
            // X5 builder not available, fall back to the default builder
            return new DefaultX5Builder(activity);
        }
    }

    @Override
    public void onPause() {
        mTmfWebView.onPause();
    }

    @Override
    public void onResume() {
        mTmfWebView.onResume();
        // onPageAppear and onPageDisappear are skipped until mBridgeInited is set, so lifecycle
        // changes before bridge setup send no page events.
        if (mBridgeInited){
            onPageAppear();
        }
    }

    @Override
    public void onStop() {
        if (mBridgeInited){
            onPageDisappear();
        }
    }

    public static class TMFWebBuilder extends BaseBuilder {

        public TMFWebBuilder(Activity activity) {
            super(activity);
        }

        @Override
        public ITMFWeb build() {
            if (mTmfWebView == null || mTmfWebView.getWebView() == null) {
                throw new NullPointerException("WebView can not be null");
            }

            if (mTmfWebViewClient == null) {
                throw new NullPointerException("WebViewClient can not be null");
            }
            // The type rule is checked on the object returned by getWebViewClient, and a failure
            // throws before any container is created.
            if (!(mTmfWebViewClient.getWebViewClient() instanceof DefaultTMFWebViewClient)) {
                throw new RuntimeException("WebViewClient must be extends DefaultTMFWebViewClient");
            }

            if (mTmfWebChromeClient == null) {
                throw new NullPointerException("WebChromeClient can not be null");
            }

            if (!(mTmfWebChromeClient.getWebChromeClient() instanceof DefaultTMFWebChromeClient)) {
                throw new RuntimeException("WebChromeClient must be extends DefaultTMFWebChromeClient");
            }

            return new TMFWeb(this);
        }
    }

    public static class DefaultX5Builder extends BaseBuilder {

        public DefaultX5Builder(Activity activity) {
            super(activity);
        }

        @Override
        public ITMFWeb build() {
            if (mTmfWebView == null || mTmfWebView.getWebView() == null) {
                throw new NullPointerException("WebView can not be null");
            }

            if (mTmfWebViewClient == null) {
                throw new NullPointerException("WebViewClient can not be null");
            }
            if (mTmfWebChromeClient == null) {
                throw new NullPointerException("WebChromeClient can not be null");
            }

            return new TMFWeb(this);
        }
    }
}
