/*
 * Tracks whether one note view is showing and reports each real change to a single holder
 * callback, which also carries out removal. show and dismiss change the state only when it
 * differs, invalidate the view, then notify the holder.
 */
package com.tencent.mtt.miniqb.base.ui.ImageEdit.TextNotes;

import android.graphics.RectF;
import android.view.View;

import com.tencent.mtt.miniqb.base.ui.ImageEdit.interfaces.IMGTextNotes;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.interfaces.IMGTextNotesPortrait;

/**
 * The shown/dismissed state of a text note and its frame in the holder's coordinates (the view's
 * bounds moved by its translation); every change is told to the registered callback.
 */
public class IMGTextNotesHelper<T extends View & IMGTextNotes> {
    private final T mView;
    private final RectF mFrame = new RectF();
    private IMGTextNotesPortrait.Callback mCallback;
    private boolean mShowing = false;

    public IMGTextNotesHelper(T view) {
        mView = view;
    }

    public RectF getFrame() {
        // Returns the same reused RectF on every call, so a caller must copy it to keep it; the
        // translation is added because the layout bounds exclude it.
        mFrame.set(mView.getLeft(), mView.getTop(), mView.getRight(), mView.getBottom());
        mFrame.offset(mView.getTranslationX(), mView.getTranslationY());
        return mFrame;
    }

    public boolean show() {
        // Repeat calls return false and notify nobody.
        if (mShowing) {
            return false;
        }
        mShowing = true;
        mView.invalidate();
        if (mCallback != null) {
            mCallback.onShowing(mView);
        }
        return true;
    }

    public boolean dismiss() {
        if (!mShowing) {
            return false;
        }
        mShowing = false;
        mView.invalidate();
        if (mCallback != null) {
            mCallback.onDismiss(mView);
        }
        return true;
    }

    public boolean remove() {
        // False without a holder; otherwise whatever the holder answers.
        return mCallback != null && mCallback.onRemove(mView);
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void registerCallback(IMGTextNotesPortrait.Callback callback) {
        mCallback = callback;
    }

    public void unregisterCallback(IMGTextNotesPortrait.Callback callback) {
        // Only the registered callback can clear itself; passing any other one leaves it in place.
        if (mCallback == callback) {
            mCallback = null;
        }
    }
}
