package com.tencent.tmf.profile.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * 简单的FIFO缓存
 */

public class FifoCache<K,V>{

    private int maxSize = -1;// 指定cache大小

    /**
     * Kept in insertion order, so iteration always starts at the oldest entry.
     */
    private LinkedHashMap<K,V> entries;

    public FifoCache(int maxSize) {
        this.maxSize = maxSize;
        this.entries = new LinkedHashMap<>();
    }

    public V put(K key,V value){

        // When the cache is full and the key is new, the first key in insertion order (the oldest)
        // is dropped before the new put.
        if(entries.size() >= maxSize && !entries.containsKey(key)){
            Set<K> keys =  entries.keySet();
            if (keys !=null){
                Iterator<K> iterator = keys.iterator();
                K k = iterator.next();
                entries.remove(k);
            }
        }

        return entries.put(key,value);
    }

    public V get(K key){
        return entries.get(key);
    }

}
