/*
 * Manages offline packages for tiny apps. It turns a launch URL into business ids and rewrites the
 * URL to a local or fallback address. It also serves WebView requests from downloaded packages,
 * and checks a server for newer packages, then downloads them. The static sConfig is read by the
 * rewrite and check paths, so init must run before them. A check runs on a worker thread and posts
 * OFFLINE_STATE_CHECK_UPDATE_BEGIN, then applies the Wi-Fi and frequency gates and queries the
 * server; on CHECK_CODE_SUCC_CAN_UPDATE it may clear old data, then starts one IO-thread download
 * per returned id. A non-null networkChannel sends checks through the V2 path instead, which also
 * reports AppInfo maps.
 */
package com.tencent.tmf.tinyapp.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import shark.TaskDispatcher;
import shark.Downloader;
import shark.UrlTransformer;
import shark.FileUtils3;
import shark.NetworkUtils2;
import shark.OfflineDataManager;
import shark.OfflineDownloader2;
import shark.OfflineInterceptor;
import shark.OfflinePackageInfo;
import shark.OfflineReporter2;
import shark.OfflineUpdateChecker;
import shark.UpdateCheckCallback;
import tmf.BusinessCheckCallback;
import shark.ThreadPoolHelper;
import shark.TinyAppCallbackAdapter;

public class OfflineManager {
    private static String TAG = OfflineManager.class.getSimpleName();

    /**
     * Application context shared by every instance. Both the constructor and init set it. The
     * delete and download helpers below use it rather than the context given to a check.
     */
    public static Context sAppContext;
    /**
     * Set only by init. It is read for networkChannel, fallbackEnable and
     * deleteOldBizBeforeDownload, and each read dereferences it without a null check.
     */
    public static OfflineConfig sConfig;

    /**
     * Query parameter names read by getBusinessIds. _APPKEYS carries a space-separated list and
     * wins over _APPKEY, which carries a single id.
     */
    public static final String _APPKEY = "_appkey";
    public static final String _APPKEYS = "_appkeys";


    /**
     * Result codes passed with OFFLINE_STATE_CHECK_UPDATE_END. This file itself produces 2 (Wi-Fi
     * gate), 15 (no id in URL) and 5 (frequency gate), and branches on 10 to start downloads.
     */
    public static final int CHECK_CODE_ERR_PARAM = 1; // 检测出错，可能是传进来的参数有误
    public static final int CHECK_CODE_ERR_NOT_WIFI = 2; // 检测出错，不是WIFI网络
    public static final int CHECK_CODE_ERR_RESP_NULL = 11; // 服务器返回为空
    public static final int CHECK_CODE_ERR_RESP_PARSE_ERROR = 12; //解析服务器返回json解析失败
    public static final int CHECK_CODE_ERR_RESP_RET_ERROR = 13; //服务器返回错误码
    public static final int CHECK_CODE_ERR_RESP_SUBRET_ERROR = 17; //服务器返回子错误码
    public static final int CHECK_CODE_ERR_RESP_NO_URL = 14; // 检测出错，服务器返回的json中未包含url字段
    public static final int CHECK_CODE_ERR_URL_WITHOUT_BID = 15;// 检测出错，url中没有带业务id，_appkey=xxx
    public static final int CHECK_CODE_ERR_NETWORK_CHANNEL_ERROR = 16; //检测出错，网络通道出错

    public static final int CHECK_CODE_SUCC_NO_UPDATE = 8; // 检测成功，服务器返回包版本号<=本地保存的版本号，无需更新
    public static final int CHECK_CODE_SUCC_CAN_UPDATE = 10; // 检测成功，有新版本可以更新

    // 在检查频率限制时间内且本地已存在该离线包，忽略本次检查
    public static final int CHECK_CODE_IGNORE_HAD_UPDATE_IN_A_SHORT_TIME = 5;
    /**
     * Codes passed with OFFLINE_STATE_DOWNLOAD_END. The download helpers below also report -1 when
     * downloadBiz returns false.
     */
    public static final int DOWNLOAD_CODE_SUCCESS = 0; // 下载更新包成功
    public static final int DOWNLOAD_CODE_ERROR_UNPACK = 1; // 下载后，解压更新包出错
    public static final int DOWNLOAD_CODE_ERROR_PATCH = 2; // 下载补丁包后，增量合并出错


    /**
     * Each check yields BEGIN and then END. A can-update result then adds one
     * DOWNLOAD_BEGIN/DOWNLOAD_END pair per business id being downloaded.
     */
    public static final int OFFLINE_STATE_CHECK_UPDATE_BEGIN = 1; // 开始检测更新（服务器）
    public static final int OFFLINE_STATE_CHECK_UPDATE_END = 2; // 完成检测更新
    public static final int OFFLINE_STATE_DOWNLOAD_BEGIN = 3; // 正在下载更新包
    public static final int OFFLINE_STATE_DOWNLOAD_END = 4; // 下载成功 或 失败


    /**
     * Sets only the shared context, not sConfig, so an instance built this way still needs init
     * before it loads or checks.
     */
    public OfflineManager(Context context) {
        sAppContext = context.getApplicationContext();
    }


    /**
     * Both arguments are required. Only the application context is kept, so the caller's Activity
     * or Service is not held in a static field.
     */
    public static void init(Context context, OfflineConfig config) {
        if (context == null)
            throw new IllegalArgumentException("init: 'context' must not be null!");
        if (config == null)
            throw new IllegalArgumentException("init: 'config' must not be null!");
        sAppContext = context.getApplicationContext();
        sConfig = config;
    }

    /*
     * 注册 动态更新信息推送服务
     */
    public static void registerUpdateInfoPush(IUpdateInfoPusher pusher, BaseUpdateInfoListener listener) {
        // A null pusher or listener makes registration a silent no-op.
        if (pusher == null || listener == null) return;
        pusher.registerPush(listener);
    }


    /**
     * Ids from the last loadTinyAppAsyn run. The field is written on the handler thread and read
     * by shouldInterceptRequest, and stays null until a load has reached that step on this
     * instance.
     */
    protected List<String> mBusinessIds;

    /**
     * Resolves the address to open for a tiny app and delivers it on the UI thread. The work is
     * done on the "RealTime_HandlerThread" handler so that URL parsing and file checks stay off
     * the caller's thread.
     */
    public void loadTinyAppAsyn(final Context context, String appKey, final SimpleCallback<String> callback) {
        // appKey is appended unencoded as the _appkeys value. A key such as "abc" therefore yields
        // the single id list ["abc"].
        final String url = "https://tinyapp.tmf.tencent.com/index.html?_appkeys=" + appKey;
        Log.i(TAG, "[ta_debug_p]loadTinyAppAsyn(), appKey: " + appKey + " url: " + url);
        final long startTime = System.currentTimeMillis();
        TaskDispatcher.getHandler("RealTime_HandlerThread")
                .post(new Runnable() {
                       @Override
                       public void run() {
                           // Stored on the instance so that later shouldInterceptRequest calls can
                           // match requests against these ids.
                           mBusinessIds = getBusinessIds(url);

                           // 无bid，直接返回原url
                           if (mBusinessIds.isEmpty()) {
                               ThreadPoolHelper.getInstance().runOnUiThread(new Runnable() {
                                   @Override
                                   public void run() {
                                       callback.callback(url);
                                   }
                               });
                               return;
                           }

                           // The transformer's callback logs the elapsed time since startTime and
                           // hops to the UI thread before calling the caller's callback.
                           UrlTransformer transformer = new UrlTransformer(context, url, new UrlTransformer.TransformCallback() {
                               @Override
                               public void callback(final String transedUrl) {
                                   Log.i(TAG, "transUrl(), time cost: " + (System.currentTimeMillis() - startTime));
                                   // 回调给开发者
                                   ThreadPoolHelper.getInstance().runOnUiThread(new Runnable() {
                                       @Override
                                       public void run() {
                                           callback.callback(transedUrl);
                                       }
                                   });
                               }
                           });
                           List<String> bids = mBusinessIds;
                           // 参数异常，直接返回
                           if (transformer.mCallback == null || bids == null || bids.size() == 0) {
                               return;
                           }

                           // 第一个bid作为主业务，其它bid作为周边bid
                           String mainBid = bids.get(0);
                           boolean mainBizAvailiable = transformer.checkBizAvailable(mainBid);
                           int count = bids.size();
                           for (int i = 1; i < count; i++) {
                               transformer.checkBizAvailable(bids.get(i));
                           }
                           String fallbackUrl = null;
                           // By default the result is the transformer's source URL. It is replaced
                           // only by a usable fallback.
                           String cacheUrl = transformer.mSrcUrl;

                           // The fallback is used only when enabled in config and the main
                           // business is not available locally. It comes from the "tnapp_che_upd"
                           // preferences under "fb_info_bu_<bid>" and "fb_info_mp_<bid>". Both
                           // values must be non-empty and are joined as is: "X" + "/m" gives
                           // "X/m".
                           if (sConfig.fallbackEnable && !mainBizAvailiable) {
                               // 1. 使用上次缓存之前获取到的fallbackurl
                               OfflineUpdateChecker.getInstance();
                               SharedPreferences sp = transformer.mContext.getSharedPreferences("tnapp_che_upd", 0);
                               String fallbackBizUrl = sp.getString("fb_info_bu_" + mainBid, null);
                               String fallbackMainPath = sp.getString("fb_info_mp_" + mainBid, null);
                               if (!TextUtils.isEmpty(fallbackBizUrl) && !TextUtils.isEmpty(fallbackMainPath)) {
                                   fallbackUrl = fallbackBizUrl + fallbackMainPath;
                               }
                               if (!TextUtils.isEmpty(fallbackUrl)) {
                                   Log.i(transformer.TAG, "[ta_debug_fallback] transUrl(), 使用fallbackUrl: " + fallbackUrl);
                                   cacheUrl = fallbackUrl;
                               }
                           }
                           Log.i(transformer.TAG, "[ta_debug_fallback] transUrl(), fallbackEnable: " + sConfig.fallbackEnable
                                   + "\nmainBid: " + mainBid + "\nmainBizAvailiable: " + mainBizAvailiable
                                   + "\ntransedUrl: " + cacheUrl + "\nsrcUrl: " + transformer.mSrcUrl);
                           // Goes through the transformer's callback defined above, so the result
                           // reaches the caller on the UI thread.
                           transformer.mCallback.callback(cacheUrl);
                       }
                   }
                );
    }

    public void retfreshTinyAppList(final Context context) {
    }


    /*
     * 拦截请求，命中离线包资源时返回离线资源，否则返回null
     */
    public WebResourceResponse shouldInterceptRequest(Context context, String url) {
        // Timed only to log how long the lookup took and whether an offline resource was used.
        long startTime = System.currentTimeMillis();
        // Passes the ids from the last load, which may be null if no load has reached its handler
        // step on this instance. A null result lets the WebView load from the network.
        WebResourceResponse response = OfflineInterceptor.shouldInterceptRequest2(context, url, mBusinessIds);

        long timeCost = System.currentTimeMillis() - startTime;
        if (response != null) {
            Log.i(TAG, "[ta_debug_p]shouldInterceptRequest(), 耗时：" + timeCost + ", 使用了离线资源，"
                    + " url: " + url);
        } else {
            Log.i(TAG, "[ta_debug_p]shouldInterceptRequest(), 耗时：" + timeCost + ", 未使用离线资源，"
                    + " url: " + url);
        }
        return response;
    }


    /*
     * 根据url中带的业务id检测更新(有最短间隔频次，默认10min)
     */
    public void checkUpdateBizByUrl(Context context, String url, Callback callback) {
        // URL checks delay each download by 1000 ms by default.
        checkUpdateBizByUrlDelayed(context, url, callback, 1000);
    }

    /**
     * Derives the ids and an optional "mask" from the URL. When the URL has no id it posts BEGIN
     * with code 0 and then END with CHECK_CODE_ERR_URL_WITHOUT_BID, and no network request is
     * made.
     */
    public void checkUpdateBizByUrlDelayed(Context context, String url, Callback callback, long delayDownloadMillis) {
        Log.i(TAG, "[ta_debug_c]checkUpdateBizByUrl(), url: " + url);
        List<String> bids = getBusinessIds(url);
        if (bids == null || bids.isEmpty()) {
            Log.w(TAG, "[ta_debug_c]checkUpdateBizByUrl, without bid in url: " + url);
            callbackOnUIThread(callback, url, 0, OFFLINE_STATE_CHECK_UPDATE_BEGIN);
            callbackOnUIThread(callback, url, CHECK_CODE_ERR_URL_WITHOUT_BID, OFFLINE_STATE_CHECK_UPDATE_END);
            return;
        }

        // mask stays 0 when the parameter is absent or fails to parse. "mask=3" gives 3, while
        // "mask=x" throws inside the try and leaves 0.
        int mask = 0;
        try {
            String strMask = Uri.parse(url).getQueryParameter("mask");
            if (!TextUtils.isEmpty(strMask)) {
                mask = Integer.parseInt(strMask);
            }
        } catch (Exception e) {
            // ignore
        }

        // URL checks honour the frequency limit, do not require Wi-Fi, and are not marked as
        // push-triggered.
        doCheckUpdateBiz(context, bids, mask, callback, /*ignoreFreqLimit*/false, /*onlyInWiFi*/false, /*fromPush*/false, delayDownloadMillis);
    }

    /**
     * 检测某一个业务的更新
     *
     * @param context           上下文
     * @param bizId             需要进行check的业务id
     * @param callback          check及下载结果回调
     */
    public void checkUpdateBiz(Context context, String bizId, Callback callback) {
        checkUpdateBiz(context, bizId, callback, /*ignoreFreqLimit*/false, /*onlyInWiFi*/false);
    }

    /**
     * 检测某一个业务的更新
     *
     * @param context           上下文
     * @param bizId             需要进行check的业务id
     * @param callback          check及下载结果回调
     * @param ignoreFreqLimit   是否忽略频率限制，true 忽略频率限制；false 遵守频率限制
     * @param onlyInWiFi        是否只WIFI情况下更新
     */
    public void checkUpdateBiz(Context context, String bizId, Callback callback, boolean ignoreFreqLimit, boolean onlyInWiFi) {
        // A one-element list. A single id is the only case in which doCheckUpdateBiz applies the
        // frequency gate.
        List<String> bizIds = Arrays.asList(bizId);
        // The mask is 0, the check is not push-triggered, and downloads start without delay.
        doCheckUpdateBiz(context, bizIds, 0, callback, ignoreFreqLimit, onlyInWiFi, false, 0);
    }

    /**
     * 检测所有业务的更新
     *
     * @param context           上下文
     * @param bizIds            需要进行check的业务id列表
     * @param callback          check及下载结果回调
     */
    public void checkUpdateBiz(Context context, List<String> bizIds, Callback callback) {
        checkUpdateBiz(context, bizIds, callback, /*ignoreFreqLimit*/false);
    }

    /**
     * 检测所有业务的更新
     *
     * @param context           上下文
     * @param bizIds            需要进行check的业务id列表
     * @param callback          check及下载结果回调
     * @param ignoreFreqLimit   是否忽略频率限制，true 忽略频率限制；false 遵守频率限制
     */
    public void checkUpdateBiz(Context context, List<String> bizIds, Callback callback, boolean ignoreFreqLimit) {
        checkUpdateBiz(context, bizIds, callback, ignoreFreqLimit, /*onlyInWiFi*/false);
    }

    /**
     * 检测所有业务的更新
     *
     * @param context           上下文
     * @param bizIds            需要进行check的业务id列表
     * @param callback          check及下载结果回调
     * @param ignoreFreqLimit   是否忽略频率限制，true 忽略频率限制；false 遵守频率限制
     * @param onlyInWiFi        是否只WIFI情况下更新
     */
    public void checkUpdateBiz(Context context, List<String> bizIds, Callback callback, boolean ignoreFreqLimit, boolean onlyInWiFi) {
        doCheckUpdateBiz(context, bizIds, 0, callback, ignoreFreqLimit, onlyInWiFi, false, 0);
    }

    /**
     * 检测某个业务的更新
     *
     * @param context               上下文
     * @param bizIds                需要进行check的业务id列表
     * @param callback              check及下载结果回调
     * @param delayDownloadMillis   延迟多少毫秒下载
     */
    public void checkUpdateBizDelayed(Context context, List<String> bizIds, Callback callback, long delayDownloadMillis) {
        // Same as the list form, but each download waits delayDownloadMillis on its IO thread
        // before starting.
        doCheckUpdateBiz(context, bizIds, 0, callback, /*ignoreFreqLimit*/false, /*onlyInWiFi*/false, false, delayDownloadMillis);
    }

    /**
     * 检测某个业务的更新，来自推送通知
     *
     * @param context           上下文
     * @param bizIds            需要进行check的业务id列表
     * @param callback          check及下载结果回调
     * @param onlyInWiFi        是否只WIFI情况下更新
     */
    public void checkUpdateBizOnPush(Context context, List<String> bizIds, Callback callback, boolean onlyInWiFi) {
        // Push-triggered checks skip the frequency gate and pass fromPush so that reporting can
        // tell them apart.
        doCheckUpdateBiz(context, bizIds, 0, callback, /*ignoreFreqLimit*/true, onlyInWiFi, true, 0);
    }

    /**
     * 检测所有业务的更新
     *
     * @param context           上下文
     * @param callback          check及下载结果回调
     * @param onlyInWiFi        是否只WIFI情况下更新
     */
    public void checkUpdateForAllBiz(Context context, Callback callback, boolean onlyInWiFi) {
        // A null list asks for every business. The start event is reported under
        // "fake_bid_forall", and the frequency gate is skipped because it needs exactly one id.
        doCheckUpdateBiz(context, null, 0, callback, /*ignoreFreqLimit*/false, onlyInWiFi, false, 0);
    }

    /**
     * 检测所有业务的更新，来自推送通知
     *
     * @param context           上下文
     * @param callback          check及下载结果回调
     * @param onlyInWiFi        是否只WIFI情况下更新
     */
    public void checkUpdateForAllBizOnPush(Context context, Callback callback, boolean onlyInWiFi) {
        doCheckUpdateBiz(context, null, 0, callback, /*ignoreFreqLimit*/true, onlyInWiFi, true, 0);
    }

    /**
     * 检测所有业务的更新
     *
     * @param context       上下文
     * @param callback      check及下载结果回调
     */
    public void checkUpdateForTinyApp(Context context, TinyAppCallback callback) {
        // Wraps the TinyAppCallback in an adapter so that it can receive the generic Callback
        // notifications.
        doCheckUpdateBiz(context, null, 0, new TinyAppCallbackAdapter(callback), /*ignoreFreqLimit*/false, false, false, 0);
    }


    /**
     * Entry point for every check overload. It either delegates to the V2 path or queues a worker
     * task that posts BEGIN, applies the gates, and asks the update-info getter for new versions.
     */
    public void doCheckUpdateBiz(final Context context, final List<String> businessIds, final int mask,
                                 final Callback callback, final boolean ignoreFreqLimit, final boolean onlyInWiFi, final boolean fromPush, final long delayDownloadMillis) {

        // The choice between paths is made once per call from the static config, so init must have
        // run.
        if (sConfig.networkChannel != null) {
            doCheckUpdateBizV2(context, businessIds, mask, callback, ignoreFreqLimit, onlyInWiFi, fromPush, delayDownloadMillis);
            return;
        }

        Runnable checkRunnable = new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "[ta_debug_c]doCheckUpdateBiz(), "
                        + "\n bids: " + businessIds
                        + "\n ignoreFreqLimit: " + ignoreFreqLimit
                        + "\n onlyInWiFi: " + onlyInWiFi
                        + "\n fromPush: " + fromPush
                );
                // BEGIN is posted before any gate, so every run that reaches this point posts it,
                // including runs rejected by the Wi-Fi or frequency gates.
                callbackOnUIThread(callback, null, 0, OFFLINE_STATE_CHECK_UPDATE_BEGIN);

                // 1. 只允许WiFi下更新时的网络检查
                if (onlyInWiFi && !NetworkUtils2.isWifi(context)) {
                    callbackOnUIThread(callback, null, CHECK_CODE_ERR_NOT_WIFI, OFFLINE_STATE_CHECK_UPDATE_END);
                    Log.w(TAG, "[ta_debug_w][ta_debug_c]doCheckUpdateBiz(), 只允许在WiFi下更新，当前非WiFi网络，直接忽略本次请求！");
                    return;
                }
                // Reports one start event per id, or a single "fake_bid_forall" event when
                // checking all businesses.
                if (businessIds == null || businessIds.size() == 0) {
                    OfflineReporter2.getInstance().trackSourceBidEvent("TA_START_CHECK_UPDATE", fromPush, "fake_bid_forall");
                } else {
                    for (String businessId : businessIds) {
                        OfflineReporter2.getInstance().trackSourceBidEvent("TA_START_CHECK_UPDATE", fromPush, businessId);
                    }
                }

                OfflineUpdateChecker checker = OfflineUpdateChecker.getInstance();
                final Context thisContext = context;
                final List<String> thisBusinessIds = businessIds;
                final int thisMask = mask;
                final long delayTime = delayDownloadMillis;
                // On CHECK_CODE_SUCC_CAN_UPDATE, old data is cleared first, then END is posted,
                // then downloads are queued. This order means clearing finishes on this thread
                // before any download task exists. Full packages are handled before incremental
                // ones at each step.
                OfflineUpdateChecker.JsonCheckListener jsonCheckListener = new OfflineUpdateChecker.JsonCheckListener() {
                    @Override
                    public void onCheckFinish(int checkCode, Map<String, JSONObject> fullUpdateInfos, Map<String, JSONObject> incrementUpdateInfos) {
                        if (checkCode == CHECK_CODE_SUCC_CAN_UPDATE) {
                            deleteBizOnCheckFinish(fullUpdateInfos, /*isIncrement*/false);
                            deleteBizOnCheckFinish(incrementUpdateInfos, /*isIncrement*/true);
                            callbackOnUIThread(callback, null, checkCode, OFFLINE_STATE_CHECK_UPDATE_END);
                            downloadBizOnCheckFinish(fullUpdateInfos, /*isIncrement*/false, callback, fromPush, delayTime);
                            downloadBizOnCheckFinish(incrementUpdateInfos, /*isIncrement*/true, callback, fromPush, delayTime);
                        } else {
                            callbackOnUIThread(callback, null, checkCode, OFFLINE_STATE_CHECK_UPDATE_END);
                            Log.v(TAG, "[ta_debug_c]doCheckUpdateBiz(), 检查更新结果(CHECK_CODE): " + checkCode);
                        }
                    }
                };
                boolean localIgnoreFreqLimit = ignoreFreqLimit, localFromPush = fromPush;
                // With a null context the run stops here. Only BEGIN and the start events have
                // been sent by then.
                if (thisContext != null) {

                    // 1.2 更新频率控制
                    if (!localIgnoreFreqLimit && thisBusinessIds != null && thisBusinessIds.size() == 1) {
                        String businessId = thisBusinessIds.get(0);
                        long checkFrequecy = 10;
                        JSONObject bizConfig = OfflineDataManager.getInstance().getBizConfig(thisContext, businessId);
                        if (bizConfig != null) {
                            checkFrequecy = bizConfig.optLong("frequency", 10);
                        }
                        long duringFromLastCheck = (System.currentTimeMillis() - checker.getLastCheckTime(thisContext, businessId)) / (60 * 1000);
                        boolean exsitBiz = FileUtils3.exists(OfflineDataManager.getInstance().getBizDir(thisContext, businessId));
                        if (duringFromLastCheck < checkFrequecy && exsitBiz) {
                            Log.w("OfflineCheckUpdate", "[ta_debug_c]checkUpByBusinessId(), 检查更新太频繁！限制频率: "
                                    + checkFrequecy + "mins, 距上次更新: " + duringFromLastCheck + "mins");
                            // Routes code 5 through the same listener, so the caller gets END with
                            // CHECK_CODE_IGNORE_HAD_UPDATE_IN_A_SHORT_TIME.
                            checker.notifyJsonCheckFinish(jsonCheckListener, CHECK_CODE_IGNORE_HAD_UPDATE_IN_A_SHORT_TIME, null, null);
                            checker.notifyCheckResult(localFromPush, businessId, CHECK_CODE_IGNORE_HAD_UPDATE_IN_A_SHORT_TIME, 0);
                            return;
                        }
                    }

                    // 2. 业务离线包新版本检查
                    if (checker.updateInfoGetter == null) {
                        checker.updateInfoGetter = new DefaultUpdateInfoGetter(thisContext);
                    }
                    checker.updateInfoGetter.setMask(thisMask);
                    // The check time is saved before the request is sent, for the whole id list,
                    // or for null when checking all.
                    OfflineUpdateChecker.getInstance().saveLastCheckTime(thisContext, thisBusinessIds);
                    checker.updateInfoGetter.getUpdateInfo(thisBusinessIds, new UpdateCheckCallback(
                            checker, jsonCheckListener, localFromPush, thisBusinessIds, thisContext
                    ));
                }
            }
        };
        // The whole check, including the frequency lookups, runs on a worker thread.
        ThreadPoolHelper.getInstance().runOnWorker(checkRunnable);
    }

    /**
     * Same gates and order as doCheckUpdateBiz, but update info arrives as OfflinePackageInfo. The
     * caller's onCheckFinish also receives AppInfo maps. The mask argument is not forwarded to the
     * request.
     */
    public void doCheckUpdateBizV2(final Context context, final List<String> businessIds, final int mask,
                                   final Callback callback, final boolean ignoreFreqLimit, final boolean onlyInWiFi, final boolean fromPush, final long delayDownloadMillis) {

        Runnable checkRunnable = new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "[ta_debug_c]doCheckUpdateBizV2(), "
                        + "\n bids: " + businessIds
                        + "\n ignoreFreqLimit: " + ignoreFreqLimit
                        + "\n onlyInWiFi: " + onlyInWiFi
                        + "\n fromPush: " + fromPush
                );
                // Read before any gate so that the Wi-Fi and frequency exits can still report the
                // locally stored apps.
                final Map<String, AppInfo> localAppInfos = OfflineDataManager.getInstance().getLocalAppInfos(context);
                callbackOnUIThread(callback, null, 0, OFFLINE_STATE_CHECK_UPDATE_BEGIN);

                // 1. 只允许WiFi下更新时的网络检查
                if (onlyInWiFi && !NetworkUtils2.isWifi(context)) {
                    callbackOnUIThread(callback, null, CHECK_CODE_ERR_NOT_WIFI, OFFLINE_STATE_CHECK_UPDATE_END);
                    // Besides END, the V2 Wi-Fi exit also calls onCheckFinish with no update infos
                    // and the local infos.
                    ThreadPoolHelper.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onCheckFinish(CHECK_CODE_ERR_NOT_WIFI, null, localAppInfos);
                            }
                        }
                    });
                    Log.w(TAG, "[ta_debug_w][ta_debug_c]doCheckUpdateBizV2(), 只允许在WiFi下更新，当前非WiFi网络，直接忽略本次请求！");
                    return;
                }
                if (businessIds == null || businessIds.size() == 0) {
                    OfflineReporter2.getInstance().trackSourceBidEvent("TA_START_CHECK_UPDATE", fromPush, "fake_bid_forall");
                } else {
                    for (String businessId : businessIds) {
                        OfflineReporter2.getInstance().trackSourceBidEvent("TA_START_CHECK_UPDATE", fromPush, businessId);
                    }
                }

                OfflineUpdateChecker checker = OfflineUpdateChecker.getInstance();
                final Context thisContext = context;
                final List<String> thisBusinessIds = businessIds;
                final long delayTime = delayDownloadMillis;
                // onCheckFinish is posted to the UI thread before the END state is posted. Then,
                // as in the first path, a can-update result clears old data before queuing
                // downloads.
                OfflineUpdateChecker.CheckResultListener checkListener = new OfflineUpdateChecker.CheckResultListener() {
                    @Override
                    public void onCheckFinish(final int checkCode, Map<String, OfflinePackageInfo> fullUpdateInfos,
                                              Map<String, OfflinePackageInfo> incrementUpdateInfos,
                                              final Map<String, AppInfo> updateAppInfos,
                                              final Map<String, AppInfo> localGoodAppInfos) {
                        ThreadPoolHelper.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onCheckFinish(checkCode, updateAppInfos, localGoodAppInfos);
                                }
                            }
                        });

                        if (checkCode == CHECK_CODE_SUCC_CAN_UPDATE) {
                            deleteBizOnCheckFinishV2(fullUpdateInfos, /*isIncrement*/false);
                            deleteBizOnCheckFinishV2(incrementUpdateInfos, /*isIncrement*/true);
                            callbackOnUIThread(callback, null, checkCode, OFFLINE_STATE_CHECK_UPDATE_END);
                            downloadBizOnCheckFinishV2(fullUpdateInfos, /*isIncrement*/false, callback, fromPush, delayTime);
                            downloadBizOnCheckFinishV2(incrementUpdateInfos, /*isIncrement*/true, callback, fromPush, delayTime);
                        } else {
                            callbackOnUIThread(callback, null, checkCode, OFFLINE_STATE_CHECK_UPDATE_END);
                            Log.v(TAG, "[ta_debug_c]doCheckUpdateBizV2(), 检查更新结果(CHECK_CODE): " + checkCode);
                        }
                    }
                };
                boolean localIgnoreFreqLimit = ignoreFreqLimit, localFromPush = fromPush;
                if (thisContext != null) {

                    // 1.2 更新频率控制
                    if (!localIgnoreFreqLimit && thisBusinessIds != null && thisBusinessIds.size() == 1) {
                        String businessId = thisBusinessIds.get(0);
                        long checkFrequecy = 10;
                        JSONObject bizConfig = OfflineDataManager.getInstance().getBizConfig(thisContext, businessId);
                        if (bizConfig != null) {
                            checkFrequecy = bizConfig.optLong("frequency", 10);
                        }
                        long duringFromLastCheck = (System.currentTimeMillis() - checker.getLastCheckTime(thisContext, businessId)) / (60 * 1000);
                        boolean exsitBiz = FileUtils3.exists(OfflineDataManager.getInstance().getBizDir(thisContext, businessId));
                        if (duringFromLastCheck < checkFrequecy && exsitBiz) {
                            Log.w("OfflineCheckUpdate", "[ta_debug_c]checkUpByBusinessIdsV2(), 检查更新太频繁！限制频率: "
                                    + checkFrequecy + "mins, 距上次更新: " + duringFromLastCheck + "mins");
                            // The frequency exit reports localAppInfos as the good local apps and
                            // null for every update map.
                            checker.notifyCheckFinish(checkListener, CHECK_CODE_IGNORE_HAD_UPDATE_IN_A_SHORT_TIME, null, null, null, localAppInfos);
                            checker.notifyCheckResult(localFromPush, businessId, CHECK_CODE_IGNORE_HAD_UPDATE_IN_A_SHORT_TIME, 0);
                            return;
                        }
                    }

                    // 2. 业务离线包新版本检查
                    OfflineUpdateChecker.getInstance().saveLastCheckTime(thisContext, thisBusinessIds);
                    // fromPush is sent as 1 or 0. The BusinessCheckCallback carries the local
                    // infos so they can reach the listener.
                    checker.requestUpdateInfo(thisContext, localFromPush ? 1 : 0, thisBusinessIds, new BusinessCheckCallback(
                            checker, checkListener, localAppInfos, fromPush, businessIds, context
                    ));
                }
            }
        };
        ThreadPoolHelper.getInstance().runOnWorker(checkRunnable);
    }

    /*
     * 获取某一业务当前生效的版本号(本地)，异步回调
     */
    public static void getBizVersion(final Context context, final String businessId, final SimpleCallback<String> callback) {
        // The version is read off the calling thread and converted to a string. The callback is
        // invoked on the worker thread, not the UI thread.
        Runnable getVersionRunnable = new Runnable() {
            @Override
            public void run() {
                int versionInt = OfflineDataManager.getInstance().getBizVersion2(context, businessId);
                if (callback != null) {
                    callback.callback(versionInt + "");
                }
                Log.i(TAG, "[ta_debug_p]getBizVersion(), version: " + versionInt + " bid: " + businessId);
            }

        };
        ThreadPoolHelper.getInstance().runOnWorker(getVersionRunnable);
    }

    /*
     * 获取某一业务当前生效的版本号(本地) 同步方式
     */
    public static String getBizVersion(Context context, String businessId) {
        // Synchronous variant. It does the same storage read on the caller's thread.
        int versionInt = OfflineDataManager.getInstance().getBizVersion2(context, businessId);
        Log.i(TAG, "[ta_debug_p]getBizVersion(), version: " + versionInt + " bid: " + businessId);
        return versionInt + "";
    }

    /*
     * 获取某一业务当前生效的配置
     */
    public static void getBizConfig(final Context context, final String businessId, final SimpleCallback<JSONObject> callback) {
        // The callback runs on the worker thread and may receive null when no config is stored.
        Runnable getBizConfigRunnable = new Runnable() {
            @Override
            public void run() {
                JSONObject configJson = OfflineDataManager.getInstance().getBizConfig(context, businessId);
                if (callback != null) {
                    callback.callback(configJson);
                }
                Log.i(TAG, "[ta_debug_p]getBizVersion(), config: " + configJson + " bid: " + businessId);
            }
        };
        ThreadPoolHelper.getInstance().runOnWorker(getBizConfigRunnable);
    }

    /*
     * 获取某一业务最近一次更新时间(时间戳)
     */
    public static void getBizUpdateTime(final Context context, final String businessId, final SimpleCallback<Long> callback) {
        Runnable getBizUpdateTimeRunnable = new Runnable() {
            @Override
            public void run() {
                OfflineUpdateChecker.getInstance();
                // Reads "last_update_time_<bid>" from the "tnapp_che_upd" preferences. It yields 0
                // when nothing was recorded for that id.
                long lastUpdateTime = context.getSharedPreferences("tnapp_che_upd", 0).getLong("last_update_time_" + businessId, 0L);
                if (callback != null) {
                    callback.callback(lastUpdateTime);
                }

                Log.i(TAG, "[ta_debug_p]getBizUpdateTime: " + lastUpdateTime + " bid: " + businessId);
            }
        };
        ThreadPoolHelper.getInstance().runOnWorker(getBizUpdateTimeRunnable);
    }

    /*
     * 删除某一业务的离线包资源
     */
    public static void deleteBiz(final Context context, final String businessId, final SimpleCallback<Integer> callback) {
        // A full clear, not an incremental one. The boolean result is reported as 0 for success or
        // -1 for failure, on the worker thread.
        Runnable deleteBizRunnable = new Runnable() {
            @Override
            public void run() {
                boolean ret = OfflineDataManager.getInstance().clearBiz(context, businessId, /*isIncrement*/false);
                if (callback != null) {
                    callback.callback(ret ? 0 : -1);
                }
                Log.i(TAG, "[ta_debug_p]deleteBiz(), ret: " + ret + " bid: " + businessId);
            }
        };
        ThreadPoolHelper.getInstance().runOnWorker(deleteBizRunnable);
    }

    /**
     * Synchronous batch delete returning the ids whose clear succeeded. Null or empty input
     * returns an empty list; for ["a","b"] with "b" failing, the result is ["a"].
     */
    public static List<String> deleteBiz(Context context, List<String> bids) {
        List<String> delBids = new ArrayList<String>();
        if (bids == null || bids.size() == 0) {
            return delBids;
        }
        boolean bRet;
        for (String bid : bids) {
            bRet = OfflineDataManager.getInstance().clearBiz(context, bid, /*isIncrement*/false);
            if (bRet) {
                delBids.add(bid);
            }
            Log.i(TAG, "[ta_debug_p]deleteBiz(), ret: " + bRet + " bid: " + bid);
        }
        return delBids;
    }


    /*
     * 删除所有已下载的离线包资源
     */
    public static void deleteAllOfflineData(final Context context, final SimpleCallback<Integer> callback) {
        Runnable delRunnable = new Runnable() {
            @Override
            public void run() {
                boolean ret = false;
                // A missing resource directory counts as success, so the result depends only on
                // what can be deleted.
                String resdir = OfflineDataManager.getInstance().getResDir(context, "0");
                if (!TextUtils.isEmpty(resdir)) {
                    ret = FileUtils3.deleteRecursive(resdir, /*isJustFileUnderFolder*/false);
                } else {
                    ret = true;
                }
                String tmpDir = OfflineDataManager.getInstance().getTmpDir(context, "0");
                if (!TextUtils.isEmpty(tmpDir)) {
                    // The temp dir is deleted whatever the resource dir step returned; either
                    // failure fails the result.
                    ret = FileUtils3.deleteRecursive(tmpDir, /*isJustFileUnderFolder*/false) && ret;
                }
                if (callback != null) {
                    callback.callback(ret ? 0 : -1);
                }
            }
        };
        // Queued on the IO thread rather than the worker thread. The callback also runs there and
        // gets 0 or -1.
        ThreadPoolHelper.getInstance().runOnIoThread(delRunnable);
    }

    public static void getLocalOfflineVersions(final Context context, final SimpleCallback<String> callback) {
        Runnable getLocalVerRunnable = new Runnable() {
            @Override
            public void run() {
                // The callback runs on the worker thread and receives the string exactly as
                // OfflineDataManager builds it.
                String localVersions = OfflineDataManager.getInstance().getLocalOfflineVersions(context);
                if (callback != null) {
                    callback.callback(localVersions);
                }
                Log.i(TAG, "[ta_debug_p]getLocalOfflineVersions(), versions: " + localVersions);
            }
        };
        ThreadPoolHelper.getInstance().runOnWorker(getLocalVerRunnable);
    }

    public static void releaseBizFromAssets(final Context context, final String businessId, final SimpleCallback<Integer> callback) {
        Runnable releaseRunnable = new Runnable() {
            @Override
            public void run() {
                // Copies the package bundled in the app's assets into local storage. The callback
                // receives 0 or -1 on the worker thread.
                boolean isOk = OfflineDataManager.getInstance().releaseBizFromAssets(context, businessId);
                if (callback != null) {
                    callback.callback(isOk ? 0 : -1);
                }
            }
        };
        ThreadPoolHelper.getInstance().runOnWorker(releaseRunnable);
    }

    /*
     * 从url参数中解析业务id列表
     */
    public static List<String> getBusinessIds(String url) {
        // Never returns null, and a URL that fails to parse gives an empty list. For "a  b" the
        // split on single spaces gives "a", "" and "b"; after trimming and dropping empties, the
        // ids are ["a","b"].
        List<String> businessIds = new ArrayList<>();
        try {
            Uri uri = Uri.parse(url);
            String bids = uri.getQueryParameter(_APPKEYS);
            if (!TextUtils.isEmpty(bids)) {
                String[] arr = bids.split(" ");
                for (String bid : arr) {
                    bid = bid.trim();
                    if (!TextUtils.isEmpty(bid)) {
                        businessIds.add(bid);
                    }
                }
            } else {
                // Used only when _appkeys is absent or empty. It yields at most one id.
                String bid = uri.getQueryParameter(_APPKEY);
                if (!TextUtils.isEmpty(bid)) {
                    businessIds.add(bid);
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return businessIds;
    }

    /**
     * 返回url中的第一个业务id
     */
    public static String getBusinessId(String url) {
        // The first id is the main business, as in loadTinyAppAsyn. Returns null when the URL has
        // no id.
        List<String> bids = getBusinessIds(url);
        if (bids != null && bids.size() > 0) {
            return bids.get(0);
        }
        return null;
    }


    /**
     * Starts one business download from a JSON update record. DOWNLOAD_BEGIN is posted from the
     * calling thread before the IO task is queued, so it is posted even while the delay is still
     * pending.
     */
    protected void downloadUpdate(final Context context, final JSONObject json,
                                  final String businessId, final Callback callback, final boolean fromPush, final boolean isPatch, final long delayMillis) {
        Log.d(TAG, "[ta_debug_c]downloadUpdate(), bid: " + businessId + " isPatch: " + isPatch + " delayMillis: " + delayMillis);
        callbackOnUIThread(callback, businessId, 0, OFFLINE_STATE_DOWNLOAD_BEGIN);

        Runnable downloadRunnable = new Runnable() {
            @Override
            public void run() {

                // The delay blocks an IO thread. If the thread is interrupted, the stack trace is
                // printed and the download starts at once.
                if (delayMillis > 0) {
                    try {
                        Thread.sleep(delayMillis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // compress_twice counts only when it equals 1. Missing sizes default to 0, and
                // missing URLs become empty strings.
                boolean isCompressTwice = json.optInt("compress_twice", 0) == 1;
                String downloadUrl = json.optString("url");
                String fullPackageUrl = json.optString("full_package_url");
                int bizSize = json.optInt("filesize", 0);
                int fullPackageSize = json.optInt("base_filesize", 0);
                String md5 = json.optString("md5", "");
                String fullMd5 = json.optString("full_package_md5", "");
                // 字符串"null"按空处理
                if (md5.equals("null")) {
                    md5 = "";
                }
                if (fullMd5.equals("null")) {
                    fullMd5 = "";
                }

                // Every outcome, including a downloadBiz that returns false, ends in one
                // DOWNLOAD_END for this business id.
                Downloader.FinishListener listener = new Downloader.FinishListener() {
                    @Override
                    public void onFinish(String bid, int finishCode) {
                        callbackOnUIThread(callback, businessId, finishCode, OFFLINE_STATE_DOWNLOAD_END);
                    }
                };
                // Each business gets its own downloader, so the patch and compression flags are
                // set per download.
                OfflineDownloader2 downloader = new OfflineDownloader2(businessId, context, listener);
                downloader.isPatch = isPatch;
                downloader.isCompressTwice = isCompressTwice;
                // Without a temp directory nothing is downloaded, so DOWNLOAD_END is posted here.
                if (!downloader.downloadBiz(downloadUrl, fullPackageUrl, bizSize, fullPackageSize, md5, fullMd5, fromPush)) {
                    listener.onFinish(businessId, -1);
                }
                // The start event is reported after downloadBiz returns, whatever it returned.
                OfflineReporter2.getInstance().trackPatchEvent("TA_START_DOWNLOAD", fromPush, businessId, isPatch);
            }
        };
        ThreadPoolHelper.getInstance().runOnIoThread(downloadRunnable);
    }

    /**
     * V2 download, which reads the same values from an OfflinePackageInfo field by field.
     * Beginning, delay, listener and reporting behave as in downloadUpdate.
     */
    protected void downloadUpdateV2(final Context context, final OfflinePackageInfo updateItem, final String businessId, final Callback callback, final boolean fromPush, final boolean isPatch, final long delayMillis) {
        Log.d(TAG, "[ta_debug_c]downloadUpdateV2(), bid: " + businessId + " isPatch: " + isPatch + " delayMillis: " + delayMillis);
        callbackOnUIThread(callback, businessId, 0, OFFLINE_STATE_DOWNLOAD_BEGIN);

        Runnable downloadRunnable = new Runnable() {
            @Override
            public void run() {

                if (delayMillis > 0) {
                    try {
                        Thread.sleep(delayMillis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Field mapping as used here: bundleId and bundleStatus equal to 1 set the two
                // compression flags. bundleTag and bundleName are the patch and full URLs,
                // bundleSize and bundleFlag the sizes, and bundleHash and bundleUrl the two md5
                // values.
                boolean isCompressTwice = updateItem.bundleId == 1;
                boolean isFullpackageCompressTwice = updateItem.bundleStatus == 1;
                String downloadUrl = updateItem.bundleTag;
                String fullPackageUrl = updateItem.bundleName;
                int bizSize = updateItem.bundleSize;
                int fullPackageSize = updateItem.bundleFlag;
                String md5 = updateItem.bundleHash;
                String fullMd5 = updateItem.bundleUrl;
                // 字符串"null"按空处理
                if (md5.equals("null")) {
                    md5 = "";
                }
                if (fullMd5.equals("null")) {
                    fullMd5 = "";
                }

                Downloader.FinishListener listener = new Downloader.FinishListener() {
                    @Override
                    public void onFinish(String bid, int finishCode) {
                        callbackOnUIThread(callback, businessId, finishCode, OFFLINE_STATE_DOWNLOAD_END);
                    }
                };
                OfflineDownloader2 downloader = new OfflineDownloader2(businessId, context, listener);
                downloader.isPatch = isPatch;
                downloader.isCompressTwice = isCompressTwice;
                downloader.isFullpackageCompressTwice = isFullpackageCompressTwice;
                // As in downloadUpdate, a false return is reported as DOWNLOAD_END with code -1.
                if (!downloader.downloadBiz(downloadUrl, fullPackageUrl, bizSize, fullPackageSize, md5, fullMd5, fromPush)) {
                    listener.onFinish(businessId, -1);
                }
                OfflineReporter2.getInstance().trackPatchEvent("TA_START_DOWNLOAD", fromPush, businessId, isPatch);
            }
        };
        ThreadPoolHelper.getInstance().runOnIoThread(downloadRunnable);
    }

    /**
     * Does nothing unless deleteOldBizBeforeDownload is set. It clears every business in the map
     * before its download is queued, and isIncrement goes straight through to clearBiz.
     */
    private void deleteBizOnCheckFinish(Map<String, JSONObject> verInfos, boolean isIncrement) {
        if (verInfos == null || verInfos.size() == 0) {
            return;
        }
        if (!sConfig.deleteOldBizBeforeDownload){
            return;
        }

        Iterator<String> it = verInfos.keySet().iterator();
        while (it.hasNext()) {
            String bid = it.next();
            if (!isIncrement) {
                boolean isSucc = OfflineDataManager.getInstance().clearBiz(sAppContext, bid, /*isIncrement*/false);
                Log.d(TAG, "[ta_debug_del]deleteBizOnCheckFinish(), 有新版本（全量更新），先删除该离线包所有数据: " + isSucc + " " + bid);
            } else {
                boolean isSucc = OfflineDataManager.getInstance().clearBiz(sAppContext, bid, /*isIncrement*/true);
                Log.d(TAG, "[ta_debug_del]deleteBizOnCheckFinish(), 有新版本（增量更新），只先删除该离线包的解压后的目录: " + isSucc + " " + bid);
            }
        }
    }

    /**
     * Same clearing rule as deleteBizOnCheckFinish, applied to the V2 update map.
     */
    private void deleteBizOnCheckFinishV2(Map<String, OfflinePackageInfo> updateInfos, boolean isIncrement) {
        if (updateInfos == null || updateInfos.size() == 0) {
            return;
        }
        if (!sConfig.deleteOldBizBeforeDownload){
            return;
        }

        Iterator<String> it = updateInfos.keySet().iterator();
        while (it.hasNext()) {
            String bid = it.next();
            if (!isIncrement) {
                boolean isSucc = OfflineDataManager.getInstance().clearBiz(sAppContext, bid, /*isIncrement*/false);
                Log.d(TAG, "[ta_debug_del]deleteBizOnCheckFinishV2(), 有新版本（全量更新），先删除该离线包所有数据: " + isSucc + " " + bid);
            } else {
                boolean isSucc = OfflineDataManager.getInstance().clearBiz(sAppContext, bid, /*isIncrement*/true);
                Log.d(TAG, "[ta_debug_del]deleteBizOnCheckFinishV2(), 有新版本（增量更新），只先删除该离线包的解压后的目录: " + isSucc + " " + bid);
            }
        }
    }
    
    /**
     * Queues one download per entry, and each runs independently on the IO thread. The shared
     * application context is used rather than the context of the check.
     */
    private void downloadBizOnCheckFinish(Map<String, JSONObject> verInfos, boolean isIncrement, Callback callback, boolean fromPush, long delayMillis) {
        if (verInfos == null || verInfos.size() == 0) {
            return;
        }
        Iterator<Map.Entry<String, JSONObject>> it = verInfos.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, JSONObject> entry = it.next();
            String bid = entry.getKey();
            JSONObject verInfo = entry.getValue();
            Log.i(TAG, "[ta_debug_c]downloadBizOnCheckFinish(), 开始下载"
                    + (isIncrement ? " 增量包" : " 全量包") + "，bid: " + bid);
            downloadUpdate(sAppContext, verInfo, bid, callback, fromPush, isIncrement, delayMillis);
        }
    }

    /**
     * V2 counterpart: one downloadUpdateV2 per entry, with isIncrement passed on as the patch
     * flag.
     */
    private void downloadBizOnCheckFinishV2(Map<String, OfflinePackageInfo> updateInfos, boolean isIncrement, Callback callback, boolean fromPush, long delayMillis) {
        if (updateInfos == null || updateInfos.size() == 0) {
            return;
        }
        Iterator<Map.Entry<String, OfflinePackageInfo>> it = updateInfos.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, OfflinePackageInfo> entry = it.next();
            String bid = entry.getKey();
            OfflinePackageInfo updateInfo = entry.getValue();
            Log.i(TAG, "[ta_debug_c]downloadBizOnCheckFinish(), 开始下载"
                    + (isIncrement ? " 增量包" : " 全量包") + "，bid: " + bid);
            downloadUpdateV2(sAppContext, updateInfo, bid, callback, fromPush, isIncrement, delayMillis);
        }
    }

    /**
     * Every state notice goes through here. It is posted to the UI thread and dropped silently
     * when callback is null. param is the URL, the business id, or null for whole-check states.
     */
    private void callbackOnUIThread(final Callback callback, final String param, final int code, final int state) {
        ThreadPoolHelper.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.callback(param, code, state);
                }
            }
        });
    }
}
