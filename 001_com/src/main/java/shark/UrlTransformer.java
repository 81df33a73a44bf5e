package shark;

import android.content.Context;

/**
 * Carries one page url through the offline transformation (OfflineManager.loadUrlAysn): the
 * source url and where the result goes.
 */
public final class UrlTransformer {
    public final String TAG = "UrlTransformer";
    public final Context mContext;
    public final String mSrcUrl;
    public final TransformCallback mCallback;

    public interface TransformCallback {
        void callback(String transedUrl);
    }

    public UrlTransformer(Context context, String srcUrl, TransformCallback callback) {
        mContext = context;
        mSrcUrl = srcUrl;
        mCallback = callback;
    }

    /** Whether the tiny-app package of bid is released locally and not expired. */
    public boolean checkBizAvailable(String bid) {
        return OfflineDataManager.getInstance().getBizVersion2(mContext, bid) > 0;
    }
}
