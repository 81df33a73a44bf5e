/*
 * Drives classes inside a separately loaded dex through reflection, so the host can create web
 * views and clients, change web settings, use a clipboard adapter, sync cookies, call a
 * TbsUgEngine and get several singletons without compiling against those classes. The constructor
 * stores the DexClassLoader in a static field and at once probes four alternative class names
 * prefixed BLINK_57; each one that loads replaces the matching name field and sets mIsM57Core.
 * Most public methods then go through invokeStaticMethod or invokeMethod, which look up a public
 * method by class name, method name and exact parameter types on that loader, invoke it, and turn
 * any failure into a logged null. Callers therefore see failure as a default value: null, -1,
 * false, true or an empty string depending on the method.
 */
package com.tencent.mtt.miniqb.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;

import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.log.LogManager;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;

import dalvik.system.DexClassLoader;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MidPageWebViewWrapper {
    private static final String TAG = "MidPageWebViewWrapper";

    /**
     * Static, so constructing a second wrapper replaces the loader seen by every existing
     * instance, while the class-name fields below stay per instance.
     */
    private static DexClassLoader mBaseDexLoader = null;
    /**
     * Not final on purpose: checkClassNamesForBlink57 may overwrite this and the other non-final
     * names, so every lookup reads the field at call time rather than a constant.
     */
    private String WEBCOREPROXY_CLASSNAME = "com.tencent.tbs.tbsshell.WebCoreProxy";
    private String TBSUGENGINE_CLASSNAME = "com.tencent.tbs.tbsshell.partner.ug.TbsUgEngine";
    private String MINIQBPROXY_CLASSNAME = "com.tencent.tbs.miniqb.TbsMiniQBProxy";
    /**
     * The final BLINK_57 names are only candidates; they are used only after tryLoadClass finds
     * them in the loader.
     */
    private final String BLINK_57_MINIQB_PROXY = "com.tencent.tbs.tbsshell.partner.miniqb.TbsMiniQBProxy";
    private String X5WEBVIEW_CLASSNAME = "com.tencent.smtt.webkit.adapter.X5WebViewAdapter";
    private final String BLINK_57_X5WEBVIEW_CLASS_NAME = "com.tencent.tbs.core.webkit.adapter.X5WebViewAdapter";
    private String WEBSETTINGS_CLASSNAME = "com.tencent.smtt.webkit.WebSettingsExtension";
    private String TBSSTATMANAGER_CLASSNAME = "com.tencent.tbs.common.stat.TBSStatManager";
    private String SMTTSERVICEFACTORY_CALSSNAME = "com.tencent.tbs.x5core.SmttServiceFactory";
    private final String BLINK_57_SMTTSERVICE_FACTORY_CLASS_NAME = "com.tencent.tbs.tbsshell.partner.miniqb.TbsMiniQBServiceFactory";
    private String SMTTSERVICE_CREATE_METHOD = "getSmttService";
    private final String BLINK_57_SMTTSERVICE_CREATE_METHOD = "getTbsMiniQBService";
    private String CLIPBOARDMANAGERADAPTER_CALSSNAME = "com.tencent.smtt.webkit.adapter.ClipboardMangerAdapter";
    private final String BLINK_57_CLIPBOARD_MANAGER_CLASSNAME="com.tencent.tbs.core.partner.clipboard.ClipboardMangerAdapter";
    private String QBDOWNLOADPROXY_CALSSNAME = "com.tencent.tbs.common.download.qb.QBDownloadProxy";
    private String WEBVIEWLIST_CALSSNAME = "com.tencent.smtt.webkit.WebViewList";
    private String SMTTSERVICE_PROXY = "com.tencent.smtt.webkit.service.SmttServiceProxy";

    /**
     * True when at least one of the four BLINK_57 probes loaded; stays false when the loader is
     * null or no probe succeeds.
     */
    private boolean mIsM57Core = false;



    /**
     * The loader must be stored before the probe runs, because tryLoadClass reads mBaseDexLoader
     * rather than taking it as a parameter.
     */
    public MidPageWebViewWrapper(final DexClassLoader dex) {
        mBaseDexLoader = dex;
        checkClassNamesForBlink57();
    }
    /**
     * Each probe is independent, so a loader holding only some BLINK_57 classes ends up with a mix
     * of swapped and default names; for example, finding only the clipboard class swaps just
     * CLIPBOARDMANAGERADAPTER_CALSSNAME and still sets mIsM57Core.
     */
    private void checkClassNamesForBlink57() {
        if(mBaseDexLoader == null) {
            return;
        }
        Class<?> miniqbProxy = tryLoadClass(BLINK_57_MINIQB_PROXY);
        if(miniqbProxy != null) {
            mIsM57Core = true;
            MINIQBPROXY_CLASSNAME = BLINK_57_MINIQB_PROXY;
            LogUtils.d(TAG, "checkClassNamesForBlink57: use " + BLINK_57_MINIQB_PROXY);
        }
        Class<?> x5webviewAdapter = tryLoadClass(BLINK_57_X5WEBVIEW_CLASS_NAME);
        if(x5webviewAdapter != null) {
            mIsM57Core = true;
            X5WEBVIEW_CLASSNAME = BLINK_57_X5WEBVIEW_CLASS_NAME;
            LogUtils.d(TAG, "checkClassNamesForBlink57: use " + BLINK_57_X5WEBVIEW_CLASS_NAME);
        }

        Class<?> clipboardManager = tryLoadClass(BLINK_57_CLIPBOARD_MANAGER_CLASSNAME);
        if(clipboardManager != null) {
            mIsM57Core = true;
            CLIPBOARDMANAGERADAPTER_CALSSNAME = BLINK_57_CLIPBOARD_MANAGER_CLASSNAME;
            LogUtils.d(TAG, "checkClassNamesForBlink57: use " + BLINK_57_CLIPBOARD_MANAGER_CLASSNAME);
        }

        Class<?> smttServiceFactory = tryLoadClass(BLINK_57_SMTTSERVICE_FACTORY_CLASS_NAME);
        // The factory class and its creation method are swapped together, keeping the pair that
        // createSmttService uses consistent.
        if(smttServiceFactory != null) {
            mIsM57Core = true;
            SMTTSERVICEFACTORY_CALSSNAME = BLINK_57_SMTTSERVICE_FACTORY_CLASS_NAME;
            SMTTSERVICE_CREATE_METHOD = BLINK_57_SMTTSERVICE_CREATE_METHOD;
            LogUtils.d(TAG, "checkClassNamesForBlink57: use " + BLINK_57_SMTTSERVICE_FACTORY_CLASS_NAME);
        }

    }
    public boolean isM57Blink() {
        return mIsM57Core;
    }

    /**
     * Any Throwable from loadClass, including linkage errors, is swallowed and reported as null,
     * which is how a missing candidate class is recognised.
     */
    private Class<?> tryLoadClass(final String className) {
        Class<?> c = null;
        try {
            c = mBaseDexLoader.loadClass(className);
        } catch (Throwable e) {
        }

        return c;
    }

    public DexClassLoader getDexLoader() {
        return mBaseDexLoader;
    }

    /**
     * Returns null when there is no loader, when the reflective call fails, or when the result
     * does not implement IX5WebViewBase; the instanceof test also covers the null case.
     */
    public IX5WebViewBase creatWebView(Context context) {
        if (mBaseDexLoader != null) {
            Class<?>[] args = { Context.class };
            Object obj = invokeStaticMethod(WEBCOREPROXY_CLASSNAME, "createSDKWebview", args, context);
            if (obj != null && obj instanceof IX5WebViewBase) {
                return (IX5WebViewBase) obj;
            }
        }
        return null;
    }

    /**
     * Same pattern as creatWebView: a static factory on WEBCOREPROXY_CLASSNAME with no arguments,
     * with null for any failure or wrong type.
     */
    public IX5WebChromeClient createWebChromeClient() {
        if (mBaseDexLoader != null) {
            Object obj = invokeStaticMethod(WEBCOREPROXY_CLASSNAME, "createDefaultX5WebChromeClient", new Class[0]);
            if (obj != null && obj instanceof IX5WebChromeClient) {
                return (IX5WebChromeClient) obj;
            }
        }
        return null;
    }

    public IX5WebViewClient createWebViewClient() {
        if (mBaseDexLoader != null) {
            Object obj = invokeStaticMethod(WEBCOREPROXY_CLASSNAME, "createDefaultX5WebViewClient", new Class[0]);
            if (obj != null && obj instanceof IX5WebViewClient) {
                return (IX5WebViewClient) obj;
            }
        }
        return null;
    }

    /**
     * Calls the factory named createDefaultX5WebChromeClientExtension and accepts the result only
     * if it implements IX5WebViewClientExtension.
     */
    public IX5WebViewClientExtension createWebViewClientExtension() {
        if (mBaseDexLoader != null) {
            Object obj = invokeStaticMethod(WEBCOREPROXY_CLASSNAME, "createDefaultX5WebChromeClientExtension",
                    new Class[0]);
            if (obj != null && obj instanceof IX5WebViewClientExtension) {
                return (IX5WebViewClientExtension) obj;
            }
        }
        return null;
    }

    /**
     * Convenience overload that passes a null result callback to the five-argument form.
     */
    public int showUgView(Context context, ValueCallback<View> ugViewAdder, String posId, Bundle args) {
        return showUgView(context, ugViewAdder, posId, args, null);
    }

    /**
     * Gets the TbsUgEngine singleton through its static getInstance, then calls showUgView on it;
     * the parameter types listed must match the target signature exactly or getMethod fails and -1
     * comes back.
     */
    public int showUgView(Context context, ValueCallback<View> ugViewAdder, String posId, Bundle args,
            ValueCallback<Bundle> callback) {
        if (mBaseDexLoader != null) {
            try {
                Object target = invokeStaticMethod(TBSUGENGINE_CLASSNAME, "getInstance", null);

                if (target != null) {
                    Object obj = invokeMethod(target, TBSUGENGINE_CLASSNAME, "showUgView",
                            new Class[] { Context.class, ValueCallback.class, String.class, Bundle.class,
                                    ValueCallback.class },
                            context, ugViewAdder, posId, args, callback);
                    // Result arrives boxed from Method.invoke; anything that is not an Integer,
                    // including the null from a failed call, falls through to -1, which cannot be
                    // told apart from a -1 the engine returns itself.
                    if (obj instanceof Integer) {
                        return ((Integer) obj).intValue();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public int showUgDialog(Context context, String posId, Bundle args) {
        if (mBaseDexLoader != null) {
            try {
                Object target = invokeStaticMethod(TBSUGENGINE_CLASSNAME, "getInstance", null);

                if (target != null) {
                    // Passes null for the trailing ValueCallback, so no completion callback is
                    // registered for the dialog.
                    Object obj = invokeMethod(target, TBSUGENGINE_CLASSNAME, "showUgDialog",
                            new Class[] { Context.class, String.class, Bundle.class, ValueCallback.class }, context,
                            posId, args, null);
                    if (obj instanceof Integer) {
                        return ((Integer) obj).intValue();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Null means no loader, no engine instance, a failed call, or a non-String result.
     */
    public String getUgCrashInfo() {
        if (mBaseDexLoader != null) {
            try {
                Object target = invokeStaticMethod(TBSUGENGINE_CLASSNAME, "getInstance", null);

                if (target != null) {
                    Object obj = invokeMethod(target, TBSUGENGINE_CLASSNAME, "getCrashExtraInfo", null);
                    if (obj instanceof String) {
                        return (String) obj;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Parameter type must be int.class, not Integer.class, for getMethod to match a primitive
     * parameter; Method.invoke unboxes the Integer produced by autoboxing state.
     */
    public void setTBSProxyState(int state) {
        if (mBaseDexLoader != null) {
            try {
                Object target = invokeStaticMethod(SMTTSERVICE_PROXY, "getInstance", null);
                if (target != null) {
                    Class<?>[] args = { int.class };
                    invokeMethod(target, SMTTSERVICE_PROXY, "setQProxyType", args, state);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts at -1 and keeps it unless the SMTTSERVICE_PROXY singleton returns a boxed Integer.
     */
    public int getTBSProxyState() {
        int ret = -1;
        if (mBaseDexLoader != null) {
            try {
                Object target = invokeStaticMethod(SMTTSERVICE_PROXY, "getInstance", null);
                if (target != null) {
                    Object retValue = invokeMethod(target, SMTTSERVICE_PROXY, "getQProxyType", null);
                    if (retValue instanceof Integer) {
                        ret = ((Integer) retValue).intValue();
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Resolves setMiniQBSourcePosID on X5WEBVIEW_CLASSNAME, which may be the BLINK_57 adapter
     * name; the instance must be of that class or the invoke fails and is only logged.
     */
    public void setMiniQBSourcePosID(IX5WebViewBase instance, int positionID) {
        if (mBaseDexLoader == null || instance == null) {
            return;
        }
        Class<?>[] args = { int.class };
        invokeMethod(instance, X5WEBVIEW_CLASSNAME, "setMiniQBSourcePosID", args, positionID);
    }

    /**
     * Returns -1 for a null loader, a null instance, or any failed or non-Integer call.
     */
    public int getCurrentHistoryItemIndex(IX5WebViewBase instance) {
        if (mBaseDexLoader == null || instance == null) {
            return -1;
        }
        Class<?>[] args = new Class[] {};
        Object obj = invokeMethod(instance, X5WEBVIEW_CLASSNAME, "getCurrentHistoryItemIndex", args);
        if (obj != null && obj instanceof Integer) {
            return ((Integer) obj).intValue();
        }
        return -1;
    }

    /**
     * Static call on the clipboard adapter class chosen by the probe; failures are logged and
     * otherwise ignored.
     */
    public void setText(Context context, String text) {
        if (mBaseDexLoader == null){
            return;
        }
        Class<?>[] params = { Context.class, String.class };
        invokeStaticMethod(CLIPBOARDMANAGERADAPTER_CALSSNAME, "setText", params, context, text);
    }

    /**
     * Returns an empty string only when there is no loader; a failed reflective call yields null
     * instead, because the null from invokeStaticMethod is cast straight to String.
     */
    public String getText(Context context) {
        if (mBaseDexLoader == null){
            return "";
        }
        Class<?>[] params = {Context.class};
        return (String) invokeStaticMethod(CLIPBOARDMANAGERADAPTER_CALSSNAME, "getText", params, context);
    }

    public void setTextToSysClipBoard(Context context) {
        if (mBaseDexLoader == null){
            return;
        }
        Class<?>[] params = {Context.class};
        invokeStaticMethod(CLIPBOARDMANAGERADAPTER_CALSSNAME, "setTextToSysClipBoard", params, context);
    }

    /**
     * Calls the adapter's getTextFromSysClipBoard; the string it returns is held in a local and
     * not passed back to the caller.
     */
    public void getTextFromSysClipBoard(Context context) {
        if (mBaseDexLoader == null){
            return;
        }
        Class<?>[] params = {Context.class};
        String s = (String) invokeStaticMethod(CLIPBOARDMANAGERADAPTER_CALSSNAME, "getTextFromSysClipBoard", params, context);
    }

    public int getMiniQBSourcePosID(IX5WebViewBase instance) {
        if (mBaseDexLoader == null || instance == null) {
            return -1;
        }
        Class<?>[] args = new Class[] {};
        Object obj = invokeMethod(instance, X5WEBVIEW_CLASSNAME, "getMiniQBSourcePosID", args);
        if (obj != null && obj instanceof Integer) {
            return ((Integer) obj).intValue();
        }
        return -1;
    }

    /**
     * Looks up getInputStream on WEBCOREPROXY_CLASSNAME but invokes it on the given instance; null
     * comes back whenever the call fails.
     */
    public InputStream getCacheFile(IX5WebViewBase instance, String url) {
        if (mBaseDexLoader == null || instance == null) {
            return null;
        }
        Class<?>[] args = { String.class };
        return (InputStream) invokeMethod(instance, WEBCOREPROXY_CLASSNAME, "getInputStream", args, url);
    }

    /**
     * Defaults to true whenever the settings extension, loader or web view is missing, or the call
     * does not yield a Boolean.
     */
    public boolean getDayOrNight(IX5WebViewBase webView) {

        // Safe to call before the null checks because getSettingsExtension itself returns null for
        // a null web view.
        IX5WebSettingsExtension webSettings = getSettingsExtension(webView);
        if (webSettings == null || mBaseDexLoader == null || webView == null) {
            return true;
        }

        Class<?>[] args = new Class[] {};
        Object obj = invokeMethod(webSettings, WEBSETTINGS_CLASSNAME, "getDayOrNight", args);
        if (obj != null && obj instanceof Boolean) {
            return (Boolean) obj;
        }
        return true;
    }

    /**
     * Logs the value first, so it is recorded even when the later checks skip the call.
     */
    public void setX5MiniqbInfo(IX5WebViewBase webView, String miniqbInfo) {
        LogUtils.d("setX5MiniqbInfo", "setX5MiniqbInfo: " + miniqbInfo);
        IX5WebSettingsExtension webSettings = getSettingsExtension(webView);
        if (webSettings == null || mBaseDexLoader == null || webView == null) {
            return;
        }
        Class<?>[] args = { String.class };
        invokeMethod(webSettings, WEBSETTINGS_CLASSNAME, "setMiniQBInfo", args, miniqbInfo);
    }


    /**
     * Forwards to the settings method setUseQProxy with a primitive boolean parameter type.
     */
    public void setHostUseSpydyProxy(IX5WebViewBase webView, boolean use) {
        LogUtils.d("setHostUseSpydyProxy", "setHostUseSpydyProxy: " + use);
        IX5WebSettingsExtension webSettings = getSettingsExtension(webView);
        if (webSettings == null || mBaseDexLoader == null || webView == null) {
            return;
        }
        Class<?>[] args = { boolean.class };
        invokeMethod(webSettings, WEBSETTINGS_CLASSNAME, "setUseQProxy", args , use);

    }
    

    /**
     * Goes through the web view's extension object; null when either the web view or its extension
     * is absent.
     */
    public IX5WebSettingsExtension getSettingsExtension(IX5WebViewBase webView) {
        if (webView == null || webView.getX5WebViewExtension() == null) {
            return null;
        }
        return webView.getX5WebViewExtension().getSettingsExtension();
    }

    /**
     * False for a null loader, a null instance, or any failed or non-Boolean call.
     */
    public boolean isMiniQb(IX5WebViewBase instance) {
        if (mBaseDexLoader == null || instance == null) {
            return false;
        }
        Class<?>[] args = new Class[] {};
        Object obj = invokeMethod(instance, X5WEBVIEW_CLASSNAME, "isMiniQB", args);
        if (obj != null && obj instanceof Boolean) {
            return ((Boolean) obj).booleanValue();
        }
        return false;
    }

    /**
     * Always passes true; this wrapper offers no way to clear the flag.
     */
    public void setIsMiniQB(IX5WebViewBase instance) {
        if (mBaseDexLoader == null || instance == null) {
            return;
        }

        Class<?>[] args = { boolean.class };
        invokeMethod(instance, X5WEBVIEW_CLASSNAME, "setIsMiniQB", args, true);
    }

    /**
     * Starts with an empty list so callers never receive null; when the static call returns
     * something, it is cast unchecked and returned as is, so its element type is not checked here.
     */
    public List<WeakReference<IX5WebViewBase>> getAllWebViewIgnoreMiniQB() {
        List<WeakReference<IX5WebViewBase>> list = new ArrayList<>();
        if (mBaseDexLoader != null) {
            Object ret = invokeStaticMethod(WEBVIEWLIST_CALSSNAME, "getAllWebViewIgnoreMiniQB", new Class[0]);
            if (ret != null) {
                list = (List<WeakReference<IX5WebViewBase>>) ret;
            }
        }
        return list;
    }

    /**
     * Wraps the returned web view in a new WeakReference; a result that is not an IX5WebViewBase
     * throws ClassCastException, which is caught, leaving null.
     */
    public WeakReference<IX5WebViewBase> getCurrentMainWebview() {
        WeakReference<IX5WebViewBase> mainWebView = null;
        try {
            if (mBaseDexLoader != null) {
                Object ret = invokeStaticMethod(WEBVIEWLIST_CALSSNAME, "getCurrentMainWebviewJustForQQandWechat",
                        new Class[0]);
                if (ret != null) {
                    mainWebView = new WeakReference<IX5WebViewBase>((IX5WebViewBase) ret);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mainWebView;
    }

    /**
     * Dereferences the weak reference once for the null check and again for the call, so the call
     * can still receive null if the object is collected in between; invokeMethod then logs the
     * failure.
     */
    public void notifyTbsMiniQbStatus(WeakReference<IX5WebViewBase> mainWebView, String status, String extraInfo) {
        try {
            if (mBaseDexLoader != null && mainWebView != null && mainWebView.get() != null) {
                Class<?>[] args = new Class[] { String.class, String.class };
                invokeMethod(mainWebView.get(), X5WEBVIEW_CLASSNAME, "notifyMiniQbStatus", args, status, extraInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the cookie sync instance in the loaded core; this wrapper keeps no state between
     * this and sync, stopSync or startSync, so any required call order is enforced only by the
     * target class.
     */
    public void CookieSyncManager(Context context) {
        if (mBaseDexLoader != null) {
            invokeStaticMethod(WEBCOREPROXY_CLASSNAME, "cookieSyncManager_createInstance", new Class[]{Context.class}, context);
        }
    }

    public void sync() {
        if (mBaseDexLoader != null) {
            invokeStaticMethod(WEBCOREPROXY_CLASSNAME, "cookieSyncManager_Sync", new Class[0]);
        }
    }

    public void stopSync() {
        if (mBaseDexLoader != null) {
            invokeStaticMethod(WEBCOREPROXY_CLASSNAME, "cookieSyncManager_stopSync", new Class[0]);
        }
    }

    public void startSync() {
        if (mBaseDexLoader != null) {
            invokeStaticMethod(WEBCOREPROXY_CLASSNAME, "cookieSyncManager_startSync", new Class[0]);
        }
    }

    /**
     * Looks up only public methods, including inherited ones, via getMethod; a null parameterTypes
     * array means no parameters. A null loader, missing class or method, wrong argument types, or
     * an exception thrown inside the target (wrapped in InvocationTargetException) all land in the
     * catch, are logged twice, and give null.
     */
    @SuppressLint("NewApi")
    public Object invokeStaticMethod(String className, String methodName, Class<?>[] parameterTypes,
            Object... args) {
        Object o = null;
        try {
            Method method = mBaseDexLoader.loadClass(className).getMethod(methodName, parameterTypes);
            method.setAccessible(true);
            // Null receiver because the target is static; a void method also returns null, so
            // callers cannot tell success from failure by the result.
            o = method.invoke(null, args);
        } catch (Throwable ta) {
            final String info = getClass().getSimpleName() + "'" + className
                    + "' invoke method '" + methodName + "' failed" + ta;
            LogManager.printStackTrace(info);
            Log.e(this.getClass().getSimpleName(), "'" + className
                    + "' invoke static method '" + methodName + "' failed", ta);
        }
        return o;
    }

    /**
     * Uses MINIQBPROXY_CLASSNAME, which may have been swapped to the BLINK_57 proxy by the probe.
     */
    public void miniQBStart() {
        if (mBaseDexLoader != null) {
            invokeStaticMethod(MINIQBPROXY_CLASSNAME, "miniQBStarted", new Class[0]);
        }
    }

    /**
     * Returns the stat manager singleton untyped; null when there is no loader or the call fails.
     */
    public Object createTbsStatManager() {
        Object statManager = null;
        if (mBaseDexLoader != null) {
            statManager = invokeStaticMethod(TBSSTATMANAGER_CLASSNAME, "getInstance", null);
            return statManager;
        }

        return statManager;
    }

    /**
     * Same as createTbsStatManager but for QBDOWNLOADPROXY_CALSSNAME.
     */
    public Object createQBDownloadProxy() {
        Object qbDownloadProxy = null;
        if (mBaseDexLoader != null) {
            qbDownloadProxy = invokeStaticMethod(QBDOWNLOADPROXY_CALSSNAME, "getInstance", null);
            return qbDownloadProxy;
        }
        return qbDownloadProxy;
    }

    /**
     * Null for no loader or a failed call; a non-String result would throw ClassCastException,
     * since invokeStaticMethod has already returned and nothing here catches it.
     */
    public String getCookie(String url){
        String s = null;
        if (mBaseDexLoader != null) {
            Object objRet = invokeStaticMethod(WEBCOREPROXY_CLASSNAME,
                    "getCookie", new Class[]{String.class}, url);
            if (objRet == null) {
                return null;
            }
            s = (String) objRet;
        }
        return s;
    }

    /**
     * Passes the response header map straight to the static setCookie; any failure is only logged.
     */
    public void setCookie(String url, Map<String, List<String>> responseHeaders){
        if (mBaseDexLoader != null) {

            invokeStaticMethod(WEBCOREPROXY_CLASSNAME,
                    "setCookie", new Class[]{String.class, Map.class}, url, responseHeaders);
        }
    }

    /**
     * Uses the factory class and method name pair that the probe may have replaced together; the
     * byte argument is boxed and unboxed to match byte.class.
     */
    public Object createSmttService(byte implType) {
        Object smttService = null;
        if (mBaseDexLoader != null) {
            Class<?>[] params = { byte.class };
            smttService = invokeStaticMethod(SMTTSERVICEFACTORY_CALSSNAME, SMTTSERVICE_CREATE_METHOD, params, implType);
            return smttService;
        }
        return smttService;
    }

    /**
     * Seven parameter types in the exact order of the target method; the boolean and float
     * arguments are boxed by varargs and unboxed by Method.invoke.
     */
    public void snapshotVisibleWithBitmap(IX5WebViewBase mainWebView, Bitmap bitmap, boolean drawCursor,
            boolean drawTitleBar, boolean drawWithBuffer, float scaleX, float scaleY, Runnable callback) {
        try {
            if (mBaseDexLoader != null && mainWebView != null) {
                Class<?>[] args = new Class[] { Bitmap.class, boolean.class, boolean.class, boolean.class, float.class,
                        float.class, Runnable.class };
                invokeMethod(mainWebView, X5WEBVIEW_CLASSNAME, "snapshotVisibleWithBitmap", args, bitmap, drawCursor,
                        drawTitleBar, drawWithBuffer, scaleX, scaleY, callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Instance counterpart of invokeStaticMethod: the method is resolved on the named class and
     * invoked on target, so a target that is not an instance of that class raises
     * IllegalArgumentException, which is caught and turned into null. It also logs a short success
     * or failure line before the detailed error log.
     */
    @SuppressLint("NewApi")
    private Object invokeMethod(Object target, String className, String methodName, Class<?>[] parameterTypes,
            Object... args) {
        Object o = null;
        try {
            Method method = mBaseDexLoader.loadClass(className).getMethod(methodName, parameterTypes);
            method.setAccessible(true);
            o = method.invoke(target, args);
            LogUtils.d(TAG, "invokeMethod: " + methodName + " succ");
        } catch (Throwable ta) {
            LogUtils.d(TAG, "invokeMethod: " + methodName + " fail");
            final String info = getClass().getSimpleName() + "'" + className
                    + "' invoke method '" + methodName + "' failed" + ta;
            LogManager.printStackTrace(info);
            Log.e(this.getClass().getSimpleName(), "'" + className
                    + "' invoke method '" + methodName + "' failed", ta);
        }
        return o;
    }


    /**
     * Resolves the constructor by a parameter class loaded from the dex, so webViewBase must be an
     * instance of that class; the listed checked exceptions return null, but other runtime
     * exceptions are not caught here.
     */
    public Object createQProxyStatusReporter(IX5WebViewBase webViewBase) {
        if (mBaseDexLoader == null) {
            return null;
        }
        try {
            Class<?> clz = mBaseDexLoader.loadClass("com.tencent.smtt.net.QProxyStatusReporter");
            Constructor<?> constructor = clz.getConstructor(mBaseDexLoader.loadClass("com.tencent.smtt.webkit.WebView"));
            return constructor.newInstance(webViewBase);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads a version string from the static getTbsCoreVersionCode and compares it as an integer:
     * "44611" or higher gives true, "44610" gives false, and an unparsable string is swallowed and
     * gives false.
     */
    public boolean isM66() {
        boolean ret = false;
        if (mBaseDexLoader != null) {
            Object objRet = invokeStaticMethod("com.tencent.tbs.tbsshell.TBSShell",
                    "getTbsCoreVersionCode", new Class[0]);
            if (objRet != null) {
                // A non-String result would throw ClassCastException here, outside the inner try.
                String version = (String) objRet;
                try {
                    if (Integer.parseInt(version) >= 44611) {
                        ret = true;
                    }
                } catch (Exception e) {
                    //do nothing
                }
            }
        }
        return ret;
    }


    /**
     * Starts from an empty string and keeps it when there is no loader or the call returns null;
     * the value is logged either way.
     */
    public String getQIMEI() {
        String qimei = "";
        if (mBaseDexLoader != null) {
            Object objRet = invokeStaticMethod("com.tencent.tbs.common.beacon.X5CoreBeaconUploader",
                    "getQIMEI", new Class[0]);
            if (objRet != null) {
                qimei = (String) objRet;
            }
        }
        LogUtils.d(TAG, "getQIMEI: " + qimei);
        return qimei;
    }

    /**
     * Calls Context.startForegroundService reflectively; the class name is resolved through the
     * dex loader, which delegates framework classes to its parent, and on API levels without that
     * method getMethod fails and the call is only logged.
     */
    public void startForegroundService(Context ctx, Intent intent) {
        if (mBaseDexLoader != null) {
            invokeMethod(ctx, "android.content.Context",
                    "startForegroundService", new Class[]{Intent.class}, intent);
        }
    }


}
