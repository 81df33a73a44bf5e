package shark;

import android.content.Context;

/**
 * Records when a business's package was last replaced by a download ("last_update_time_<bid>"
 * in the update-check preferences, read by OfflineManager.getBizUpdateTime).
 */
public final class OfflineResourceManager {
    private static final OfflineResourceManager INSTANCE = new OfflineResourceManager();

    public static OfflineResourceManager getInstance() {
        return INSTANCE;
    }

    public void markDownloaded(Context context, String bid) {
        UpdateChecker.getInstance().saveLastUpdateTime(context, bid);
    }
}
