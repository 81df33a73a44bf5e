/*
 * JzvdStd player view that hides its back button on init and, on each player info event, lets the
 * system choose the hosting activity's orientation.
 */
package com.garrevio.feportal.component.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

public class JZplayer extends JzvdStd {
    Context mContext;

    public JZplayer(Context context) {
        super(context);
        mContext = context;
    }

    public JZplayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        backButton.setVisibility(GONE);
        mContext = context;
    }

    @Override
    public void onInfo(int what, int extra) {
        // mContext is cast to Activity, so this view must be built from an Activity context or
        // this callback throws ClassCastException.
        super.onInfo(what, extra);
        ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
