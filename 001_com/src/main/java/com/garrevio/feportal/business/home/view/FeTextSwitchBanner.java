/*
 * Runs a TextSwitcher as a rotating ticker. update replaces the titles and shows the first one at
 * once. start then posts the next runnable on the main-thread handler; it advances index modulo
 * the list size and reposts itself every INTERVAL_MILLIS while running is true. The click listener
 * reads the same data and index, so a tap reports whichever title is on show. start removes any
 * pending post before adding one, so repeated update or start calls keep a single loop; stop
 * clears both running and the pending post.
 */
package com.garrevio.feportal.business.home.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * News ticker on a TextSwitcher: shows each title in turn, one every {@link #INTERVAL_MILLIS}, and
 * reports taps with the list and the index of the title on show.
 */
public class FeTextSwitchBanner {
    public static final long INTERVAL_MILLIS = 3000;

    public interface OnItemClickListener {
        void onItemClick(List data, int index);
    }

    private final TextSwitcher switcher;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List data = new ArrayList();
    private int index = 0;
    private boolean running = false;
    private OnItemClickListener listener;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!running || data.isEmpty()) {
                return;
            }
            // The index wraps around: with 3 titles it goes 0, 1, 2, then (2+1)%3 = 0 again.
            index = (index + 1) % data.size();
            switcher.setText(String.valueOf(data.get(index)));
            handler.postDelayed(this, INTERVAL_MILLIS);
        }
    };

    public FeTextSwitchBanner(Context context, TextSwitcher switcher) {
        this.switcher = switcher;
        // The factory is set only on a switcher with no children; one that already holds its views
        // from a layout keeps them.
        if (switcher.getChildCount() == 0) {
            switcher.setFactory(() -> {
                TextView textView = new TextView(context);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setSingleLine(true);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                return textView;
            });
        }
        switcher.setInAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
        switcher.setOutAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));
        switcher.setOnClickListener(v -> {
            if (listener != null && !data.isEmpty()) {
                listener.onItemClick(data, index);
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Shows the new titles from the first one and keeps cycling them. */
    public void update(List titles) {
        data.clear();
        if (titles != null) {
            data.addAll(titles);
        }
        index = 0;
        // setCurrentText swaps without animation, so the first title appears at once; an empty
        // list blanks the switcher.
        switcher.setCurrentText(data.isEmpty() ? "" : String.valueOf(data.get(0)));
        start();
    }

    public void start() {
        handler.removeCallbacks(next);
        running = true;
        // With zero or one title nothing is posted, so a single title stays still even though
        // running is set.
        if (data.size() > 1) {
            handler.postDelayed(next, INTERVAL_MILLIS);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(next);
    }
}
