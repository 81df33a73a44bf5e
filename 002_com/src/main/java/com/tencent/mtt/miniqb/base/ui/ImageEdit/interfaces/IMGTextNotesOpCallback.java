/*
 * Operations a text note asks of its host: whether and how to show or hide the input view, moving
 * by a distance, rotating, and ending an operation.
 */
package com.tencent.mtt.miniqb.base.ui.ImageEdit.interfaces;

import android.view.View;

public interface IMGTextNotesOpCallback {
    public boolean canShowInputTextView();

    public void showInputTextView(View v);

    public void hideInputTextView(View v);

    public boolean onMove(float DistanceX, float DistanceY);

    public void onRotate();

    public boolean endOperate();


}
