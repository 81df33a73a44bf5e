/*
 * Callback that receives a clicked item's view, its data and its position.
 */
package com.garrevio.feportal.tools.gongwen.marqueen.util;

import android.view.View;

public interface OnItemClickListener<V extends View, E> {
    void onItemClickListener(V view, E data, int position);
}
