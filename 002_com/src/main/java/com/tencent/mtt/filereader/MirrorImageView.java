package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.Canvas;

import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageView;

/** An image view drawn mirrored left to right (one "next" picture serves as "previous"). */
public class MirrorImageView extends QBImageView {
    public MirrorImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.scale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
