/* Stand-in for the tab-layout library's tab listener (Flyco OnTabSelectListener, repackaged in shark). */
package shark;

public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
