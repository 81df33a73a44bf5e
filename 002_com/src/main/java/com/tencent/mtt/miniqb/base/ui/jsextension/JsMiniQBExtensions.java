/*
 * Exposes JavaScript-callable methods to a WebView page, which parse JSON arguments and hand UI
 * work to a main-looper Handler. Through the handler, the page can open an update download dialog
 * and later swap in a banner fetched online. It can also show an ad message bubble, or send the
 * main web view's URL and title back to a JS callback. downloadQB stores the dialog parameters in
 * fields that the handler reads only when it processes the message. getCurrentUrl then gives the
 * download module the target URL from the last downloadQB call.
 */
package com.tencent.mtt.miniqb.base.ui.jsextension;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.base.ui.MidPageView;
import com.tencent.mtt.miniqb.base.ui.onlineBitmap;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.TBSBlockDialog;
import com.tencent.mtt.miniqb.download.business.DownloadManager;
import com.tencent.mtt.miniqb.download.business.qb.CurrentUrlProvider;
import com.tencent.mtt.miniqb.log.LogManager;

import org.json.JSONException;
import org.json.JSONObject;

public class JsMiniQBExtensions implements CurrentUrlProvider {

    private static final String KEY_FUNCTION_ID = "functionid";
    private static final String KEY_DOWNLOAD_EXPOSURE_KEY = "exposurekey";
    private static final String KEY_INSTALLED_KEY = "installedkey";
    private static final String KEY_INSTALLING_KEY = "installingkey";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_TITLE = "title";
    private static final String KEY_BANNER_URL = "bannerurl";
    private static final String KEY_TARGET_URL = "targeturl";
    private static final String KEY_SECONDARY_URL = "secondaryurl";
    private static final String KEY_TARGET_ID = "targetid";
    private static final String KEY_AUTO = "auto";
    private final String TAG = "JsMiniQBExtensions";

    public static final int MSG_SHOW_DOWNLOAD_DIALOG = 0;
    public static final int MSG_REFRESH_BANNER = 1;
    public static final int MSG_SHOW_AD_PUSH_BUBBLE = 2;
    public static final int MSG_GET_MAINWEBVIEW_INFO = 3;

    /**
     * mAutoString "0" keeps the download manual and "1" makes it automatic; any other value is
     * compared case-insensitively, matches neither, and leaves it manual.
     */
    private static final String NEED_USER_CHECK = "0";
    private static final String NO_NEED_USER_CHECK = "1";

    private String mTitle = null;
    /**
     * These defaults are written again at the start of every downloadQB call, so values from an
     * earlier call never carry over.
     */
    private String mDesc = "升级最新版QQ浏览器，零流量安装。";
    private String mAct = "升级";

    private Drawable mDefaultBanner = TESResources.getDrawable("x5_midpage_update_dlg_banner");
    /**
     * Starts as the controller's bitmap and is later replaced by each banner downloaded for a live
     * dialog; it is kept across downloadQB calls.
     */
    private Drawable mCachedBanner = null;

    private String mInstallingKey = "AATQB60";
    private String mInstalledKey = "AATQB61";
    private String mFunctionId = "0105";
    private String mExposureKey = "AATQB59";

    private String mTargetUrl = "qb://home";

    /**
     * Overwritten only when a call supplies a non-empty banner URL, so a URL from an earlier call
     * is kept otherwise.
     */
    private String mBannerUrl = null;
    private String mCallbackId = null;

    private String mAutoString = NEED_USER_CHECK;

    /**
     * Holds the dialog returned by the most recent doDownload; updateBanner compares against it to
     * find the dialog a fetched banner belongs to.
     */
    private TBSBlockDialog mDownDialog = null;

    private Handler handler;

    public JsMiniQBExtensions() {
        // Bound to the main looper, so every case runs on the UI thread whichever thread sent the
        // message. The fields are read at handling time, not when the message was sent.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SHOW_DOWNLOAD_DIALOG: {
                        if (msg.obj != null) {
                            LogManager.logL3('m', 2000, "receive download message");
                            JsMiniQBExtensions.this.doDownload((Drawable) msg.obj, mTitle,
                                    mDesc, mAct, mFunctionId, mInstallingKey,
                                    mInstalledKey, mExposureKey, mCallbackId);
                        }
                        // The fetch starts after doDownload has stored the new dialog, so that
                        // dialog is the one passed along and matched when the banner arrives.
                        if (msg.arg1 == 0) {
                            doUpdateBanner(mBannerUrl, mDownDialog);
                        }
                    }
                    break;
                    case MSG_REFRESH_BANNER: {
                        // Slot 0 holds the fetched banner and slot 1 the dialog that asked for it.
                        Object[] data = (Object[]) msg.obj;
                        updateBanner((Drawable) data[0], data[1]);
                    }
                    break;
                    case MSG_SHOW_AD_PUSH_BUBBLE: {
                        String url = null;
                        if (msg.obj != null) {
                            url = (String) msg.obj;
                        }

                        MidPageView miniqbView = MidPageController.mMidPage;
                        // The bubble is shown, with type 12, only when a mid page exists and its
                        // bubble view can be initialised.
                        if (miniqbView != null && miniqbView.initMsgBubbleViewIfNeeded()) {
                            Log.e("MessageBubbleView", "js call show push bubble: " + url);
                            LogManager.logL1(20001, "[JsShowBubble] url: %s ", url);
                            miniqbView.showMesssageBuble(12, url);

                            TBSStatManager.getInstance().userBehaviorStatistics("AWTQB100");
                        }
                    }
                    break;
                    case MSG_GET_MAINWEBVIEW_INFO: {
                        String callback = null;
                        if (msg.obj != null) {
                            callback = (String) msg.obj;
                        }

                        // An empty callback or a missing mid page means nothing is sent back to
                        // the page.
                        if (!TextUtils.isEmpty(callback) && MidPageController.mMidPage != null) {
                            String urlString = MidPageController.mMidPage.getMainWebUrl();
                            String titleString = MidPageController.mMidPage.getMainWebTitle();
                            notifyToWeb(callback, urlString, titleString);
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        };
    }

    @JavascriptInterface
    public void showADPushBubble(String args) {
        Log.d("MFLOG-AD", "[showADPushBubble] args: " + args);
        LogManager.logL3('m', 2000, "showADPushBubble %s", args);
        if (!TextUtils.isEmpty(args)) {
            JSONObject argsJson = null;
            try {
                argsJson = new JSONObject(args);
            } catch (JSONException e) {
                String traceString = e.getStackTrace().toString();
                LogManager.printStackTrace(traceString);
            }
            if (argsJson != null) {
                String targeturl = argsJson.optString(KEY_TARGET_URL);
                Message msg = new Message();
                msg.what = MSG_SHOW_AD_PUSH_BUBBLE;
                msg.obj = targeturl;
                handler.sendMessage(msg);
            }
        }
    }

    @JavascriptInterface
    public void openADPushUrl(String args) {
        LogManager.logL3('m', 2000, "openADPushUrl %s", args);
        if (!TextUtils.isEmpty(args)) {
            JSONObject argsJson = null;
            try {
                argsJson = new JSONObject(args);
            } catch (JSONException e) {
                String traceString = e.getStackTrace().toString();
                LogManager.printStackTrace(traceString);
            }
            if (argsJson != null) {
                String targeturl = argsJson.optString(KEY_TARGET_URL);
                String targetId = argsJson.optString(KEY_TARGET_ID);
                // opt returns null for an absent key, unlike optString, so secondaryUrl may be
                // null.
                String secondaryUrl = (String) argsJson.opt(KEY_SECONDARY_URL);

                if (!TextUtils.isEmpty(targeturl)) {
                    if (TextUtils.isEmpty(targetId)) {
                        targetId = "0";
                    }

                    TBSStatManager.getInstance().userBehaviorStatistics("AWTQB101");

                    if (MidPageController.mMidPage != null) {
                        MidPageController.mMidPage.openADPushUrl(targeturl, secondaryUrl, Integer.parseInt(targetId));
                    }
                }
            }
        }
    }

    @JavascriptInterface
    public void getMainWebViewInfo(String callback) {
        Log.d("MFLOG-AD", "[getMainWebViewInfo] callback: " + callback);
        LogManager.logL3('m', 2000, "getMainWebViewInfo %s", callback);
        Message msg = new Message();
        msg.what = MSG_GET_MAINWEBVIEW_INFO;
        msg.obj = callback;
        handler.sendMessage(msg);
    }

    @JavascriptInterface
    public void downloadQB(String args, String callbackId) {
        LogManager.logL3('m', 2000, "%s", "JS downloadQB");

        mTitle = null;
        mDesc = "升级最新版QQ浏览器，零流量安装。";
        mAct = "升级";

        mInstallingKey = "AATQB60";
        mInstalledKey = "AATQB61";
        mFunctionId = "0105";
        mExposureKey = "AATQB59";

        mTargetUrl = "qb://home";

        mAutoString = NEED_USER_CHECK;

        mCallbackId = callbackId;

        String bannerUrl = null;

        if (!TextUtils.isEmpty(args)) {
            JSONObject argsJson = null;
            try {
                argsJson = new JSONObject(args);
            } catch (JSONException e) {
                String traceString = e.getStackTrace().toString();
                LogManager.printStackTrace(traceString);
            }
            if (argsJson != null) {
                bannerUrl = argsJson.optString(KEY_BANNER_URL);
                String title = argsJson.optString(KEY_TITLE);
                String desc = argsJson.optString(KEY_MESSAGE);
                String key1 = argsJson.optString(KEY_INSTALLING_KEY);
                String key2 = argsJson.optString(KEY_INSTALLED_KEY);
                String key3 = argsJson.optString(KEY_FUNCTION_ID);
                String key4 = argsJson.optString(KEY_DOWNLOAD_EXPOSURE_KEY);
                String targeturl = argsJson.optString(KEY_TARGET_URL);
                String autoFlag = argsJson.optString(KEY_AUTO);

                if (!TextUtils.isEmpty(bannerUrl))
                    mBannerUrl = bannerUrl;

                if (!TextUtils.isEmpty(title))
                    mTitle = title;
                if (!TextUtils.isEmpty(desc))
                    mDesc = desc;

                if (!TextUtils.isEmpty(key1))
                    mInstallingKey = key1;
                if (!TextUtils.isEmpty(key2))
                    mInstalledKey = key2;
                if (!TextUtils.isEmpty(key3))
                    mFunctionId = key3;
                if (!TextUtils.isEmpty(key4))
                    mExposureKey = key4;

                if (!TextUtils.isEmpty(targeturl))
                    mTargetUrl = targeturl;

                if (!TextUtils.isEmpty(autoFlag)) {
                    mAutoString = autoFlag;
                }
            }
        }

        // The controller's bitmap seeds the cache only while the cache is empty, so a banner
        // downloaded earlier is not replaced.
        if (MidPageController.mBanner != null && mCachedBanner == null) {
            mCachedBanner = new BitmapDrawable(MidPageController.mBanner);
        }

        boolean isValid = false;
        if (!TextUtils.isEmpty(bannerUrl) && URLUtil.isValidUrl(bannerUrl)) {
            if (URLUtil.isHttpsUrl(bannerUrl) || URLUtil.isHttpUrl(bannerUrl)) {
                isValid = true;
            }
        }

        LogManager.logL3('m', 2000, "download init bannerurl is valid: %s", isValid);

        Message msgMessage = new Message();
        msgMessage.what = MSG_SHOW_DOWNLOAD_DIALOG;
        // The cached banner is shown only alongside a valid URL; otherwise the built-in default is
        // used.
        if (isValid && mCachedBanner != null) {
            msgMessage.obj = mCachedBanner;
        } else {
            msgMessage.obj = mDefaultBanner;
        }

        // arg1 == 0 asks the handler to fetch the online banner afterwards
        if (isValid) {
            msgMessage.arg1 = 0;
        } else {
            msgMessage.arg1 = 1;
        }
        handler.sendMessage(msgMessage);
    }

    private void doUpdateBanner(String url, Object oriDlg) {
        // The dialog object is passed through the fetch and returned in the callback. Posting the
        // result means updateBanner always runs on the main looper, whatever thread calls
        // onResult.
        onlineBitmap.getBitmapDrawable(url, oriDlg, new onlineBitmap.getBitmapCallback() {
            @Override
            public void onResult(Bitmap bitmap, Object dlg) {
                Log.d("timeline", "send message updatebanner: " + dlg);
                Object[] messageData = new Object[2];
                Message msgMessage = new Message();
                msgMessage.what = MSG_REFRESH_BANNER;
                messageData[0] = new BitmapDrawable(bitmap);
                messageData[1] = dlg;
                msgMessage.obj = messageData;
                handler.sendMessage(msgMessage);
            }
        });
    }

    /**
     * The position id defaults to -1 when there is no window manager. The auto flag comes from
     * mAutoString, not from a parameter. The returned dialog is stored before the exposure
     * statistic is recorded.
     */
    private void doDownload(Drawable banner, String title, String desc, String arc, String functionId,
                            String installingKey, String installedKey, String exposureKey, String callback) {

        Bundle bundle = new Bundle();

        int posid = -1;
        if (MidPageController.getInstance().getWindowManager() != null) {
            posid = MidPageController.getInstance().getWindowManager().getCurrentPositionId();
        }

        bundle.putString("param_key_positionid", Integer.toString(posid));
        bundle.putString("param_key_featureid", "MiniQB");
        bundle.putString("param_key_functionid", functionId);

        boolean isAuto = false;

        if (!TextUtils.isEmpty(mAutoString)) {
            if (mAutoString.equalsIgnoreCase(NEED_USER_CHECK)) {
                isAuto = false;
            } else if (mAutoString.equalsIgnoreCase(NO_NEED_USER_CHECK)) {
                isAuto = true;
            }
        }

        mDownDialog = DownloadManager.getInstance().updateQBInMidpage(BaseUiManager.getInstance().getHostActivity(), title,
                desc, arc, banner, true, false, installingKey, installedKey, null, bundle, this, null, isAuto, callback, null);

        LogManager.logL3('m', 2000, "doDownload");

        TBSStatManager.getInstance().userBehaviorStatistics(exposureKey);
    }

    private void updateBanner(Drawable banner, Object oriDlg) {
        // notify banner
        if (mDownDialog != null && banner != null) {
            mCachedBanner = banner;

            if ((TBSBlockDialog)oriDlg == mDownDialog) {
                mDownDialog.setBanner(mCachedBanner);
            }
        }
    }

    @Override
    public String getCurrentUrl() {
        return mTargetUrl;
    }

    private void notifyToWeb(String callback, String url, String title) {
        // Sends {"url": ..., "title": ...} to the named JS function. If building the object
        // throws, nothing is sent.
        if (!TextUtils.isEmpty(callback)) {
            JSONObject rs = new JSONObject();
            try {
                rs.put("url", url);
                rs.put("title", title);
            } catch (JSONException e) {
                return;
            }
            Log.d("MFLOG-AD", "notifyToWeb: " + rs.toString());
            LogManager.logL3('m', 2000, "notifyToWeb %s", rs.toString());
            callJs(callback, rs);
        }
    }

    /**
     * Builds a javascript: URL that calls func with this as receiver and each parameter appended
     * after a comma. Strings are single-quoted and other values are appended as their text, so a
     * JSONObject appears as a JSON literal. For example, "cb" with {"url":"u"} becomes
     * javascript:(cb).call(this,{"url":"u"}).
     */
    private void callJs(String func, Object... params) {
        StringBuilder js = new StringBuilder();
        js.append("javascript:")
                .append("(").append(func).append(")")
                .append(".call(this");

        int N = params.length;
        for (int i = 0; i < N; i++) {
            js.append(",");
            Object p = params[i];
            if (p instanceof String) {
                // Backslashes are escaped before quotes, so the backslashes added for quotes are
                // not doubled. For example, it's becomes 'it\'s'.
                js.append("'").append(((String) p).replace("\\", "\\\\").replace("'", "\\'")).append("'");
            } else {
                js.append(p);
            }
        }
        js.append(")");
        Log.d("MFLOG-AD", "callJs 1: " + js.toString());

        // The script runs in the message bubble view; without a mid page nothing is loaded.
        MidPageView miniqbView = MidPageController.mMidPage;
        if (miniqbView != null) {
            miniqbView.loadMsgBubbleUrl(js.toString());
        }
    }
}
