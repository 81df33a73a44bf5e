/*
 * Full-width overlay that shows a frame rate as text in its top-right corner and refreshes it
 * every half second while attached to a window. Attaching resets and starts the frame callback and
 * starts a runnable on the view's message queue. Each run reads the callback's rate, writes it to
 * the label, resets the callback for the next interval and posts itself again after
 * UPDATE_INTERVAL_MS. Detaching stops the callback and sets the runnable's stop flag, so the next
 * pending run ends the loop without reposting.
 */
package com.tencent.mtt.miniqb.uifw2.support.v4.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.uifw2.base.resource.UIResourceDimen;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;

import java.util.Locale;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class FpsView extends FrameLayout {

    private static final int UPDATE_INTERVAL_MS = 500;

    private final TextView mTextView;
    private final FpsDebugFrameCallback mFrameCallback;
    private final FPSMonitorRunnable mFPSMonitorRunnable;

    public FpsView(
            Context context) {
        super(context);

        mTextView = new QBTextView(context);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = UIResourceDimen.dip2px(5.0f);
        // The margin is 5 dip on the left, right and bottom and 25 dip at the top.
        lp.setMargins(margin, UIResourceDimen.dip2px(25.0f), margin, margin);
        lp.gravity = Gravity.RIGHT | Gravity.TOP;
        mTextView.setLayoutParams(lp);
        mTextView.setBackgroundColor(Color.parseColor("#aa141823"));
        mTextView.setPadding(margin, margin, margin, margin);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setGravity(Gravity.RIGHT);

        mFrameCallback = new FpsDebugFrameCallback();
        mFPSMonitorRunnable = new FPSMonitorRunnable();

        addView(mTextView);
        // The label reads FPS: 0.0 until the first monitor run replaces it.
        setCurrentFPS(0);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mFrameCallback.reset();
        mFrameCallback.start();
        mFPSMonitorRunnable.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mFrameCallback.stop();
        mFPSMonitorRunnable.stop();
    }

    private void setCurrentFPS(double currentFPS) {
        // Locale.US keeps '.' as the decimal mark on every device; for example, 59.94 prints as
        // FPS: 59.9.
        String fpsString = String.format(Locale.US, "FPS: %.1f\n", currentFPS);
        mTextView.setText(fpsString);
    }

    private class FPSMonitorRunnable implements Runnable {
        private boolean mShouldStop = false;

        @Override
        public void run() {
            // The flag is checked here rather than by removing posted callbacks, so after stop the
            // already queued run simply ends the loop.
            if (!mShouldStop) {
                setCurrentFPS(mFrameCallback.getFPS());
                mFrameCallback.reset();
                postDelayed(this, UPDATE_INTERVAL_MS);
            }
        }

        /**
         * The first run is posted at once rather than after the interval, so the label updates as
         * soon as the view is attached.
         */
        public void start() {
            mShouldStop = false;
            post(this);
        }

        public void stop() {
            mShouldStop = true;
        }
    }
}
