/*
 * Connects an activity, a client web view and its clients into a container that passes calls
 * between page JavaScript and native handlers. The constructor registers a JavaScript interface
 * named "JsInterface", loads the bridge script, adds the container to the manager and loads its JS
 * APIs. Page calls arrive at onJsCallNative, which looks up a handler by function name and sends a
 * failure callback when no handler accepts the call. Native code reaches the page through
 * nativeCallJs, which dispatches a DOM event. onPageStarted followed by onPageFinished at progress
 * 100 injects the bridge, and the first injection also sends containerAppear.
 */
package com.tencent.tmf.webview.api.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonObject;
import com.tencent.tmf.webview.api.ITMFWeb;
import com.tencent.tmf.webview.api.JsApi;
import com.tencent.tmf.webview.api.TMFWebConfig;
import com.tencent.tmf.webview.api.TMFWebManager;
import com.tencent.tmf.webview.api.callback.ErrorCode;
import com.tencent.tmf.webview.api.listener.WebViewLifeCircleListener;
import com.tencent.tmf.webview.api.param.JsCallParam;
import com.tencent.tmf.webview.api.param.JsEventParam;
import com.tencent.tmf.webview.api.report.IWebContainerReporter;
import com.tencent.tmf.webview.api.utils.EmptyUtils;
import com.tencent.tmf.webview.api.webclient.ITMFWebChromeClient;
import com.tencent.tmf.webview.api.webclient.ITMFWebViewClient;
import com.tencent.tmf.webview.api.webview.ITMFWebView;
import com.tencent.tmf.webview.impl.JsInterface;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseTMFWeb implements ITMFWeb, WebViewLifeCircleListener {

    /**
     * Asset file name handed to the manager's loadJsBridge during construction.
     */
    public static final String TMF_JSBRIDGE_FILE_NAME = "TMFJSBridge.js";

    private static final String ON_PAGE_APPER = "pageAppear";
    private static final String ON_PAGE_DISAPPER = "pageDisappear";
    public Activity mActivity;
    //客户端WebView
    public ITMFWebView mTmfWebView;
    //客户端WebViewClient
    public ITMFWebViewClient mTmfWebViewClient;
    //客户端WebChromeClient
    public ITMFWebChromeClient mTmfWebChromeClient;
    //js接口映射
    private Map<String, JsApi> mJsApis = new HashMap<>();

    /**
     * Event registrations from the page, keyed by event name; a later registration with the same
     * name replaces the earlier one.
     */
    private Map<String, JsEventParam> mJsEvents = new HashMap<>();
    //容器id
    public int mId = -1;
    //TMF-JSBridge初始化状态标志
    public boolean mBridgeInited = false;
    //容器信息上报需要的数据
    public String mTmfOfflineBizId = "";//离线包id
    public String mTmfOfflineVerion = "";//离线包版本号
    public String mTmfReportKey = "";

    /**
     * Set by onPageStarted and cleared after bridge injection, so a finish callback with no new
     * start does not inject again.
     */
    private boolean isPageStarted = false;
    //客户端容器资源监控上报实现类
    public IWebContainerReporter mWebContainerReporter;

    /**
     * All registration steps share one try block, so a throwable in any step silently skips the
     * rest; for example, if addJavascriptInterface throws, the container is never added to the
     * manager.
     */
    public BaseTMFWeb(BaseBuilder builder) {
        this.mActivity = builder.mActivity;
        this.mTmfWebView = builder.mTmfWebView;
        this.mTmfWebViewClient = builder.mTmfWebViewClient;
        this.mTmfWebChromeClient = builder.mTmfWebChromeClient;
        this.mWebContainerReporter = builder.mWebContainerReporter;
        try {
            this.mTmfWebView.addJavascriptInterface(new JsInterface(mActivity, this), "JsInterface");
            TMFWebManager.getInstance().loadJsBridge(mActivity, TMF_JSBRIDGE_FILE_NAME);
            TMFWebManager.getInstance().addContainer(this);
            TMFWebManager.getInstance().loadJsApi(this);
        } catch (Throwable e) {
        }
        EmptyUtils.isEmpty(mWebContainerReporter);
    }

    @Override
    public void addJsApi(JsApi jsApi) {
        if (EmptyUtils.isEmpty(jsApi))
            return;
        // Handlers are keyed by method(), so registering a second API with the same method name
        // replaces the first.
        mJsApis.put(jsApi.method(), jsApi);
    }

    @Override
    public void addJsApi(Class<? extends JsApi> jsApi) {
        if (EmptyUtils.isEmpty(jsApi))
            return;
        try {
            // newInstance needs an accessible no-argument constructor; on failure the error is
            // logged and no handler is added.
            JsApi apiObj = jsApi.newInstance();
            mJsApis.put(apiObj.method(), apiObj);
        } catch (Throwable e) {
            Log.e(TMFWebConfig.TAG, "【addJsApi】 can not create instance of " + jsApi.getName(), e);
        }
    }

    @Override
    public JsApi findJsApi(String method) {
        // Returns null for an unknown name, which onJsCallNative treats as an unhandled call.
        return mJsApis.get(method);
    }

    public void finishById(int id) {
        try {
            // Closes when the ids match or when no id was ever assigned.
            if (this.mId == -1 || this.mId == id) {
                // Handlers are cleared before destroying, so any later page call finds nothing and
                // gets the failure callback.
                this.mJsApis.clear();
                onDestroy();
            }
        } catch (Throwable e) {

        }
    }


    public Activity getContext() {
        return this.mActivity;
    }

    @Override
    public ITMFWebView getWebViewHolder() {
        return this.mTmfWebView;
    }

    @Override
    public void nativeCallJs(String funName, JsonObject data) {
        if (TextUtils.isEmpty(funName)) {
            if (TMFWebConfig.DEBUG) {
                Log.e(TMFWebConfig.TAG, "【NativeCallJs】native call js error: functionName is null");
            }
            return;
        }
        // A null payload becomes an empty object, so the page receives {} rather than nothing.
        if (EmptyUtils.isEmpty(data)) {
            data = new JsonObject();
        }
        String params = data.toString();
        if (EmptyUtils.isEmpty(data)) {
            params = "";
        }

        if (TextUtils.isEmpty(params)) {
            mTmfWebView.loadUrl(String.format("javascript:(function(){var tmfevent=document.createEvent('Event');tmfevent.initEvent('%s');tmfevent.tmf=%s;document.dispatchEvent(tmfevent)})();", funName, ""));
        } else {
            // For example, funName "containerAppear" with an empty object runs a script that
            // creates and dispatches a document event named containerAppear whose tmf property is
            // {}.
            mTmfWebView.loadUrl(String.format("javascript:(function(){var tmfevent=document.createEvent('Event');tmfevent.initEvent('%s');tmfevent.tmf=%s;document.dispatchEvent(tmfevent)})();", funName, params));
        }
        if (TMFWebConfig.DEBUG) {
            Log.i(TMFWebConfig.TAG, "【NativeCallJs】native call js: " + funName);
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (this.mTmfWebView != null) {
                this.mTmfWebView.onDestory();
            }
            this.mActivity.finish();
            TMFWebManager.getInstance().removeContainer(this);
        } catch (Throwable throwable) {

        }
    }

    @Override
    public void onJsCallNative(JsCallParam param) {
        if (EmptyUtils.isEmpty(param)) {
            if (TMFWebConfig.DEBUG) {
                Log.w(TMFWebConfig.TAG, "【JsCallNative】 js call native param is null");
            }
            return;
        }
        try {
            EmptyUtils.isEmpty(mWebContainerReporter);
        } catch (Throwable throwable) {
        }
        boolean isSuccess = false;
        //查找method
        JsApi jsApi = findJsApi(param.funcName);
        //执行method
        if (!EmptyUtils.isEmpty(jsApi)) {
            // accept reports whether the call was handled; a false result is treated the same as a
            // missing handler.
            isSuccess = jsApi.accept(this, param);
        } else {
            if (TMFWebConfig.DEBUG) {
                Log.e(TMFWebConfig.TAG, "【JsCallNative】 can not find method - " + param.funcName);
            }
        }
        //未找到或未处理时的回调
        if (!isSuccess) {
            // The failure callback carries ERROR_FAIL, a fixed message and null data. A null
            // mCallback throws here and is only logged.
            try {
                param.mCallback.ret = ErrorCode.ERROR_FAIL;
                param.mCallback.errMsg = "system:function_not_exist";
                param.mCallback.callback(this, null);
            } catch (Throwable e) {
                e.printStackTrace();
                if (TMFWebConfig.DEBUG) {
                    Log.e(TMFWebConfig.TAG, "【CallbackH5】 callback exception happen: " + e.getMessage());
                }
            }
        }
        try {
            EmptyUtils.isEmpty(mWebContainerReporter);
        } catch (Throwable t) {

        }
    }

    @Override
    public void onJsEvent(JsEventParam param) {
        if (EmptyUtils.isEmpty(param))
            return;
        // A registration needs both an event name and a session id; otherwise it is dropped.
        if (TextUtils.isEmpty(param.eventName) || TextUtils.isEmpty(param.sessionId))
            return;
        mJsEvents.put(param.eventName, param);
    }

    @Override
    public void onLoadResource(String url) {
    }

    public void onPageAppear() {
        try {
            // The appear event is sent only after the bridge has been injected at least once.
            if (mBridgeInited) {
                nativeCallJs("containerAppear", new JsonObject());
            }
        } catch (Throwable t) {

        }
    }

    public void onPageDisappear() {
        try {
            // Unlike the appear event, this one is sent whether or not the bridge has been
            // initialised.
            nativeCallJs("containerDisappear", new JsonObject());
        } catch (Throwable t) {

        }
    }

    @Override
    public void onPageFinished(String url, int i) {

        if (TMFWebConfig.DEBUG) {
            Log.d(TMFWebConfig.TAG, "progress: " + i + ", BaseTMFWeb.onPageFinished: " + url + ", isPageStarted: " + isPageStarted);
        }

        // The bridge is injected only when loading reaches 100 and a page start was seen first.
        if (i == 100) {
            if (isPageStarted) {
                //页面开始加载后再进行JSBridge注入
                TMFWebManager.getInstance().initTmfJSBridge(this);
                // mBridgeInited never goes back to false, so containerAppear is sent only after
                // the first injection, while the bridge itself is injected again on each new load.
                if (!mBridgeInited) {
                    mBridgeInited = true;
                    onPageAppear();
                }

                // Reset so repeated progress-100 callbacks for the same load do not inject again.
                isPageStarted = false;
            } else {
                if (TMFWebConfig.DEBUG) {
                    Log.w(TMFWebConfig.TAG, "isPageStarted: " + isPageStarted);
                }
            }

        } else {
            if (TMFWebConfig.DEBUG) {
                Log.w(TMFWebConfig.TAG, "progress: " + i);
            }
        }
        EmptyUtils.isEmpty(mWebContainerReporter);
    }


    @Override
    public void onPageStarted(String url, Bitmap bitmap) {
        if (TMFWebConfig.DEBUG) {
            Log.d(TMFWebConfig.TAG, "BaseTMFWeb.onPageStarted: " + url);
        }
        isPageStarted = true;
        EmptyUtils.isEmpty(mWebContainerReporter);
    }

    @Override
    public void setPageInfo(String reportKey) {
        // Null or empty input is stored as "".
        this.mTmfReportKey = TextUtils.isEmpty(reportKey) ? "" : reportKey;
    }

    @Override
    public void setWebOfflineInfo(String bizId, String version) {
        this.mTmfOfflineBizId = TextUtils.isEmpty(bizId) ? "" : bizId;
        this.mTmfOfflineVerion = TextUtils.isEmpty(version) ? "" : version;
    }

    @Override
    public void shouldInterceptRequest(String url) {
        EmptyUtils.isEmpty(mWebContainerReporter);
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        // Always returns false, so this container never claims a URL load.
        return false;
    }
}
