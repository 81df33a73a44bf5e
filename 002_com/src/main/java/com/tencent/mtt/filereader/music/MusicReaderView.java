/*
 * A white full-size frame that holds a reference to a MusicPlayerView, which nothing here assigns.
 */
package com.tencent.mtt.filereader.music;

import android.content.Context;
import android.widget.FrameLayout;

public class MusicReaderView extends FrameLayout {

    MusicPlayerView mPlayerView = null;

    public MusicReaderView(Context context) {
        super(context);
        setBackgroundColor(0xFFFFFFFF);
    }

}
