/*
 * Holds the context and the panel controller for one ability; request, cancel and destory do
 * nothing here, so a subclass overrides only the hooks it needs.
 */
package com.tencent.tbs.video.browser.export.player.ui;

import android.content.Context;

import com.tencent.mtt.video.internal.engine.IH5VideoMediaControllerInter;

/**
 * An extra ability of the control panel (cache, cast, ...).
 */
public class VideoMediaAbilityControllerBase {
    /**
     * Protected, so subclasses reach the context and the panel directly.
     */
    protected Context mContext;
    protected IH5VideoMediaControllerInter mMediaController;

    public VideoMediaAbilityControllerBase(Context context, IH5VideoMediaControllerInter mediaController) {
        mContext = context;
        mMediaController = mediaController;
    }

    /**
     * bindData is typed as Object; each subclass decides what it expects there.
     */
    public void request(Object bindData) {
    }

    public void cancel() {
    }

    public void destory() {
    }
}
