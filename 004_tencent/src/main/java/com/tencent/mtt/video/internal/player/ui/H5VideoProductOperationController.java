/*
 * Coordinates the recommendation, pause, completion, download and recommend-text overlays shown
 * over an embedded video player, acting as the web view client and remote-request callback for all
 * of them. The constructor builds four sub-controllers around one media controller, and most
 * lifecycle, screen-mode, configuration, panel and key events are forwarded to some or all of
 * them. When the video starts showing, one remote recommendation request is sent; its reply can
 * replace the host used for overlay page URLs and triggers the sub-controllers' checks on the main
 * thread. getReqUrl builds those page URLs from player state plus the page info collected in
 * onGetPageInfo. openNewUrl routes links from the overlays to the browser app, another installed
 * app, an internal browser or the host.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.evlabex.tencent.common.utils.LogUtils;
import com.evlabex.tencent.common.utils.UrlUtils;
import com.evlabex.tencent.common.wup.IWUPRequestCallBack;
import com.evlabex.tencent.common.wup.WUPRequestBase;
import com.evlabex.tencent.common.wup.WUPResponseBase;
import com.tencent.mtt.video.internal.engine.IH5VideoMediaControllerInter;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoSettingManager;
import com.tencent.mtt.video.internal.jce.MTT.PlayerRecomData;
import com.tencent.mtt.video.internal.jce.MTT.PlayerRecomDataReq;
import com.tencent.mtt.video.internal.jce.MTT.PlayerRecommDataRsp;
import com.tencent.mtt.video.internal.player.ui.floatelement.VideoProductOperationDialog;
import com.tencent.mtt.video.internal.player.ui.panel.VideoMediaControllerView;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import com.tencent.mtt.video.internal.utils.DomainUtils;
import com.tencent.mtt.video.internal.utils.PackageUtils;
import com.tencent.mtt.video.internal.utils.StatUtils;
import com.tencent.mtt.miniqb.basemodule.baseinfo.GUIDFactory;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.utils.TbsInfoUtils;
import com.tencent.mtt.miniqb.basemodule.wup.WUPRequest;
import com.tencent.mtt.miniqb.basemodule.wup.WUPTaskProxy;
import com.tencent.tbs.video.browser.export.player.IVideoWebViewClient;
import com.tencent.tbs.video.browser.export.player.IVideoWebViewProxy;
import com.tencent.tbs.video.browser.export.player.ui.VideoMediaAbilityControllerBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class H5VideoProductOperationController extends VideoMediaAbilityControllerBase implements IVideoWebViewClient, IWUPRequestCallBack
{
    private static final String TAG = "H5VideoProductOperationController";

    public static final String ACTION_STOP = "PLAYER_STOP";
    public static final String ACTION_DOWNLOAD = "PLAYER_DOWNLOAD";
    public static final String ACTION_PAUSE = "PLAYER_PAUSE";
    public static final String ACTION_PAUSE_DOWNLOAD = "PLAYER_PAUSE_DOWNLOAD";
    public static final String ACTION_RECOMM = "PLAYER_RECOMM";
    public static final String ACTION_NATIVE_DOWNLOAD = "PLAYER_NATIVE_DOWNLOAD";
    public static final String ACTION_BAR = "PLAYER_BAR";

    public static final String ACTION_MORE_LIVE_VIDEO = "PLAYER_MORE_LIVE_VIDEO";

    /**
     * One minute in milliseconds (60 × 1000 = 60000).
     */
    public static final int ADV_MIN_TIME = 60 * 1000;

    /**
     * Values for openNewUrl's openType: 0 may open an http(s) link in the "com.tencent.mtt"
     * package, and 1 launches the app named in the extras bundle.
     */
    public static final int OPENURL_TYPE_INQB = 0;
    public static final int OPENURL_TYPE_NOTQB = 1;

    public static final String VIDEO_SHOW_URL = "qb://home/feeds?tabId=6";
    public static final String VIDEO_SHOW_URL_FOR_PULL = "qb://home/feeds?tabId=6&from=1";

    /**
     * Two views of the same constructor argument: the interface type for the common calls, and the
     * concrete type for the calls only it offers.
     */
    private IH5VideoMediaControllerInter mMediaController = null;
    private H5VideoMediaController mMediaControllerInstance = null;
    VideoFullScreenCompletionRecomController mVideoFullScreenRecomController = null;
    VideoPauseRecommendController mVideoPauseRecommendController = null;
	VideoRecommendTextController mVideoRecommendTextController = null;
    VideoDownloadDialogController mVideoDownloadDialogController = null;
    /**
     * Listeners from the overlay dialogs; addDialogListener keeps at most one entry per listener
     * and leaves only the newest one active.
     */
    private ArrayList<DialogListener> mDialogListeners = null;;

    public static final boolean DEBUG_ENABLE = false;
	public static final boolean DEBUG_FORCE_ENABLE = false;
    public final static String ZHUANQU_URL = "http://portal.video.example";
	private final static String URL_HOST = "http://recommend.video.example/#p=preco&param=";
	private final static String TEST_URL_HOST = "http://recommend-test.video.example/#p=preco&param=";
	private final static String ERROR_SYMBOL_URL = "error";
    /**
     * Base for overlay page URLs in getReqUrl; replaced by a non-empty sVideoRecomUrl from the
     * recommendation reply and put back to URL_HOST by resetParams.
     */
    private String mRecommUrlHost = URL_HOST;
    private boolean mIsVideoShowing = false;
    /**
     * Set before the recommendation request is sent so that at most one request goes out until
     * resetParams clears it.
     */
    private boolean mIsRecommReqSended;
    private static final byte REQ_RECOMM_TYPE = 1;
    /**
     * Page details passed into the recommend-text request and the "pageInfo" object of getReqUrl;
     * only the first non-empty set from onGetPageInfo is stored, and resetParams does not clear
     * this map or mIsPageInfoGet.
     */
    private HashMap<String, String> mPageInfo;
    private boolean mIsPageInfoGet = false;

    /**
     * All four sub-controllers receive this object so they can call back into it, and the listener
     * list and page-info map are created here, so neither is null while the object is live.
     */
    public H5VideoProductOperationController(Context context, H5VideoMediaController mediaController) {
        super(context, mediaController);
        mMediaController = mediaController;
        mMediaControllerInstance = mediaController;
        mVideoFullScreenRecomController = new VideoFullScreenCompletionRecomController(mMediaControllerInstance, context, this);
        mVideoPauseRecommendController = new VideoPauseRecommendController(mMediaControllerInstance, context, this);
        mVideoDownloadDialogController = new VideoDownloadDialogController(mMediaControllerInstance, this);
		mVideoRecommendTextController = new VideoRecommendTextController(mMediaControllerInstance, this);
        mDialogListeners = new ArrayList<DialogListener>();
        mPageInfo = new HashMap<String, String>();
    }

    /**
     * Play and pause clicks only concern the pause recommendation overlay; the other
     * sub-controllers do not see them.
     */
    void onPlayClicked(){
        mVideoPauseRecommendController.onPlayClicked();
    }

    void onPauseClicked(){
        // Starts a "PauseDialog" timing and logs under "DialogCostTime", the same tag that
        // onPageStarted and onPageFinished use, so the log shows how long the pause overlay page
        // takes to load.
        LogUtils.startTiming("PauseDialog");
        Log.d("DialogCostTime", "onPauseClicked");
        mVideoPauseRecommendController.onPauseClicked();
    }
    

    /**
     * Shows a short toast with a fixed message using mContext.
     */
    private void showNoNetwork() {
        Toast.makeText(mContext, "请连通网络后再试", Toast.LENGTH_SHORT).show();
    }

    void onDownloadCliked(int requestType){
        mVideoDownloadDialogController.onDownloadClicked(requestType);
    }

    /**
     * A button click in the download dialog tears down the download dialog controller.
     */
    void onDownloadDialogButtonClick(){
        mVideoDownloadDialogController.destory();
    }
    
    /**
     * Live streams and local files get no completion overlays, and the completion statistic is
     * only counted when playback ends in fullscreen.
     */
    void onCompletion(String weburl, String videoUrl,int duration){
        LogUtils.d(TAG, "onStopAction ");
        if (mMediaController.isLiveStreaming() || mMediaController.isLocalVideo())
            return;
        if(mMediaControllerInstance.isFullscreen()) {
            TBSStatManager.getInstance().userBehaviorStatistics("ADNT17");
        }

        mVideoFullScreenRecomController.onCompletion(weburl, videoUrl,duration);
        mVideoDownloadDialogController.onCompletion();
		mVideoRecommendTextController.onCompletion();
    }
    
    /**
     * Returns null when the caller passes a non-empty video URL that is not the one now playing,
     * so a stale request creates no dialog. Otherwise the web view proxy gets the JS interfaces
     * bound to opController, the page URL is built as a non-preload "SHOW" request, and the
     * factory chooses the dialog type from action; the factory may also return null.
     */
    VideoProductOperationDialog loadProductOpDialog(String weburl, String videoUrl, String action, View.OnClickListener listener, VideoOptAdvController opController){
        LogUtils.d(TAG, "showProductOpDialog passed video url " + videoUrl + " cur video url " + mMediaController.getVideoUrl());
        VideoProductOperationDialog dialog = null;
        if (!TextUtils.isEmpty(videoUrl) && !videoUrl.equals(mMediaController.getVideoUrl())) {
            LogUtils.d(TAG, "showProductOpDialog video url not same");
            return dialog;
        }
        IVideoWebViewProxy webview = getWebViewProxy(true, this, opController);
        webview.getView().setVerticalScrollBarEnabled(false);
        String strParam = getReqUrl(action, weburl,false);

        // Dialogs prefer the activity context and fall back to the application context when no
        // activity context is available.
        Context activityContext = mMediaController.getActivityContext();
        if (activityContext == null)
            activityContext = mMediaController.getApplicationContext();

        dialog = VideoProductOperationDialogFactory.create(action, mMediaControllerInstance, activityContext, this,
                webview, strParam);

        if (dialog != null) {
            dialog.setItemClickListener(listener);
        }

        LogUtils.d(TAG, "load recomm url " + strParam);
        
        return dialog;
    }
    
    /**
     * Returns null when the media controller has no web view proxy; nothing is set up in that
     * case. obj decides whether the "mttadrvideo" object is added, while the "mttadrvideodownload"
     * object is added only when the video settings enable the product JS API. Both objects receive
     * opController, so page callbacks reach the overlay that asked for the view.
     */
    public IVideoWebViewProxy getWebViewProxy(boolean obj, IVideoWebViewClient client, VideoOptAdvController opController) {
        IVideoWebViewProxy proxy = ((H5VideoMediaController)(mMediaController)).getVideoWebViewProxy();
        if (proxy != null) {
            proxy.setVideoWebViewClient(client);

            if (obj) proxy.addJavascriptInterface(new VideoProductOperationObject((H5VideoMediaController)(mMediaController), opController, proxy), "mttadrvideo");

            LogUtils.d("getWebViewProxy", "jsApi = " + VideoSettingManager.getInstance().getVideoProductJsApi());
            if (VideoSettingManager.getInstance().getVideoProductJsApi()) {
                VideoProductDownloadObject downloadObj = new VideoProductDownloadObject((H5VideoMediaController)(mMediaController), proxy, false);
                downloadObj.setVideoOpController(opController);
                proxy.addJavascriptInterface(downloadObj, "mttadrvideodownload");
            }

            // Swallow long presses so the page shows no context menu
            proxy.getView().setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }

        return proxy;
    }

    /**
     * Builds the overlay page URL as base + URL-encoded JSON of player and page state. Example: a
     * successful build with mRecommUrlHost set to a server-sent host H gives H followed by the
     * encoded JSON. If a JSON put or the UTF-8 encoding throws, the result is the bare URL_HOST
     * with no parameters and not mRecommUrlHost. The strResult = URL_HOST assignment only marks
     * that no error happened; the host actually used comes from mRecommUrlHost.
     */
    public String getReqUrl(String action, String weburl, boolean isPreload) {
        JSONObject jsonObj = new JSONObject();
        String strEncode = ERROR_SYMBOL_URL;
		String strResult;

        try {
			strResult = URL_HOST;
            String videoTitle = mMediaController.getVideoTitle();
            String videoUrl = mMediaController.getVideoUrl();
            // The page URL, title and video URL are concatenated, and only the String hashCode of
            // the result is sent as "cacheKey".
            String cacheKey = weburl + videoTitle + videoUrl;
            jsonObj.put("qua", TbsInfoUtils.getQUA2());
			jsonObj.put("guid", GUIDFactory.getInstance().getStrGuid());
			jsonObj.put("webUrl", weburl);
			jsonObj.put("packageName", PackageUtils.getCurrentProcessName());
			jsonObj.put("type", action);
			jsonObj.put("time", mMediaController.getCurrentPosition());
			jsonObj.put("title", videoTitle);
            jsonObj.put("showType", isPreload?"PRELOAD":"SHOW");
            jsonObj.put("videoVersion", VideoSettingManager.getInstance().getCurrentVideoVersion());
            jsonObj.put("cacheKey", cacheKey.hashCode());
            jsonObj.put("videoUrl", mMediaControllerInstance.getRealVideoUrl());
            jsonObj.put("videoSize", mMediaControllerInstance.getFileSize());

            JSONObject pageInfo = new JSONObject();
            // Copies mPageInfo into a nested object; when no page info has arrived, "pageInfo" is
            // sent as an empty object.
            if (!mPageInfo.isEmpty()) {
                for (String key : mPageInfo.keySet()) {
                    pageInfo.put(key, mPageInfo.get(key));
                }
            }
            jsonObj.put("pageInfo", pageInfo);

		} catch(JSONException e) {
			strResult = ERROR_SYMBOL_URL;
			e.printStackTrace();
		}

		if(strResult.equals(ERROR_SYMBOL_URL) == false)
		{
			try {
				strEncode = URLEncoder.encode(jsonObj.toString(), "utf-8");
				strResult = mRecommUrlHost + strEncode;
			}catch(UnsupportedEncodingException e) {
				strResult = ERROR_SYMBOL_URL;
				e.printStackTrace();
			}
		}

        if(strResult.equals(ERROR_SYMBOL_URL))
            strResult = URL_HOST;

        return strResult;
    }
    
    public void onPageStarted(String url, Bitmap favicon) {
        LogUtils.d(TAG, "onPageStarted url " + url);
        Log.d("DialogCostTime", "onPageStarted");
    }

    public void onPageFinished(String url) {
        LogUtils.d(TAG, "onPageFinished url " + url);
        Log.d("DialogCostTime", "onPageFinished");
    }
 
    /**
     * Overrides of the base ability controller that do nothing here.
     */
    @Override
    public void request(Object bindData) {

    }

    @Override
    public void destory() {
        mVideoFullScreenRecomController.destory();
        mVideoPauseRecommendController.destory();
        mVideoDownloadDialogController.destory();
		mVideoRecommendTextController.destroy();
        reset();
        mContext = null;
    }

    public void reset() {
        resetParams();
    }

    /**
     * Returns the URL host and request flags to their defaults, so the next video can send a new
     * recommendation request and use the default page host.
     */
    private void resetParams() {
        mRecommUrlHost = URL_HOST;
        mIsVideoShowing = false;
        mIsRecommReqSended = false;
        mVideoFullScreenRecomController.resetParams();
        mVideoPauseRecommendController.resetParams();
        mVideoDownloadDialogController.resetParams();
		mVideoRecommendTextController.resetParams();
    }

    /**
     * The recommend-text request goes out here only when page info has already arrived or the web
     * URL's domain is not allowed to extract page info. Otherwise onGetPageInfo sends it once the
     * info arrives.
     */
    public void onVideoStartShowing() {
        mIsVideoShowing = true;
        reqRecommandDataIfNeed();
        if (mIsPageInfoGet || !DomainUtils.isAllowExtractPageInfo(mMediaControllerInstance.getWebUrl()))
            mVideoRecommendTextController.requestRecommendTextIfNeed(mPageInfo);
    }

    /**
     * Checked again on every screen-mode change, so a request skipped earlier, for example during
     * hardware mode, can still go out later. Only a showing, non-local, non-live video outside
     * hardware mode qualifies, and not when CommonUtils.isWeinXinButNotToolsOrMpProcess returns
     * true.
     */
    private void reqRecommandDataIfNeed() {
        if (mIsVideoShowing) {
            if (!mMediaController.isLocalVideo()
                    && !((H5VideoMediaController) mMediaController).isCurrentHardwareMode()
                    && !mMediaController.isLiveStreaming()) {
                if (!CommonUtils.isWeinXinButNotToolsOrMpProcess())
                    sendVideoRecommReq();
            }
        }
    }

    /**
     * Also requires the media controller's supportOpt. The request is typed REQ_RECOMM_TYPE so
     * onWUPTaskSuccess can recognise its reply. Any Throwable from sending is swallowed, and the
     * sent flag stays true, so a failed send is not retried until a reset.
     */
    private void sendVideoRecommReq() {
        if (mMediaControllerInstance.supportOpt() && !mIsRecommReqSended) {
            mIsRecommReqSended = true;
            PlayerRecomDataReq req = new PlayerRecomDataReq();
            req.lTotalTime = mMediaController.getDuration();
            req.lVideoId = ((H5VideoMediaController) mMediaController).getVideoId();
            req.sTitle = mMediaController.getVideoTitle();
            req.sWebUrl = mMediaController.getWebUrl();
            req.sPackageName= PackageUtils.getCurrentProcessName();

            WUPRequest wupReq = new WUPRequest("videorecom", "getPlayerRecomData");
            wupReq.setRequestCallBack(this);
            wupReq.setType(REQ_RECOMM_TYPE);
            wupReq.put("req", req);
            // Uses this class's class loader for the request, so the reply can be read back as the
            // jce response type.
            wupReq.setClassLoader(getClass().getClassLoader());
            LogUtils.d(TAG, "sendVideoRecommReq");

            try {
                WUPTaskProxy.send(wupReq);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void cancel() {
        mVideoPauseRecommendController.onCancel();
    }

    public void onScreenModeChanged(int oldMode, int newMode) {
        reqRecommandDataIfNeed();
        mVideoPauseRecommendController.onScreenModeChanged(oldMode, newMode);
        mVideoFullScreenRecomController.onScreenModeChanged(oldMode, newMode);
        mVideoDownloadDialogController.onScreenModeChanged(oldMode, newMode);
		mVideoRecommendTextController.onScreenModeChanged(oldMode, newMode);
    }

    /**
     * Only mttvideo readiness URLs are handled here: they go to the pause, completion and download
     * controllers and return true so the web view does not load them. Every other URL returns
     * false and loads normally.
     */
    public boolean shouldOverrideUrlLoading(IVideoWebViewProxy view, String url) {

        LogUtils.d(TAG, "out shouldOverrideUrlLoading url " + url);
        LogUtils.d(TAG, "webview w " + view.getView().getWidth() + " h " + view.getView().getHeight());
        if(isVideoScheme(url)) {
            mVideoPauseRecommendController.shouldOverrideUrlLoading(view, url);
            mVideoFullScreenRecomController.shouldOverrideUrlLoading(view, url);
            mVideoDownloadDialogController.shouldOverrideUrlLoading(view, url);
            return true;
        }
        return false;
    }

    public static boolean isVideoScheme(String url) {
        String scheme = UrlUtils.getSchema(url);
        if("mttvideo://".equals(scheme) && "video".equals(UrlUtils.getHost(url)))
        {
            if("precoReady".equals(UrlUtils.getPath(url)) || "precoBarReady".equals(UrlUtils.getPath(url)))
            {
                return true;
            }
        }

        return false;
    }
    
    /**
     * Load errors reach only the completion and pause controllers, and each one is counted in the
     * behaviour statistics.
     */
    public void onReceivedError(int errorCode, String description, String failingUrl){
        LogUtils.d(TAG, "onReceivedError url " + failingUrl);
        mVideoFullScreenRecomController.onReceivedError(failingUrl);
        mVideoPauseRecommendController.onReceivedError(failingUrl);
        TBSStatManager.getInstance().userBehaviorStatistics("ZZNV2");
    }
    
    /**
     * Returns true for every over-scroll report.
     */
    public boolean onOverScroll(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        return true;
    }

    public boolean can(){
        return false;
    }

    public void onConfirationChanged(int newConfig) {
        mVideoFullScreenRecomController.onConfirationChanged(newConfig);
        mVideoPauseRecommendController.onConfirationChanged(newConfig);
        mVideoDownloadDialogController.onConfirationChanged(newConfig);
		mVideoRecommendTextController.onConfirationChanged(newConfig);
    }

    /**
     * The reply counts as a success when the return code is null or 0 and the request type is
     * REQ_RECOMM_TYPE. A reply without a PlayerRecommDataRsp under "rsp" is ignored.
     */
    public void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase ret) {
        if (request != null && ret != null && (ret.getReturnCode() == null || ret.getReturnCode() == 0)
                && request.getType() == REQ_RECOMM_TYPE) {
            PlayerRecommDataRsp rpt = null;
            Object returnObj = ret.get("rsp");
            if (returnObj != null && (returnObj instanceof PlayerRecommDataRsp))
                rpt = (PlayerRecommDataRsp) returnObj;

            if (rpt != null) {
                LogUtils.d(TAG, "onRecommedReceive");
                ArrayList<PlayerRecomData> datas = rpt.vPlayerRecomData;
                // A non-empty recommendation URL from the server replaces the page host for later
                // getReqUrl calls.
                if(TextUtils.isEmpty(rpt.sVideoRecomUrl) == false)
                    mRecommUrlHost = rpt.sVideoRecomUrl;
                if (datas != null) {
                    for (PlayerRecomData data : datas) {
                        if (data == null)
                            continue;
                        // Player type 1 enables the stop overlay on the completion controller;
                        // types 0, 2 and 4 are only logged, and other types are skipped.
                        switch (data.ePlayerType) {
                        case 2: // recommend
                            LogUtils.d(TAG, "PlayerType._PLAYER_RECOMM" + data.nShowTimes);
                            break;
                        case 1: // stop
                            mVideoFullScreenRecomController.setShouldStopBeShown(true);
                            LogUtils.d(TAG, "PlayerType._PLAYER_STOP" + data.nShowTimes);
                            break;
                        case 0: // pause
                            LogUtils.d(TAG, "PlayerType._PLAYER_PAUSE" + data.nShowTimes);
                            break;
                        case 4: // bar
                            LogUtils.d(TAG, "PLAYER_BAR onRecommedReceive");
                            break;

                        default:
                            break;
                        }
                    }
                }

				// The checks are posted to the main looper, so they run on the UI thread whatever
				// thread this callback arrives on, and only after the stop flag above has been
				// set.
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable(){
					@Override
					public void run(){
						mVideoPauseRecommendController.triggerCheck();
						mVideoFullScreenRecomController.triggerCheck();
					}
				});

            }
        }
    }

    /**
     * A failed recommendation request changes nothing, and mIsRecommReqSended stays true, so it is
     * not retried until a reset.
     */
    public void onWUPTaskFail(WUPRequestBase request) {

    }

    public void onReset() {
        LogUtils.d(TAG, "onReset");
        reset();
    }
    
    /**
     * Returns at once after destory because mContext is null. http(s) URLs in SDK mode go to the
     * first matching case: openType 0 with the "com.tencent.mtt" package installed and the open
     * setting on opens the URL there and counts it only if that open succeeded; requestType 22
     * with openType 0, the package missing and the setting on asks the media controller for an
     * open-URL dialog; openType 1 launches another app; anything else tries the internal browser.
     * Example: openType 0, package missing, requestType 5 falls through to the internal browser.
     */
    public void openNewUrl(String url, int openType, Bundle extralsBundle, int requestType){
        if(mContext == null)
            return ;

        // The screen mode is converted once up front and used for the open statistics in both the
        // SDK branch and the intent branch.
        String screenType = CommonUtils.convertScreenMode(mMediaControllerInstance.getPlayerScreenMode());

		if(UrlUtils.isHttpUrl(url) || UrlUtils.isHttpsUrl(url))
        {
            if(((H5VideoMediaController)mMediaController).isSdkMode()) {
                PackageInfo qbInfo = PackageUtils.getInstalledPKGInfo("com.tencent.mtt",mContext,PackageManager.GET_META_DATA);
                if(((openType == OPENURL_TYPE_INQB) && qbInfo != null && mContext != null && VideoSettingManager.getInstance().getVideoProductOpenQb())) {
                    boolean openInQb = PackageUtils.openUrlInQb(mContext,url, "videoProduct",extralsBundle);
                    if(openInQb)
                        StatUtils.statOpenInQB(requestType, screenType);
                } else if(requestType == 22 && openType == OPENURL_TYPE_INQB && qbInfo == null && mContext != null && VideoSettingManager.getInstance().getVideoProductOpenQb()) {
                    ((H5VideoMediaController) mMediaController).requestOpenUrlDialog(extralsBundle);
                } else if(openType == OPENURL_TYPE_NOTQB) {
                    // Launching another app needs "pkgName" in the extras, and "component" is
                    // optional. With no component, the app's launch intent is used. With a
                    // component, it is started only when the package manager reports that activity
                    // as exported. Nothing happens when the package is not installed, and failures
                    // are swallowed.
                    if (extralsBundle == null) {
                        return;
                    }
                    String pkgName = extralsBundle.getString("pkgName");
                    String componentName = extralsBundle.getString("component");
                    try {
                        PackageInfo pkgInfo = PackageUtils.getInstalledPKGInfo(pkgName, mContext, PackageManager.GET_META_DATA);
                        if(pkgInfo != null) {
                            Intent intent = null;
                            if(TextUtils.isEmpty(componentName))
                                intent= mContext.getPackageManager().getLaunchIntentForPackage(pkgName);
                            else {
                                ComponentName target = new ComponentName(pkgName,componentName);
                                if (!isExportedActivity(target))
                                    return;
                                intent = new Intent();
                                intent.setComponent(target);
                            }

                            if(TextUtils.isEmpty(url) == false)
                                intent.setData(Uri.parse(url));

                            mContext.startActivity(intent);
                        }
                    }
                    catch(Throwable e)
                    {
                    }
                } else {
                    // If the internal browser opens the URL, playback is exited. Otherwise the URL
                    // is reloaded in the current web view, and the player stays.
                    if (VideoManager.getInstance().oPenUrlByMiniQb(mMediaController.getActivityContext(), url)) {
                    	mMediaController.doExitPlay(false);
                    }
                    else {
                    	((H5VideoMediaController)mMediaController).reloadUrlInCurWebView(url);
                    }
                    LogUtils.d("OpenUrlByMiniQb", "OpenUrlByMiniQb by MiniQb");
                }
            }
            else {
                // Outside SDK mode the host opens the URL, playback exits and this controller
                // resets, so its request flags are cleared for the next video.
                VideoManager.getInstance().getVideoHost().openUrl(url, false);
                mMediaController.doExitPlay(false);
                this.reset();
            }
        }
        else if(openType == OPENURL_TYPE_NOTQB) {
            // Same app-launch handling as the openType 1 case above, applied to non-http URLs.
            if (extralsBundle == null) {
                return;
            }
            String pkgName = extralsBundle.getString("pkgName");
            String componentName = extralsBundle.getString("component");
            try {
                PackageInfo pkgInfo = PackageUtils.getInstalledPKGInfo(pkgName, mContext, PackageManager.GET_META_DATA);
                if(pkgInfo != null) {
                    Intent intent = null;
                    if(TextUtils.isEmpty(componentName))
                        intent= mContext.getPackageManager().getLaunchIntentForPackage(pkgName);
                    else {
                        ComponentName target = new ComponentName(pkgName,componentName);
                        if (!isExportedActivity(target))
                            return;
                        intent = new Intent();
                        intent.setComponent(target);
                    }

                    if(TextUtils.isEmpty(url) == false)
                        intent.setData(Uri.parse(url));

                    mContext.startActivity(intent);
                }
            }
            catch(Throwable e)
            {
            }
        }
        else {
            try {
                // Any other URL is read as an intent URI. The parsed component is cleared and the
                // package forced to "com.tencent.mtt", so the intent can only resolve inside that
                // package, and the selector is cleared on SDK 15 and above. The open is counted
                // only when startActivity does not throw. A URI that cannot be parsed is logged
                // and ignored.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.setComponent(null);
                intent.setPackage("com.tencent.mtt");
                if (DeviceUtils.getSdkVersion() >= 15)
                    intent.setSelector(null);

                if (extralsBundle != null)
                    intent.putExtras(extralsBundle);

                try {
                    mContext.startActivity(intent);
                    StatUtils.statOpenInQB(requestType, screenType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Throwable ex) {
                Log.w("H5VideoProductOperationController", "Bad URI " + url + ": " + ex.getMessage());
            }
        }
    }

    /**
     * Returns the current page host: URL_HOST, or the server-sent URL after a recommendation
     * reply.
     */
    public String getUrl() {
        return mRecommUrlHost;
    }

    /**
     * Returns false when the activity does not exist or is not exported, which stops openNewUrl
     * from launching it.
     */
    private boolean isExportedActivity(ComponentName component) {
        try {
            ActivityInfo info = mContext.getPackageManager().getActivityInfo(component, 0);
            return info != null && info.exported;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Calls the media controller's showPanel.
     */
    void hideToolsBar(){
        mMediaController.showPanel();
    }

	/**
	 * Passes both flags through to the media controller's showPanelNotHide without change.
	 */
	void showBarNotHide(boolean isShowBarOnly, boolean noVisibleActionExcute){
		mMediaController.showPanelNotHide(isShowBarOnly, noVisibleActionExcute);
	}

    /**
     * Only the recommend-text controller reacts to the panel showing, while panel hiding also
     * reaches the pause and download controllers.
     */
    public void onPanelShow() {
		mVideoRecommendTextController.onPanelShow();
    }


    public void onPanelHide() {
        mVideoPauseRecommendController.onPanelHide();
        mVideoDownloadDialogController.onPanelHide();
		mVideoRecommendTextController.onPanelHide();
    }


    /**
     * Only the completion and pause controllers take part in start and back-key handling, and the
     * recommend-text controller gets neither.
     */
    public void onStart() {
        mVideoFullScreenRecomController.onStart();
        mVideoPauseRecommendController.onStart();
    }
    
    /**
     * Opens the fixed portal URL with openType 0 and requestType -1, so the requestType 22 dialog
     * case cannot apply.
     */
    public void openNewUrl() {
        openNewUrl(ZHUANQU_URL, 0, null, -1);
    }

    public void onKeyBack() {
        mVideoFullScreenRecomController.onKeyBack();
        mVideoPauseRecommendController.onKeyBack();
        mVideoDownloadDialogController.onKeyBack();
    }

    public void onWebViewOverScroll(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
    }

    /**
     * Example: with A and B registered, adding B again does not add a second entry; A gets
     * onDeactive and then B gets onActive. The new listener is always activated, even when it was
     * already in the list.
     */
    public void addDialogListener(DialogListener listener) {
        if (!mDialogListeners.contains(listener)) {
            mDialogListeners.add(listener);
        }

        for (DialogListener l : mDialogListeners) {
            if (l != listener) {
                l.onDeactive();
            }
        }
        listener.onActive();
    }

    /**
     * Removing a listener does not activate any other listener.
     */
    public void removeDialogListener(DialogListener listener) {
        if (mDialogListeners != null)
            mDialogListeners.remove(listener);
    }

	public boolean canShowTextRecommend(){
		return mVideoRecommendTextController.canShowRecommendText();
	}

	public void setPanelView(VideoMediaControllerView panelView){
	    mVideoRecommendTextController.setPanelView(panelView);
    }

	public void onPanelLock(){
	    mVideoRecommendTextController.onPanelLock();
    }

	public void onPanelUnlock(){
	    mVideoRecommendTextController.onPanelUnlock();
    }
    
    /**
     * Only the first non-empty page info is kept, and later calls leave the map as it is. The
     * recommend-text request is still made on every call, with the stored map.
     */
    public void onGetPageInfo(HashMap<String, String> pageInfo) {
        mIsPageInfoGet = true;
        LogUtils.d(TAG, "onGetPageInfo pageInfo = " + pageInfo);
        if (mPageInfo.isEmpty())
            mPageInfo.putAll(pageInfo);
        mVideoRecommendTextController.requestRecommendTextIfNeed(mPageInfo);
    }

	/**
	 * Click and exposure reports for a recommended video go only to the recommend-text controller.
	 */
	public void recommendClick(long videoId){
	    mVideoRecommendTextController.recommendClick(videoId);
    }

	public void recommendExposure(long videoId){
	    mVideoRecommendTextController.recommendExposure(videoId);
    }
}
