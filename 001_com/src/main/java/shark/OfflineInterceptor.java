/*
 * Serves WebView requests from offline packages stored on the device and tracks how well those
 * packages verify. shouldInterceptRequest2 finds the business ids for a URL. Unless quickVerify is
 * set, it checks each package's whole signature until that check passes once, and it checks the
 * single file's hash when verifyType is 1. It then returns the first local file found by
 * getLocalResponse. Single-file results are counted in successCounts and failedCounts by runnables
 * that run on a background handler. A debounced message 1 reports those counts and clears them, so
 * the maps are only touched on that handler's thread.
 */
package shark;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceResponse;

import com.tencent.tmf.tinyapp.api.OfflineManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class OfflineInterceptor {
    private static String TAG;
    /**
     * The business ids whose whole-package signature has passed; it is read and written only while
     * verifyLock is held.
     */
    private static List<String> verifiedBusinessIds;
    private static final Object verifyLock;
    /**
     * Counts per business id of single-file hash checks since the last flush. It is touched only
     * on the handler thread, so no lock is used.
     */
    private static HashMap<String, Integer> successCounts;
    private static HashMap<String, Integer> failedCounts;
    /**
     * Runs both the counting runnables and the flush message on the BackGround_HandlerThread
     * looper, which keeps the count maps on one thread.
     */
    private static Handler handler;

    static {
        TAG = "OfflineIntercept";
        verifiedBusinessIds = new ArrayList();
        verifyLock = new Object();
        successCounts = new HashMap();
        failedCounts = new HashMap();
        handler = new Handler(TaskDispatcher.getHandlerThread("BackGround_HandlerThread").getLooper()) {
            @Override
            public final void handleMessage(Message message) {
                if (message.what == 1) {
                    // Report the accumulated single-file check counts and reset them
                    HashMap successCountsCopy = null;
                    // The maps are copied and then cleared, so counts posted after this point
                    // start a new batch instead of being reported twice.
                    if (OfflineInterceptor.successCounts.size() > 0) {
                        successCountsCopy = (HashMap) OfflineInterceptor.successCounts.clone();
                        OfflineInterceptor.successCounts.clear();
                    }
                    HashMap failedCountsCopy = null;
                    if (OfflineInterceptor.failedCounts.size() > 0) {
                        failedCountsCopy = (HashMap) OfflineInterceptor.failedCounts.clone();
                        OfflineInterceptor.failedCounts.clear();
                    }
                    if (successCountsCopy != null) {
                        Iterator it = successCountsCopy.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry entry = (Map.Entry) it.next();
                            String bid = (String) entry.getKey();
                            int times = ((Integer) entry.getValue()).intValue();
                            OfflineReporter2.getInstance().trackTimesEvent("TA_CHECK_ONE_HASH_SUCC_TIMES", bid, times);
                        }
                    }
                    if (failedCountsCopy != null) {
                        Iterator it = failedCountsCopy.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry entry = (Map.Entry) it.next();
                            String bid = (String) entry.getKey();
                            int times = ((Integer) entry.getValue()).intValue();
                            OfflineReporter2.getInstance().trackTimesEvent("TA_CHECK_ONE_HASH_FAILED_TIMES", bid, times);
                        }
                    }
                }
            }
        };
    }

    @SuppressLint({"NewApi"})
    public static WebResourceResponse shouldInterceptRequest2(Context context, final String url, List<String> bids) {
        // Only URLs starting with http, which also covers https, are considered.
        if (TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return null;
        }
        List<String> businessIds = OfflineManager.getBusinessIds(url);
        if (businessIds.isEmpty()) {
            if (bids == null || bids.isEmpty()) {
                return null;
            }
            businessIds.addAll(bids);
        }
        for (final String businessId : businessIds) {
            // With quickVerify set, neither the config lookup nor any signature or hash check is
            // done, and the file is served straight away.
            if (!OfflineManager.sConfig.quickVerify) {
                // A business id without a config is skipped entirely when verification is on.
                JSONObject biz = OfflineDataManager.getInstance().getBizConfig(context, businessId);
                if (biz == null) {
                    continue;
                }
                boolean verifySucc = false;
                final int version = biz.optInt("version", 0);
                // Defaults to 1, so each file is hash-checked unless the config names another
                // verify type.
                int verifyType = biz.optInt("verifyType", 1);
                boolean firstVerify = false;
                // The bid is marked once its package passes verification, so every request for it
                // verifies it until one passes, including requests that come while another is
                // still checking it.
                synchronized (verifyLock) {
                    if (!verifiedBusinessIds.contains(businessId)) {
                        firstVerify = true;
                    }
                }
                if (firstVerify) {
                    // The whole package signature is checked until it has passed once for a business id
                    OfflineDataManager dataManager = OfflineDataManager.getInstance();
                    // An empty id leaves verifySucc false, so it is reported as a signature
                    // failure and skipped.
                    if (TextUtils.isEmpty(businessId)) {
                        Log.i("OfflineData", "verfySign: businessId null ");
                    } else {
                        String bizDir = dataManager.getBizDir(context, businessId);
                        // A missing directory counts as a pass because there is nothing to serve;
                        // getLocalResponse then returns null for this id.
                        if (TextUtils.isEmpty(bizDir)) {
                            verifySucc = true;
                        } else if (!new File(bizDir).exists()) {
                            verifySucc = true;
                        } else {
                            OfflineVerifier.setBaseDir(businessId);
                            if (OfflineVerifier.verifyDirectory(bizDir)) {
                                verifySucc = true;
                            } else {
                                // The package content is removed after a failed signature check,
                                // so later requests find no files for this id.
                                FileUtils3.deleteRecursive(bizDir, false);
                                Log.i("OfflineData", "verfySign fail: " + businessId);
                            }
                        }
                    }
                    if (!verifySucc) {
                        Log.w(TAG, "[ta_debug_p] shouldInterceptRequest(), 校验整包签名失败：" + businessId);
                        OfflineReporter2.getInstance().trackVersionErrorEvent("TA_CHECK_SIGN_FAILED", false, businessId, version, -1, url);
                        continue;
                    }
                    synchronized (verifyLock) {
                        // Checked again under the lock, because two requests may both have
                        // verified the same id; this keeps the id in the list only once.
                        if (!verifiedBusinessIds.contains(businessId)) {
                            verifiedBusinessIds.add(businessId);
                        }
                    }
                    OfflineReporter2.getInstance().trackVersionErrorEvent("TA_CHECK_SIGN_SUCC", false, businessId, version, 0, url);
                    Log.i(TAG, "[ta_debug_p] shouldInterceptRequest(), 校验整包签名成功：" + businessId);
                }
                if (verifyType == 1) {
                    if (!OfflineDataManager.getInstance().verifySingleFile(context, businessId, url)) {
                        Log.w(TAG, "[ta_debug_p] shouldInterceptRequest(), 未通过单文件校验：" + businessId + " " + url);
                        // The detail report and the count are deferred by 2000 ms onto the handler
                        // thread. The continue means this id serves no file for the URL, and the
                        // next id is tried.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                OfflineReporter2.getInstance().trackVersionErrorEvent("TA_CHECK_ONE_HASH_FAILED_DETAIL", false, businessId, version, -1, url);
                                if (failedCounts.containsKey(businessId)) {
                                    failedCounts.put(businessId, Integer.valueOf(failedCounts.get(businessId).intValue() + 1));
                                } else {
                                    failedCounts.put(businessId, Integer.valueOf(1));
                                }
                            }
                        }, 2000);
                        // Removing and re-sending the message debounces the flush to 20 s after
                        // the latest check. Because the 2 s count runnables run well before that,
                        // they are included in the flush.
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 20000);
                        continue;
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            if (successCounts.containsKey(businessId)) {
                                successCounts.put(businessId, Integer.valueOf(successCounts.get(businessId).intValue() + 1));
                            } else {
                                successCounts.put(businessId, Integer.valueOf(1));
                            }
                        }
                    }, 2000);
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 20000);
                } else {
                    // For any other verify type, only the whole-package signature protects the
                    // files.
                    Log.i(TAG, "[ta_debug_p] shouldInterceptRequest(), 校验方式为全量校验，不用对每个文件单独校验：" + businessId + " " + url);
                }
            }
            WebResourceResponse response = getLocalResponse(context, businessId, url);
            if (response != null) {
                Log.d(TAG, "[ta_debug_p] shouldInterceptRequest(),  有离线资源，bid: " + businessId + " url: " + url);
                return response;
            }
        }
        return null;
    }

    /**
     * Maps the URL to a file under the business directory and opens it. It returns null on bad
     * arguments, a missing directory, an empty file name, or a missing or unopenable file.
     */
    private static WebResourceResponse getLocalResponse(Context context, String businessId, String url) {
        if (TextUtils.isEmpty(businessId) || TextUtils.isEmpty(url) || !url.startsWith("http")) {
            Log.w(TAG, "getResponse(), illegal argument, businessId: " + businessId + " url: " + url);
            return null;
        }
        String bizDir = OfflineDataManager.getInstance().getBizDir(context, businessId);
        if (TextUtils.isEmpty(bizDir)) {
            return null;
        }
        String fileName = OfflineDataManager.getInstance().getFileNameFromUrl(url);
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        String filePath = bizDir + "/" + fileName;
        if (!new File(filePath).exists()) {
            return null;
        }
        // Types are picked by substring, not by suffix, and in this order. For example, data.json
        // contains .js and is served as application/x-javascript, and a name matching none of the
        // checks is served as text/html.
        String contentType = "text/html";
        if (fileName.contains(".css")) {
            contentType = "text/css";
        } else if (fileName.contains(".js")) {
            contentType = "application/x-javascript";
        } else if (fileName.contains(".jpg") || fileName.contains(".gif") || fileName.contains(".png") || fileName.contains(".jpeg")) {
            contentType = "image/*";
        }
        FileInputStream is;
        try {
            is = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            Log.w(TAG, "getResponse get local file fail:" + fileName);
            return null;
        }
        // The open stream is handed to the WebView, which reads it. The charset is utf-8 for every
        // type, images included.
        return new WebResourceResponse(contentType, "utf-8", is);
    }
}
