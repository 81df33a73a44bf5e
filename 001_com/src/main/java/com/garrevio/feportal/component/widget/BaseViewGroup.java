/*
 * A ViewGroup that hosts one TMF X5 web container per window, keeping its name, URL and ID in
 * containerInfo and registering itself with FeWindowManager. The three-argument constructor builds
 * the container and wires offline-package loading. It also sets up chrome callbacks that forward
 * file-chooser and load-finished events to mBaseViewGroupListener, and it loads the URL only when
 * one was given. The activity is held weakly, and setup stops early if it is gone or has no
 * Intent. Detaching destroys the container and unregisters this view. Layout stacks the children
 * from top to bottom.
 */
package com.garrevio.feportal.component.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.garrevio.feportal.business.base.FeBaseActivity;
import com.garrevio.feportal.business.model.ContainerInfo;
import com.garrevio.feportal.component.webview.H5ContainerBuilder;
import com.garrevio.feportal.component.webview.X5WebChromeClientDemo;
import com.garrevio.feportal.component.webview.X5WebClientDemo;
import com.garrevio.feportal.tools.FeWindowManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.tmf.weboffline.api.Callback;
import com.tencent.tmf.weboffline.api.OfflineManager;
import com.tencent.tmf.weboffline.api.SimpleCallback;
import com.tencent.tmf.webview.x5.TMFX5Web;

import java.lang.ref.WeakReference;
import java.util.UUID;

public class BaseViewGroup extends ViewGroup {

    public ContainerInfo containerInfo = new ContainerInfo();
    public TMFX5Web webContainer;
    public WeakReference<FeBaseActivity> weakReference;
    public X5WebClientDemo mX5WebClientDemo;
    public X5WebChromeClientDemo mX5WebChromeClientDemo;
    /**
     * Starts as a listener whose methods do nothing, so the chrome callbacks can forward events
     * before a caller assigns its own subclass.
     */
    public BaseViewGroupListener mBaseViewGroupListener = new BaseViewGroupListener();

    public BaseViewGroup(FeBaseActivity context, String windowName, String url) {
        super(context);

        if (!TextUtils.isEmpty(windowName)){
            containerInfo.windowName = windowName;
        }else {
            // Without a name, a random UUID with its hyphens removed gives each window a distinct
            // name.
            containerInfo.windowName = UUID.randomUUID().toString().replace("-","");
        }

        if (!TextUtils.isEmpty(url)){
            containerInfo.url = url;
        }else {
            // A null URL is normalized here, so initWebView's emptiness check decides whether
            // anything is loaded.
            containerInfo.url = "";
        }

        // Must come before initWebView, which reads the activity only through this weak reference.
        setWeakActivity(context);
        initWebView();
    }

    public BaseViewGroup setWeakActivity(FeBaseActivity activity){
        weakReference = new WeakReference<FeBaseActivity> (activity);
        return this;
    }

    public FeBaseActivity getBaseActivity(){
        return weakReference.get();
    }

    @SuppressLint("ClickableViewAccessibility")
    public void initWebView(){
        // Either early return leaves webContainer and mOfflineManager null and skips registration.
        // onDetachedFromWindow checks webContainer for this case.
        if (weakReference.get() == null){
            return;
        }
        if (weakReference.get().getIntent() == null){
            return;
        }

        mOfflineManager = new OfflineManager(weakReference.get());
        X5WebClientDemo webClientDemo = new X5WebClientDemo();
        webClientDemo.setOfflineManager(mOfflineManager);
        mX5WebClientDemo = webClientDemo;

        mX5WebChromeClientDemo = new X5WebChromeClientDemo(){

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

                if (mBaseViewGroupListener != null){
                    mBaseViewGroupListener.onShowFileChooser(webView,filePathCallback,fileChooserParams);
                }
                // Returning true tells the WebView that the app will answer through
                // filePathCallback. It does so even when the default listener does nothing.
                return true;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                super.openFileChooser(uploadMsg, acceptType, capture);

                if (mBaseViewGroupListener != null){
                    mBaseViewGroupListener.openFileChooser(uploadMsg, acceptType, capture);
                }
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
                // Only a progress of 100 counts as loaded. Lower values just pass on to super.
                if (i ==100){
                    if (mBaseViewGroupListener != null){
                        mBaseViewGroupListener.onLoadFinish();
                    }
                }
            }
        };

        webContainer = (TMFX5Web) (H5ContainerBuilder.createH5Container(weakReference.get(),webClientDemo, mX5WebChromeClientDemo));
        // The container ID is copied into containerInfo before this view is handed to
        // FeWindowManager.
        containerInfo.windowId = webContainer.mId;
        FeWindowManager.getInstance().addContainer(this);
        com.tencent.smtt.sdk.WebView com_tencent_smtt_sdk_webView = (com.tencent.smtt.sdk.WebView) webContainer.getWebViewHolder().getWebView();
        //允许访问文件
        com_tencent_smtt_sdk_webView.getSettings().setAllowFileAccess(true);

        // Each touch moves focus to the web view. Returning false leaves the event unconsumed, so
        // the WebView still handles it.
        com_tencent_smtt_sdk_webView.setOnTouchListener((view, event) -> {
            com_tencent_smtt_sdk_webView.requestFocus();
            return false;
        });
        if (containerInfo.url !=null && !TextUtils.isEmpty(containerInfo.url)){
            // The web view becomes a child only when there is a URL. Otherwise the group has no
            // children and measures to zero wherever it wraps content.
            addView(com_tencent_smtt_sdk_webView, new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
            loadUrl(containerInfo.url);
        }

    }


    private OfflineManager mOfflineManager;
    private void loadUrl(String url){

        // OfflineManager resolves the URL asynchronously and calls back with finalUrl. The web
        // view is fetched again at that point and loads it only if it is not null.
        mOfflineManager.loadUrlAysn(weakReference.get(), url, new SimpleCallback<String>() {
            @Override
            public void callback(String finalUrl) {
                com.tencent.smtt.sdk.WebView com_tencent_smtt_sdk_webView = (com.tencent.smtt.sdk.WebView) webContainer.getWebViewHolder().getWebView();
                if (com_tencent_smtt_sdk_webView !=null){
                    com_tencent_smtt_sdk_webView.loadUrl(finalUrl);
                }
            }
        });
    }

    private final Callback mCheckUpdateCallback = new Callback() {
        @Override
        public void callback(String url, int resultCode, int updateInfo) {
            switch (updateInfo){
                default:
                    break;
            }
        }
    };



    @Override
    protected void onDetachedFromWindow() {
        // Null when initWebView returned early. Destroying it first, then removing children and
        // unregistering, ends the container's life with this view's.
        if (webContainer != null) {
            webContainer.onDestroy();
        }
        removeAllViews();
        FeWindowManager.getInstance().removeContainer(this);
        super.onDetachedFromWindow();
    }

    /**
     * Builds an empty group: no web container, no weak activity reference and no FeWindowManager
     * registration.
     */
    public BaseViewGroup(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are placed at their measured sizes from the left edge, ignoring l, t, r, b
            // and padding. For example, heights 100 and 200 put the second child from 100 to 300.
            child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
            top += child.getMeasuredHeight();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure sets the default size. The branches below replace it only for an AT_MOST
        // dimension, so EXACTLY or UNSPECIFIED on both axes keeps that default.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec,heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // For example, children measured 300x100 and 200x150 with both sides wrapping give
        // 300x250: the widest width and the summed heights.
        if (widthSpecMode == MeasureSpec.AT_MOST && heightSpecMode == MeasureSpec.AT_MOST) {
            //如果宽和高都是包裹内容
            setMeasuredDimension(getMaxWidth(), getTotalHeight());
        } else if (widthSpecMode == MeasureSpec.AT_MOST) {
            //如果只有宽是包裹内容
            setMeasuredDimension(getMaxWidth(), heightSpecSize);
        } else if (heightSpecMode == MeasureSpec.AT_MOST) {
            //如果只有高是包裹内容
            setMeasuredDimension(widthSpecSize, getTotalHeight());
        }
    }

    private int getMaxWidth() {
        //遍历子view，返回最大的宽度
        int width =0;
        for (int i = 0; i < getChildCount(); i++) {
         View view =   getChildAt(i);
         if (width<view.getMeasuredWidth()){
             width = view.getMeasuredWidth();
         }
        }
        return width;
    }

    /**
     *
     * @return 子View高度的总和
     */
    private int getTotalHeight() {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View view =   getChildAt(i);
            height+= view.getMeasuredHeight();
        }
        return height;
    }


    /**
     * Its methods are empty hooks. Callers subclass it and override only the events they want.
     */
    public static class BaseViewGroupListener {

        public void openFileChooser(ValueCallback<Uri> vCallback,String acceptType, String capture) {

        }

        public void onLoadFinish(){

        }

        public void onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams){

        }
    }
}
