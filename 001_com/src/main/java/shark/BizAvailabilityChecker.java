package shark;

import android.content.Context;

/**
 * Whether a business's offline package can serve pages: released locally and not expired.
 */
public final class BizAvailabilityChecker {
    public static final class Holder {
        public static final BizAvailabilityChecker INSTANCE = new BizAvailabilityChecker();
    }

    public boolean isAvailable(Context context, String bid) {
        return OfflinePackageStore.getInstance().getBizVersion3(context, bid) > 0;
    }
}
