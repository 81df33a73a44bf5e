/*
 * Keeps an ordered, length-limited sequence of elements behind one ReentrantLock and renders it as
 * text by joining each element's toString. Every append, insert and delete goes through the
 * five-argument replace, which chooses between removal, limited insertion and equal-or-shorter
 * substitution from its arguments. Because the lock is reentrant, public methods can hold it while
 * calling size() or replace, which lock it again. setLimitCount sets the cap that insertion
 * respects and trims any excess from the tail.
 */
package com.tencent.tmf.keyboard.component.text;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.tencent.tmf.keyboard.exception.InputListRangeException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class TextRecorder<T> implements IEditable<T>, IText {
    private final ArrayList<T> mList;
    private final ReentrantLock mLock;
    /**
     * Maximum number of elements that insertion may reach; starts at Integer.MAX_VALUE, so the
     * sequence is unbounded until setLimitCount is called.
     */
    private int mInputLimitedCount;

    TextRecorder() {
        mList = new ArrayList<>();
        mLock = new ReentrantLock();

        mInputLimitedCount = Integer.MAX_VALUE;
    }

    @Override
    public void clear() {
        mLock.lock();
        mList.clear();
        mLock.unlock();
    }

    @Override
    public IEditable append(T t) {
        if (t == null) {
            return this;
        }

        // Wraps the single element so it can go through the list-based replace; inserting at
        // size() appends it, unless the limit is already reached.
        List<T> list = new ArrayList<>();
        list.add(t);
        mLock.lock();
        try {
            return replace(size(), size(), list, 0, 1);
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public IEditable append(List<T> list, int off, int len) {
        mLock.lock();
        try {
            return replace(size(), size(), list, off, len);
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public IEditable delete(int start, int end) {
        return replace(start, end, null, 0, 0);
    }

    @Override
    public IEditable delete() {
        // Removes only the last element: for size 3, getEndIndex gives 2 and the range [2,3) is
        // cleared; on an empty sequence the range is [0,0) and nothing changes.
        return replace(getEndIndex(), size(), null, 0, 0);
    }

    @Override
    public IEditable insert(int where, List<T> list, int start, int end) {
        return replace(where, where, list, start, end);
    }

    @Override
    public IEditable insert(int where, T t) {
        if (t == null) {
            return this;
        }

        List<T> list = new ArrayList<>();
        list.add(t);
        return replace(where, where, list, 0, 1);
    }

    /**
     * if list is null or empty, the range between start(inclusively) and end(exclusively) will be removed.
     * if start equals end, elements of list from startInList(inclusively) to endInList(exclusively), cut to the
     * remaining input limit, will be inserted at offset start.
     * otherwise the range between start and end is replaced by the elements of list from startInList to endInList,
     * whose length must not exceed the length between start and end.
     */
    @Override
    public IEditable replace(int start, int end, List<T> list, int startInList, int endInList) {
        // A null or empty list means pure removal; subList throws IndexOutOfBoundsException when
        // start or end falls outside the sequence or start > end.
        if ((list == null || list.isEmpty())) {
            mLock.lock();
            try {
                mList.subList(start, end).clear();
            } finally {
                mLock.unlock();
            }
        } else if (start == end) {
            mLock.lock();
            try {
                if (canNotAppend()) {
                    return this;
                }

                // Caps the insertion to the room left. Example: limit 10, size 8, startInList 1,
                // endInList 5 gives room 2 and wanted 4, so validLength becomes 1 + 2 = 3 and only
                // list[1..3) is inserted; when everything fits, validLength is just endInList.
                // From here on validLength holds an end index, not a length.
                int canInputWord = mInputLimitedCount - size();
                int validLength = endInList - startInList;

                if (validLength > canInputWord) {
                    validLength = startInList + canInputWord;
                } else {
                    validLength = endInList;
                }

                List<T> subList = list.subList(startInList, validLength);

                mList.addAll(start, subList);
            } finally {
                mLock.unlock();
            }
        } else {
            // Substitution never grows the sequence, since the new slice must be no longer than
            // the replaced range, so the input limit needs no check here.
            int rangeLength = (end - start);
            if (rangeLength > size()) {
                throw new InputListRangeException();
            }

            if ((endInList - startInList) > rangeLength || (endInList - startInList) > list.size()) {
                throw new InputListRangeException();
            }

            // The slice is taken before locking; subList still throws if startInList or endInList
            // lies outside the list.
            List<T> subList = list.subList(startInList, endInList);

            mLock.lock();
            try {
                // Clearing and then inserting at start keeps everything after the range in order,
                // shifted left by any shortfall in the new slice.
                mList.subList(start, end).clear();
                mList.addAll(start, subList);
            } finally {
                mLock.unlock();
            }
        }

        return this;
    }

    @Override
    public IEditable replace(int start, int end, @NonNull List<T> list) {
        // Uses the whole list, so the same three cases apply with startInList 0 and endInList
        // list.size().
        return replace(start, end, list, 0, list.size());
    }

    private int size() {
        mLock.lock();
        int size = mList.size();
        mLock.unlock();

        return size;
    }

    private int getEndIndex() {
        int endIndex = 0;

        mLock.lock();
        // Index of the last element, or 0 for an empty sequence so that delete() builds the empty
        // range [0,0).
        if (!mList.isEmpty()) {
            endIndex = mList.size() - 1;
        }
        mLock.unlock();

        return endIndex;
    }

    @Override
    public int length() {
        return size();
    }

    @NonNull
    @Override
    public String getText() {
        StringBuilder builder = new StringBuilder();
        mLock.lock();

        // Null elements are skipped when rendering, so they add nothing to the text but still
        // count toward length().
        for (T object : mList) {
            if (object == null) {
                continue;
            }

            builder.append(object.toString());
        }

        mLock.unlock();

        return builder.toString();
    }

    public void setLimitCount(@IntRange(from = 1, to = Integer.MAX_VALUE) int limitCount) {
        mInputLimitedCount = limitCount;

        // Trimming keeps the first limitCount elements: with 12 elements and a new limit of 10,
        // the elements at 10 and 11 are dropped.
        if (canNotAppend()) {
            mLock.lock();
            if (mList.size() > mInputLimitedCount) {
                ArrayList<T> subList = new ArrayList<>(mList.subList(0, mInputLimitedCount));
                mList.clear();
                mList.addAll(subList);
            }
            mLock.unlock();
        }
    }

    private boolean canNotAppend() {
        return size() >= mInputLimitedCount;
    }
}
