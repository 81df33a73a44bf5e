/*
 * checkUpdate collects the local version of each business and skips the request when every
 * business was checked within the last ten minutes. Otherwise it sends one request, and onAnswer
 * turns the reply into the listener's maps. The local map and key list are captured by the
 * callback and carried into onAnswer. All times and urls live in one preferences file.
 */
package shark;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.weboffline.api.INetworkChannel;
import com.tencent.tmf.weboffline.api.OfflineManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks the gateway which offline packages have newer versions (cmd 5002: DownloadStruct with the
 * local versions, answered by OfflinePackageResponse) and sorts the answers into full and patch
 * updates. Also keeps the check and update times and the fallback base urls ("wo_che_upd").
 */
public final class UpdateChecker {
    public static final int CMD_CHECK_UPDATE = 5002;
    /** Checks of the same businesses closer together than this are skipped unless forced. */
    static final long MIN_CHECK_INTERVAL_MILLIS = 10 * 60 * 1000L;
    private static final String TAG = "UpdateChecker";
    private static final UpdateChecker INSTANCE = new UpdateChecker();

    public interface CheckFinishListener {
        void onCheckFinish(int checkCode, Map<String, UpdateInfo> allFullUpdates,
                           Map<String, UpdateInfo> allPatchUpdates, Map<String, Long> fullBizLastModifies);
    }

    public static UpdateChecker getInstance() {
        return INSTANCE;
    }

    /**
     * Every key of this class lives in this one file, opened in private mode 0.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("wo_che_upd", 0);
    }

    /**
     * One key per business. This class only writes it.
     */
    public void saveLastUpdateTime(Context context, String bid) {
        prefs(context).edit().putLong("last_update_time_" + bid, System.currentTimeMillis()).apply();
    }

    public void checkUpdate(final Context context, List<String> businessIds, int mask,
                            final CheckFinishListener listener, boolean ignoreFrequencyLimit, boolean fromPush) {
        // The local versions decide both what goes into the request and, in onAnswer, what counts
        // as newer.
        final Map<String, Integer> local = new HashMap<String, Integer>();
        if (businessIds == null || businessIds.isEmpty()) {
            // A null or empty list means every package known locally.
            local.putAll(OfflinePackageStore.getInstance().getLocalVersionMap(context));
        } else {
            for (String bid : businessIds) {
                local.put(bid, OfflinePackageStore.getInstance().getBizVersion3(context, bid));
            }
        }
        final List<String> keys = new ArrayList<String>(local.keySet());
        // With no local packages, the check time is kept under the key last_check_time_all.
        if (keys.isEmpty()) {
            keys.add("all");
        }
        long now = System.currentTimeMillis();
        // The request is skipped only when every key is recent. Example: a was checked 5 minutes
        // ago and b 20 minutes ago, so b makes allRecent false and the request goes out.
        if (!ignoreFrequencyLimit) {
            boolean allRecent = true;
            for (String key : keys) {
                allRecent &= now - prefs(context).getLong("last_check_time_" + key, 0L) < MIN_CHECK_INTERVAL_MILLIS;
            }
            if (allRecent) {
                // The listener is called synchronously, with null maps.
                listener.onCheckFinish(OfflineManager.CHECK_CODE_IGNORE_HAD_UPDATE_IN_A_SHORT_TIME, null, null, null);
                return;
            }
        }
        DownloadStruct req = new DownloadStruct();
        // Code 1 marks a request for all businesses, 0 a request for the listed ones; offset flags
        // whether a push started the check.
        req.code = businessIds == null || businessIds.isEmpty() ? 1 : 0;
        req.offset = fromPush ? 1 : 0;
        req.length = 1;
        req.state = mask;
        req.items = new ArrayList<OfflinePackageItem>();
        for (Map.Entry<String, Integer> e : local.entrySet()) {
            OfflinePackageItem item = new OfflinePackageItem();
            item.bid = e.getKey();
            item.version = e.getValue();
            req.items.add(item);
        }
        Log.i(TAG, "checkUpdate, local versions: " + local);
        // The answer is waited for up to 60 s and then handled by onAnswer on whatever thread the
        // channel calls back on.
        OfflineManager.sConfig.networkChannel.send(CMD_CHECK_UPDATE, req, new OfflinePackageResponse(), 0,
            new INetworkChannel.INetworkCallback() {
                @Override
                public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct resp) {
                    onAnswer(context, local, keys, retCode, resp, listener);
                }
            }, 60 * 1000L);
    }

    private void onAnswer(Context context, Map<String, Integer> local, List<String> keys, int retCode,
                          JceStruct resp, CheckFinishListener listener) {
        // Each failure kind has its own check code and null maps. No check time is written, so a
        // failed check does not hold back the next one.
        if (retCode != 0) {
            listener.onCheckFinish(OfflineManager.CHECK_CODE_ERR_NETWORK_CHANNEL_ERROR, null, null, null);
            return;
        }
        if (!(resp instanceof OfflinePackageResponse)) {
            listener.onCheckFinish(OfflineManager.CHECK_CODE_ERR_RESP_NULL, null, null, null);
            return;
        }
        OfflinePackageResponse answer = (OfflinePackageResponse) resp;
        if (answer.retCode != 0) {
            listener.onCheckFinish(OfflineManager.CHECK_CODE_ERR_RESP_RET_ERROR, null, null, null);
            return;
        }
        // Check times are written only here, after a successful answer.
        SharedPreferences.Editor editor = prefs(context).edit();
        long now = System.currentTimeMillis();
        // The same keys the frequency limit reads, so the next checkUpdate sees these times.
        for (String key : keys) {
            editor.putLong("last_check_time_" + key, now);
        }
        Map<String, UpdateInfo> full = new HashMap<String, UpdateInfo>();
        Map<String, UpdateInfo> patch = new HashMap<String, UpdateInfo>();
        Map<String, Long> lastModifies = new HashMap<String, Long>();
        if (answer.offlinePackageList != null) {
            for (OfflinePackageInfo info : answer.offlinePackageList) {
                if (info == null || TextUtils.isEmpty(info.strBid)) {
                    continue;
                }
                // Stored before the expiry and version checks, so even a package that is deleted
                // or not newer keeps its fallback base url.
                if (!TextUtils.isEmpty(info.fbBaseUrl)) {
                    editor.putString("fb_info_bu_" + info.strBid, info.fbBaseUrl);
                }
                // An expired package is deleted locally and not offered.
                if (info.expire == 1) {
                    OfflinePackageStore.getInstance().deleteBiz(context, info.strBid, false);
                    continue;
                }
                Integer have = local.get(info.strBid);
                // Offered only with a url and a version above the local one, where a missing local
                // version counts as 0. Local 3 and server 3 is skipped; no local copy and server 1
                // is offered.
                if (TextUtils.isEmpty(info.bundleUrl) || info.version <= (have == null ? 0 : have)) {
                    continue;
                }
                UpdateInfo update = new UpdateInfo();
                update.bid = info.strBid;
                update.version = info.version;
                // Any updateType other than 2 is treated as a full package.
                update.updateType = info.updateType == 2 ? 2 : 1;
                update.pkgType = info.pkgType;
                update.url = info.bundleUrl;
                update.fileSize = info.bundleSize;
                update.md5 = info.bundleHash;
                if (update.updateType == 2) {
                    patch.put(update.bid, update);
                } else {
                    // A full update mirrors url, size and md5 into the fullPackage fields; a patch
                    // leaves them at their UpdateInfo defaults.
                    update.fullPackageUrl = info.bundleUrl;
                    update.fullPackageSize = info.bundleSize;
                    update.fullPackageMd5 = info.bundleHash;
                    full.put(update.bid, update);
                }
                // Filled for every offered package, patch as well as full.
                lastModifies.put(update.bid, OfflinePackageStore.getInstance().getPackageLastModified(context, update.bid));
            }
        }
        editor.apply();
        // Success code: CAN_UPDATE as soon as either map has an entry.
        boolean none = full.isEmpty() && patch.isEmpty();
        listener.onCheckFinish(none ? OfflineManager.CHECK_CODE_SUCC_NO_UPDATE : OfflineManager.CHECK_CODE_SUCC_CAN_UPDATE,
            full, patch, lastModifies);
    }
}
