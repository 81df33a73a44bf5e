/*
 * Holds byte arrays in memory under string keys, bounded by a byte total. map gives each key a
 * CacheObject, and each CacheObject points at its node in lastAccessedList. put and get place keys
 * at the head of that list, and culling removes from its tail. cacheSize tracks the summed array
 * lengths, and put, remove and clear must keep it in step with map. cacheHits and cacheMisses
 * count get results, and values, entrySet and keySet return copies taken at call time.
 */
package com.tencent.mtt.miniqb.base.ui.widget.imagecache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A simple cache strategy. The cache operates till the predefined max size reached, the objects
 * are removed from the cache in "Last Accessed" manner - all objects are stored in the single
 * collection and each time an object is accessed it is moved to the object cache container head.
 * Cache culling event happens when cache size reaches predefined value, i.e. 97% of max
 * cache size. The culling removes the least recently accessed objects first until the cache
 * size goes down to 80% of the maximum. Objects larger than 90% of the maximum are not cached.
 */
public class QRawDataCache{

    static final String TAG = "QRawDataCache";
    protected Map<String, CacheObject> map;
    /**
     * Holds keys, not CacheObjects; culling reads the key from the tail node and removes it
     * through map.
     */
    protected LinkedList lastAccessedList;
    protected long cacheHits;
    protected long cacheMisses = 0L;
    long maxSize;

    /**
     * Sum of the lengths of all arrays in map, in bytes.
     */
    int cacheSize = 0;

    String name;

    public QRawDataCache(String name, long maxSize) {
        this.name = name;
        this.maxSize = maxSize;

        map = new HashMap<String, CacheObject>();
        lastAccessedList = new LinkedList();
    }

    public void put(String key, byte [] raw) {
        if(raw == null) {
            return;
        }

        // Removing first takes any old entry's bytes off cacheSize, so replacing a key does not
        // count it twice. If the new array is then refused as too large, the key ends up with no
        // entry at all.
        remove(key);

        // For example, with maxSize 1000 an array of 901 bytes is refused. A maxSize of zero or
        // less turns off both this limit and culling.
        if (maxSize > 0 && raw.length > maxSize * 0.9 ) {
            // Do nothing - larger than 90% of the cache.
            return;
        }

        CacheObject cacheObject = new CacheObject(raw);
        map.put(key, cacheObject);
        cacheSize += raw.length;
        //add to last access list
        LinkedListNode lastAccessedNode = lastAccessedList.addFirst(key);
        cacheObject.lastAccessedListNode = lastAccessedNode;

        // Culling runs after the new entry is counted and evicts from the tail, so older entries
        // go first.
        cullCache();
    }


    public byte[] get(String key) {

        CacheObject cacheObject = map.get(key);
        byte[] ret = null;
        if (cacheObject == null) {
            // A miss only bumps the counter; nothing is loaded.
            cacheMisses++;
        }
        else {
            cacheHits++;
            cacheObject.readCount++;
            // Move the object to the top of the list.
            if (cacheObject.lastAccessedListNode != null) {
                // Unlinking the same node and adding it back at the head marks the key as most
                // recently used without making a new node.
                cacheObject.lastAccessedListNode.remove();
                lastAccessedList.addFirst(cacheObject.lastAccessedListNode);
            }

            ret = cacheObject.object;
        }

        return ret;
    }

    public void remove(String key) {

        CacheObject cacheObject = map.get(key);
        if (cacheObject != null) {
            byte[] cachedRawData = cacheObject.object;
            // The length is read from the stored array, so it matches what put added to cacheSize.
            int cacheLength = cachedRawData.length;

            map.remove(key);
            cacheObject.lastAccessedListNode.remove();
            cacheObject.lastAccessedListNode = null;
            cacheSize -= cacheLength;

        }
    }


    /**
     * Worked example with maxSize 1000: nothing happens while cacheSize is under 970. At 970 or
     * more, tail entries are removed one by one until cacheSize is 800 or less.
     */
    protected final void cullCache() {
        if(maxSize <= 0)
            return;
        int minactivesize = (int)(maxSize * 0.97);
        if (cacheSize < minactivesize) {
            // Below the culling threshold, no need to cull.
            return;
        }

        int flushsize = (int)(maxSize * 0.8);
        if (cacheSize < flushsize) {
            return;
        }

        long _ticks = System.currentTimeMillis();
        do {
            LinkedListNode node = lastAccessedList.getLast();
            // Each pass removes the tail key, and remove unlinks its node, so the next pass sees
            // the new tail.
            if (node != null && node.object != null) {
                String removeKey = (String) node.object;
                remove(removeKey);
            }
        } while (cacheSize > flushsize);
        _ticks = System.currentTimeMillis() - _ticks;
    }

    public void clear() {
        // Keys are copied to an array first because remove changes map during the loop.
        Object[] keys = map.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            remove((String)keys[i]);
        }
        map.clear();
        //init activequeue
        lastAccessedList.clear();
        // A fresh list and zeroed counters leave every field as the constructor set it, apart from
        // name and maxSize.
        lastAccessedList = new LinkedList();

        cacheSize = 0;

        cacheHits = 0;
        cacheMisses = 0;
    }

    public int count() {
        return map.size();
    }

    public int size() {
        return cacheSize;
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    /**
     * The view is built over a copy of the current entries, so later puts and removes do not show
     * in it.
     */
    public java.util.Collection<byte[]> values() {
        return new CacheObjectCollection(map.values());
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    /**
     * Byte arrays use identity equals, so this matches only the very same array object that was
     * stored, not equal contents.
     */
    public boolean containsValue(Object value) {
        if (value == null)
            return false;
        Iterator<byte[]> it = values().iterator();
        while (it.hasNext())
            if (value.equals(it.next()))
                return true;
        return false;
    }

    /**
     * The new map holds the same array references as the cache, so changing a returned array
     * changes the cached bytes too.
     */
    public Set<Map.Entry<String, byte[]>> entrySet() {
        Map<String, byte[]> map = new HashMap<String, byte[]>();
        for (Map.Entry<String, CacheObject> entry : this.map.entrySet())
            map.put(entry.getKey(), entry.getValue().object);
        return map.entrySet();
    }

    public Set<String> keySet() {
        return new HashSet<String>(map.keySet());
    }

    /**
     * A read-only Collection of the cached arrays; every mutating method, and remove on its
     * iterator, throws UnsupportedOperationException.
     */
    final class CacheObjectCollection implements java.util.Collection {
        Collection<CacheObject> cachedObjects;

        private CacheObjectCollection(Collection<CacheObject> cachedObjects) {
            this.cachedObjects = new ArrayList<CacheObject>(cachedObjects);
        }

        @Override
        public int size() {
            return cachedObjects.size();
        }

        @Override
        public boolean isEmpty() {
            return size() == 0;
        }

        @Override
        public boolean contains(Object o) {
            // Compares each stored array by identity, since arrays do not override equals.
            for (Iterator<byte[]> it = iterator(); it.hasNext(); )
                if (it.next().equals(o))
                    return true;
            return false;
        }

        @Override
        public Iterator<byte[]> iterator() {
            return new Iterator<byte[]>() {
                private final Iterator<CacheObject> it = cachedObjects.iterator();

                @Override
                public boolean hasNext() {
                    return it.hasNext();
                }

                @Override
                public byte[] next() {
                    if (!it.hasNext())
                        throw new NoSuchElementException();
                    CacheObject node = it.next();
                    return node == null ? null : node.object;
                }

                @Override
                public void remove() {
                    throw new UnsupportedOperationException();
                }
            };
        }

        @Override
        public Object[] toArray() {
            Object[] array = new Object[size()];
            int i = 0;
            for (Iterator<byte[]> it = iterator(); it.hasNext(); )
                array[i++] = it.next();
            return array;
        }

        @Override
        public Object[] toArray(Object[] array) {
            // A too-short array is replaced by a new one of the same component type and this
            // collection's size. An array that is long enough is filled from index 0 and returned.
            if (array.length < size())
                array = (Object[]) java.lang.reflect.Array.newInstance(array.getClass().getComponentType(), size());
            int i = 0;
            for (Iterator<byte[]> it = iterator(); it.hasNext(); )
                array[i++] = it.next();
            return array;
        }

        @Override
        public boolean containsAll(Collection collection) {
            for (Iterator it = collection.iterator(); it.hasNext(); )
                if (!contains(it.next()))
                    return false;
            return true;
        }

        @Override
        public boolean add(Object o) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean remove(Object o) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean addAll(Collection collection) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean removeAll(Collection collection) {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean retainAll(Collection collection) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void clear() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Pairs a cached array with its list node, so get and remove can move or unlink it without
     * searching the list.
     */
    static class CacheObject {
        /**
         * Counts the hits on this entry in get.
         */
        public int readCount = 0;
        public byte[] object;
        public LinkedListNode lastAccessedListNode;

        public CacheObject(byte[] object) {
            this.object = object;
        }
    }


}
