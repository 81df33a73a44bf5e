/*
 * A process-wide singleton shared by all containers. It keeps JsApi classes keyed by simple name,
 * live containers keyed by increasing ids, the bridge script read once from assets, and a
 * background HandlerThread for posted tasks. loadJsApi gives a container fresh JsApi instances.
 * initTmfJSBridge does nothing until loadJsBridge has read the script.
 */
package com.tencent.tmf.webview.api;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.webkit.WebView;

import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.utils.EmptyUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import shark.AssetUtil;

/**
 * TMF web source manager to manage
 * 1. jsbridge
 * 2. jsapi
 * 3. web container
 */
public class TMFWebManager {

    private static final String TAG = "TMFWebManager";
    // 单例
    private static volatile TMFWebManager sInstance;

    /**
     * Double-checked locking on the volatile field. init runs inside the lock right after
     * construction, so generated registration happens once per process.
     */
    public static TMFWebManager getInstance() {
        if (sInstance == null) {
            synchronized (TMFWebManager.class) {
                if (sInstance == null) {
                    sInstance = new TMFWebManager();
                    sInstance.init();
                }
            }
        }
        return sInstance;
    }

    private Handler mHandler;
    private Map<String, Class> mJsApis = new HashMap<>();
    private SparseArray<BaseTMFWeb> mWebContainers = new SparseArray<>();
    private String mJsBridge = null;
    private int mContainerId = 1;

    private void init() {
        try {
            // Calls a static init() on a generated class by reflection. If that class is absent or
            // its call throws, the error is logged under DEBUG and the registry is filled only by
            // addJsApi.
            Class init = Class.forName("com.tencent.tmf.webview.generated.jsapi.JsApiInit");
            Method method = init.getDeclaredMethod("init");
            method.invoke(null);
        } catch (Throwable ex) {
            if (TMFWebConfig.DEBUG) {
                Log.e(TMFWebConfig.TAG, "【JsBridge】 load jsapi exception: " + ex.getMessage());
            }
        }
    }

    private TMFWebManager() {
        HandlerThread thread = new HandlerThread("TMFJSBridge");
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    public void addContainer(BaseTMFWeb webSource) {
        if (webSource == null) {
            return;
        }
        // Ids start at 1 and only grow, so removed ids are not reused. For example, adding A and
        // then B gives ids 1 and 2; after A is removed, the next container gets 3.
        webSource.mId = mContainerId;
        mWebContainers.append(mContainerId, webSource);
        mContainerId++;
    }

    public void addJsApi(Class<? extends JsApi> jsApi) {
        if (EmptyUtils.isEmpty(jsApi)) {
            return;
        }
        try {
            // Keying by getSimpleName means two classes with the same simple name in different
            // packages share one entry, and the later one replaces the earlier.
            mJsApis.put(jsApi.getSimpleName(), jsApi);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public SparseArray<BaseTMFWeb> getWebContainers() {
        return mWebContainers;
    }

    public void initTmfJSBridge(BaseTMFWeb webSource) {
        try {
            if (TextUtils.isEmpty(mJsBridge)) {
                if (TMFWebConfig.DEBUG) {
                    Log.e(TMFWebConfig.TAG, "【JsBridge】init fail: JsBridge is null");
                }
                return;
            }

            //加载Assets JSBridge
            webSource.mTmfWebView.loadUrl("javascript:" + mJsBridge);

            //JS_MSG_INIT
            JSONObject object = new JSONObject();
            try {
                // With DEBUG on, the init message is {"logType":"console"}; otherwise it is
                // {"logType":"none"}.
                object.put(Constants.ARG_NAME_LOG_TYPE, TMFWebConfig.DEBUG ? Constants.JS_LOG_CONSOLE : Constants.JS_LOG_NONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String script = String.format(Constants.JS_MSG_INIT, object.toString());
            webSource.mTmfWebView.loadUrl(script);
        } catch (Throwable ex) {
            if (TMFWebConfig.DEBUG) {
                Log.e(TMFWebConfig.TAG, "【JsBridge】init jsbridge exception : " + ex.getMessage());
            }
        }
    }

    public void loadJsApi(BaseTMFWeb webSource) {
        try {
            Set<String> keySet = mJsApis.keySet();
            for (String key : keySet) {
                try {
                    Class jsapi = mJsApis.get(key);
                    if (null == jsapi) continue;
                    // Each call creates new instances through a public no-argument constructor, so
                    // every container gets its own JsApi objects. A class that fails to
                    // instantiate is skipped and the loop goes on.
                    JsApi js = (JsApi) jsapi.getConstructor().newInstance();
                    webSource.addJsApi(js);
                } catch (Throwable ex) {
                    if (TMFWebConfig.DEBUG) {
                        Log.e(TMFWebConfig.TAG, "【JsBridge】instance jsapi exception happen: " + ex.getMessage());
                    }
                }
            }
        } catch (Throwable ex) {
            if (TMFWebConfig.DEBUG) {
                Log.e(TMFWebConfig.TAG, "【JsBridge】instance jsapi exception happen: " + ex.getMessage());
            }
        }
    }

    public void loadJsBridge(Context context, String name) {
        try {
            if (TextUtils.isEmpty(mJsBridge)) {
                // The script is read only while mJsBridge is empty, so the first successful load
                // wins and later calls with another name are ignored.
                mJsBridge = new String(AssetUtil.readAsset(context, name), "utf-8");
                if (TMFWebConfig.DEBUG) {
                    if (!TextUtils.isEmpty(mJsBridge)) {
                        Log.i(TMFWebConfig.TAG, "【JsBridge】 load jsbridge success from asset");
                    }
                }
            }
        } catch (Throwable ex) {
            if (TMFWebConfig.DEBUG) {
                Log.e(TMFWebConfig.TAG, "【JsBridge】 load jsbridge exception: " + ex.getMessage());
            }
        }
    }

    public void postTask(Runnable task) {
        // Tasks run one at a time, in post order, on the single TMFJSBridge thread, not on the UI
        // thread.
        mHandler.post(task);
    }

    public void postTaskDelay(Runnable task, long delay) {
        mHandler.postDelayed(task, delay);
    }

    public void removeContainer(BaseTMFWeb tmfWeb) {
        try {
            mWebContainers.remove(tmfWeb.mId);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public void callback(WebView webView, String params) {
        try {
            // params is wrapped in single quotes, so the page gets a JS string; for example, abc
            // yields javascript:handleMessageFromTcs('onCallback', 'abc'). JS_MSG_CALLBACK, by
            // contrast, inserts its argument unquoted.
            String script = String.format("javascript:handleMessageFromTcs('onCallback', '%s')", params);
            webView.loadUrl(script);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}
