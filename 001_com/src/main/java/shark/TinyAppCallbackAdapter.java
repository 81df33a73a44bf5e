/*
 * Turns the offline layer's generic Callback into TinyAppCallback events. The phase arrives in the
 * progress argument and the result in status. With a null callback, every call does nothing.
 */
package shark;

import com.tencent.tmf.tinyapp.api.AppInfo;
import com.tencent.tmf.tinyapp.api.Callback;
import com.tencent.tmf.tinyapp.api.OfflineManager;
import com.tencent.tmf.tinyapp.api.TinyAppCallback;

import java.util.Map;

/**
 * Hands the check and download states of OfflineManager.checkUpdateForTinyApp to a TinyAppCallback.
 */
public final class TinyAppCallbackAdapter extends Callback {
    private final TinyAppCallback callback;

    public TinyAppCallbackAdapter(TinyAppCallback callback) {
        this.callback = callback;
    }

    @Override
    public void callback(String bid, int status, int progress) {
        if (callback == null) {
            return;
        }
        // The phase is compared against progress, not status, and any progress value other than
        // these three is dropped. Status reaches the app only at download end.
        if (progress == OfflineManager.OFFLINE_STATE_CHECK_UPDATE_BEGIN) {
            callback.onCheckStart();
        } else if (progress == OfflineManager.OFFLINE_STATE_DOWNLOAD_BEGIN) {
            callback.onDownloadStart(bid);
        } else if (progress == OfflineManager.OFFLINE_STATE_DOWNLOAD_END) {
            callback.onDownloadFinish(status, bid);
        }
    }

    @Override
    public void onCheckFinish(int status, Map<String, AppInfo> availableBiz, Map<String, AppInfo> unavailableBiz) {
        // The maps are passed on as they came.
        if (callback != null) {
            callback.onCheckFinish(status, availableBiz, unavailableBiz);
        }
    }
}
