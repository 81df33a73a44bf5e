package com.tencent.tmf.webview.api.listener;

import android.graphics.Bitmap;

import com.tencent.tmf.webview.api.param.JsCallParam;
import com.tencent.tmf.webview.api.param.JsEventParam;

public interface WebViewLifeCircleListener {

    /**
     * 开始加载url
     *
     * @param url    当前url
     * @param bitmap 网页的icon
     */
    void onPageStarted(String url, Bitmap bitmap);

    /**
     * 完成加载url
     *
     * @param url      当前url
     * @param progress 进度0-100
     */
    void onPageFinished(String url, int progress);

    /**
     * 加载资源，如图片,样式文件等，每加载一个资源都会回调一次
     *
     * @param s 资源url
     */
    void onLoadResource(String s);

    /**
     * 即将拦截当前url
     *
     * @param url 要拦截的URL
     */
    void shouldInterceptRequest(String url);


    /**
     * 是否重定向url
     *
     * @param url url
     * @return 是否重定向
     */
    boolean shouldOverrideUrlLoading(String url);

    /**
     * js调用native，根据不同的eventName去处理相关逻辑
     *
     * @param jsCallParam 调用参数
     */
    void onJsCallNative(JsCallParam jsCallParam);

    /**
     * 接收到jsEvent
     *
     * @param jsEventParam 事件参数
     */
    void onJsEvent(JsEventParam jsEventParam);
}
