package com.tencent.mtt.miniqb.base.ui.widget.imagecache;

import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * LRU cache of decoded images bounded by estimated byte size, not by count. It has no locking of
 * its own; QImageCache calls it from synchronized methods.
 */
public class QImageL1Cache {
	
    static final String TAG = "QImageL1Cache";

    protected Map<String , CacheObject> map;
    
    protected int cacheSize = 0;
    protected long maxSize;

    /**
     * Holds keys, most recently used at the front, so eviction takes the last node.
     */
    protected LinkedList lastAccessedList;

    protected long cacheHits,cacheMisses = 0L;
    protected String name;

    public QImageL1Cache( String name , long maxsize )
    {
    	this.name = name;
    	this.maxSize = maxsize;
    	map = new HashMap<String , CacheObject>();
    	lastAccessedList = new LinkedList();
    }
    
    /**
     * Adds a new object to the cache. If there's already an object in cache
     * with the specified key, it will be replaced.
     *
     * @param key the key of the object to cache.
     * @param object the object to cache.
     */
    public void put(String key, QImage object) {
        // Replacing a key recycles the previous image, so callers must not keep using an old
        // QImage for that key.
        LogUtils.d(TAG , "Put : "+key );

        // First, remove any existing element from the cache so that it's size
        // isn't counted twice.
        remove(key);

        int objectSize = object.getCacheSize();

        // If the object is bigger than 90% of the total cache, don't cache it.
        if( maxSize > 0 && objectSize > (maxSize*0.9) ){
            return;
        }

        cacheSize += objectSize;

        CacheObject cacheObject = new CacheObject(object, objectSize);
        map.put(key, cacheObject);
        // The node is kept on the entry so get and remove can unlink it without searching the
        // list.
        LinkedListNode lastAccessedNode = lastAccessedList.addFirst(key);
        cacheObject.lastAccessedListNode = lastAccessedNode;

        // Now ensure that we're under any specified bounds.
        cullCache(0.97f, 0.8f);
    }

    /**
     * Gets an object from cache. If the object is in cache, it will be
     * returned. If it's not in cache, null will be returned.
     *
     * @param key the key of the object to get.
     * @return the cached object or <code>null</code>.
     */
    public QImage get(String key) {
        LogUtils.d(TAG , "Get: "+key );
        CacheObject cacheObject = map.get(key);
        if (cacheObject == null) {
            cacheMisses++;
            LogUtils.d(TAG , "NotFound : "+key );
            return null;
        }
        else {
            cacheHits++;
            // readCount is only incremented here.
            cacheObject.readCount++;

            // Push the object to the top of the linked list.
            cacheObject.lastAccessedListNode.remove();
	        // Moves the node to the front so this key becomes the last candidate for eviction.
	        lastAccessedList.addFirst(cacheObject.lastAccessedListNode);

            LogUtils.d(TAG , "Found : "+key );
            
            return cacheObject.object;
        }
    }

    /**
     * Removes an object from cache and recycles its image.
     *
     * @param key the key of the object to remove.
     */
    public void remove(String key) {
        LogUtils.d(TAG , "Remove : "+key );

        CacheObject cacheObject = map.get(key);
        if (cacheObject != null) {
            // Remove from the hash map.
        	cacheObject.object.recycle();  
            map.remove(key);
            // Remove from the cache order list.
            cacheObject.lastAccessedListNode.remove();
            cacheObject.lastAccessedListNode = null;
            // Remove the size of the object from the total cache size.
            cacheSize -= cacheObject.size;
        }
    }

    /**
     * Prunes the least recently used objects from the cache.
     *
     * @param desiredPersent culling starts once the cache size reaches this
     *      fraction (between 0 and 1) of the maximum size.
     * @param retainPersent the fraction (between 0 and 1) of the maximum size
     *      that the cache is reduced to.
     */
    protected final void cullCache(float desiredPersent , float retainPersent) {

        // Thresholds are fractions of maxSize. For put, with a 4 MB maximum, culling starts at
        // 4068474 bytes and trims to 3355443.
        LogUtils.d(TAG , "cullCache");
        // No bound set, nothing to cull.
        if (maxSize <= 0)
            return;
        
        // See if the cache size is already lower than the threshold.
        if (cacheSize < ((int)(maxSize*desiredPersent))) {
            return;
        }

        // Figure out how many bytes to try and get rid of.
        int desiredSize = (int)(maxSize * retainPersent);
        if (cacheSize <= desiredSize) {
            return;
        }

            // Keep deleting until we're down to our desired cache size.
            //
            long t=System.currentTimeMillis();
            // Evicts from the tail, the least recently used, until the size is at or below the
            // target.
            do {
                // Get the key for the least recently used item.
                LinkedListNode temp = lastAccessedList.getLast();
                // Delete the cached object.
                if (temp != null) {
                    remove((String)temp.object);
                }
                
            }while( cacheSize > desiredSize );
            
            t=System.currentTimeMillis()-t;
            LogUtils.d(TAG,"Cache "+name+" was full, shrinked to "+retainPersent+" in "+t+"ms.");

    }

    public static class CacheObject {

        /**
         * The object being cached.
         */
        public QImage object;

        /**
         * The size of the cached object.
         */
        public int size;

        /**
         * The number of times this object has been read.
         */
        public int readCount = 0;

        /**
         * The node of this object in the last-accessed list. Keeping track of
         * this node allows us to remove it from the list.
         */
        public LinkedListNode lastAccessedListNode;

        public CacheObject(QImage object, int size) {
            this.object = object;
            this.size = size;
        }
    }

    /**
     * Clears the cache.
     */
    public void clear() {

        // Remove all cached objects from the map.
        Object [] keys = map.keySet().toArray();
    	// Removing key by key recycles every bitmap before the map and list are reset.
    	for( int i = 0 ; i < keys.length ; i++ ){
    		remove((String)keys[i]);
    	}

        map.clear();
        // Remove all cached objects from the order list.
        lastAccessedList.clear();
        lastAccessedList = new LinkedList();
        cacheSize = 0;

        // Hit and miss counters restart from zero on clear.
        cacheHits = 0L;
        cacheMisses = 0L;
    }

    /**
     * Returns the number of objects in the cache.
     *
     * @return the number of objects in cache.
     */
    public int count() {
        return map.size();
    }

    /**
     * Returns the size of the cache in bytes.
     *
     * @return the size of the cache in bytes.
     */
    public int size() {
        return cacheSize;
    }

    /**
     * Returns <code>true</code> if the cache is empty.
     *
     * @return true if the cache is empty.
     */
    public boolean isEmpty() {
        return map.isEmpty();
    }


    // Query Operations

    public Collection<QImage> values() {
        // Wraps a copy of the current entries, so later puts and removals do not show in the
        // returned collection.
        return new CacheObjectCollection(map.values());
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }


    /**
     * QImage does not override equals, so this compares by identity.
     */
    public boolean containsValue(Object value) {
        if (value == null) {
            return false;
        }

        for (QImage object : values()) {
            if (value.equals(object)) {
                return true;
            }
        }

        return false;
    }



    public Set<Map.Entry<String, QImage>> entrySet() {
        Map<String, QImage> result = new HashMap<String, QImage>();

        for (Map.Entry<String, CacheObject> entry : map.entrySet()) {
            result.put(entry.getKey(), entry.getValue().object);
        }

        return result.entrySet();
    }

    public Set<String> keySet() {
        // Returns a copy, so changing it does not affect the cache.
        return new HashSet<String>(map.keySet());
    }


    /**
     * Read-only view over a snapshot; every mutator throws UnsupportedOperationException.
     */
    final class CacheObjectCollection implements Collection {

        Collection<CacheObject> cachedObjects;

        private CacheObjectCollection(Collection<CacheObject> cachedObjects) {
            this.cachedObjects = new ArrayList<CacheObject>(cachedObjects);
        }

        public int size() {
            return cachedObjects.size();
        }

        public boolean isEmpty() {
            return size() == 0;
        }

        public boolean contains(Object o) {
            for (Object object : this) {
                if (object.equals(o)) {
                    return true;
                }
            }

            return false;
        }

        public Iterator<QImage> iterator() {
            return new Iterator<QImage>() {

                private final Iterator<CacheObject> it = cachedObjects.iterator();

                public boolean hasNext() {
                    return it.hasNext();
                }

                public QImage next() {
                    if (!it.hasNext()) {
                        throw new NoSuchElementException();
                    }

                    CacheObject object = it.next();
                    // A null entry yields null instead of failing.
                    return object == null ? null : object.object;
                }

                public void remove() {
                    throw new UnsupportedOperationException();
                }
            };
        }

        public Object[] toArray() {
            Object[] array = new Object[size()];

            int i = 0;
            for (Object object : this) {
                array[i++] = object;
            }

            return array;
        }

        public Object[] toArray(Object[] a) {
            if (a.length < size()) {
                a = (Object[]) java.lang.reflect.Array.newInstance(a.getClass().getComponentType(), size());
            }
            int i = 0;
            for (Object object : this) {
                a[i++] = object;
            }

            return a;
        }

        public boolean containsAll(Collection c) {
            for (Object object : c) {
                if (!contains(object)) {
                    return false;
                }
            }

            return true;
        }

        public boolean add(Object o) {
            throw new UnsupportedOperationException();
        }

        public boolean remove(Object o) {
            throw new UnsupportedOperationException();
        }

        public boolean addAll(Collection coll) {
            throw new UnsupportedOperationException();
        }

        public boolean removeAll(Collection coll) {
            throw new UnsupportedOperationException();
        }

        public boolean retainAll(Collection coll) {
            throw new UnsupportedOperationException();
        }

        public void clear() {
            throw new UnsupportedOperationException();
        }
    }
    
}
