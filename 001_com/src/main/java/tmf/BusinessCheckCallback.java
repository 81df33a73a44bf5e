/*
 * Turns the server's answer to an offline-package update check into notifications for a listener
 * and for each business id. onUpdateInfo first rules out a transport error, a null response and a
 * non-zero response code, and each of these ends the call with an error sent through
 * notifyCheckFinish and notifyBatchResult. Otherwise it walks the package list in order: it clears
 * expired packages, records fallback URLs, and sorts entries that have updates into full and
 * incremental maps keyed by business id. The shared localGoodAppInfos map loses each expired or
 * updated entry before it is passed on in the final notifyCheckFinish call.
 */
package tmf;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.tencent.tmf.tinyapp.api.OfflineManager;

import shark.OfflineDataManager;
import shark.OfflinePackageFormatter;
import shark.OfflinePackageInfo;
import shark.OfflinePackageResponse;
import shark.OfflineUpdateChecker;

public final class BusinessCheckCallback implements OfflineUpdateChecker.UpdateInfoCallback {
    final OfflineUpdateChecker checker;
    /**
     * Keyed by business id and changed in place: expired entries and entries with an update are
     * removed. The map is then passed to every notifyCheckFinish call, so the listener sees only
     * entries that the response left untouched.
     */
    final Map localGoodAppInfos;
    final boolean fromPush;
    /**
     * When null or empty, the check covers all businesses: per-bid notifyCheckResult calls are
     * suppressed and one result under "fake_bid_forall" is sent after the loop instead. The error
     * paths before the loop always pass this list to notifyBatchResult.
     */
    final List businessIds;
    final Context context;
    final OfflineUpdateChecker.CheckResultListener listener;

    // 构造函数，用于创建回调实例
    public BusinessCheckCallback(OfflineUpdateChecker checker,
            OfflineUpdateChecker.CheckResultListener listener,
            Map localGoodAppInfos, boolean fromPush, List businessIds,
            Context context) {
        this.checker = checker;
        this.listener = listener;
        this.localGoodAppInfos = localGoodAppInfos;
        this.fromPush = fromPush;
        this.businessIds = businessIds;
        this.context = context;
    }

    /**
     * Checks run in a fixed order: channel codes, then a null response, then the response's own
     * retCode, then a null list. Only a response that passes all four reaches the per-package
     * loop.
     */
    @Override
    public final void onUpdateInfo(int retCode, int scRetCode,
                                   OfflinePackageResponse scOfflinePackage) {
        if (retCode != 0 || scRetCode != 0) {
            Log.w("OfflineCheckUpdate", "[ta_debug_w]checkUpByBusinessIdsV2(), 网络通道返回的错误，retCode: " + retCode + " dataRetCode: " + scRetCode);
            checker.notifyCheckFinish(listener, OfflineManager.CHECK_CODE_ERR_NETWORK_CHANNEL_ERROR, null, null, null, localGoodAppInfos);
            // When both codes are non-zero, the transport code wins. For example, retCode -1 with
            // scRetCode 5 reports -1, while retCode 0 with scRetCode 3 reports 3.
            if (retCode != 0) {
                scRetCode = retCode;
            }
            checker.notifyBatchResult(fromPush, businessIds, OfflineManager.CHECK_CODE_ERR_NETWORK_CHANNEL_ERROR, scRetCode);
        } else if (scOfflinePackage == null) {
            Log.w("OfflineCheckUpdate", "[ta_debug_w]checkUpByBusinessIdsV2(), 后台返回的内容为空: scOfflinePackage == null");
            checker.notifyCheckFinish(listener, OfflineManager.CHECK_CODE_ERR_RESP_NULL, null, null, null, localGoodAppInfos);
            checker.notifyBatchResult(fromPush, businessIds, OfflineManager.CHECK_CODE_ERR_RESP_NULL, 0);
        } else {
            Log.i("OfflineCheckUpdate", "[ta_debug_c]checkUpByBusinessIdsV2(), 返回的内容（scOfflinePackage）: " + OfflinePackageFormatter.toString(scOfflinePackage));

            int scRetCode2 = scOfflinePackage.retCode;
            if (scRetCode2 != 0) {
                Log.w("OfflineCheckUpdate", "[ta_debug_w]checkUpByBusinessIdsV2(), 错误码非0，scRetCode = " + scRetCode2);
                checker.notifyCheckFinish(listener, OfflineManager.CHECK_CODE_ERR_RESP_RET_ERROR, null, null, null, localGoodAppInfos);
                checker.notifyBatchResult(fromPush, businessIds, OfflineManager.CHECK_CODE_ERR_RESP_RET_ERROR, scRetCode2);
                return;
            }
            List packageList = scOfflinePackage.offlinePackageList;
            // A missing list counts as success with no update, not as an error.
            if (packageList == null) {
                Log.w("OfflineCheckUpdate", "[ta_debug_w]checkUpByBusinessIdsV2(), 后台返回的list为空,当成没有更新，list == null");
                checker.notifyCheckFinish(listener, OfflineManager.CHECK_CODE_SUCC_NO_UPDATE, null, null, null, localGoodAppInfos);
                checker.notifyBatchResult(fromPush, businessIds, OfflineManager.CHECK_CODE_SUCC_NO_UPDATE, 0);
                return;
            }
            // 1 means check all, because no ids were given; 0 means report each bid separately.
            int fakeBidCheckAll = businessIds == null || businessIds.size() == 0 ? 1 : 0; // 是否检查全部更新

            // 存放当前最新的一批增量包和全量包
            Map incrementalUpdates = new HashMap();
            Map fullUpdates = new HashMap();

            // parseAppInfo fills this for every entry whose updateType is non-zero, including
            // entries later dropped for an empty download URL.
            HashMap compatUpdateInfos = new HashMap();

            int size = packageList.size();
            for (int index = 0; index < size; index++) {
                OfflinePackageInfo offlinePackageInfo = (OfflinePackageInfo) packageList.get(index);
                // Null entries and entries with an empty bid are skipped without any per-bid
                // notification.
                if (offlinePackageInfo == null) {
                    continue;
                } else {
                    String bid = offlinePackageInfo.strBid; // 业务 id
                    if (TextUtils.isEmpty(bid)) {
                        Log.w("OfflineCheckUpdate", "[ta_debug_w]checkUpByBusinessIdsV2(), 没有拿到bid, " + String.format("(%d/%d)", Integer.valueOf(index + 1), Integer.valueOf(size)));
                    } else {
                        boolean isDelete = offlinePackageInfo.expire == 1; // 是否到期了
                        // Expiry is handled before resCode is checked, so an expired package is
                        // cleared and its fallback info blanked even when its own code is an
                        // error.
                        if (isDelete) {
                            localGoodAppInfos.remove(bid);
                            boolean delete = OfflineDataManager.getInstance().clearBiz(context, bid, false);
                            checker.saveFallbackInfo(context, bid, "", "");
                            Log.w("OfflineCheckUpdate", "[ta_debug_w]checkUpByBusinessIdsV2(), 删除当前这个失效的包及其fallback信息: " + bid + " " + (delete ? "成功" : "失败"));
                        }

                        int resCode = offlinePackageInfo.resCode; // 错误码
                        // With a non-zero sub-code the entry is not queued, not given fallback
                        // info, and its time is not saved. It is only reported when specific ids
                        // were requested.
                        if (resCode != 0) {
                            Log.w("OfflineCheckUpdate", "[ta_debug_w]checkUpByBusinessIdsV2(), 错误码非0，updateItem.resCode: " + offlinePackageInfo.resCode + ", businessId: " + bid);
                            if (fakeBidCheckAll == 0) {
                                checker.notifyCheckResult(fromPush, bid, OfflineManager.CHECK_CODE_ERR_RESP_SUBRET_ERROR, resCode);
                            }
                        } else {
                            int updateType = offlinePackageInfo.updateType; // 更新类型
                            boolean isIncrementalUpdate = offlinePackageInfo.updateType == 2; // 是否增量更新
                            // Fallback info is skipped only for an expired entry with no update,
                            // so the blank fallback written above stays in place.
                            if (!isDelete || updateType != 0) {
                                // 保存fallback兜底的url
                                String CDNBase = offlinePackageInfo.fbBaseUrl;
                                String url = offlinePackageInfo.mainPath;
                                if (!TextUtils.isEmpty(CDNBase) && !TextUtils.isEmpty(url)) {
                                    // Joins base and path with exactly one slash. For example,
                                    // "cdn/x/" and "a.zip" become "cdn/x" and "/a.zip". Only one
                                    // trailing slash is removed.
                                    if (CDNBase.endsWith("/")) {
                                        CDNBase = CDNBase.substring(0, CDNBase.length() - 1);
                                    }
                                    if (!url.startsWith("/")) {
                                        url = "/" + url;
                                    }
                                    checker.saveFallbackInfo(context, bid, CDNBase, url);
                                }
                            }

                            // A non-zero updateType means an update exists. A value of 2 is queued
                            // as incremental and any other non-zero value as full.
                            if (updateType != 0) {
                                localGoodAppInfos.remove(bid);
                                checker.parseAppInfo(context, bid, offlinePackageInfo.appInfo, compatUpdateInfos);
                                String downloadUrl = offlinePackageInfo.bundleTag; // 更新包的url
                                // With an empty bundleTag the entry is not queued, but its local
                                // entry has already been removed and its app info parsed.
                                if (TextUtils.isEmpty(downloadUrl)) {
                                    Log.w("OfflineCheckUpdate", "[ta_debug_w]checkUpByBusinessIdsV2(), " + String.format("(%d/%d)", Integer.valueOf(index + 1), Integer.valueOf(size)) + " bid: " + bid + " 有更新，但url为空！");
                                    if (fakeBidCheckAll == 0) {
                                        checker.notifyCheckResult(fromPush, bid, OfflineManager.CHECK_CODE_ERR_RESP_NO_URL, 0);
                                    }
                                } else {
                                    if (isIncrementalUpdate) {
                                        incrementalUpdates.put(bid, offlinePackageInfo);
                                    } else {
                                        fullUpdates.put(bid, offlinePackageInfo);
                                    }
                                    Log.i("OfflineCheckUpdate", "[ta_debug_c]checkUpByBusinessIdsV2(), " + String.format("(%d/%d)", Integer.valueOf(index + 1), Integer.valueOf(size)) + " bid: " + bid + (isIncrementalUpdate ? " 增量更新" : " 全量更新") + "，downloadUrl: " + downloadUrl);
                                    if (fakeBidCheckAll == 0) {
                                        checker.notifyCheckResult(fromPush, bid, OfflineManager.CHECK_CODE_SUCC_CAN_UPDATE, 0);
                                    }
                                }
                            } else { // 无更新
                                Log.i("OfflineCheckUpdate", "[ta_debug_c]checkUpByBusinessIdsV2(), " + String.format("(%d/%d)", Integer.valueOf(index + 1), Integer.valueOf(size)) + " bid: " + bid + " 无更新， CHECK_CODE: 8");
                                if (fakeBidCheckAll == 0) {
                                    checker.notifyCheckResult(fromPush, bid, OfflineManager.CHECK_CODE_SUCC_NO_UPDATE, 0);
                                }
                                // The last update time is stored only for entries reported as
                                // having no update.
                                checker.saveLastUpdateTime(context, bid);
                            }
                        }
                    }
                }
            }
            // An empty result reports no update, even if some entries failed with sub-codes or had
            // no URL, and the listener gets null maps.
            if (fullUpdates.size() <= 0 && incrementalUpdates.size() <= 0) {
                checker.notifyCheckFinish(listener, OfflineManager.CHECK_CODE_SUCC_NO_UPDATE, null, null, null, localGoodAppInfos);
                if (fakeBidCheckAll != 0) {
                    checker.notifyCheckResult(fromPush, "fake_bid_forall", OfflineManager.CHECK_CODE_SUCC_NO_UPDATE, 0);
                }
                return;
            }
            // The listener receives both update maps, the compat infos and the reduced local map
            // together.
            checker.notifyCheckFinish(listener, OfflineManager.CHECK_CODE_SUCC_CAN_UPDATE, fullUpdates, incrementalUpdates, compatUpdateInfos, localGoodAppInfos);
            if (fakeBidCheckAll != 0) {
                checker.notifyCheckResult(fromPush, "fake_bid_forall", OfflineManager.CHECK_CODE_SUCC_CAN_UPDATE, 0);
            }
        }
    }
}
