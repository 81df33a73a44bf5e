/*
 * Tracks a secondary web view URL for each main-page URL and drives a core proxy class, loaded by
 * name through the mid-page wrapper's dex class loader, to set up, show, hide or clear that
 * secondary view. Preparing a view stores a lower-cased main URL to secondary URL entry and the
 * last prepared URL. Window switches and history events (new entry, index change, removal) then
 * look up the current page's URL in that map to decide whether to show, hide, re-prepare or remove
 * the secondary view. An enable flag, read lazily from preferences, gates most entry points, and
 * any failed reflective call turns it off until reset.
 */
package com.tencent.mtt.miniqb.base.ui.web.extensions;

import android.text.TextUtils;

import com.evlabex.tencent.common.utils.Md5Utils;
import com.evlabex.tencent.common.utils.StringUtils;
import com.tencent.mtt.miniqb.base.IWebviewStackChangeListener;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.mtt.miniqb.base.MidPageWebViewWrapper;
import com.tencent.mtt.miniqb.base.PreferenceManager;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Method;
import java.util.HashMap;

public class SecondaryWebviewManager implements IWebviewStackChangeListener {

    /**
     * <p>
     * 底部展示
     * </p>
     */
    public static final int SECONDARY_WEBVIEW_SHOW_AT_BOTTOM = 1;
    /**
     * <p>
     * 顶部展示
     * </p>
     */
    public static final int SECONDARY_WEBVIEW_SHOW_AT_TOP = 2;

    private static final String TAG = "SecondaryWebviewManager";
    /**
     * These class and method names are resolved only at call time through the dex loader, and a
     * missing class or method is absorbed by the catch in invokeBaseDexloaderMethods.
     */
    private String WEBCOREPROXY_CLASSNAME = "com.tencent.tbs.tbsshell.WebCoreProxy";
    private String METHOD_SET_AD_WEBVIEW_INFO = "setAdWebviewInfo";
    private String METOD_CLEAR_AD_WEBVIEW_INFO = "clearAdWebviewInfo";
    private String METHOD_SET_WEBVIEW_SHOULD_SHOW = "setAdWebviewShouldShow";

    /**
     * Keys are main-page URLs lower-cased, so lookups ignore case, and values are secondary URLs
     * as given. Preparing again for the same main URL replaces its entry.
     */
    private HashMap<String, String> mSecondaryWebviewMap = new HashMap<String, String>();
    /**
     * Holds the last secondary URL prepared. removeSecondaryWebview clears it, and
     * onWindowSwitched compares against it to tell whether the visible secondary view must change.
     */
    private String mPrevSecondaryUrl = null;
    /**
     * Tri-state: -1 means not yet read, 1 enabled, 0 disabled. A 0 set by
     * forceCloseSecondaryWebview or a failed reflective call stays until reset puts it back to -1.
     */
    private int mIsEnabled = -1;

    /**
     * Initialization-on-demand holder: INSTANCE is built the first time getInstance touches this
     * class, under the JVM's class-initialization locking.
     */
    private static class SecondaryWebviewManagerHolder {
        private static final SecondaryWebviewManager INSTANCE = new SecondaryWebviewManager();
    }

    private SecondaryWebviewManager() {
    }

    public static SecondaryWebviewManager getInstance() {
        return SecondaryWebviewManagerHolder.INSTANCE;
    }

    /**
     * Disabling comes first, but the hide still reaches the proxy because setSecondaryWebViewShow
     * does not consult checkEnabled.
     */
    public void forceCloseSecondaryWebview() {
        mIsEnabled = 0;
        setSecondaryWebViewShow(false);
    }

    public boolean checkEnabled() {
        // The preference is read once and cached, so later preference changes take effect only
        // after reset.
        if (mIsEnabled == -1) {
            mIsEnabled = PreferenceManager.getInstance().isSecondaryWebviewEnabled() ? 1 : 0;
        }
        return mIsEnabled == 1;
    }

    /**
     * mIsEnabled is cleared before removeSecondaryWebview runs, so that call re-reads the
     * preference and clears the proxy only if the preference enables the feature.
     */
    public void reset() {
        mIsEnabled = -1;
        mSecondaryWebviewMap.clear();
        removeSecondaryWebview();
    }

    public boolean prepareSecondaryWebView(String url, int showPostion, String mainUrl) {
        return prepareSecondaryWebView(url, 0, showPostion, mainUrl);
    }

    public boolean prepareSecondaryWebView(String url, int showTimeMillis, int showPostion, String mainUrl) {
        // The && short-circuits, so the show call happens only after a successful preparation.
        // When the manager is disabled or arguments are invalid, visibility is left as it was.
        return doPrepareSecondaryWebView(url, showTimeMillis, showPostion, mainUrl) && setSecondaryWebViewShow(true);
    }

    private boolean doPrepareSecondaryWebView(String url, int showTimeMillis, int showPostion, String mainUrl) {
        if (!checkEnabled()) {
            LogUtils.d(TAG, "doPrepareSecondaryWebView: checkEnabled()=false, return");
            return false;
        }

        LogUtils.d(TAG, "doPrepareSecondaryWebView: url=" + url + ", showTimeMillis=" + showTimeMillis
                + ", showPostion=" + showPostion + ", mainUrl=" + mainUrl);

        // Only the two position constants are accepted. For example, showPostion 0 or 3 returns
        // false with no proxy call and no map update.
        if (TextUtils.isEmpty(url)
                || (showPostion != SECONDARY_WEBVIEW_SHOW_AT_BOTTOM && showPostion != SECONDARY_WEBVIEW_SHOW_AT_TOP)) {
            LogUtils.d(TAG, "doPrepareSecondaryWebView: invalid param, ignore");
            return false;
        }
        // These fixed values are forwarded unchanged to the proxy, and glUrl is the MD5 of url.
        int type = 8;
        int openStyle = 1;
        String statKey = "";
        String glUrl = Md5Utils.getMD5(url);
        String tMd5GroupId = "";
        LogUtils.d(TAG, "doPrepareSecondaryWebView: type=" + type + ", openStyle=" + openStyle + ", showPostion=" + showPostion);
        LogUtils.d("SecondaryWebviewManager-switch", "doPrepareSecondaryWebView: mainUrl=" + mainUrl);

        // These types must match the proxy method's signature exactly for getMethod to find it.
        // The values passed follow the same order: type, statKey, url, glUrl, showTimeMillis,
        // tMd5GroupId, showPostion, openStyle.
        Class<?>[] paramType = new Class[]{int.class, String.class, String.class, String.class, int.class,
                String.class, int.class, int.class};
        boolean returnValue = invokeBaseDexloaderMethods(WEBCOREPROXY_CLASSNAME, METHOD_SET_AD_WEBVIEW_INFO, paramType,
                type, statKey, url, glUrl, showTimeMillis, tMd5GroupId, showPostion, openStyle);
        LogUtils.d(TAG, "doPrepareSecondaryWebView: return=" + returnValue);

        // The entry and mPrevSecondaryUrl are recorded whatever returnValue is. mainUrl is
        // lower-cased to match the lookups elsewhere.
        mSecondaryWebviewMap.put(mainUrl.toLowerCase(), url);
        mPrevSecondaryUrl = url;
        return returnValue;
    }

    /**
     * Skips checkEnabled, which lets callers hide the view even after the manager has been
     * disabled.
     */
    private boolean setSecondaryWebViewShow(boolean show) {
        Class<?>[] paramType = new Class[]{boolean.class};
        boolean returnValue = invokeBaseDexloaderMethods(WEBCOREPROXY_CLASSNAME, METHOD_SET_WEBVIEW_SHOULD_SHOW, paramType, show);
        LogUtils.d(TAG, "setSecondaryWebViewShow: show=" + show + ", return=" + returnValue);
        return returnValue;
    }

    /**
     * Reconciles the secondary view with the newly shown page by comparing the map entry for its
     * URL with mPrevSecondaryUrl, and every branch that changes the secondary state reloads the
     * page. For example, switching to a window that has an entry, when nothing was shown before,
     * runs show, prepare, then reload.
     */
    public void onWindowSwitched(MidPageWebView webview) {
        if (!checkEnabled()) {
            LogUtils.d(TAG, "onWindowSwitched: checkEnabled()=false, return");
            return;
        }

        if (webview == null) {
            return;
        }
        String currentUrl = webview.getOriginUrl();
        if (TextUtils.isEmpty(currentUrl)) {
            return;
        }

        LogUtils.d(TAG, "[onWindowSwitched]: currentUrl=" + currentUrl);
        String storedSecondUrl = mSecondaryWebviewMap.get(currentUrl.toLowerCase());
        if (TextUtils.isEmpty(storedSecondUrl) && TextUtils.isEmpty(mPrevSecondaryUrl)) {
            LogUtils.d(TAG, "onWindowSwitched: current NO secondary, and prev no secondary, ignore!!");
        } else if (TextUtils.isEmpty(storedSecondUrl) && !TextUtils.isEmpty(mPrevSecondaryUrl)) {
            LogUtils.d(TAG, "onWindowSwitched: current NO secondary, BUT prev shows secondary, remove and reload");
            // 本次不显示二级页但是上次显示了二级页，移除二级页并求回源
            removeSecondaryWebview();
            // Reloading lets the page load again now that the secondary view info has been
            // cleared.
            webview.reload();
        } else if (!TextUtils.isEmpty(storedSecondUrl) && TextUtils.isEmpty(mPrevSecondaryUrl)) {
            LogUtils.d(TAG, "onWindowSwitched: current SHOULD show secondary, and prev no secondary, prepare and reload");
            // 本次应该显示二级页但是上次没有，准备二级页并求回源
            setSecondaryWebViewShow(true);
            prepareSecondaryWebView(storedSecondUrl, SECONDARY_WEBVIEW_SHOW_AT_BOTTOM, currentUrl);
            webview.reload();
        } else {
            LogUtils.d(TAG, "onWindowSwitched: current SHOULD show secondary, and prev SHOULD show secondary, prepare and reload");
            // 本次应该显示二级页且上次也显示了二级页
            if (StringUtils.isStringEqualsIgnoreCase(mPrevSecondaryUrl, storedSecondUrl)) {
                LogUtils.d(TAG, "onWindowSwitched: current and prev secondary url equals, do nothing");
            } else {
                // 但是二级页url不同，说明二级页有变化，准备并求回源
                LogUtils.d(TAG, "onWindowSwitched: current and prev secondary url NOT equals, prepare and reload");
                setSecondaryWebViewShow(true);
                prepareSecondaryWebView(storedSecondUrl, SECONDARY_WEBVIEW_SHOW_AT_BOTTOM, currentUrl);
                webview.reload();
            }
        }
    }

    /**
     * Clears the proxy info and forgets the previous URL but leaves the map intact, so switching
     * back to a window can re-prepare from its stored entry.
     */
    public boolean removeSecondaryWebview() {
        if (!checkEnabled()) {
            LogUtils.d(TAG, "disableDoubleWebview: checkEnabled()=false, return");
            return false;
        }

        LogUtils.d(TAG, "disableDoubleWebview: url=");
        boolean result = invokeBaseDexloaderMethods(WEBCOREPROXY_CLASSNAME, METOD_CLEAR_AD_WEBVIEW_INFO, new Class[0]);
        LogUtils.d(TAG, "disableDoubleWebview: return=" + result);
        LogUtils.d("SecondaryWebviewManager-switch", "removeSecondaryWebview");
        mPrevSecondaryUrl = null;
        return result;
    }

    /**
     * Invokes methodName as a static method, since the invoke target is null, and returns true
     * only when the invoke completes. A null wrapper or loader returns false without touching
     * mIsEnabled. Any Throwable from loading, lookup or invocation sets mIsEnabled to 0, disabling
     * the feature.
     */
    private boolean invokeBaseDexloaderMethods(String className, String methodName, Class<?>[] paramType, Object... param) {

        boolean success = false;
        Class<?> clazz = null;

        MidPageWebViewWrapper webviewWrapper = MidPageController.getInstance().getMidPageWrapper();
        if (webviewWrapper == null) {
            LogUtils.d(TAG, "invokeBaseDexloaderMethods: FAIL, webviewWrapper is NULL: className=" + className
                    + ", methodName=" + methodName);
            return success;
        }
        DexClassLoader classLoader = webviewWrapper.getDexLoader();
        if (classLoader == null) {
            LogUtils.d(TAG, "invokeBaseDexloaderMethods: FAIL, classLoader is NULL: className=" + className
                    + ", methodName=" + methodName);
            return success;
        }

        try {
            clazz = classLoader.loadClass(className);
            Method method = clazz.getMethod(methodName, paramType);
            method.setAccessible(true);
            method.invoke(null, param);
            success = true;
        } catch (Throwable e) {
            String msg = getClass().getSimpleName() + "'" + className + "' invoke method '" + methodName
                    + "' failed" + e;
            e.printStackTrace();
            LogUtils.d(TAG, "invokeBaseDexloaderMethods: ERROR = " + e.getMessage() + ", INFO=" + msg);
            LogUtils.d(TAG, "fail to invoke secondary webview related methods, it is not supported, close it!!!!");
            mIsEnabled = 0;
        }
        return success;
    }

    /**
     * Holds the URL last reported by onRemoveHistory, which the next onNewHistory consumes and
     * clears.
     */
    private String mTobeRemoved = null;


    /**
     * Drops the map entry for a pending removed URL unless the new entry has that same URL,
     * ignoring case. It then hides the view if the new page has no entry, and never shows or
     * prepares one. For example, onRemoveHistory("A") followed by onNewHistory("B") deletes key
     * "a".
     */
    @Override
    public void onNewHistory(IX5WebHistoryItem history) {
        if (!checkEnabled()) {
            LogUtils.d(TAG, "onNewHistory: checkEnabled()=false, return");
            return;
        }

        if (history == null) {
            return;
        }

        String currentUrl = history.getOriginalUrl();
        if (TextUtils.isEmpty(currentUrl)) {
            LogUtils.d("SecondaryWebviewManager-switch", "onNewHistory: currentUrl=null");
            return;
        }

        LogUtils.d("SecondaryWebviewManager-switch", "[onNewHistory]: currentUrl=" + currentUrl
                + ", mTobeRemoved=" + mTobeRemoved);
        if (!TextUtils.isEmpty(mTobeRemoved) && !StringUtils.isStringEqualsIgnoreCase(mTobeRemoved,
                currentUrl)) {
            // map keys are stored lower-cased
            mSecondaryWebviewMap.remove(mTobeRemoved.toLowerCase());
        }
        mTobeRemoved = null;
        String storedSecondUrl = mSecondaryWebviewMap.get(currentUrl.toLowerCase());
        if (TextUtils.isEmpty(storedSecondUrl)) {
            LogUtils.d("SecondaryWebviewManager-switch", "[onNewHistory]: storedSecondUrl is null, should hide");
            setSecondaryWebViewShow(false);
        } else {
            LogUtils.d("SecondaryWebviewManager-switch", "[onNewHistory]: storedSecondUrl=" + storedSecondUrl
                    + ", do nothting");
        }
    }

    /**
     * Unlike onNewHistory, this both shows and hides. Visibility follows whether the page moved to
     * has a map entry, and nothing is re-prepared.
     */
    @Override
    public void onIndexChange(IX5WebHistoryItem history) {
        if (!checkEnabled()) {
            LogUtils.d(TAG, "onIndexChange: checkEnabled()=false, return");
            return;
        }
        if (history == null) {
            return;
        }
        String currentUrl = history.getOriginalUrl();
        if (TextUtils.isEmpty(currentUrl)) {
            LogUtils.d("SecondaryWebviewManager-switch", "onIndexChange: currentUrl=null");
            return;
        }
        LogUtils.d("SecondaryWebviewManager-switch", "[onIndexChange]: currentUrl=" + currentUrl);
        String storedSecondUrl = mSecondaryWebviewMap.get(currentUrl.toLowerCase());
        if (TextUtils.isEmpty(storedSecondUrl)) {
            LogUtils.d("SecondaryWebviewManager-switch", "[onIndexChange]: storedSecondUrl is null, should "
                    + "HIDE!!!!");
            setSecondaryWebViewShow(false);
        } else {
            LogUtils.d("SecondaryWebviewManager-switch", "[onIndexChange]: storedSecondUrl=" + storedSecondUrl
                    + ", should SHOW!!!");
            setSecondaryWebViewShow(true);
        }
    }

    /**
     * Only marks the URL here. The map entry is deleted at the next onNewHistory, unless that new
     * entry has the same URL.
     */
    @Override
    public void onRemoveHistory(IX5WebHistoryItem history) {
        if (!checkEnabled()) {
            LogUtils.d(TAG, "onRemoveHistory: checkEnabled()=false, return");
            return;
        }
        if (history == null) {
            return;
        }
        String currentUrl = history.getOriginalUrl();
        if (TextUtils.isEmpty(currentUrl)) {
            LogUtils.d("SecondaryWebviewManager-switch", "onRemoveHistory: currentUrl=null");
            return;
        }
        LogUtils.d("SecondaryWebviewManager-switch", "[onRemoveHistory]: currentUrl=" + currentUrl);
        mTobeRemoved = currentUrl;
    }

    /**
     * Membership test that ignores case. It returns false for an empty url or while the manager is
     * disabled.
     */
    public boolean isUrlInSecondaryList(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (!checkEnabled()) {
            return false;
        }

        return mSecondaryWebviewMap.containsKey(url.toLowerCase());
    }
}
