/*
 * Fronts an offline web-package system: it takes business ids from the _bid or _bids query
 * parameters of a page url, rewrites or serves that page from local packages, and checks for and
 * downloads package updates. Hosts call the static init first. It stores the application context
 * and config in static fields that the checks, the fallback rewrite and the downloads read. An
 * update check runs on a worker through UpdateChecker, and each result it returns starts one
 * downloadUpdate per full or patch package. Progress reaches the caller's Callback on the UI
 * thread as the OFFLINE_STATE_* sequence, with a CHECK_CODE_* or download code. WebView requests
 * go through shouldInterceptRequest, which keeps a growing per-instance list of available bids for
 * ResourceInterceptor, while static helpers read, delete or release local packages through
 * OfflinePackageStore.
 */
package com.tencent.tmf.weboffline.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceResponse;

import com.tencent.tmf.weboffline.api.callback.UpdateCallback;
import com.tencent.tmf.weboffline.api.entitiy.UpdateEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONObject;

import shark.DownloadCallbacks;
import shark.DownloadFinishListener;
import shark.FileDownloader3;
import shark.FileUtils3;
import shark.NetworkUtils2;
import shark.OfflineDownloader3;
import shark.OfflinePackageStore;
import shark.OfflineReporter;
import shark.ResourceInterceptor;
import shark.TaskDispatcher;
import shark.UpdateChecker;
import shark.UpdateInfo;
import shark.UrlParamUtils;
import shark.UrlTransformer;
import shark.BizAvailabilityChecker;

/**
 * Instances hold only the bid list used for request interception; context and config live in
 * static fields, so every instance shares them.
 */
public class OfflineManager {
    /**
     * Phases passed as the state argument of Callback.callback. A check that finds updates yields
     * 1 then 2 with a null bid, then 3 and 4 for each package with its bid. A check without
     * updates yields only 1 then 2, with a CHECK_CODE_* value as the code.
     */
    public static final int OFFLINE_STATE_CHECK_UPDATE_BEGIN = 1;
    public static final int OFFLINE_STATE_CHECK_UPDATE_END = 2;
    public static final int OFFLINE_STATE_DOWNLOAD_BEGIN = 3;
    public static final int OFFLINE_STATE_DOWNLOAD_END = 4;

    /** 检查更新成功，可以更新 **/
    public static final int CHECK_CODE_SUCC_CAN_UPDATE = 10;
    /** 检查更新成功，版本已经是最新版本，无需更新 **/
    public static final int CHECK_CODE_SUCC_NO_UPDATE = 8;
    /** 短时间内已经更新过，忽略本次检查 **/
    public static final int CHECK_CODE_IGNORE_HAD_UPDATE_IN_A_SHORT_TIME = 5;

    /** 检查更新，参数错误 **/
    public static final int CHECK_CODE_ERR_PARAM                 = 1;
    /** 检查更新，指定了需要在WIFI下检查更新，但当前非WIFI环境 **/
    public static final int CHECK_CODE_ERR_NOT_WIFI              = 2;
    /** 检查更新，返回为空 **/
    public static final int CHECK_CODE_ERR_RESP_NULL             = 11;
    /** 检查更新，解析返回失败 **/
    public static final int CHECK_CODE_ERR_RESP_PARSE_ERROR      = 12;
    /** 检查更新，返回的ret错误 **/
    public static final int CHECK_CODE_ERR_RESP_RET_ERROR        = 13;
    /** 检查更新，返回里面并没有url **/
    public static final int CHECK_CODE_ERR_RESP_NO_URL           = 14;
    /** 检查更新，url里面并没有指定_bid或_bids **/
    public static final int CHECK_CODE_ERR_URL_WITHOUT_BID       = 15;
    /** 检查更新，网络类错误 **/
    public static final int CHECK_CODE_ERR_NETWORK_CHANNEL_ERROR = 16;
    /** 检查更新，返回的子ret错误 **/
    public static final int CHECK_CODE_ERR_RESP_SUBRET_ERROR     = 17;

    /** 下载，成功 **/
    public static final int DOWNLOAD_CODE_SUCCESS                     = 0;
    /** 下载，解包出错 **/
    public static final int DOWNLOAD_CODE_ERROR_UNPACK                = 1;
    /** 下载，增量升级合并出错 **/
    public static final int DOWNLOAD_CODE_ERROR_PATCH                 = 2;
    /** 下载，解密出错 **/
    public static final int DOWNLOAD_CODE_ERROR_DECRYPT               = 3;
    /** 下载，外层解包出错 **/
    public static final int DOWNLOAD_CODE_ERROR_OUTER_UNPACK          = 4;
    /**
     * Posted by downloadUpdate as the DOWNLOAD_END code when the store returns no temp directory
     * for the bid, in which case no download is started.
     */
    public static final int DOWNLOAD_CODE_ERROR_S_FAIL                = 5;
    /** 下载，完整包校验失败 **/
    public static final int DOWNLOAD_CODE_ERROR_FULL_PACKAGE_CHECK_FAIL = 6;
    /** 下载，增量包重复 **/
    public static final int DOWNLOAD_CODE_ERROR_PATCH_DUPLICATE       = 7;

    /**
     * Query parameter names read by getBusinessIds; a non-empty _bids value takes precedence, and
     * _bid is consulted only when _bids is missing or empty.
     */
    public static final String _BID = "_bid";
    public static final String _BIDS = "_bids";

    /**
     * Set by both the constructor and init, so whichever runs last wins. downloadBizOnCheckFinish,
     * the download report and deleteBizOnCheckFinishV2 use this static instead of the context
     * handed to a check.
     */
    public static Context sAppContext;
    /**
     * Assigned only by init. doCheckUpdateBiz, checkUpdateOnly and the fallback rewrite
     * dereference it, so init must run before those paths are used.
     */
    public static OfflineConfig sConfig;

    private static String TAG = "OfflineManager";

    //已可用的离线包bid列表
    protected List<String> mBusinessIds = new ArrayList<String>();

    /**
     * Only refreshes the shared static context; sConfig is left untouched, so init is still
     * required before any check.
     */
    public OfflineManager(Context context) {
        sAppContext = context.getApplicationContext();
    }

    /**
     * 初始化，保存应用Context和配置
     *
     * @param context
     */
    public static void init(Context context, OfflineConfig config) {
        // Both arguments are validated before either static is assigned, so a rejected call leaves
        // the previous context and config in place.
        if (context == null) {
            throw new IllegalArgumentException("init: 'context' must not be null!");
        }

        if (config == null) {
            throw new IllegalArgumentException("init: 'config' must not be null!");
        }

        sAppContext = context.getApplicationContext();
        // The config object is stored by reference; later changes to its fields are seen by every
        // check and url load.
        sConfig = config;
    }

    /**
     * Registration is skipped silently when either argument is null, and nothing signals that to
     * the caller.
     */
    public static void registerUpdateInfoPush(IUpdateInfoPusher pusher, BaseUpdateInfoListener listener) {
        if (null != pusher && null != listener) {
            pusher.registerPush(listener);
        }
    }

    /**
     * 转换要加载的Url，转换结果在UI线程回调
     *
     * @param url        要加载的Url
     * @param callback 回调
     */
    public void loadUrlAysn(Context context, final String url, final SimpleCallback<String> callback){
        if (sConfig != null){
            Log.i(TAG, "[ak_debug_p]loadUrlAsync(), url: " + url
                    + ", isCheckUpdateOnLoadUrl: " + (sConfig == null ? null : sConfig.isCheckUpdateOnLoadUrl()));
        }
        // Taken on the caller's thread, so the time cost logged later includes the wait for the
        // handler thread.
        final long startTime = System.currentTimeMillis();
        // Bid parsing, the availability test, preference reads and the update check all run on the
        // named handler thread; only delivery of the final url is moved to the UI thread, and a
        // null callback just drops it.
        TaskDispatcher.getHandler("RealTime_HandlerThread")
                .post(new Runnable() {
                    @Override
                    public void run() {
                        List<String> businessIds = getBusinessIds(url);
                        // A url without _bid or _bids is handed back unchanged, and because of the
                        // early return no update check is started for it.
                        if (businessIds.isEmpty()) {
                            TaskDispatcher.getInstance()
                                    .postToUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (callback != null) {
                                                callback.callback(url);
                                            }
                                        }
                                    });
                            return;
                        }

                        // The transformer's callback logs the elapsed time and forwards the result
                        // to the UI thread; the code below computes the result itself and invokes
                        // that callback through mCallback.
                        UrlTransformer urlTransformer = new UrlTransformer(context, url, new UrlTransformer.TransformCallback() {
                            @Override
                            public void callback(final String transedUrl) {
                                Log.i(TAG, "transUrl(), time cost: " + (System.currentTimeMillis() - startTime));
                                TaskDispatcher.getInstance()
                                        .postToUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (callback != null) {
                                                    callback.callback(transedUrl);
                                                }
                                            }
                                        });
                            }
                        });

                        // When the transformer holds no callback, the caller receives nothing for
                        // this url, though the update check further down still runs.
                        if (urlTransformer.mCallback == null) {
                            Log.i(urlTransformer.TAG, "[ak_debug_fallback] transUrl(), callback null");
                        } else if (businessIds != null && businessIds.size() != 0) {
                            // Only the first bid decides availability and the fallback; for
                            // '_bids=a b' only 'a' is tested, whatever the state of 'b'.
                            String mainBid = businessIds.get(0);
                            boolean mainBizAvailable = BizAvailabilityChecker.Holder.INSTANCE.isAvailable(urlTransformer.mContext, mainBid);
                            String fallbackBaseUrl = "";
                            String resultUrl;
                            //主离线包不可用时，转换为fallback地址
                            if (!mainBizAvailable && sConfig.fallbackEnable) {
                                UpdateChecker.getInstance();
                                // The base comes from the 'wo_che_upd' preferences under
                                // 'fb_info_bu_' plus the main bid; the empty default leads to the
                                // source url being kept.
                                fallbackBaseUrl = urlTransformer.mContext.getSharedPreferences("wo_che_upd", 0)
                                        .getString("fb_info_bu_" + mainBid, "");
                                if (!TextUtils.isEmpty(fallbackBaseUrl)) {
                                    String srcUrl = urlTransformer.mSrcUrl;
                                    String mainPath;
                                    if (!TextUtils.isEmpty(srcUrl)) {
                                        //去掉bid参数
                                        if (Uri.parse(srcUrl).getQueryParameter(_BIDS) == null) {
                                            if (Uri.parse(srcUrl).getQueryParameter(_BID) != null) {
                                                srcUrl = UrlParamUtils.removeParameter(srcUrl, _BID);
                                            }
                                        } else {
                                            srcUrl = UrlParamUtils.removeParameter(srcUrl, _BIDS);
                                        }
                                        //取"//"之后的部分，主机部分的":"替换为"-"
                                        int start = srcUrl.indexOf("//") + 2;
                                        int end = srcUrl.length();
                                        // A url ending in '//' gives start equal to end and an
                                        // empty path, which makes the method keep the source url.
                                        if (start < end) {
                                            mainPath = srcUrl.substring(start, end);
                                            int queryIndex = mainPath.indexOf("?");
                                            if (queryIndex > 0 && queryIndex < mainPath.length()) {
                                                String hostPath = mainPath.substring(0, queryIndex);
                                                String query = mainPath.substring(queryIndex);
                                                mainPath = (hostPath.contains(":") ? hostPath.replace(":", "-") : hostPath) + query;
                                            } else if (queryIndex == -1) {
                                                if (mainPath.contains(":")) {
                                                    mainPath = mainPath.replace(":", "-");
                                                }
                                            } else {
                                                mainPath = "";
                                            }
                                        } else {
                                            mainPath = "";
                                        }
                                    } else {
                                        mainPath = "";
                                    }
                                    Log.i(urlTransformer.TAG, "[ak_debug_fallback] transUrl(), mainPath: " + mainPath);
                                    // An empty path never produces a bare fallback base; the
                                    // caller then gets the original url, bid parameters included.
                                    if (TextUtils.isEmpty(mainPath)) {
                                        resultUrl = urlTransformer.mSrcUrl;
                                    } else if (fallbackBaseUrl.endsWith("/")) {
                                        resultUrl = fallbackBaseUrl + mainPath;
                                    } else {
                                        resultUrl = fallbackBaseUrl + "/" + mainPath;
                                    }
                                } else {
                                    resultUrl = urlTransformer.mSrcUrl;
                                }
                            } else {
                                resultUrl = urlTransformer.mSrcUrl;
                            }
                            // Logs every input of the decision in one entry, which is the only
                            // record of why a fallback was or was not chosen.
                            Log.i(urlTransformer.TAG, "[ak_debug_fallback] transUrl(), fallbackBaseUrl: " + fallbackBaseUrl
                                    + "\nfallbackEnable: " + sConfig.fallbackEnable
                                    + "\nmainBid: " + mainBid
                                    + "\nmainBizAvailiable: " + mainBizAvailable
                                    + "\nsrcUrl: " + urlTransformer.mSrcUrl
                                    + "\ntransedUrl: " + resultUrl);
                            // Hands the chosen url to the transformer's callback, which posts it
                            // to the UI thread for the caller.
                            urlTransformer.mCallback.callback(resultUrl);
                        } else {
                            Log.i(urlTransformer.TAG, "[ak_debug_fallback] transUrl(), businessIds null");
                        }

                        // The check is requested after the url has been handed off, on each load
                        // of a url with bids while isCheckUpdateOnLoadUrl is set. It uses the
                        // default callback, keeps the frequency limit and delays downloads by one
                        // second.
                        if (sConfig != null && sConfig.isCheckUpdateOnLoadUrl()) {
                            checkUpdateBizByUrl(context, url, new DefaultCheckUpdateCallback());
                        }
                    }
                });
    }

    /**
     * 接收webview的shouldInterceptRequest()的系统回调
     */
    public WebResourceResponse shouldInterceptRequest(Context context, String url) {
        // The measured time covers bid collection, the snapshot and the interceptor call, for the
        // log lines below.
        long time = System.currentTimeMillis();
        // A sub-resource url without bid parameters adds nothing here, yet is still matched
        // against every bid gathered so far.
        List<String> businessIds = getBusinessIds(url);
        if (!businessIds.isEmpty()){
            for (String businessId : businessIds){
                // Unavailable bids are skipped, so only packages reported available when some
                // request arrived reach the interceptor.
                if (BizAvailabilityChecker.Holder.INSTANCE.isAvailable(context, businessId)){
                    // Available bids are appended to the instance list once each, and this method
                    // does not clear it. Bids from earlier urls stay in the list, and a copy of the
                    // whole accumulated list goes to the interceptor.
                    synchronized (mBusinessIds) {
                        if (!mBusinessIds.contains(businessId)) {
                            mBusinessIds.add(businessId);
                        }
                    }
                }
            }
        }
        List<String> bidsSnapshot;
        // The copy is taken under the same lock, so ResourceInterceptor iterates a list that
        // concurrent requests cannot change underneath it.
        synchronized (mBusinessIds) {
            bidsSnapshot = new ArrayList<String>(mBusinessIds);
        }
        WebResourceResponse response =
                ResourceInterceptor.intercept(context, url, bidsSnapshot);

        long timecost = System.currentTimeMillis() - time;
        // A null response means the WebView loads the url from the network; the two log lines tell
        // these outcomes apart.
        if (response != null){
            Log.i(TAG, "[ak_debug_p]shouldInterceptRequest(), 耗时：" + timecost + ", 使用了离线资源，"
                    + " url: " + url);
        }
        else{
            Log.i(TAG, "[ak_debug_p]shouldInterceptRequest(), 耗时：" + timecost + ", 未使用离线资源，"
                    + " url: " + url);
        }

        return response;
    }

    /**
     * 检查更新URL对应的离线包，会根据URL自动解析得到bid列表
     *
     * @param context
     * @param url
     * @param callback
     */
    public void checkUpdateBizByUrl(Context context, String url, Callback callback) {
        // Fixes the download delay at 1000 ms; the check itself is posted to the worker without
        // delay.
        checkUpdateBizByUrlDelayed(context, url, callback, 1 * 1000);
    }

    /**
     * 检查更新URL对应的离线包，会根据URL自动解析得到bid列表
     *
     * @param context
     * @param url 必须包含_bid或_bids
     * @param callback
     * @param delayMillis 延迟下载时间
     */
    public void checkUpdateBizByUrlDelayed(Context context, String url, Callback callback, long delayMillis) {
        Log.i(TAG, "[ak_debug_c]checkUpdateBizByUrl(), url: " + url);
        // Stays 0 unless the url carries a numeric 'mask' parameter; every other entry point
        // passes 0 as well, except checkUpdateOnly which also uses 0.
        int mask = 0;
        List<String> bids = getBusinessIds(url);
        // For a url without bids no check is attempted, but BEGIN and then END with
        // CHECK_CODE_ERR_URL_WITHOUT_BID are posted, so the caller still sees the usual pair; here
        // the url itself is passed as the bid argument.
        if (bids == null || bids.isEmpty()) {
            Log.w(TAG, "[ak_debug_c]checkUpdateBizByUrl, without bid in url: " + url);

            callbackOnUIThread(callback, url, 0, OFFLINE_STATE_CHECK_UPDATE_BEGIN);
            callbackOnUIThread(callback, url, CHECK_CODE_ERR_URL_WITHOUT_BID, OFFLINE_STATE_CHECK_UPDATE_END);
            return;
        } else {
            try {
                // A missing, empty or non-numeric mask leaves 0, because parse failures are
                // swallowed; '&mask=abc' behaves like no mask at all.
                String maskStr = Uri.parse(url).getQueryParameter("mask");
                if (!TextUtils.isEmpty(maskStr)) {
                    mask = Integer.parseInt(maskStr);
                }
            } catch (Exception ignore) {
            }

            // Url-triggered checks keep the frequency limit, do not require Wi-Fi and are not
            // tagged as push.
            doCheckUpdateBiz(context, bids, mask, callback, false, false, false, delayMillis);
        }
    }

    /**
     * 检查更新某个离线包
     *
     * @param context
     * @param businessId
     * @param callback
     */
    public void checkUpdateBiz(Context context, String businessId, Callback callback) {
        checkUpdateBiz(context, businessId, callback, false, false);
    }

    public void checkUpdateBiz(Context context, String businessId, Callback callback, boolean ignoreFrequencyLimit, boolean isOnlyInWiFi) {
        // Wraps the single id in a fixed-size list; a null id becomes a one-element list holding
        // null rather than the null list used for all packages.
        List<String> bids = Arrays.asList(new String[] {businessId});
        doCheckUpdateBiz(context, bids, 0, callback, ignoreFrequencyLimit, isOnlyInWiFi, false, 0);
    }

    /**
     * 检查更新离线包列表
     *
     * @param context
     * @param businessIds
     * @param callback
     */
    public void checkUpdateBiz(Context context, List<String> businessIds, Callback callback) {
        // Defaults to not requiring Wi-Fi; the next overload then keeps the frequency limit, marks
        // the check as not from push and uses no download delay.
        checkUpdateBiz(context, businessIds, callback, false);
    }

    public void checkUpdateBiz(Context context, List<String> businessIds, Callback callback, boolean isOnlyInWiFi) {
        checkUpdateBiz(context, businessIds, callback, isOnlyInWiFi, false);
    }

    /**
     * 检查更新离线包列表
     *
     * @param context
     * @param businessIds
     * @param callback
     * @param ignoreFrequencyLimit 是否忽略频率限制
     * @param isOnlyInWiFi 是否只允许在WiFi下更新
     */
    public void checkUpdateBiz(Context context, List<String> businessIds, Callback callback, boolean ignoreFrequencyLimit, boolean isOnlyInWiFi) {
        // The list reaches UpdateChecker unchanged, including null, which is what
        // checkUpdateForAllBiz passes for the all-packages case.
        doCheckUpdateBiz(context, businessIds, 0, callback, ignoreFrequencyLimit, isOnlyInWiFi, false, 0);
    }

    /**
     * 自定义下载延迟时间
     * @param context
     * @param businessIds
     * @param callback
     * @param delayMillis 延迟时间
     */
    public void checkUpdateBizDelayed(Context context, List<String> businessIds, Callback callback, long delayMillis) {
        // Differs from the plain list overload only in the download delay; the check itself is
        // queued immediately.
        doCheckUpdateBiz(context, businessIds, 0, callback, false, false, false, delayMillis);
    }


    /**
     * 收到推送时检查更新，忽略频率限制
     * @param context
     * @param businessIds
     * @param callback
     * @param isOnlyInWiFi
     */
    public void checkUpdateBizOnPush(Context context, List<String> businessIds, Callback callback, boolean isOnlyInWiFi) {
        // Push-driven checks set both ignoreFrequencyLimit and isFromPush, so the start report and
        // each download report carry the push source.
        doCheckUpdateBiz(context, businessIds, 0, callback, true, isOnlyInWiFi, true, 0);
    }

    /**
     * 检查更新所有离线包
     * @param context
     * @param callback
     * @param isOnlyInWiFi
     */
    public void checkUpdateForAllBiz(Context context, Callback callback, boolean isOnlyInWiFi) {
        // Passes a null bid list with the normal frequency limit; the push variant below differs
        // only in ignoring the limit and tagging the source.
        doCheckUpdateBiz(context, null, 0, callback, false, isOnlyInWiFi, false, 0);
    }

    public void checkUpdateForAllBizOnPush(Context context, Callback callback, boolean isOnlyInWiFi) {
        doCheckUpdateBiz(context, null, 0, callback, true, isOnlyInWiFi, true, 0);
    }

    /**
     * 仅用于检查离线包信息，不进行资源下载更新
     *
     * @param context
     * @param businessIds
     * @param callback
     * @param ignoreFrequencyLimit true：忽略频率限制
     */
    public void checkUpdateOnly(final Context context, final List<String> businessIds, final UpdateCallback callback, boolean ignoreFrequencyLimit) {
        // Public entry for the query-only check, never tagged as push.
        checkUpdateOnly(context, businessIds, callback, ignoreFrequencyLimit, false);
    }

    /**
     * Unlike doCheckUpdateBiz it posts no BEGIN or END states, skips the Wi-Fi test, uses mask 0
     * and starts no downloads; the networkChannel test throws on the caller's thread before
     * anything is queued.
     */
    void checkUpdateOnly(final Context context, final List<String> businessIds, final UpdateCallback callback, final boolean ignoreFrequencyLimit, final boolean fromPush) {
        if (sConfig.networkChannel == null) {
            throw new RuntimeException("checkUpdateOnly：sConfig.networkChannel must not be null!");
        }

        Runnable checkTask = new Runnable(){
            @Override
            public void run() {
                Log.i(TAG, "[ak_debug_c]checkUpdateOnly(), \n bids: " + String.valueOf(businessIds)
                        + "\n ignoreFreqLimit: " + ignoreFrequencyLimit
                        + "\n fromPush: " + fromPush);
                // The start of the check is reported with the bid list as given, null included.
                OfflineReporter.getInstance()
                        .reportCheckUpdate("WO_START_CHECK_UPDATE", fromPush, businessIds);

                UpdateChecker.getInstance().checkUpdate(context, businessIds,
                        0,
                        new UpdateChecker.CheckFinishListener(){
                            @Override
                            public void onCheckFinish(int checkCode, Map<String, UpdateInfo> allFullUpdates, Map<String, UpdateInfo> allPatchUpdates, Map<String, Long> fullBizLastModifies) {
                                // On success the callback receives full updates first, then
                                // patches, one UpdateEntity per map entry, so a bid present in
                                // both maps appears twice. With a null callback nothing at all is
                                // posted on this path.
                                if (checkCode == CHECK_CODE_SUCC_CAN_UPDATE) {
                                    if (callback != null){
                                        List<com.tencent.tmf.weboffline.api.entitiy.UpdateEntity> entities = new ArrayList<>();
                                        if (allFullUpdates != null) {
                                            Set<String> bids = allFullUpdates.keySet();
                                            for (String bid : bids) {
                                                UpdateInfo updateInfo = allFullUpdates.get(bid);
                                                com.tencent.tmf.weboffline.api.entitiy.UpdateEntity item = new com.tencent.tmf.weboffline.api.entitiy.UpdateEntity(updateInfo);
                                                entities.add(item);
                                            }
                                        }

                                        if (allPatchUpdates != null) {
                                            Set<String> bids = allPatchUpdates.keySet();
                                            for (String bid : bids) {
                                                UpdateInfo updateItem = allPatchUpdates.get(bid);
                                                com.tencent.tmf.weboffline.api.entitiy.UpdateEntity item = new com.tencent.tmf.weboffline.api.entitiy.UpdateEntity(updateItem);
                                                entities.add(item);
                                            }
                                        }
                                        checkUpdateCallback(callback, checkCode, entities);
                                    }
                                } else {
                                    // Any other code, including CHECK_CODE_SUCC_NO_UPDATE, is
                                    // delivered with a null list rather than an empty one.
                                    checkUpdateCallback(callback, checkCode, null);
                                    Log.v(TAG, "[ak_debug_c]checkUpdateOnly(), 检查更新结果(CHECK_CODE): " + checkCode);
                                }


                            }
                        },
                        ignoreFrequencyLimit,
                        fromPush);
            }
        };

        // The whole query runs on a worker, and the result arrives later on the UI thread through
        // checkUpdateCallback.
        TaskDispatcher.getInstance().postToWorker(checkTask);
    }

    /**
     * @param context
     * @param businessIds：null：all business
     * @param callback
     * @param ignoreFrequencyLimit：是否忽略频率限制
     * @param isOnlyInWiFi：是否只允许在WIFI的情况下更新
     * @param isFromPush：是否是包推送接口发起的
     * @param delayDownloadMillis：延时下载毫秒数
     */
    private void doCheckUpdateBiz(final Context context, final List<String> businessIds,
                                  final int mask, final Callback callback,
                                  final boolean ignoreFrequencyLimit,
                                  final boolean isOnlyInWiFi,
                                  final boolean isFromPush,
                                  final long delayDownloadMillis) {
        // Thrown on the caller's thread before BEGIN is posted, so a missing channel shows up as
        // an exception rather than a callback.
        if (sConfig.networkChannel == null) {
            throw new RuntimeException("doCheckUpdateBiz：sConfig.networkChannel must not be null!");
        }

        Runnable checkTask = new Runnable(){

            @Override
            public void run() {
                Log.i(TAG, "[ak_debug_c]doCheckUpdateBiz(), \n bids: " + String.valueOf(businessIds)
                        + "\n ignoreFreqLimit: " + ignoreFrequencyLimit
                        + "\n onlyInWiFi: " + isOnlyInWiFi
                        + "\n fromPush: " + isFromPush);
                // BEGIN is posted with a null bid before the Wi-Fi test, so even a skipped check
                // yields a BEGIN and END pair.
                callbackOnUIThread(callback, null, 0, OFFLINE_STATE_CHECK_UPDATE_BEGIN);

                // The Wi-Fi rule is evaluated when the task runs on the worker, not when it is
                // queued.
                if (isOnlyInWiFi && !NetworkUtils2.isWifi(context)) {
                    //只允许在WIFI时更新，但当前是非WIFI环境，直接忽略检查更新的请求
                    callbackOnUIThread(callback, null, CHECK_CODE_ERR_NOT_WIFI, OFFLINE_STATE_CHECK_UPDATE_END);
                    Log.w(TAG, "[ak_debug_w][ak_debug_c]doCheckUpdateBiz(), 只允许在WiFi下更新，当前非WiFi网络，直接忽略本次请求！");
                    return;
                }

                OfflineReporter.getInstance()
                        .reportCheckUpdate("WO_START_CHECK_UPDATE", isFromPush, businessIds);

                // UpdateChecker receives the mask, the frequency flag and the push flag; its
                // listener then chooses between ending the flow and starting downloads.
                UpdateChecker.getInstance().checkUpdate(context, businessIds,
                        mask,
                        new UpdateChecker.CheckFinishListener(){
                            @Override
                            public void onCheckFinish(int checkCode,
                                                      Map<String, UpdateInfo> allFullUpdates,
                                                      Map<String, UpdateInfo> allPatchUpdates,
                                                      Map<String, Long> fullBizLastModifies) {
                                if (checkCode == CHECK_CODE_SUCC_CAN_UPDATE) {
                                    // END is posted before any download starts, so each bid's
                                    // DOWNLOAD_BEGIN is queued after it; full packages are started
                                    // before patches.
                                    callbackOnUIThread(callback, null, checkCode, OFFLINE_STATE_CHECK_UPDATE_END);

                                    downloadBizOnCheckFinish(allFullUpdates, false,
                                            callback, isFromPush, delayDownloadMillis, fullBizLastModifies);
                                    downloadBizOnCheckFinish(allPatchUpdates, true,
                                            callback, isFromPush, delayDownloadMillis, fullBizLastModifies);
                                } else {
                                    // Codes other than 10 end the flow here, such as 8 when
                                    // already up to date or 5 when a check ran a short time
                                    // before; no download follows.
                                    callbackOnUIThread(callback, null, checkCode, OFFLINE_STATE_CHECK_UPDATE_END);
                                    Log.v(TAG, "[ak_debug_c]doCheckUpdateBiz(), 检查更新结果(CHECK_CODE): " + checkCode);
                                }
                            }
                        },
                        ignoreFrequencyLimit,
                        isFromPush);
            }
        };

        // The check, including the Wi-Fi test, runs on a worker thread, so this method returns
        // before any callback fires.
        TaskDispatcher.getInstance().postToWorker(checkTask);

    }

    //********************** 相关接口 *************************
    /**
     * 获取本地业务包的Version
     *
     * @param context
     * @param bid      指定的业务ID
     * @param callback 回调
     */
    public static void getBizVersion(final Context context,
                                     final String bid,
                                     final SimpleCallback<String> callback) {
        // The int version is turned into a string, and the callback runs on the worker thread
        // rather than the UI thread, as in the other static async helpers here.
        TaskDispatcher.getInstance().postToWorker(new Runnable() {
            @Override
            public void run() {
                int version = OfflinePackageStore.getInstance().getBizVersion3(context, bid);
                if (callback != null) {
                    callback.callback("" + version);
                }

                Log.i(TAG, "[ak_debug_p]getBizVersion(), version: "+ version + " bid: " + bid);
            }
        });

    }

    /**
     * Synchronous variant: the store lookup runs on the caller's thread and the version comes back
     * as a decimal string.
     */
    public static String getBizVersion(final Context context, final String bid) {
        int version = OfflinePackageStore.getInstance().getBizVersion3(context, bid);
        Log.i(TAG, "[ak_debug_p]getBizVersion(), version: "+ version + " bid: " + bid);
        return "" + version;
    }

    /**
     * 获取本地业务包包配置
     *
     * @param context
     * @param bid      指定的业务ID
     * @param callback 回调
     */
    public static void getBizConfig(final Context context, final String bid, final SimpleCallback<JSONObject> callback) {
        TaskDispatcher.getInstance().postToWorker(new Runnable() {
            @Override
            public void run() {
                // The config object is passed to the callback exactly as the store returns it, on
                // the worker thread.
                JSONObject bizConfig = OfflinePackageStore.getInstance().getBizConfig(context, bid);
                if (callback != null) {
                    callback.callback(bizConfig);
                }
                Log.i(TAG, "[ak_debug_p]getBizVersion(), config: "+ bizConfig + " bid: " + bid);
            }
        });
    }

    /**
     * 获取bid最后的更新时间
     * @param context
     * @param bid
     * @param callback
     */
    public static void getBizUpdateTime(final Context context, final String bid, final SimpleCallback<Long> callback) {
        TaskDispatcher.getInstance().postToWorker(new Runnable() {
            @Override
            public void run() {
                UpdateChecker.getInstance();
                // Reads the 'wo_che_upd' preferences under 'last_update_time_' plus the bid; a bid
                // with no stored time yields 0.
                long lastUpdateTime = context.getSharedPreferences("wo_che_upd", 0)
                        .getLong("last_update_time_" + bid, 0L);
                if (callback != null) {
                    callback.callback(lastUpdateTime);
                }
                Log.i(TAG, "[ak_debug_p]getBizUpdateTime: " + lastUpdateTime + " bid: " + bid);
            }
        });
    }

    /**
     * 删除离线包
     *
     * @param context
     * @param bid
     * @param callback
     */
    public static void deleteBiz(final Context context, final String bid, final SimpleCallback<Integer> callback) {
        TaskDispatcher.getInstance().postToWorker(new Runnable() {
            @Override
            public void run() {
                // The false flag matches what deleteBizOnCheckFinishV2 passes for full updates;
                // the boolean result is mapped to 0 for true and -1 for false.
                boolean ret = OfflinePackageStore.getInstance().deleteBiz(context, bid, false);
                if (callback != null) {
                    callback.callback(ret ? 0 : -1);
                }
                Log.i(TAG, "[ak_debug_p]deleteBiz(), ret: " + ret + " bid: " + bid);
            }
        });
    }

    /**
     * 删除离线包
     *
     * @param context
     * @param bids
     * @return 删除成功的bid列表
     */
    public static List<String> deleteBiz(final Context context, final List<String> bids) {
        // Runs synchronously on the caller's thread and never returns null: a null or empty input
        // gives an empty list.
        List<String> deletedList = new ArrayList<String>();
        if (bids == null || bids.size() == 0) {
            return deletedList;
        } else {
            // Each bid is attempted on its own, so one failure does not stop the rest; only bids
            // whose delete returned true are listed, in input order, and a repeated bid is
            // attempted once per occurrence.
            for (String bid : bids) {
                boolean ret = OfflinePackageStore.getInstance().deleteBiz(context, bid, false);
                if (ret) {
                    deletedList.add(bid);
                }
                Log.i(TAG, "[ak_debug_p]deleteBiz(), ret: " + ret + " bid: " + bid);
            }
            return deletedList;
        }
    }

    /**
     * 删除所有本地的离线数据，包括离线包目录和临时目录
     *
     * @param context
     * @param callback
     */
    public static void deleteAllOfflineData(final Context context, final SimpleCallback<Integer> callback) {
        TaskDispatcher.getInstance().postToWorker(new Runnable() {
            @Override
            public void run() {
                boolean ret = true;
                final String dir = OfflinePackageStore.getInstance().getHtml5Dir(context, "0");
                if (!TextUtils.isEmpty(dir)) {
                    // The package directory is always attempted, and the temp directory is
                    // attempted whatever the first deletion returned. An empty path counts as
                    // success, so the callback gets 0 when both paths are empty.
                    ret = FileUtils3.deleteRecursive(dir, false) && ret;
                }
                final String tmpDir = OfflinePackageStore.getInstance().getTmpDir(context, "0");
                if (!TextUtils.isEmpty(tmpDir)) {
                    ret = FileUtils3.deleteRecursive(tmpDir, false) && ret;
                }

                // The result arrives on the worker thread: 0 when each attempted deletion
                // succeeded, -1 otherwise.
                if (callback != null) {
                    callback.callback(ret ? 0 : -1);
                }
            }
        });
    }

    /**
     * 获取本地所有的离线包及其对应的版本信息
     *
     * @param context
     * @param callback
     */
    public static void getLocalOfflineVersions(final Context context, final SimpleCallback<String> callback) {
        TaskDispatcher.getInstance().postToWorker(new Runnable() {
            @Override
            public void run() {
                // The store returns all versions as one string, which is passed through untouched.
                String versions = OfflinePackageStore.getInstance().getLocalOfflineVersions(context);
                if (callback != null) {
                    callback.callback(versions);
                }
                Log.i(TAG, "[ak_debug_p]getLocalOfflineVersions(), versions: " + versions);
            }
        });
    }

    /**
     * 手动将某个业务的离线包从APP的assets里面释放到本地的离线缓存目录
     *
     * @param context
     * @param bid
     * @param callback
     */
    public static void releaseBizFromAssets(final Context context, final String bid, final SimpleCallback<Integer> callback) {
        TaskDispatcher.getInstance().postToWorker(new Runnable() {
            @Override
            public void run() {
                // 0 for a successful release and -1 otherwise, delivered on the worker thread.
                boolean ret = OfflinePackageStore.getInstance().releaseBizFromAssets(context, bid);
                if (callback != null) {
                    callback.callback(ret ? 0 : -1);
                }
            }
        });
    }

    /**
     * Example: '?_bids=a%20b%20%20c' decodes to 'a b  c' and yields [a, b, c]; '?_bid=x' yields
     * [x]. Duplicates are kept in order, so '_bids=a a' yields [a, a].
     */
    public static List<String> getBusinessIds(String url) {
        List<String> bids = new ArrayList<String>();
        // Any exception from parsing, such as getQueryParameter on an opaque uri, is swallowed
        // before anything is added, so the result is an empty list and never null.
        try {
            String bidsSrc = Uri.parse(url).getQueryParameter(_BIDS);
            if (!TextUtils.isEmpty(bidsSrc)) {
                // Splits on single spaces only, so empty pieces from repeated spaces are dropped
                // and 'a,b' stays one bid.
                String[] sets = bidsSrc.split(" ");
                for (String s : sets) {
                    s = s.trim();
                    if (!TextUtils.isEmpty(s)) {
                        bids.add(s);
                    }
                }
            } else {
                // Used only when _bids is absent or empty; a present but empty _bids therefore
                // still falls through to _bid.
                String bid = Uri.parse(url).getQueryParameter(_BID);
                if (!TextUtils.isEmpty(bid)) {
                    bids.add(bid);
                }
            }
        } catch (Exception e) {
        }

        return bids;
    }

    /**
     * Returns the first bid, the same one loadUrlAysn uses for the fallback decision, or null when
     * the url has none.
     */
    public static String getBusinessId(String url) {
        List<String> bids = getBusinessIds(url);
        if (bids != null && bids.size() > 0) {
            return bids.get(0);
        }
        return null;
    }

    /**
     * Called once per package by downloadBizOnCheckFinish with the static application context; the
     * delay, the temp directory check and the download all happen on a worker.
     */
    protected void downloadUpdate(final Context context,
                                  final UpdateInfo updateItem,
                                  final String businessId,
                                  final long lastModified,
                                  final Callback callback,
                                  final boolean fromPush,
                                  final boolean isPatch, final long delayMillis) {

        Log.d(TAG, "[ak_debug_c]downloadUpdate(), bid: " + businessId
                + " lastModified: " + lastModified
                + " isPatch: " + isPatch
                + " delayMillis: " + delayMillis);

        // DOWNLOAD_BEGIN is queued from the calling thread before the delay, so the caller sees it
        // at once even when the download waits.
        callbackOnUIThread(callback, businessId, 0, OFFLINE_STATE_DOWNLOAD_BEGIN);

        TaskDispatcher.getInstance().postToWorker(new Runnable() {
            @Override
            public void run() {
                // The delay sleeps inside the worker task; an interrupt ends the wait early and
                // the download continues anyway.
                if (delayMillis > 0) {
                    try {
                        Thread.sleep(delayMillis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                final int version = updateItem.version;
                // Only the value 1 enables each compress-twice flag; any other value, 0 included,
                // leaves it off.
                final boolean isCompressTwice = (1 == updateItem.compressTwice);
                final boolean isFullpackageCompressTwice = (1 == updateItem.fullPackageCompressTwice);
                String url = updateItem.url;

                String fullPackageUrl = updateItem.fullPackageUrl;
                int fileSize = updateItem.fileSize;
                int fullPackageSize = updateItem.fullPackageSize;
                String md5 = updateItem.md5;
                String fullPackageMd5 = updateItem.fullPackageMd5;
                // A literal 'null' string in the update info is treated as no checksum, for both
                // the package and the full package.
                if ("null".equals(md5)) {
                    md5 = "";
                }
                if ("null".equals(fullPackageMd5)) {
                    fullPackageMd5 = "";
                }

                String encryptKey = updateItem.encryptKey;

                // The downloader's completion code is forwarded to the caller as DOWNLOAD_END with
                // this bid.
                DownloadCallbacks.DownloadCallback2 callback2 = new DownloadCallbacks.DownloadCallback2() {
                    @Override
                    public void onFinish(String info, int code) {
                        callbackOnUIThread(callback, businessId, code, OFFLINE_STATE_DOWNLOAD_END);
                    }
                };

                // The patch and compress-twice flags are set on the downloader before it is handed
                // to the finish listener.
                OfflineDownloader3 offlineDownloader = new OfflineDownloader3(businessId, context, callback2);
                offlineDownloader.isPatch = isPatch;
                offlineDownloader.needCheck = isCompressTwice;
                offlineDownloader.defaultNeedCheck = isFullpackageCompressTwice;

                final boolean finalFromPush = fromPush;
                final long finalLastModified = lastModified;
                // The encryption key is masked in the log, so only whether one is present shows.
                Log.i(OfflineDownloader3.TAG, "[ak_debug_d]downloadBiz，"
                        + " \n bid: " + offlineDownloader.businessId
                        + "\n isPatch: " + offlineDownloader.isPatch
                        + "\n isCompressTwice: " + offlineDownloader.needCheck
                        + "\n isFullpackageCompressTwice: " + offlineDownloader.defaultNeedCheck
                        + "\n url: " + url
                        + "\n fullPackageUrl: " + fullPackageUrl
                        + "\n fileSize: " + fileSize
                        + "\n fullPackageSize: " + fullPackageSize
                        + "\n md5: " + md5
                        + "\n fullPackageMd5: " + fullPackageMd5
                        + "\n fromPush: " + finalFromPush
                        + "\n version: " + version
                        + "\n lastModified: " + finalLastModified
                        + "\n encryptKey: " + (TextUtils.isEmpty(encryptKey) ? "" : "******"));

                long startTime = System.currentTimeMillis();

                // Both the temp directory and the file name are derived from the bid.
                String dir = OfflinePackageStore.getInstance().getTmpDir(offlineDownloader.mContext, offlineDownloader.businessId);
                String fileName = OfflinePackageStore.getTempFileName(offlineDownloader.businessId);
                // Without a temp directory nothing is downloaded and DOWNLOAD_END is posted with
                // a failure code, yet the start event below is still reported.
                if (TextUtils.isEmpty(dir)) {
                    Log.w(OfflineDownloader3.TAG, "[ak_debug_w]downloadBiz，cannot get filePath");
                    callbackOnUIThread(callback, businessId, DOWNLOAD_CODE_ERROR_S_FAIL, OFFLINE_STATE_DOWNLOAD_END);
                } else {
                    DownloadFinishListener callback1 = new DownloadFinishListener(offlineDownloader, startTime, finalFromPush, version, url, encryptKey, dir, fileName, md5, finalLastModified, fullPackageUrl, fullPackageMd5);

                    // Only the package url and its md5 go to getFile; the full-package url, its
                    // md5, the key and the version travel with the listener.
                    FileDownloader3.getInstance().getFile(dir, fileName, url, md5, false, callback1);
                }

                // The start event is reported even when the temp directory was missing; source is
                // '1' for push and '0' otherwise.
                OfflineReporter reporter = OfflineReporter.getInstance();
                Properties properties = new Properties();
                properties.put("source", fromPush ? "1" : "0");
                properties.put("bid", businessId);
                properties.put("ver", "" + version);
                properties.put("isPatch", isPatch ? "1" : "0");
                reporter.trackCustomKVEvent(sAppContext, "WO_START_DOWNLOAD", properties);
            }
        });
    }

    private void deleteBizOnCheckFinishV2(Map<String, UpdateInfo> updates, boolean isPatch) {
        if (updates == null || updates.size() == 0) {
            return;
        }

        // Deletion happens only when the map has entries and deleteOldBizBeforeDownload is set.
        if (!sConfig.deleteOldBizBeforeDownload) {
            return;
        }

        Set<String> bids = updates.keySet();
        for (String bid : bids) {
            //有新版本，需要删除下载前，先删除本地包
            if (!isPatch) {
                //全量更新，删除所有数据
                boolean ret = OfflinePackageStore.getInstance().deleteBiz(sAppContext, bid, false);
                Log.d(TAG, "[ak_debug_del]deleteBizOnCheckFinishV2(), 有新版本（全量更新），先删除该离线包所有数据: " + ret + " " + bid);
            } else {
                //增量更新，仅仅删除解压后的目录
                boolean ret = OfflinePackageStore.getInstance().deleteBiz(sAppContext, bid, true);
                Log.d(TAG, "[ak_debug_del]deleteBizOnCheckFinishV2(), 有新版本（增量更新），只先删除该离线包的解压后的目录: " + ret + " " + bid);
            }
        }
    }

    private void downloadBizOnCheckFinish(Map<String, UpdateInfo> updates, boolean isPatch, Callback callback, boolean fromPush, long delayMillis, Map<String, Long> fullBizLastModifies) {
        if (updates == null || updates.size() == 0) {
            return;
        }

        Set<Map.Entry<String, UpdateInfo>> entries = updates.entrySet();
        for (Map.Entry<String, UpdateInfo> entry : entries) {
            String bid = entry.getKey();
            UpdateInfo updateInfo = entry.getValue();

            long lastModified = 0;
            // Bids missing from fullBizLastModifies get 0 as their local last-modified time.
            if (fullBizLastModifies != null && fullBizLastModifies.containsKey(bid)) {
                lastModified = fullBizLastModifies.get(bid);
            }
            Log.i(TAG, "[ak_debug_c]downloadBizOnCheckFinish(), 开始下载" + (isPatch ? " 增量包" : " 全量包") + "，bid: " + bid + ", 本地包的最后修改时间：" + lastModified);

            // Each entry starts its own download with the static application context rather than
            // the context given to the check.
            downloadUpdate(sAppContext, updateInfo, bid, lastModified, callback, fromPush, isPatch, delayMillis);
        }
    }

    private void callbackOnUIThread(final Callback callback,
                                    final String bid,
                                    final int code,
                                    final int state) {
        TaskDispatcher.getInstance().postToUiThread(new Runnable() {
            @Override
            public void run() {
                // A null callback makes the posted task a no-op, though the post itself still
                // happens.
                if (callback != null) {
                    callback.callback(bid, code, state);
                }
            }
        });
    }

    /**
     * 返回的list里存放的是UpdateEntity对象
     * @param callback
     * @param code
     * @param updateInfos
     */
    private void checkUpdateCallback(final UpdateCallback callback,
                                     final int code,
                                     final List<com.tencent.tmf.weboffline.api.entitiy.UpdateEntity> updateInfos) {
        TaskDispatcher.getInstance().postToUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // The list is passed on as received, null included, so callers must handle a
                    // null list for failed checks.
                    callback.callback(code, updateInfos);
                }
            }
        });
    }
}
