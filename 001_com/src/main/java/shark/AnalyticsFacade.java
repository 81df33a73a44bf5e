/*
 * Forwards event reports to the analytics instance that AnalyticsManager keeps in its instance map
 * under the "_default_config_tag" key. The instance is looked up lazily on first use and cached in
 * a static field. isInitialized looks at the map directly instead of at that cache.
 */
package shark;

import android.content.Context;

public abstract class AnalyticsFacade {
    private static AnalyticsInstance instance;

    /**
     * Synchronized so that concurrent first calls do not race on the static cache. When the tag is
     * missing, null is stored, so every later call looks in the map again until the default
     * instance has been registered.
     */
    private static synchronized AnalyticsInstance getDefaultInstance() {
        if (AnalyticsFacade.instance == null) {
            AnalyticsManager manager = AnalyticsManager.getInstance();
            AnalyticsInstanceImpl defaultInstance;
            if (manager.instanceMap.containsKey("_default_config_tag")) {
                SdkLogger.i("HianalyticsSDK",
                        new StringBuilder().append("getInstanceByTag(): TAG: ").append("_default_config_tag")
                        .append(" found.").toString());
                defaultInstance = manager.instanceMap.get("_default_config_tag");
            } else {
                SdkLogger.w("HianalyticsSDK",
                        new StringBuilder().append("getInstanceByTag(): TAG: ").append("_default_config_tag")
                        .append(" not found.").toString());
                defaultInstance = null;
            }
            AnalyticsFacade.instance = defaultInstance;
        }
        return AnalyticsFacade.instance;
    }

    public static boolean isInitialized() {
        AnalyticsManager manager = AnalyticsManager.getInstance();
        SdkLogger.d("HianalyticsSDK", "HiAnalyticsDataManager.getInitFlag(String tag) is execute.");
        // The two string literals differ, so this condition is always false and the result always
        // comes from the map lookup for the default tag.
        return "_instance_ex_tag".equals("_default_config_tag") ? manager.instanceEx != null
                : manager.instanceMap.containsKey("_default_config_tag");
    }

    @Deprecated
    public static void reportEvent(final Context context, final String eventId, final String value) {
        // When no default instance is registered, the event is dropped without any error.
        // Otherwise the call goes to the cached instance that getDefaultInstance just filled.
        if (getDefaultInstance() != null) {
            AnalyticsFacade.instance.reportEvent(context, eventId, value);
        }
    }
}
