package shark;

/**
 * Upgrade reminder state ("last_remind_upgrade_time") and the last version the check found.
 */
public final class RemindStore {
    public final KeyValueStore2 preferences = new SharedPreferencesStore(AppContextHolder.appContext, "tmf_upgrade_remind");

    static final class InstanceHolder {
        static RemindStore instance = new RemindStore();
    }
}
