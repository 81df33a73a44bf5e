/*
 * List item entity whose type is fixed at ICON, so the adapter always inflates the avatar layout.
 */
package com.garrevio.feportal.business.mine.adpater;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class QuickMultipleEntity implements MultiItemEntity {

    public static final int ICON = 0;

    @Override
    public int getItemType() {
        return ICON;
    }
}
