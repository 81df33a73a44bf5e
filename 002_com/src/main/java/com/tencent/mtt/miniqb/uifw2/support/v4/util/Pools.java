package com.tencent.mtt.miniqb.uifw2.support.v4.util;

/** Object pools: a fixed-size stack of instances to reuse. */
public final class Pools {
    private Pools() {
    }

    /** Not thread-safe; at most maxPoolSize instances are kept. */
    public static class SimplePool<T> {
        private final Object[] mPool;
        public int mPoolSize;

        public SimplePool(int maxPoolSize) {
            if (maxPoolSize <= 0) {
                throw new IllegalArgumentException("The max pool size must be > 0");
            }
            mPool = new Object[maxPoolSize];
        }

        /** An instance from the pool, or null when it is empty. */
        @SuppressWarnings("unchecked")
        public T acquire() {
            if (mPoolSize > 0) {
                int last = mPoolSize - 1;
                T instance = (T) mPool[last];
                mPool[last] = null;
                mPoolSize--;
                return instance;
            }
            return null;
        }

        /** Keeps the instance; false when the pool is full. */
        public boolean release(T instance) {
            if (isInPool(instance)) {
                throw new IllegalStateException("Already in the pool!");
            }
            if (mPoolSize < mPool.length) {
                mPool[mPoolSize++] = instance;
                return true;
            }
            return false;
        }

        public boolean isInPool(T instance) {
            for (int i = 0; i < mPoolSize; i++) {
                if (mPool[i] == instance) {
                    return true;
                }
            }
            return false;
        }

        public void clear() {
            for (int i = 0; i < mPoolSize; i++) {
                mPool[i] = null;
            }
            mPoolSize = 0;
        }
    }
}
