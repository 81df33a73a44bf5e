/*
 * Builds and sends the update-check request for offline packages, stores check and update
 * timestamps and other per-bid data in the "tnapp_che_upd" preferences file, and reports check
 * outcomes. requestUpdateInfo collects bid-to-version pairs into a DownloadStruct. It sends them
 * over the configured network channel and hands the reply to an UpdateInfoCallback. The
 * notify*Finish methods pass results to listeners on the main thread through the executor.
 * notifyCheckResult and notifyBatchResult turn check codes into reporter events, and a null or
 * empty id list is reported under "fake_bid_forall".
 */
package shark;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.tinyapp.api.AppInfo;
import com.tencent.tmf.tinyapp.api.INetworkChannel;
import com.tencent.tmf.tinyapp.api.IUpdateInfoGetter;
import com.tencent.tmf.tinyapp.api.OfflineManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 离线包版本检查器
 *
 */
public class OfflineUpdateChecker {
    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly constructed instance.
     */
    private static volatile OfflineUpdateChecker sInstance = null;
    /**
     * Read once from OfflineManager.sConfig in the constructor, so a getter set in the config
     * after the first getInstance call is not picked up here.
     */
    public IUpdateInfoGetter updateInfoGetter;
    /**
     * Used only to post listener callbacks to the main thread.
     */
    private MainThreadPoster executor;

    /**
     * OfflineManager.sConfig must already be set before the first getInstance call, since it is
     * dereferenced here.
     */
    private OfflineUpdateChecker() {
        this.executor = ThreadPoolHelper.getInstance();
        this.updateInfoGetter = OfflineManager.sConfig.updateInfoGetter;
    }

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both passed the outer check from each creating an instance.
     */
    public static OfflineUpdateChecker getInstance() {
        if (sInstance == null) {

            synchronized (OfflineUpdateChecker.class) {
                if (sInstance == null) {
                    sInstance = new OfflineUpdateChecker();
                }
            }
        }
        return sInstance;
    }

    /**
     * UpdateCheckCallback passes its full-update items as updateJson and its bsdiff items as
     * localGoodsJson, both keyed by bid. It passes null for both when the check fails or finds no
     * update.
     */
    public interface JsonCheckListener {
        void onCheckFinish(int checkCode, Map<String, JSONObject> updateJson, Map<String, JSONObject> localGoodsJson);
    }

    public interface CheckResultListener {

        /**
         * 检查结束回调
         *
         * @param checkCode           检查结果状态：10表示有更新，8表示无更新
         * @param updateOfflineInfo   有更新的业务
         * @param localOfflineInfo    本地已经是较新的包的业务
         */
        void onCheckFinish(
                int checkCode,
                Map<String, OfflinePackageInfo> updateOfflineInfo,
                Map<String, OfflinePackageInfo> localOfflineInfo,
                Map<String, AppInfo> updateAppInfo,
                Map<String, AppInfo> localGoodsAppInfo);
    }

    /**
     * Codes 10, 8 and 5 become source events. Any other code, such as 11 to 17 from
     * UpdateCheckCallback, goes to trackErrorEvent together with cgiRetCode. For example, code 13
     * carries the server's top-level r value.
     */
    public final void notifyCheckResult(boolean fromPush, String s, int checkCode, int cgiRetCode) {
        if (checkCode == 10) {
            // 写入业务模块上报
            OfflineReporter2.getInstance().trackSourceBidEvent(
                    "TA_CAN_UPDATE",
                    fromPush,
                    s);
        } else if (checkCode == 8) {
            OfflineReporter2.getInstance().trackSourceBidEvent(
                    "TA_NO_UPDATE",
                    fromPush,
                    s);
        } else if (checkCode == 5) {
            OfflineReporter2.getInstance().trackSourceBidEvent(
                    "TA_HAD_UPDATE_IN_A_SHORT_TIME",
                    fromPush,
                    s);
        } else {
            OfflineReporter2.getInstance().trackErrorEvent(
                    "TA_CHECK_FAILED",
                    fromPush,
                    s,
                    checkCode,
                    cgiRetCode);
        }
    }

    public void notifyBatchResult(boolean fromPush, final List<String> businessIds, int checkCode, int cgiRetCode) {
        if (businessIds == null || businessIds.size() == 0) {
            // A null or empty list means the check covered every local package, so it is reported
            // once under the shared placeholder bid.
            notifyCheckResult(fromPush, "fake_bid_forall", checkCode, cgiRetCode);
        } else {
            for (String businessId : businessIds) {
                notifyCheckResult(fromPush, businessId, checkCode, cgiRetCode);
            }
        }
    }

    /**
     * Returns 0 when nothing was ever saved for this bid. A check-all run is stored under the bid
     * "fake_bid_forall".
     */
    public final long getLastCheckTime(Context context, String bid) {
        final SharedPreferences sp = context.getSharedPreferences("tnapp_che_upd", Context.MODE_PRIVATE);
        return sp.getLong("last_check_time_" + bid, 0);
    }

    /**
     * commit writes synchronously. In the per-id case, every id gets the same timestamp and all of
     * them are written in a single commit.
     */
    public final void saveLastCheckTime(Context context, List<String> businessIds) {
        if (businessIds == null || businessIds.size() == 0) {
            final SharedPreferences sp = context.getSharedPreferences("tnapp_che_upd", Context.MODE_PRIVATE);
            final String key = "last_check_time_" + "fake_bid_forall";
            final SharedPreferences.Editor editor = sp.edit();
            editor.putLong(key, System.currentTimeMillis());
            editor.commit();
            return;
        }

        final SharedPreferences sp = context.getSharedPreferences("tnapp_che_upd", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        final long currentTime = System.currentTimeMillis();
        for (String businessId : businessIds) {
            final String key = "last_check_time_" + businessId;
            editor.putLong(key, currentTime);
        }
        editor.commit();
    }

    /**
     * Called by UpdateCheckCallback when the server reports no update for a bid, under the key
     * "last_update_time_" + bid.
     */
    public final void saveLastUpdateTime(Context context, String businessId) {
        final String key = "last_update_time_" + businessId;
        final SharedPreferences sp = context.getSharedPreferences("tnapp_che_upd", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Overwrites any earlier values for this bid under the "fb_info_bu_" and "fb_info_mp_"
     * prefixes.
     */
    public final void saveFallbackInfo(Context context, String bid, String baseUrl, String crypt) {
        final SharedPreferences sp = context.getSharedPreferences("tnapp_che_upd", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString("fb_info_bu_" + bid, baseUrl);
        editor.putString("fb_info_mp_" + bid, crypt);
        editor.commit();
    }

    public final void requestUpdateInfo(Context context,
                                        int ulNo,
                                        List<String> businessIdList,
                                        final UpdateInfoCallback callback) {
        final DownloadStruct struct = new DownloadStruct();
        struct.offset = ulNo;
        struct.length = 1;
        struct.state = 1;
        struct.items = new ArrayList<>();

        Map<String, Integer> bidMap = new HashMap<>();
        // 批量触发的检查，传入的业务id列表为null
        if (businessIdList == null
                || businessIdList.size() == 0) {
            // Batch check: code 1, with every locally known bid and its version.
            struct.code = 1;
            bidMap.putAll(OfflineDataManager.getInstance().getLocalOfflineVersionsV2(context));
        } else { // 单次触发
            // Single check: code 0, with only the listed ids. A duplicate id collapses into one
            // map entry.
            struct.code = 0;
            for (String businessId : businessIdList) {
                bidMap.put(
                        businessId,
                        OfflineDataManager.getInstance().getBizVersion2(context, businessId));
            }
        }

        if (bidMap.size() > 0) {
            // bidMap is a HashMap, so the order of items in the request is not defined.
            for (Map.Entry<String, Integer> entry : bidMap.entrySet()) {
                OfflinePackageItem item = new OfflinePackageItem();
                item.bid = entry.getKey();
                item.version = entry.getValue();
                struct.items.add(item);
            }
        }

        Log.i("DefaultUpdateInfoGetter", "[ta_debug]getUpdateInfoV2(), CSOfflinePackage: " + OfflinePackageFormatter.toString(struct));

        // rsp is handed to send together with the request. The callback forwards the resp argument
        // it receives, not rsp itself.
        final OfflinePackageResponse rsp = new OfflinePackageResponse();

        final INetworkChannel.INetworkCallback networkCallback =
                new INetworkChannel.INetworkCallback() {
                    @Override
                    public void onFinish(int seqNo, final int cmdId, int retCode, int dataRetCode, JceStruct resp) {
                        Log.i("DefaultUpdateInfoGetter", "[ta_debug_c]getUpdateInfoV2(), "
                                + " seqNo: " + seqNo
                                + " cmdId: " + cmdId
                                + " retCode: " + retCode
                                + " dataRetCode: " + dataRetCode
                                + " resp: " + resp);
                        // A non-null resp must be an OfflinePackageResponse, or the cast throws. A
                        // null resp reaches the callback as null together with the return codes,
                        // so callbacks must check for null.
                        if (resp != null) {
                            callback.onUpdateInfo(
                                    retCode,
                                    dataRetCode,
                                    (OfflinePackageResponse) resp);
                        } else {
                            callback.onUpdateInfo(
                                    retCode,
                                    dataRetCode,
                                    null);
                        }
                    }
                };

        // Sends command id 5002 with the request, the response object and the callback. The last
        // argument is 60 * 1000 = 60000.
        OfflineManager.sConfig.networkChannel.send(5002,
                struct,
                rsp,
                0,
                networkCallback,
                60 * 1000L);
    }

    /**
     * Receives the channel's retCode and dataRetCode, plus the response or null.
     */
    public interface UpdateInfoCallback {
        void onUpdateInfo(int retCode, int dataRetCode, OfflinePackageResponse resp);
    }

    public final void notifyJsonCheckFinish(final JsonCheckListener listener,
                                            final int checkCode,
                                            final Map<String, JSONObject> updateJson,
                                            final Map<String, JSONObject> localGoodsJson) {
        // The listener is checked for null only when the runnable runs on the main thread. The
        // maps are captured by reference.
        executor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCheckFinish(
                            checkCode,
                            updateJson,
                            localGoodsJson);
                }

            }
        });
    }


    public final void notifyCheckFinish(final CheckResultListener listener,
                                        final int checkCode,
                                        final Map<String, OfflinePackageInfo> updateOfflineInfo,
                                        final Map<String, OfflinePackageInfo> localOfflineInfo,
                                        final Map<String, AppInfo> updateAppInfo,
                                        final Map<String, AppInfo> localGoodsAppInfo) {
        // Same main-thread hand-off as notifyJsonCheckFinish, but for parsed package and app info.
        executor.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCheckFinish(
                            checkCode,
                            updateOfflineInfo,
                            localOfflineInfo,
                            updateAppInfo,
                            localGoodsAppInfo);
                }
            }
        });
    }

    /**
     * 解析后台下发的appInfo，保存名称与图标，名称有效时放入appInfos
     */
    public void parseAppInfo(Context context, String businessId, String appInfoStr, Map<String, AppInfo> appInfos) {
        // A null or empty string only logs, and appInfos is left unchanged.
        if (TextUtils.isEmpty(appInfoStr)) {
            Log.w("OfflineCheckUpdate", "[ta_debug_w]parseAppInfo(), appInfo为空: " + appInfoStr + ", businessId: " + businessId);
        } else {
            try {
                JSONObject json = new JSONObject(appInfoStr);
                // getString throws when "name" is missing. That happens before the icon is read,
                // so the catch below is reached with nothing stored.
                String name = json.getString("name");
                String icon = json.optString("icon");
                // The icon is saved even when the name turns out to be empty.
                if (!TextUtils.isEmpty(icon)) {
                    final SharedPreferences sp = context.getSharedPreferences("tnapp_che_upd", Context.MODE_PRIVATE);
                    final String key = "ta_icon_" + businessId;
                    final SharedPreferences.Editor editor = sp.edit();
                    editor.putString(key, icon);
                    editor.commit();
                }
                // Only a non-empty name stores the name and adds an AppInfo entry. Each value is
                // committed separately.
                if (!TextUtils.isEmpty(name)) {
                    final SharedPreferences sp = context.getSharedPreferences("tnapp_che_upd", Context.MODE_PRIVATE);
                    final String key = "ta_name_" + businessId;
                    final SharedPreferences.Editor editor = sp.edit();
                    editor.putString(key, name);
                    editor.commit();
                    appInfos.put(businessId, new AppInfo(businessId, name, icon));
                    Log.i("OfflineCheckUpdate", "[ta_debug_pa]parseAppInfo(), 解析appInfo的结果: " + name + " " + icon);
                } else {
                    Log.w("OfflineCheckUpdate", "[ta_debug_pa]parseAppInfo(), 解析appInfo的结果: " + name + " " + icon);
                }
            } catch (JSONException e) {
                Log.w("OfflineCheckUpdate", "[ta_debug_w]parseAppInfo(), 解析appInfo异常: " + e, e);
            }
        }
    }

}
