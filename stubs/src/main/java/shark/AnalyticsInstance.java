package shark;

import android.content.Context;

/** Stand-in for a phone vendor's analytics SDK (Huawei): one configured reporting instance. */
public interface AnalyticsInstance {
    void reportEvent(Context context, String eventId, String value);
}
