/*
 * Progress bar that shows its value as a whole percentage and takes updates as messages through
 * its own Handler. Callers post a NEXT message with the new progress in arg1, and the handler
 * applies it on the thread whose Looper it was bound to when the view was built, holding the bar
 * only weakly.
 */
package com.garrevio.feportal.business.home.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.qmuiteam.qmui.widget.QMUIProgressBar;

import java.lang.ref.WeakReference;

public class FeProgressBarView extends QMUIProgressBar {
    public ProgressHandler myHandler = new ProgressHandler();
    public static final int STOP = 0x10000;
    public static final int NEXT = 0x10001;

    private int count = 0;

    public FeProgressBarView(Context context) {
        super(context);
        init();
    }

    public FeProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FeProgressBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init() {
        this.setQMUIProgressBarTextGenerator(new QMUIProgressBarTextGenerator() {
            @Override
            public String generateText(QMUIProgressBar progressBar, int value, int maxValue) {
                // Integer arithmetic truncates: value 37 of max 150 gives 3700 / 150 = 24, shown
                // as "24%".
                return value * 100 / maxValue + "%";
            }
        });
        // handleMessage dereferences this reference, so the link must exist before any NEXT
        // message is handled; doing it in the constructor path ensures that.
        myHandler.setProgressBar(this);
        this.setType(1);
    }
    public void sendMessage(Message msg){
        myHandler.sendMessage(msg);
    }
    static class ProgressHandler extends Handler {
        /**
         * Weak so a message still queued does not keep a detached view alive.
         */
        private WeakReference<QMUIProgressBar> weakCircleProgressBar;

        private ProgressHandler() {
        }

        void setProgressBar(QMUIProgressBar progressBar) {

            weakCircleProgressBar = new WeakReference<>(progressBar);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only NEXT is acted on; STOP and any other code are ignored.
            switch (msg.what) {
                case NEXT:
                    // arg1 carries the new progress value
                    if (!Thread.currentThread().isInterrupted() && weakCircleProgressBar.get() != null) {
                        weakCircleProgressBar.get().setProgress(msg.arg1);
                    }
                    break;
            }
        }
    }
}
