/* Stand-in for the web SDK's com.tencent.smtt.export.external.interfaces.IX5ScrollListener (the maker's library, not served). */
package com.tencent.smtt.export.external.interfaces;

public interface IX5ScrollListener {
    boolean onOverScroll(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                         int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);
}
