/* Stand-in for PhotoView (com.github.chrisbanes.photoview, served by JitPack only, not Maven Central): an ImageView
 * that shows the whole picture centred (no pinch zoom). */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
