/*
 * Holds a text label and an index as a list item that the shark SectionAdapter diff can copy with
 * cloneForDiff and compare.
 */
package com.tencent.tmf.demo.ui.model;

import shark.SectionAdapter;

public class SectionItem implements SectionAdapter.Item<SectionItem> {
    private int index = 0;
    private final String text;

    public SectionItem(String text, int index) {
        this.text = text;
        this.index = index;
    }

    public String getText() {
        return text;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public SectionItem cloneForDiff() {
        return new SectionItem(getText(), getIndex());
    }

    @Override
    public boolean isSameItem(SectionItem newItem) {
        // Items match by text alone and the index is ignored, so two items with null text count as
        // the same item.
        if (text == newItem.text) {
            return true;
        }

        return text != null && text.equals(newItem.text);
    }

    @Override
    public boolean isSameContent(SectionItem newItem) {
        // Any two matched items count as having equal content.
        return true;
    }
}
