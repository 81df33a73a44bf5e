package com.tencent.mtt.video.internal.player.ui.base;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shows a subtitle line, white with a dark shadow so it reads on any frame.
 */
public class SubtitleTextView extends TextView {
    public SubtitleTextView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setShadowLayer(2f, 1f, 1f, Color.BLACK);
        setGravity(Gravity.CENTER);
    }
}
