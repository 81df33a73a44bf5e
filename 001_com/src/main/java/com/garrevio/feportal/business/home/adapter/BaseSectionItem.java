package com.garrevio.feportal.business.home.adapter;

import com.chad.library.adapter.base.entity.SectionEntity;

/**
 * One row of the sectioned home grid: a section header or a data cell, carrying its model object.
 */
public class BaseSectionItem implements SectionEntity {
    private final boolean header;
    private final Object object;

    public BaseSectionItem(boolean isHeader, Object object) {
        this.header = isHeader;
        this.object = object;
    }

    @Override
    public boolean isHeader() {
        return header;
    }

    public Object getObject() {
        return object;
    }
}
