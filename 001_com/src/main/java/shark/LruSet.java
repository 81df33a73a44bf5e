package shark;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * 
 * Fixed-size set that drops its oldest item when full
 *
 * @param <T>
 */
public final class LruSet<T> {
    /**
     * Eviction follows insertion order. contains does not refresh an item. All access goes through
     * the set's own lock.
     */
    private int maxSize = -1;
    private LinkedHashSet<T> items = new LinkedHashSet<T>();

    public LruSet(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Push an object to set
     * @param obj
     */
    public synchronized final void push(T obj) {
        // A full set drops its oldest item before adding the new one. poll runs under the lock
        // push already holds, since the lock is reentrant.
        if (items.size() >= maxSize) {
            poll();
        }

        items.add(obj);
    }

    /**
     * Check self has contain obj
     * @param obj
     */
    public synchronized final boolean contains(T obj) {
        return items.contains(obj);
    }

    /**
     * Return and remove one item
     */
    private synchronized final T poll() {
        T result = null;

        if (items != null) {
            Iterator<T> it = items.iterator();

            if (it != null && it.hasNext()) {
            	result = it.next();

                items.remove(result);
            }
        }
        return result;
    }
}
