/*
 * Holds the state of one business package download: its id, context and result listener, plus the
 * patch and outer-package flags. DownloadFinishListener reads these fields after the download
 * finishes. After a failed patch merge it rewrites isPatch and needCheck, so an instance must not
 * be shared across businesses.
 */
package shark;

import android.content.Context;
import android.text.TextUtils;

/**
 * 离线包下载类, 不要使用同一个实例对多个业务类型进行下载.
 */
public final class OfflineDownloader3 {
    public static String TAG = "OfflineDownload";

    public Context mContext;
    public String businessId; // 业务类型id
    public boolean isPatch = false; // 是否是差分包
    public boolean needCheck = false; // 下载完成后是否需要处理外层包
    public boolean defaultNeedCheck = true; // 差分包合并失败改为下载全量包时 needCheck 的取值
    DownloadCallbacks.DownloadCallback2 listener; // 下载监听器

    public OfflineDownloader3(String businessId, Context mContext, DownloadCallbacks.DownloadCallback2 listener) {
        // An empty or null businessId is rejected at construction.
        if (TextUtils.isEmpty(businessId)) {
            throw new IllegalArgumentException("businessId must not be empty!");
        }
        this.mContext = mContext;
        this.businessId = businessId;
        this.listener = listener;
    }

}
