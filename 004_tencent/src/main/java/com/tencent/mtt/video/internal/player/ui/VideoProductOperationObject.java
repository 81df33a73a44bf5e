/*
 * Exposes a JavaScript bridge that a page in the video player's web view calls to open URLs,
 * launch or download apps, show text, replay, hide panels, record statistics and fetch
 * recommendation or live lists. Each bridge method parses its JSON or plain arguments. It then
 * either answers at once (versions, position id, screen key, download status) or packs the request
 * into a Message for mMainHandler. The handler runs the UI action on the main looper through the
 * media controller or the operation controller. Asynchronous fetches answer the page by loading a
 * javascript: URL into a web view. Most methods first pass checkEnvironment.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.H5FeedsVideoDataManager;
import com.tencent.mtt.video.internal.engine.IStaticRecommendCompleteListener;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.jce.MTT.FeedsRecommendedVideo;
import com.tencent.mtt.video.internal.jce.MTT.RecommendedVideo;
import com.tencent.mtt.video.internal.player.download.QBDownloadButtonManager;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.mtt.video.internal.utils.PackageUtils;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.tbs.video.browser.export.player.IVideoWebViewProxy;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoProductOperationObject {
    private static final String TAG = "VideoProductOperationObject";
    /**
     * Returned to pages by getVersion (3 as initialised). It is static and non-final, so one value
     * is shared by all instances.
     */
    static int Object_Version = 3;
    /**
     * Message codes for mMainHandler. Each bridge method that needs UI work sends one of these,
     * and handleMessage dispatches on it.
     */
    private static final int MSG_OPEN_URL = 0;
    private static final int MSG_SHOW_TOAST = 1;
    private static final int MSG_REPLAY = 2;
    private static final int MSG_HIDE_PANEL = 3;
    private static final int MSG_DISMISS_DIALOG = 4;
    private static final int MSG_START_DOWNLOAD = 5;
    private static final int MSG_OPEN_APP = 6;
    private static final int MSG_OPEBURL_DOWNLOADAPP = 7;
    /**
     * JSON keys. setExtraParams reuses the same strings as Bundle keys, so the receiver reads
     * openUrl, abilityType, openAPP and PosID under the names the page sent.
     */
    private static final String KEY_OPEN_URL = "openUrl";
    private static final String KEY_ABILITY_TYPE = "abilityType";
    private static final String KEY_STAT_EVENT_ID = "event_id";
    private static final String KEY_STAT_EVENT_NAME = "event_name";
    private static final String OPENURL_PARAMS_URL = "url";
    private static final String OPENURL_PARAMS_OPENTYPE = "openType";
    private static final String KEY_OPEN_APP = "openAPP";
    private static final String KEY_OP_POSID = "PosID";
    private static final String KEY_OP_TYPE = "opType";
    public static final String KEY_OP_COMEFROM = "comeFrom";

    // 播放暂停推荐
    public static final int EVENT_ID_PAUSE_RECOMMEND_DOWNLOAD_CLICK = 21;
    /**
     * event_id values that statUserBehavior accepts. The pause-recommend ids (21 to 23) and the
     * completion ids (1 to 5) never overlap, so one switch handles both groups.
     */
    public static final int EVENT_ID_PAUSE_RECOMMEND_PAUSE_CLICK = 22;
    public static final int EVENT_ID_PAUSE_RECOMMEND_CONTINUE_CLICK = 23;
    // 播放结束推荐
    private static final int EVENT_ID_COMPLETION_RECOMMEND_MORE_CLICK = 1;
    private static final int EVENT_ID_COMPLETION_RECOMMEND_CONTENT_CLICK = 2;
    private static final int EVENT_ID_COMPLETION_RECOMMEND_DOWNLOAD_CLICK = 3;
    private static final int EVENT_ID_COMPLETION_RECOMMEND_PAUSE_CLICK = 4;
    private static final int EVENT_ID_COMPLETION_RECOMMEND_CONTINUE_CLICK = 5;
    /**
     * Owns the dialog and the web view proxy used for the recommend-list callback. It may be null;
     * the open-URL branch, the dismiss branch and the list callback check for that before use.
     */
    private VideoOptAdvController mMyOpController = null;
    private H5VideoMediaController mMyMediaController = null;
    /**
     * Used only by getMoreLiveData to run the page's named callback.
     */
    private IVideoWebViewProxy mWebView = null;
    /**
     * Bound to the main looper, so handleMessage and posted Runnables run on the UI thread
     * whatever thread the bridge call arrived on.
     */
    private Handler mMainHandler;
    /**
     * Stores the three collaborators and builds the main-thread handler. The handler reads the
     * instance fields at dispatch time, not at construction time.
     */
    public VideoProductOperationObject(H5VideoMediaController mediaController,
            VideoOptAdvController controller, IVideoWebViewProxy mywebview) {
        this.mMyMediaController = mediaController;
        this.mMyOpController = controller;
        this.mWebView = mywebview;
        this.mMainHandler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case MSG_OPEN_URL:
                        // The obj here is always the VideoProductOperationUrlInfo built by
                        // openUrl.
                        if ((mMyOpController != null) && (msg.obj != null)) {
                            VideoProductOperationUrlInfo info = (VideoProductOperationUrlInfo)msg.obj;
                            mMyOpController.openNewUrl(info.url, info.openType, info.bundle);
                        }
                        break;
                    case MSG_SHOW_TOAST:
                        mMyMediaController.makeText((String)msg.obj);
                        break;
                    case MSG_REPLAY:
                        mMyMediaController.doPlayBtnClick();
                        break;
                    case MSG_HIDE_PANEL:
                        mMyMediaController.hidePanel();
                        break;
                    case MSG_DISMISS_DIALOG:
                        if (mMyOpController != null) {
                            mMyOpController.dismissDialog();
                        }
                        break;
                    case MSG_START_DOWNLOAD:
                        Object obj = msg.obj;
                        // startDownload puts the result of generateDownloadData here; an obj that
                        // is not a Bundle is ignored.
                        if (obj instanceof Bundle) {
                            QBDownloadButtonManager.getInstance().startDownload(
                                    mMyMediaController.getActivityContext(), (Bundle)obj);
                        }
                        break;
                    case MSG_OPEN_APP:
                        Object openAppBundle = msg.obj;
                        if (openAppBundle instanceof Bundle) {
                            if (mMyMediaController != null) {
                                // Every bridge-triggered launch passes true as the second
                                // argument.
                                mMyMediaController.openAPP((Bundle)openAppBundle, true);
                            }
                        }
                        break;
                    case MSG_OPEBURL_DOWNLOADAPP:
                        Object openUrlBundle = msg.obj;
                        if (openUrlBundle instanceof Bundle) {
                            if (mMyMediaController != null) {
                                mMyMediaController.requestOpenUrlDialog((Bundle)openUrlBundle);
                            }
                        }
                        break;

                }
            };
        };
    }

    /**
     * Reads opType from the JSON. A value of 1 queues an app launch (MSG_OPEN_APP), 2 queues an
     * open-URL-or-download dialog (MSG_OPEBURL_DOWNLOADAPP), and any other value does nothing. For
     * example, {"opType":1,"openUrl":"u","PosID":7,"openAPP":""} yields a Bundle with openUrl u,
     * PosID 7 and openAPP replaced by the fallback package. Malformed JSON is printed and the call
     * is dropped.
     */
    @JavascriptInterface
    public void setExtraParams(String params) {
        LogUtils.d(TAG, "[setExtraParams:] " + params);
        try {
            JSONObject object = new JSONObject(params);
            int opType = CommonUtils.getIntFromJson(object, KEY_OP_TYPE);
            if (opType == 1) {
                Message message = Message.obtain(mMainHandler, MSG_OPEN_APP);
                String url = CommonUtils.getStringFromJson(object, KEY_OPEN_URL);
                int abilityType = CommonUtils.getIntFromJson(object, KEY_ABILITY_TYPE);
                String openAPP = CommonUtils.getStringFromJson(object, KEY_OPEN_APP);
                int posId = CommonUtils.getIntFromJson(object, KEY_OP_POSID);
                // An absent or empty openAPP falls back to a fixed package name, so the Bundle
                // always names a target app.
                if (TextUtils.isEmpty(openAPP)) {
                    openAPP = "com.tencent.mtt";
                }
                Bundle bundle = new Bundle();
                bundle.putString(KEY_OPEN_URL, url);
                bundle.putInt(KEY_ABILITY_TYPE, abilityType);
                bundle.putString(KEY_OPEN_APP, openAPP);
                bundle.putInt(KEY_OP_POSID, posId);
                message.obj = bundle;
                mMainHandler.sendMessage(message);
            } else if (opType == 2) {
                Message message = Message.obtain(mMainHandler, MSG_OPEBURL_DOWNLOADAPP);
                String url = CommonUtils.getStringFromJson(object, KEY_OPEN_URL);
                int abilityType = CommonUtils.getIntFromJson(object, KEY_ABILITY_TYPE);
                String openAPP = CommonUtils.getStringFromJson(object, KEY_OPEN_APP);
                int posId = CommonUtils.getIntFromJson(object, KEY_OP_POSID);
                int comeFrom = CommonUtils.getIntFromJson(object, KEY_OP_COMEFROM);
                if (TextUtils.isEmpty(openAPP)) {
                    openAPP = "com.tencent.mtt";
                }
                Bundle bundle = new Bundle();
                bundle.putString(KEY_OPEN_URL, url);
                bundle.putInt(KEY_ABILITY_TYPE, abilityType);
                bundle.putString(KEY_OPEN_APP, openAPP);
                bundle.putInt(KEY_OP_POSID, posId);
                // Only the dialog branch carries comeFrom; the app-launch Bundle has no such key.
                bundle.putInt(KEY_OP_COMEFROM, comeFrom);
                message.obj = bundle;
                mMainHandler.sendMessage(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Page messages reach the debug log only while checkEnvironment passes.
     */
    @JavascriptInterface
    public void log(String info) {
        if (checkEnvironment()) {
            LogUtils.d(TAG, "[WebView log] " + info);
        }
    }

    /**
     * Lets the page detect which bridge methods this object offers before it calls them.
     */
    @JavascriptInterface
    public int getVersion() {
        LogUtils.d(TAG, "[getVersion:] " + Object_Version);
        return Object_Version;
    }

    /**
     * 调用浏览器打开url
     */
    @JavascriptInterface
    public void openUrl(String jsonstr) {
        // Pulls url and openType out of the JSON and copies every other key, in string form, into
        // the Bundle handed to openNewUrl. A missing openType makes getString throw before the
        // Bundle is created, so the request goes out with url set, openType 0 and a null Bundle.
        // For example, {"url":"u","openType":"2","from":"x"} sends url u, openType 2 and the
        // Bundle {from:"x"}.
        LogUtils.d(TAG, "openUrl " + jsonstr + " thread " + Thread.currentThread());
        String url = "";
        String openTypeStr = "";
        int openType = 0;
        Bundle bundle = null;
        if (checkEnvironment()) {
            try {
                JSONObject object = new JSONObject(jsonstr);
                url = object.getString(OPENURL_PARAMS_URL);
                // Removing url and openType before the loop keeps them out of the extra Bundle.
                object.remove(OPENURL_PARAMS_URL);
                openTypeStr = object.getString(OPENURL_PARAMS_OPENTYPE);
                object.remove(OPENURL_PARAMS_OPENTYPE);
                bundle = new Bundle();
                Iterator keys = object.keys();
                while (keys.hasNext()) {
                    String key = (String)keys.next();
                    bundle.putString(key, object.getString(key));
                    LogUtils.d(TAG, "putBundle:" + key + " values:" + object.getString(key));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // An empty url, whether absent or lost to a parse failure, sends nothing.
            if (!TextUtils.isEmpty(url)) {
                try {
                    // A missing or non-numeric openType leaves openType at its initial 0.
                    openType = Integer.parseInt(openTypeStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message m = mMainHandler.obtainMessage();
                VideoProductOperationUrlInfo info = new VideoProductOperationUrlInfo();
                info.url = url;
                info.openType = openType;
                info.bundle = bundle;
                m.obj = info;
                m.what = MSG_OPEN_URL;
                m.sendToTarget();
            }
        }
    }

    @JavascriptInterface
    public void showToast(String jsonstr) {
        // The argument is shown as the text as is, with no JSON parsing.
        if (checkEnvironment()) {
            Message msg = mMainHandler.obtainMessage(MSG_SHOW_TOAST);
            msg.obj = jsonstr;
            mMainHandler.sendMessage(msg);
            LogUtils.d(TAG, "showToast:" + jsonstr);
        }
    }

    /**
     * Gate for most bridge methods: it returns false when no media controller was supplied.
     */
    private boolean checkEnvironment() {
        return (mMyMediaController != null) && (mMyMediaController.getClass() != null);
    }

    /**
     * Queues the same action as tapping the play button, on the main thread.
     */
    @JavascriptInterface
    public void replay() {
        LogUtils.d(TAG, "replay");
        if (checkEnvironment()) {
            Message msg = mMainHandler.obtainMessage(MSG_REPLAY);
            msg.sendToTarget();
        }
    }

    /**
     * Returns -1 without a media controller; otherwise returns the installed version read through
     * the application context.
     */
    @JavascriptInterface
    public int getQbVersion() {
        LogUtils.d(TAG, "getQbVersion");
        if (!checkEnvironment()) {
            return -1;
        }
        return PackageUtils.getQbVersion(VideoManager.getInstance().getApplicationContext());
    }

    /**
     * Records statistics from {event_id, event_name}. A non-empty event_name is reported verbatim.
     * Then event_id selects fixed keys, each with the current screen-mode key appended. A parse
     * failure leaves eventId at -1, which matches no case, so only a name read before the failure
     * is recorded.
     */
    @JavascriptInterface
    public void statUserBehavior(String jsonstr) {
        LogUtils.d(TAG, "statUserBehavior jsonParams = " + jsonstr);
        int eventId = -1;
        String eventName = "";
        try {
            JSONObject object = new JSONObject(jsonstr);
            eventId = CommonUtils.getIntFromJson(object, KEY_STAT_EVENT_ID);
            eventName = CommonUtils.getStringFromJson(object, KEY_STAT_EVENT_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(eventName)) {
            TBSStatManager.getInstance().userBehaviorStatistics(eventName);
            LogUtils.d("Bubble", "BuryingPoint " + eventName);
        }
        // Computed once, so every key recorded below carries the same screen-mode suffix.
        String statScreenSubKey = CommonUtils.convertScreenMode(mMyMediaController
                .getPlayerScreenMode());
        switch (eventId) {
            case EVENT_ID_COMPLETION_RECOMMEND_MORE_CLICK:
                TBSStatManager.getInstance().userBehaviorStatistics("ADNT109" + statScreenSubKey);
                TBSStatManager.getInstance().userBehaviorStatistics("ADNT140" + statScreenSubKey);
                LogUtils.d("Bubble", "BuryingPoint: ADNT109" + statScreenSubKey);
                LogUtils.d("Bubble", "BuryingPoint: ADNT140" + statScreenSubKey);
                break;
            case EVENT_ID_COMPLETION_RECOMMEND_CONTENT_CLICK:
                // A content click records one of two keys, chosen by
                // PackageUtils.isQbAppInstalled, plus the key shared with the "more" click.
                boolean isInstalled = PackageUtils.isQbAppInstalled(VideoManager.getInstance()
                        .getApplicationContext());
                if (isInstalled) {
                    TBSStatManager.getInstance()
                            .userBehaviorStatistics("ADNT111" + statScreenSubKey);
                    LogUtils.d("Bubble", "BuryingPoint: ADNT111" + statScreenSubKey);
                } else {
                    TBSStatManager.getInstance()
                            .userBehaviorStatistics("ADNT110" + statScreenSubKey);
                    LogUtils.d("Bubble", "BuryingPoint: ADNT110" + statScreenSubKey);
                }
                TBSStatManager.getInstance().userBehaviorStatistics("ADNT140" + statScreenSubKey);
                LogUtils.d("Bubble", "BuryingPoint: ADNT140" + statScreenSubKey);
                break;
            case EVENT_ID_COMPLETION_RECOMMEND_DOWNLOAD_CLICK:
                TBSStatManager.getInstance().userBehaviorStatistics("ADTP49" + statScreenSubKey);
                TBSStatManager.getInstance().userBehaviorStatistics("ADNT181" + statScreenSubKey);
                LogUtils.d("Bubble", "BuryingPoint: ADTP49" + statScreenSubKey);
                LogUtils.d("Bubble", "BuryingPoint: ADNT181" + statScreenSubKey);
                break;
            case EVENT_ID_COMPLETION_RECOMMEND_PAUSE_CLICK:
                TBSStatManager.getInstance().userBehaviorStatistics("ADNT182" + statScreenSubKey);
                LogUtils.d("Bubble", "BuryingPoint: ADNT182" + statScreenSubKey);
                break;
            case EVENT_ID_COMPLETION_RECOMMEND_CONTINUE_CLICK:
                TBSStatManager.getInstance().userBehaviorStatistics("ADNT183" + statScreenSubKey);
                LogUtils.d("Bubble", "BuryingPoint: ADNT183" + statScreenSubKey);
                break;
            // The pause-recommend ids record their keys without debug logging.
            case EVENT_ID_PAUSE_RECOMMEND_DOWNLOAD_CLICK:
                TBSStatManager.getInstance().userBehaviorStatistics("ADNT159" + statScreenSubKey);
                TBSStatManager.getInstance().userBehaviorStatistics("ADTP52" + statScreenSubKey);
                break;
            case EVENT_ID_PAUSE_RECOMMEND_PAUSE_CLICK:
                TBSStatManager.getInstance().userBehaviorStatistics("ADNT162" + statScreenSubKey);
                break;
            case EVENT_ID_PAUSE_RECOMMEND_CONTINUE_CLICK:
                TBSStatManager.getInstance().userBehaviorStatistics("ADNT163" + statScreenSubKey);
                break;
            default:
                break;
        }
    }

    /**
     * 获取静态推荐视频列表，结果通过 window.onStaticRecommendListChanged 回调给页面
     */
    @JavascriptInterface
    public void getStaticRecommendList(String jsonstr) {
        // Requests the list for the current video title and page URL. The listener's script load
        // is posted to mMainHandler, so loadUrl runs on the main thread.
        LogUtils.d(TAG, "getQbVersion");
        if (checkEnvironment()) {
            H5FeedsVideoDataManager.getInstance().requestStaticRecommend(
                    mMyMediaController.getVideoTitle(), mMyMediaController.getWebUrl(), null,
                    new IStaticRecommendCompleteListener() {
                        @Override
                        public void onStaticRecommendComplete(
                                ArrayList<FeedsRecommendedVideo> arrayList) {
                            // Each entry becomes {vid, title, webUrl, poster, time}. Entries with
                            // no video, or that fail to serialise, are skipped, and a null list
                            // yields [].
                            JSONArray jsonArray = new JSONArray();
                            if (arrayList != null) {
                                for (FeedsRecommendedVideo feedsVideo : arrayList) {
                                    RecommendedVideo video = feedsVideo.video;
                                    if (video != null) {
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("vid", video.vid);
                                            jsonObject.put("title", video.sTitle);
                                            jsonObject.put("webUrl", video.sPageUrl);
                                            jsonObject.put("poster", video.sImgUrl);// 封面
                                            jsonObject.put("time", video.iRunTime);
                                            jsonArray.put(jsonObject);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            // The array is inlined as a JavaScript literal, e.g.
                            // javascript:window.onStaticRecommendListChanged([{"vid":...}]);
                            final String cbWindowUrl = "javascript:window.onStaticRecommendListChanged("
                                    + jsonArray.toString() + ");";
                            mMainHandler.post(new Runnable() {
                                public void run() {
                                    // The callback is skipped when either controller or the proxy
                                    // is null at run time.
                                    if (mMyMediaController != null && mMyOpController != null
                                            && mMyOpController.getWebViewProxy() != null) {
                                        mMyOpController.getWebViewProxy().loadUrl(cbWindowUrl);
                                    }
                                }
                            });
                        }
                    });
        }
    }

    @JavascriptInterface
    public int getPositionId() {
        // Returns getMiniQBSourcePosID only when isMiniQb is true; otherwise, or without a media
        // controller, returns 0.
        LogUtils.d(TAG, "getPositionId");
        if (!checkEnvironment()) {
            return 0;
        }
        if (this.mMyMediaController.isMiniQb()) {
            return this.mMyMediaController.getMiniQBSourcePosID();
        } else {
            return 0;
        }
    }

    @JavascriptInterface
    public String getScreenStatKey() {
        // Returns null without a media controller; otherwise returns the same screen key that
        // statUserBehavior appends.
        LogUtils.d(TAG, "getScreenStatKey");
        if (!checkEnvironment()) {
            return null;
        }
        return CommonUtils.convertScreenMode(this.mMyMediaController.getPlayerScreenMode());
    }

    /**
     * 拉取更多直播列表
     * 
     * @param tagId 标签id
     * @param callbackFunction 回调函数名
     */
    @JavascriptInterface
    public void getMoreLiveData(String tagId, final String callbackFunction) {
        // Without a callback name nothing is requested. Both results are spliced into the call as
        // raw JavaScript text. For example, a null error and jsonStr {"a":1} with callback cb load
        // javascript:cb(null, {"a":1}). The result uses mWebView rather than the operation
        // controller's proxy.
        LogUtils.d(TAG, "VideoProductOperationObject.getMoreLiveData: tag = " + tagId
                + ", callbackFunction=" + callbackFunction);
        if (TextUtils.isEmpty(callbackFunction))
            return;

        LiveDataManager.getMoreLiveData(tagId, new LiveDataManager.IGetMoreLiveDataCallback() {

            @Override
            public void onGetMoreLiveData(String error, String jsonStr) {
                String jsStr = String.format("javascript:%s(%s, %s)", callbackFunction, error,
                        jsonStr);
                LogUtils.d(TAG, "VideoProductOperationObject.getMoreLiveData: callback = " + jsStr);
                mWebView.loadUrl(jsStr);
            }
        });
    }

    @JavascriptInterface
    public void dismiss() {
        // This skips checkEnvironment because the dismiss branch needs only the operation
        // controller, which handleMessage checks itself.
        LogUtils.d(TAG, "dismiss: ");
        mMainHandler.sendEmptyMessage(MSG_DISMISS_DIALOG);
    }

    @JavascriptInterface
    public void hidePanel() {
        LogUtils.d(TAG, "hidePanel");
        if (checkEnvironment()) {
            mMainHandler.sendEmptyMessage(MSG_HIDE_PANEL);
        }
    }

    @JavascriptInterface
    public int getDownloadStatus() {
        // Returns 0 without a media controller; otherwise returns the shared download manager's
        // status narrowed to int.
        if (!checkEnvironment()) {
            return 0;
        }
        return (int)(QBDownloadButtonManager.getInstance().getDownloadStatus());
    }

    @JavascriptInterface
    public void startDownload(String jsonstr) {
        // Combines openUrl, abilityType and channelId from the JSON with the player's screen mode,
        // isMiniQb flag, source position id and page URL. It then queues MSG_START_DOWNLOAD so the
        // download starts on the main thread with the activity context. Malformed JSON drops the
        // request.
        if (!checkEnvironment()) {
            return;
        }
        try {
            Message msg = Message.obtain(mMainHandler, MSG_START_DOWNLOAD);
            JSONObject jsonObject = new JSONObject(jsonstr);
            String openUrl = CommonUtils.getStringFromJson(jsonObject, "openUrl");
            int abilityType = CommonUtils.getIntFromJson(jsonObject, "abilityType");
            int screenMode = mMyMediaController.getPlayerScreenMode();
            boolean isMiniQB = mMyMediaController.isMiniQb();
            int miniQbPosSourceId = mMyMediaController.getMiniQBSourcePosID();
            String webUrl = mMyMediaController.getWebUrl();
            String channellid = CommonUtils.getStringFromJson(jsonObject, "channelId");
            msg.obj = QBDownloadButtonManager.generateDownloadData(openUrl, "", "",
                    abilityType, screenMode, isMiniQB, miniQbPosSourceId, webUrl, channellid);
            mMainHandler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Carries one openUrl request from the bridge call to handleMessage.
     */
    private class VideoProductOperationUrlInfo {
        int openType;
        String url;
        Bundle bundle;
    }

}
