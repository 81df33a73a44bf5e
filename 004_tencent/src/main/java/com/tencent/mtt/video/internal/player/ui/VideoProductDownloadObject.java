/*
 * Exposes download and install operations to web page JavaScript through @JavascriptInterface
 * methods. Every call first passes checkEnvironment, which compares the page host reported by the
 * attached VideoOptAdvController with the web view's current host; on a mismatch, each method
 * returns a neutral value. Download and install calls go to DownloadQbMiscManager and are guarded
 * by mIsClick, which blocks repeats until a Handler message notifies the controller and clears the
 * flag. Until setVideoOpController is called, checkEnvironment fails, so no operation runs.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.evlabex.tencent.common.utils.LogUtils;
import com.evlabex.tencent.common.utils.StringUtils;
import com.evlabex.tencent.common.utils.UrlUtils;
import com.tencent.mtt.video.internal.engine.VideoSettingManager;
import com.tencent.mtt.video.internal.player.download.QBDownloadButtonManager;
import com.tencent.mtt.video.internal.player.ui.floatelement.DownloadQbMiscManager;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.mtt.video.internal.utils.PackageUtils;
import com.tencent.tbs.video.browser.export.player.IVideoWebViewProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoProductDownloadObject {
    private static final String TAG = "VideoProductDownloadObject";

    public static final int QBAPK_UNINSTALL = 0;
    public static final int QBAPK_INSTALL = 1;
    public static final int STATUS_DEFAULT = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_SUCCESSFUL = 3;
    public static final int STATUS_FAILED = 4;
    public static final int STATUS_REMOVED = 5;
    public static final int MSG_ADD_DOWNLOAD_TASK = 0;
    public static final int MSG_INSTALL_DOWNLOAD_TASK = 1;

    private H5VideoMediaController mMyMediaController;
    private IVideoWebViewProxy mWebview;
    private Handler mHandler;
    private VideoOptAdvController mMyOpController;
    /**
     * When true, installDownloadTask does nothing; downloads and queries are unaffected.
     */
    private boolean mIsPreload = true;
    /**
     * Set when a download or install request is accepted and cleared by the handler. While it is
     * set, further requests are ignored and addDownloadTask returns -1.
     */
    private boolean mIsClick = false;

    public VideoProductDownloadObject(H5VideoMediaController mediaController,
                                      IVideoWebViewProxy webView,
                                      boolean isPreload) {
        mMyMediaController = mediaController;
        mWebview = webView;
        mIsPreload = isPreload;
        // A Handler created without a Looper argument binds to the thread that constructs this
        // object, so the controller callback and the flag reset run there rather than on the
        // thread calling the JavaScript methods.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Both message kinds notify the controller of a web download click before the flag
                // is cleared.
                if (mMyOpController != null) {
                    mMyOpController.onWebDownloadClick();
                }
                if (msg.what == MSG_ADD_DOWNLOAD_TASK) {
                    mIsClick = false;
                } else if (msg.what == MSG_INSTALL_DOWNLOAD_TASK) {
                    mIsClick = false;
                }
            }
        };
    }

    void setVideoOpController(VideoOptAdvController controller) {
        mMyOpController = controller;
    }

    @JavascriptInterface
    public int checkApkStatus(String apkname) {
        // A failed environment check reports installed (1), not 0.
        if (!checkEnvironment()) {
            LogUtils.d(TAG, "checkQbApkStatus +packageName" + apkname + "1");
            return QBAPK_INSTALL;
        }

        PackageInfo pkg = PackageUtils.getInstalledPKGInfo(apkname, mMyMediaController.getApplicationContext(),PackageManager.GET_META_DATA);
        if (pkg != null) {
            LogUtils.d(TAG, "checkQbApkStatus +packageName" + apkname + "1");
            return QBAPK_INSTALL;
        } else {
            LogUtils.d(TAG, "checkQbApkStatus +packageName" + apkname + "0");
        }


        // A package that is not installed still reports installed when the setting to open URLs in
        // the mini browser is on; only otherwise is 0 returned.
        if (VideoSettingManager.getInstance().isOpenUrlByMiniQb()){
            LogUtils.d("OpenUrlByMiniQb", "checkApkStatus OpenUrlByMiniQb by MiniQb");
            return QBAPK_INSTALL;
        }

        return QBAPK_UNINSTALL;
    }

    @JavascriptInterface
    public long addDownloadTask(String name, String url) {
        return addDownloadTaskInternal(name, url, null, null);
    }

    /**
     * Always reports 1, so pages can detect this interface.
     */
    @JavascriptInterface
    public int hasDownloadAbility() {
        return 1;
    }

    /**
     * Expects a JSON object with taskName, taskUrl and appId. Any exception while parsing returns
     * -1 without adding a task.
     */
    @JavascriptInterface
    public long addDownloadTask(String jsonparam) {
        String taskName = "";
        String taskUrl = "";
        String appId = "";
        try {
            JSONObject param = new JSONObject(jsonparam);
            taskName = CommonUtils.getStringFromJson(param, "taskName");
            taskUrl = CommonUtils.getStringFromJson(param, "taskUrl");
            appId = CommonUtils.getStringFromJson(param, "appId");
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return addDownloadTaskInternal(taskName, taskUrl, appId, null);
    }

    /**
     * Like the JSON form, plus clickPageUrl. A JSON parse error returns -1.
     */
    @JavascriptInterface
    public long addDownloadTaskExtend(String jsonparam) {
        String taskName = "";
        String taskUrl = "";
        String appId = "";
        String clickPageUrl = "";
        try {
            JSONObject param = new JSONObject(jsonparam);
            taskName = CommonUtils.getStringFromJson(param, "taskName");
            taskUrl = CommonUtils.getStringFromJson(param, "taskUrl");
            appId = CommonUtils.getStringFromJson(param, "appId");
            clickPageUrl = CommonUtils.getStringFromJson(param, "clickPageUrl");
        } catch (JSONException e) {
            e.printStackTrace();
            return -1;
        }
        return addDownloadTaskInternal(taskName, taskUrl, appId, clickPageUrl);
    }

    /**
     * Returns the id given by DownloadQbMiscManager. It returns -1 when the environment check
     * fails, when a request is already pending, when the manager returns null or when any
     * Throwable is thrown.
     */
    private long addDownloadTaskInternal(String name, String url,
                                         String appId, String clickPageUrl) {
        long downloadId = -1;
        if (!checkEnvironment()) {
            return downloadId;
        }
        try {
            if (!mIsClick) {
                mIsClick = true;
                // The reset message is queued before the download call, so the handler clears the
                // flag even if the call below throws; removing older messages keeps one reset
                // pending.
                mHandler.removeMessages(MSG_ADD_DOWNLOAD_TASK);
                Message msg = mHandler.obtainMessage(MSG_ADD_DOWNLOAD_TASK);
                msg.obj = name;
                mHandler.sendMessage(msg);
                // When there is no appId, the host is QQ and the manager recognizes the URL, a
                // fixed appId is filled in.
                if (TextUtils.isEmpty(appId) && PackageUtils.isQQHost() && DownloadQbMiscManager.getInstance().isQbUrl(url)) {
                    appId = "801097412";
                }
                // The ability type defaults to 0 when no controller is attached.
                int type = 0;
                if (mMyOpController != null) {
                    type = mMyOpController.getAbilityType();
                }
                Object ret = DownloadQbMiscManager.getInstance().addDownloadTask(mMyMediaController, url, name, appId, type,clickPageUrl);
                if (ret != null) {
                    downloadId = (Long)ret;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "downloadId" + downloadId);
        return downloadId;
    }

    @JavascriptInterface
    public boolean cancelDownloadTask(long id) {
        if (!checkEnvironment()) {
            return false;
        }

        boolean bRet = false;
        try {
            // Returns the manager's Boolean result. It returns false on environment failure, a
            // null result or any Throwable.
            Object ret = DownloadQbMiscManager.getInstance().cancelDownloadTask(mMyMediaController, id);
            if (ret != null) {
                bRet = (Boolean)ret;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "cancelDownloadTask" + id + "res " + bRet);
        return bRet;
    }

    @JavascriptInterface
    public int queryDownloadTask(long id) {
        if (!checkEnvironment()) {
            return 0;
        }
        int state = 0;
        // Returns 0 on environment failure or a thrown error and -1 when the manager returns null;
        // otherwise it passes the manager's Integer value through unchanged.
        try {
            Object ret = DownloadQbMiscManager.getInstance().queryDownloadTask(mMyMediaController, id);
            if (ret != null) {
                state = (Integer)ret;
            } else {
                state = -1;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        LogUtils.d(TAG, "queryDownloadTask" + state);
        return state;
    }

    @JavascriptInterface
    public void installDownloadTask(long id) {
        // Preloaded instances never install.
        if (!checkEnvironment() || mIsPreload) {
            return;
        }

        try {
            if (!mIsClick) {
                mIsClick = true;
                int type = mMyOpController.getAbilityType();
                if (mMyOpController != null) {
                    type = mMyOpController.getAbilityType();
                }
                DownloadQbMiscManager.getInstance().installDownloadTask(mMyMediaController, id,type);
                mHandler.removeMessages(MSG_INSTALL_DOWNLOAD_TASK);
                Message msg = mHandler.obtainMessage(MSG_INSTALL_DOWNLOAD_TASK);
                mHandler.sendMessage(msg);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "installDownloadTask" + id);
    }

    @JavascriptInterface
    public int getDownloadStatus() {
        if (!checkEnvironment()) {
            return 0;
        }
        int state = 0;
        try {
            // Reads one status from QBDownloadButtonManager, not a per-task status. The Byte is
            // widened to int, null maps to -1 and a thrown error leaves 0.
            Byte ret = QBDownloadButtonManager.getInstance().getDownloadStatus();
            if (ret != null) {
                state = (int)ret;
            } else {
                state = -1;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        LogUtils.d(TAG, "queryDownloadTask" + state);
        return state;
    }

    // Calls are only allowed when the operation page host matches the webview's current host
    private boolean checkEnvironment() {
        // A missing media controller fails at once.
        if (mMyMediaController == null)
            return false;

        // Any exception while reading the URLs, such as when no op controller is attached, ends in
        // false.
        try {
            String pageurl = mMyOpController.getUrl();
            String host = UrlUtils.getHost(pageurl);
            String hostweb = UrlUtils.getHost(mWebview.getUrl());
            LogUtils.d(TAG, "checkEnvironment" + host + "url host" + hostweb);
            if (StringUtils.isStringEqualsIgnoreCase(host, hostweb)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
