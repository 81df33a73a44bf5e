/*
 * Settings a pop-up ad provider fills in, read straight from public fields; the two cancel flags
 * start true and the rest start false, zero or null.
 */
package com.tencent.tbs.video.browser.export.player.ui;

import android.widget.FrameLayout;

/**
 * What a pop-up ad shows.
 */
public class PopAdvDlgParams {
    public boolean mCancelable = true;
    public boolean mCanceledOnTouchOutside = true;
    public boolean mConsumeKeyEnent;
    public boolean mConsumeTouchEventOutSide;
    public float mDialogDimAmount;
    public FrameLayout.LayoutParams mContentLayoutParams;
    /**
     * Landscape and portrait get their own layout params, so the dialog can be placed differently
     * in each orientation.
     */
    public FrameLayout.LayoutParams mDialogParamsLand;
    public FrameLayout.LayoutParams mDialogParamsPortrait;
}
