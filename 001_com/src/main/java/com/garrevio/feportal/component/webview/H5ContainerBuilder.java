/*
 * Builds an X5-backed H5 container for an activity. createH5Container wraps a freshly configured
 * X5SampleWebView in the TMF builder together with the given or default web and chrome clients. It
 * then registers the page-facing JS APIs on the built container. Before wrapping, createX5WebView
 * gives the view a document-preview download listener and hands it to QAPM as the breadcrumb
 * source. initTMFJs needs the object returned by build(), so it can only run after the container
 * exists.
 */
package com.garrevio.feportal.component.webview;

import android.app.Activity;
import android.content.Context;

import com.garrevio.feportal.component.jsapi.feAlertMgr;
import com.garrevio.feportal.component.jsapi.feCall;
import com.garrevio.feportal.component.jsapi.feCamera;
import com.garrevio.feportal.component.jsapi.feCompress;
import com.garrevio.feportal.component.jsapi.feCookieManager;
import com.garrevio.feportal.component.jsapi.feDocumentReader;
import com.garrevio.feportal.component.jsapi.feDownload;
import com.garrevio.feportal.component.jsapi.feFileMgr;
import com.garrevio.feportal.component.jsapi.feHomeItemConnerMark;
import com.garrevio.feportal.component.jsapi.feLocalStorage;
import com.garrevio.feportal.component.jsapi.feLocation;
import com.garrevio.feportal.component.jsapi.feNetWork;
import com.garrevio.feportal.component.jsapi.fePhoto;
import com.garrevio.feportal.component.jsapi.feProgressHUD;
import com.garrevio.feportal.component.jsapi.feScan;
import com.garrevio.feportal.component.jsapi.feShark;
import com.garrevio.feportal.component.jsapi.feSql;
import com.garrevio.feportal.component.jsapi.feSystemInfo;
import com.garrevio.feportal.component.jsapi.feUpload;
import com.garrevio.feportal.component.jsapi.feVideo;
import com.garrevio.feportal.component.jsapi.feWindow;
import com.garrevio.feportal.component.jsapi.pay.fePay;
import com.tencent.qapmsdk.QAPM;
import com.tencent.qapmsdk.base.listener.IWebViewBreadCrumbListener;
import com.tencent.smtt.sdk.WebView;
import com.tencent.tmf.webview.api.ITMFWeb;
import com.tencent.tmf.keyboard.component.keyboard.CustomKeyboard;
import com.tencent.tmf.keyboard.component.keyboard.CustomKeyboardWrapper;
import com.tencent.tmf.webview.api.TMFWeb;
import com.tencent.tmf.webview.impl.jsapi.closeSafeKeyboard;
import com.tencent.tmf.webview.impl.jsapi.showSafeKeyboard;
import com.tencent.tmf.webview.x5.webview.DefaultTMFX5WebView;
import com.tencent.tmf.x5docpreview.api.PreviewDocImpl;

public class H5ContainerBuilder {

    /**
     * 创建 H5 Container，通过 Builder 创建。
     *
     * @param activity
     *            宿主的 Activity
     *
     */
    public static ITMFWeb createH5Container(Activity activity, X5WebClientDemo webClient, X5WebChromeClientDemo chromeClient) {
        // A null client is replaced with a new default instance, so callers may pass null for
        // either. A caller that needs a handle on a client, for example to call
        // registWebViewLifeListener or set a ClientObserver, must create that client itself and
        // pass it in.
        ITMFWeb h5Container = TMFWeb.withX5(activity)
                .setWebView(new DefaultTMFX5WebView(createX5WebView(activity)))
                .setWebViewClient(webClient == null ? new X5WebClientDemo() : webClient)
                .setWebChromeClient(chromeClient == null ? new X5WebChromeClientDemo() : chromeClient)
                .build();
        // The JS APIs are registered here, before the container is returned, so the caller
        // receives a container that already has every API attached.
        initTMFJs(activity, h5Container);
        return h5Container;
    }

    /**
     * Most APIs are registered by class. The safe-keyboard opener is the exception: it is added as
     * an instance, because it needs the activity and a keyboard wrapper built from that activity.
     */
    private static void initTMFJs(Activity activity, ITMFWeb h5Container) {
        h5Container.addJsApi(feWindow.class);
        h5Container.addJsApi(feShark.class);
        h5Container.addJsApi(feLocation.class);
        h5Container.addJsApi(feAlertMgr.class);
        h5Container.addJsApi(feProgressHUD.class);
        h5Container.addJsApi(feLocalStorage.class);
        h5Container.addJsApi(fePhoto.class);
        h5Container.addJsApi(feCompress.class);
        h5Container.addJsApi(feCamera.class);
        h5Container.addJsApi(feDocumentReader.class);
        h5Container.addJsApi(feCall.class);
        h5Container.addJsApi(feVideo.class);
        h5Container.addJsApi(feUpload.class);
        h5Container.addJsApi(feCookieManager.class);
        h5Container.addJsApi(feSql.class);
        h5Container.addJsApi(feSystemInfo.class);
        h5Container.addJsApi(feHomeItemConnerMark.class);
        h5Container.addJsApi(fePay.class);
        h5Container.addJsApi(feScan.class);
        h5Container.addJsApi(feDownload.class);
        h5Container.addJsApi(feFileMgr.class);
        h5Container.addJsApi(feNetWork.class);
        // Each container gets its own CustomKeyboard, created from the same activity that hosts
        // the container.
        h5Container.addJsApi(new showSafeKeyboard(activity, new CustomKeyboardWrapper(activity, new CustomKeyboard(activity))));
        h5Container.addJsApi(closeSafeKeyboard.class);
    }

    /**
     * The context is cast to Activity for the preview builder, so this requires an Activity.
     * createH5Container meets this by passing its activity argument.
     */
    private static WebView createX5WebView(Context context) {
        final X5SampleWebView x5SampleWebView = new X5SampleWebView(context);
        // Downloads started by pages go to the document-preview component, which displays content
        // in CustomDocShowActivity.
        x5SampleWebView.setDownloadListener(new PreviewDocImpl.Builder()
                .with((Activity) context)
                .setContentActivity(CustomDocShowActivity.class)
                .create());
        // 注册 WebView 面包屑监听
        QAPM.setProperty(110, (IWebViewBreadCrumbListener) () -> x5SampleWebView);
        return x5SampleWebView;
    }

}
