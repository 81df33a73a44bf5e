/*
 * Player view that keeps JZplayer's orientation handling, but after the base init it also hides
 * the fullscreen button alongside the back button.
 */
package com.garrevio.feportal.component.video;

import android.content.Context;
import android.util.AttributeSet;

public class FeVideoPlayView extends JZplayer {

    public FeVideoPlayView(Context context) {
        super(context);
    }
    public FeVideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        backButton.setVisibility(GONE);
        fullscreenButton.setVisibility(GONE);
        mContext = context;
    }
}
