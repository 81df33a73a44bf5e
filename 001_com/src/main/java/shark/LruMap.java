/*
 * Map capped at maxSize entries that removes the earliest-inserted key before adding once full.
 * LinkedHashMap keeps insertion order here, so get does not refresh an entry.
 */
package shark;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public final class LruMap<K, V> {

    private int maxSize = -1;
    @SuppressWarnings("unchecked")
    LinkedHashMap<K, V> entries = new LinkedHashMap();

    public LruMap(int maxSize) {
        this.maxSize = maxSize;
    }

    public final V put(K key, V value) {
        if (entries.size() >= maxSize) {
        	// Keys iterate in insertion order, so the first key is the oldest.
        	Set<K> eldest = entries.keySet();
            if (null != eldest) {
                Iterator<K> it = eldest.iterator();
                entries.remove(it.next());
            }
        }

        return entries.put(key, value);
    }

    public final V get(K key) {
        return entries.get(key);
    }
}
