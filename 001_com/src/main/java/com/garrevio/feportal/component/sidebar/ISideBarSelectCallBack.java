package com.garrevio.feportal.component.sidebar;

/**
 * What the letter side bar reports while it is touched.
 */
public interface ISideBarSelectCallBack {
    /** The letter under the finger and its index. */
    void onSelectStr(int index, String selectStr);

    /** Where the bubble for the touched letter goes, in the bar's parent coordinates. */
    void pointerCenter(float x, float y, float radius);
}
