package com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview;

/** Hears the end of a programmatic scroll. */
public interface OnScrollFinishListener {
    void onScrollFinished();
}
