package com.tencent.mtt.video.internal.player.ui.base;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.tencent.mtt.video.internal.resource.VideoResources;

/**
 * Builds the state drawables of the panel buttons from named images.
 */
public class VideoButtonResourceCreater {
    public static final int[] mNormalState = new int[]{};
    public static final int[] mPressedState = new int[]{android.R.attr.state_pressed};

    /**
     * Adds the pressed image only when a pressed name is given and it resolves to a drawable;
     * otherwise the button shows the normal image in every state.
     */
    public static StateListDrawable createStateDrawable(String normal, String pressed) {
        StateListDrawable d = new StateListDrawable();
        Drawable p = pressed != null ? VideoResources.getDrawable(pressed) : null;
        if (p != null) d.addState(mPressedState, p);
        // The normal state is added last because its empty state set matches any state, and
        // StateListDrawable uses the first match it finds.
        d.addState(mNormalState, VideoResources.getDrawable(normal));
        return d;
    }
}
