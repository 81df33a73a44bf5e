/*
 * Callback contract that passes a scroll change as the new and old horizontal and vertical
 * offsets.
 */
package com.garrevio.feportal.feInterface;

public interface FeWebViewListener {
  void onScrollChanged(int l, int t, int oldl, int oldt);
}
