/*
 * Holds one window's id, name and current flag, sortable by id.
 */
package com.tencent.mtt.miniqb.base.ui.multiwindow;

public  class MultiWindowItem implements Comparable<MultiWindowItem> {
    int mId;
    String mName;
    boolean mIsCurrWindow;
    public MultiWindowItem(int id, String name){
        mName = name;
        mId = id;
    }

    @Override
    public int compareTo(MultiWindowItem another) {
        // Ascending by id; this item sorts before null.
        return another!=null ? mId-another.mId : -1;
    }
}
