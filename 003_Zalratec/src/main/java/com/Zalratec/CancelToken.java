package com.Zalratec;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The codec as the continuous view and its jobs see it: a re-entrant lock around document use, access counting
 * (beginAccess() begins, endAccess() ends an access; an unmatched end is ignored) and the pages. A release asked
 * for while an access is open runs when the last access ends.
 */
public abstract class CancelToken {
    private final ReentrantLock mLock = new ReentrantLock();
    private int mAccessCount;
    private boolean mReleasePending;

    public void lock() {
        mLock.lock();
    }

    public void unlock() {
        if (mLock.isHeldByCurrentThread()) mLock.unlock();
    }

    public synchronized void beginAccess() {
        mAccessCount++;
    }

    public void endAccess() {
        synchronized (this) {
            if (mAccessCount == 0 || --mAccessCount > 0 || !mReleasePending) return;
            mReleasePending = false;
        }
        destroy();
    }

    public void release() {
        synchronized (this) {
            if (mAccessCount > 0) {
                mReleasePending = true;
                return;
            }
        }
        destroy();
    }

    /** Frees the document, under the lock. */
    protected abstract void destroy();

    public abstract int getPageCount();

    public abstract PageDisplayList loadDisplayList(int page);

    public abstract void releaseDisplayList(PageDisplayList list);
}
