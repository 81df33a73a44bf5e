package shark;

/** Stand-in for a phone vendor's analytics SDK (Huawei): its configuration object. */
public class AnalyticsConfig {
}
