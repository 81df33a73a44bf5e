package shark;

/**
 * Stand-in for a phone vendor's analytics SDK (Huawei): the instances its manager keeps by tag.
 * Nothing here configures that SDK, so no instance is ever made.
 */
public abstract class AnalyticsInstanceImpl implements AnalyticsInstance {
}
