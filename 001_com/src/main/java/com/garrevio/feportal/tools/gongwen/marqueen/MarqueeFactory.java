package com.garrevio.feportal.tools.gongwen.marqueen;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the item views of a marquee from its data, one view per item.
 */
public abstract class MarqueeFactory<T extends View, E> {
    protected Context mContext;

    public MarqueeFactory(Context mContext) {
        this.mContext = mContext;
    }

    public abstract T generateMarqueeItemView(E data);

    public List<T> setData(List<E> datas) {
        List<T> views = new ArrayList<>();
        for (E data : datas) {
            views.add(generateMarqueeItemView(data));
        }
        return views;
    }
}
