package shark;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a phone vendor's analytics SDK (Huawei): its registry of instances by tag. Nothing
 * here configures that SDK, so the registry stays empty.
 */
public final class AnalyticsManager {
    private static final AnalyticsManager INSTANCE = new AnalyticsManager();

    public final Map<String, AnalyticsInstanceImpl> instanceMap = new ConcurrentHashMap<>();
    public AnalyticsInstance instanceEx;

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }
}
