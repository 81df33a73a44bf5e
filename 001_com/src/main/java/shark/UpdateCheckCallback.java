/*
 * Handles the string result of an update-check request. It parses the JSON, clears expired
 * packages, sorts update items into full and bsdiff maps, and reports the outcome through
 * OfflineUpdateChecker. Failure paths give the listener null maps: null result 11, unparseable
 * JSON 12, non-zero top-level r 13, missing list 12. Each of these also reports a batch result. On
 * success the listener gets 10 with both maps, or 8 when both maps are empty. Per-bid results are
 * reported only when specific ids were requested; a check-all run reports once under
 * "fake_bid_forall".
 */
package shark;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tmf.tinyapp.api.SimpleCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateCheckCallback implements SimpleCallback {
    final OfflineUpdateChecker checker;
    final OfflineUpdateChecker.JsonCheckListener listener;
    final boolean fromPush;
    /**
     * Raw list of requested bids. Null or empty means every local package was checked.
     */
    final List businessIds;
    final Context context;

    public UpdateCheckCallback(OfflineUpdateChecker checker, OfflineUpdateChecker.JsonCheckListener listener, boolean fromPush, List businessIds, Context context) {
        super();
        this.checker = checker;
        this.listener = listener;
        this.fromPush = fromPush;
        this.businessIds = businessIds;
        this.context = context;
    }

    @Override
    public void callback(Object result) {
        // The result must be a String, or this cast throws.
        String resultJsonStr = (String) result;
        if(resultJsonStr == null) {
            Log.w("OfflineCheckUpdate", "[ta_debug_w]checkUpByBusinessIds(), 后台返回的内容为空: resultJsonStr == null");
            this.checker.notifyJsonCheckFinish(this.listener, 11, null, null);
            this.checker.notifyBatchResult(this.fromPush, this.businessIds, 11, 0);
        }
        else {
            Log.i("OfflineCheckUpdate", "[ta_debug_c]checkUpByBusinessIds(), 返回的内容（resultJsonStr）: " + resultJsonStr);
            JSONObject json;
            try {
                json = new JSONObject(resultJsonStr);
            }
            catch(JSONException e) {
                Log.w("OfflineCheckUpdate", "[ta_debug_w]checkUpByBusinessIds(), 解析json结构出错，JSONException: " + e);
                this.checker.notifyJsonCheckFinish(this.listener, 12, null, null);
                this.checker.notifyBatchResult(this.fromPush, this.businessIds, 12, 0);
                return;
            }

            // A missing "r" counts as 0, which is success.
            int retCode = json.optInt("r", 0);
            if(retCode != 0) {
                Log.w("OfflineCheckUpdate", "[ta_debug_w]checkUpByBusinessIds(), 错误码非0，r = " + retCode + ", err msg: " + json.optString("msg", ""));
                this.checker.notifyJsonCheckFinish(this.listener, 13, null, null);
                // Passes the server's r as cgiRetCode, so the error event carries it.
                this.checker.notifyBatchResult(this.fromPush, this.businessIds, 13, retCode);
            }
            else {
                // 删除expirelist中指定的失效的包
                if(json != null) {
                    // Entries in "expirelist" are cleared before "list" is read, so they are
                    // cleared even when "list" turns out to be missing. Entries without a bid are
                    // skipped.
                    JSONArray expireList = json.optJSONArray("expirelist");
                    if(expireList != null) {
                        int i;
                        for(i = 0; i < expireList.length(); ++i) {
                            JSONObject expireItem = expireList.optJSONObject(i);
                            if(expireItem != null) {
                                String expireBid = expireItem.optString("bid");
                                if(!TextUtils.isEmpty(expireBid)) {
                                    OfflineDataManager.getInstance().clearBiz(this.context, expireBid, false);
                                    Log.w("OfflineCheckUpdate", "[ta_debug_w]deleteExpireList(), 删除expirelist中指定的失效的包: " + expireBid);
                                }
                            }
                        }
                    }
                }

                JSONArray list = json.optJSONArray("list");
                if(list == null) {
                    // A response that parses but has no "list" is reported with the same code 12
                    // as unparseable JSON.
                    Log.w("OfflineCheckUpdate", "[ta_debug_w]checkUpByBusinessIds(), 后台返回的list为空： list == null");
                    this.checker.notifyJsonCheckFinish(this.listener, 12, null, null);
                    this.checker.notifyBatchResult(this.fromPush, this.businessIds, 12, 0);
                }
                else {
                    boolean isCheckAll = this.businessIds == null || this.businessIds.size() == 0 ? true : false;

                    Map<String, JSONObject> fullUpdateJson = new HashMap<>();
                    Map<String, JSONObject> diffUpdateJson = new HashMap<>();
                    int count = list.length();
                    int index;
                    for(index = 0; index < count; ++index) {
                        JSONObject item = list.optJSONObject(index);
                        if(item != null) {
                            // A missing or empty bid is skipped with a log entry only. It gets no
                            // per-bid report and never reaches the maps.
                            String bid = item.optString("bid", null);
                            if(TextUtils.isEmpty(bid)) {
                                Log.w("OfflineCheckUpdate", "[ta_debug_w]checkUpByBusinessIds(), 没有拿到bid, " + String.format("(%d/%d)", index + 1, count));
                            }
                            else {
                                // An item with "expire" set to 1 is cleared locally, but it still
                                // goes through the checks below and can still end up in an update
                                // map.
                                if(1 == item.optInt("expire", 0)) {
                                    OfflineDataManager.getInstance().clearBiz(this.context, bid, false);
                                    Log.w("OfflineCheckUpdate", "[ta_debug_w]checkUpByBusinessIds(), 删除当前这个失效的包: " + bid);
                                }

                                int subRetCode = item.optInt("r", 0);
                                if(subRetCode != 0) {
                                    Log.w("OfflineCheckUpdate", "[ta_debug_w]checkUpByBusinessIds(), 错误码非0，sub r = " + subRetCode + ", businessId: " + bid);
                                    // An item with a per-item error is not added to any map. In
                                    // check-all mode it is not reported on its own and does not
                                    // change the final code.
                                    if(!isCheckAll) {
                                        this.checker.notifyCheckResult(this.fromPush, bid, 17, subRetCode);
                                    }
                                }
                                else {
                                    // A missing "type" defaults to -1, which falls into the
                                    // no-update branch. For example, {"bid":"a","type":0} reports
                                    // 8 and saves the last update time for "a".
                                    int type = item.optInt("type", -1);
                                    boolean isDiff = item.optInt("bsdiff", 0) == 1;
                                    if(type > 0) {
                                        String downloadUrl = item.optString("url");
                                        if(!TextUtils.isEmpty(downloadUrl)) {
                                            // An item goes to the diff map when bsdiff is 1,
                                            // otherwise to the full map. A bid repeated in the
                                            // list replaces its earlier item in that map.
                                            if(isDiff) {
                                                diffUpdateJson.put(bid, item);
                                            }
                                            else {
                                                fullUpdateJson.put(bid, item);
                                            }

                                            Log.i("OfflineCheckUpdate", "[ta_debug_c]checkUpByBusinessIds(), " + String.format("(%d/%d)", index + 1, count) + " bid: " + bid + (isDiff ? " 增量更新" : " 全量更新") + "，downloadUrl: " + downloadUrl);
                                            if(!isCheckAll) {
                                                this.checker.notifyCheckResult(this.fromPush, bid, 10, 0);
                                            }
                                        }
                                        else {
                                            // An item marked as having an update but with no url
                                            // is reported as 14 and left out of the maps. If every
                                            // item is like this, the final code is 8.
                                            Log.w("OfflineCheckUpdate", "[ta_debug_w]checkUpByBusinessIds(), " + String.format("(%d/%d)", index + 1, count) + " bid: " + bid + " 有更新，但url为空！");
                                            if(!isCheckAll) {
                                                this.checker.notifyCheckResult(this.fromPush, bid, 14, 0);
                                            }
                                        }
                                    }
                                    else {
                                        Log.i("OfflineCheckUpdate", "[ta_debug_c]checkUpByBusinessIds(), " + String.format("(%d/%d)", index + 1, count) + " bid: " + bid + " 无更新， CHECK_CODE: 8");
                                        if(!isCheckAll) {
                                            this.checker.notifyCheckResult(this.fromPush, bid, 8, 0);
                                        }

                                        this.checker.saveLastUpdateTime(this.context, bid);
                                    }
                                }
                            }
                        }
                    }

                    // The final code depends only on the maps. For example, one full-update item
                    // plus one failed item still gives 10; only error or no-update items give 8
                    // with null maps.
                    if(fullUpdateJson.size() <= 0 && diffUpdateJson.size() <= 0) {
                        this.checker.notifyJsonCheckFinish(this.listener, 8, null, null);
                        if(isCheckAll) {
                            this.checker.notifyCheckResult(this.fromPush, "fake_bid_forall", 8, 0);
                        }
                    }
                    else {
                        this.checker.notifyJsonCheckFinish(this.listener, 10, fullUpdateJson, diffUpdateJson);
                        if(isCheckAll) {
                            this.checker.notifyCheckResult(this.fromPush, "fake_bid_forall", 10, 0);
                        }
                    }
                }
            }
        }
    }
}
