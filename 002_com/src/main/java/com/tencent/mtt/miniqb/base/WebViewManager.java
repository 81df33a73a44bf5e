/*
 * Declares callbacks for back and forward navigation, for navigation completion, and for page
 * scroll and overscroll events, which an implementing manager handles.
 */
package com.tencent.mtt.miniqb.base;

public interface WebViewManager {
	public void back(boolean reqByTap);

	public void forward();
	
	public void onBackForwardFinished(int direction);

	public void onPageScrollChanged(int x, int y, int oldX, int oldY);

	public void onOverScroll(int scrollX, int scrollY, int dx, int dy, int leftBoundX,
			int rightBoundX, int leftMostX, int rightMostX, boolean calledByTap);

}
