package shark;

import java.util.Collection;

/**
 * Null and emptiness checks of the cloud-command service.
 */
public final class ConchChecks {
    public static boolean isEmpty(Object o) {
        return o == null;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
