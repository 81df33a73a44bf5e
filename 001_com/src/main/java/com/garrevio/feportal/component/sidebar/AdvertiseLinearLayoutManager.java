package com.garrevio.feportal.component.sidebar;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Vertical list layout whose scrollToPositionWithOffset puts a picked letter's first row on top.
 */
public class AdvertiseLinearLayoutManager extends LinearLayoutManager {
    public AdvertiseLinearLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }
}
