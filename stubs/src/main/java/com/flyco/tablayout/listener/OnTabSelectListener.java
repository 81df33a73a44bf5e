/* Stand-in for the tab-layout library's tab listener (Flyco OnTabSelectListener). */
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
