/*
 * A single shared dialog that pins a find-in-document bar to the top of the screen, just below the
 * status bar. createInstance builds it once and stores the find processer, and show then builds a
 * root FrameLayout holding a ReaderFindBar that gets that processer. The window is then sized to
 * the full device width and the address-bar height. onStart and delayed handler messages keep
 * pushing focus into the bar's input. A touch outside the window makes it non-focusable until the
 * next touch inside, and dismiss clears the processer and the static instance, so a later
 * createInstance builds a fresh dialog.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.interfaces.DialogBase;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;

public class ReaderFindDialog extends DialogBase {
    private static final String TAG = "ReaderFindDialog";
    /**
     * The one live dialog; createInstance sets it only while it is null, and dismiss clears it.
     */
    private static ReaderFindDialog mInstance = null;

    private View mContent = null;

    public interface ReaderFindProcesser {
		void onSetListener(ReaderFindBar listener);

		void onClear();

		int onFindStr(String text);

		void onFindNext();

		void onFindPrev();

		void onCancel();
    }

    /**
     * Static and shared with each ReaderFindBar that show builds; dismiss calls onClear on it and
     * then nulls it.
     */
    private static ReaderFindProcesser mFindProcesser = null;

    ReaderFindBar mFindBar = null;

    private FrameLayout mRoot = null;

    private int mAddBarHeight = 0;
    private int mSystemStatusBarHeight = 0;
    /**
     * An ACTION_OUTSIDE touch sets this to false; while it is false, every touch dispatched
     * through the root view clears FLAG_NOT_FOCUSABLE again.
     */
    public boolean isFocusable = true;

    private static final int MSG_SHOW_KEYBOARD = 1;
    
    private static final int MSG_DELAY_LAYOUT = 2;

    private class TheHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // MSG_SHOW_KEYBOARD asks the bar to focus its input if the input is unfocused, and
            // otherwise re-requests focus on the input view. MSG_DELAY_LAYOUT runs the relayout
            // that resetLocation posts.
            switch (msg.what) {
            case MSG_SHOW_KEYBOARD: {
                if (mFindBar != null && mFindBar.getInputView() != null) {
                    if (!mFindBar.getInputView().isFocused()) {
                        mFindBar.requestInputFocused();
                    } else {
                        mFindBar.getInputView().requestFocus();
                    }
                }
                break;
            }
            case MSG_DELAY_LAYOUT:
            	relayout();
            	break;
            }
        }
    }
    public TheHandler mHandler = new TheHandler();

    private ReaderFindDialog(Context context) {
        super(context, android.R.style.Theme_NoTitleBar);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

    	mAddBarHeight = TESResources.getDimensionPixelOffset("x5_midpage_addressbar_height");
    	
        Window win = getWindow();
        // FLAG_NOT_TOUCH_MODAL lets touches outside the bar reach the windows behind it, and
        // FLAG_WATCH_OUTSIDE_TOUCH still reports them to onTouchEvent as ACTION_OUTSIDE.
        win.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        win.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // The offset is the status bar height only when the bar is visible; otherwise it is 0,
        // which also makes setGravityAndY set FLAG_FULLSCREEN.
        int titleHeight = 0;
        if (DeviceUtils.isStatusBarVisible(win)) {
            if (mSystemStatusBarHeight == 0) {
                mSystemStatusBarHeight = DeviceUtils.getStatusBarHeight();
            }
            titleHeight = mSystemStatusBarHeight;
        }
        setGravityAndY(Gravity.TOP, titleHeight);
        setWindowLayout(DeviceUtils.getWidth(getContext()), mAddBarHeight);
    }

    /**
     * Calls made while an instance exists are ignored, and so is the processer they pass.
     */
    public static void createInstance(Context context, ReaderFindProcesser processer) {
        if (mInstance == null) {
            mInstance = new ReaderFindDialog(context);
            mFindProcesser = processer;
        }
    }

    @Override
    public void destory(){
        LogUtils.d(TAG, "destory ...");
        // Only a showing instance is hidden, and hide goes on to dismiss.
        if (mInstance != null && mInstance.isShowing()) {
            this.hide();
        }
    }

    public static ReaderFindDialog getInstance() {
        return mInstance;
    }

    private void setWindowLayout(int width, int height) {
        try {
            Window window = getWindow();
            if (window == null) {
                return;
            }
            // Always sizes the window to the current device width and mAddBarHeight, so it also
            // picks up width changes after rotation.
            window.setLayout(DeviceUtils.getWidth(getContext()), mAddBarHeight);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setGravityAndY(int gravity, int y) {
        try {
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = gravity;
            params.y = y;
            // A y of 0 means no status bar gap, so fullscreen is set. For example, y = 63 keeps
            // the window 63 px down and clears FLAG_FULLSCREEN.
            if (y == 0) {
                params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            } else {
                params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            }
            window.setAttributes(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ReaderFindBar getX5FindBar() {
    	return mFindBar;
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // First focus attempt; the delayed messages below repeat it at 200, 250 and 400 ms.
        if (mFindBar != null) {
        	mFindBar.requestInputFocused();
        }

        // Retry focusing the input a few times while the keyboard comes up
        int showKeyBoradDelay = 200;
        mHandler.sendEmptyMessageDelayed(MSG_SHOW_KEYBOARD, showKeyBoradDelay);
        mHandler.sendEmptyMessageDelayed(MSG_SHOW_KEYBOARD, 250);
        mHandler.sendEmptyMessageDelayed(MSG_SHOW_KEYBOARD, 400);
    }

    @Override
    public void show() {
        Context context = getContext();
        // The root and the find bar are rebuilt on every show. The override lets a touch inside
        // restore focusability after an outside touch removed it.
        mRoot = new FrameLayout(context) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
            	if (!isFocusable) {
					 ReaderFindDialog.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				}
				 return super.dispatchTouchEvent(ev);
            }
        };
        mRoot.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP));

        ReaderFindBar findBar = new ReaderFindBar(context, mRoot, mFindProcesser);
        findBar.setPadding(0, 0, 0, 0);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.LEFT | Gravity.TOP);
        findBar.setLayoutParams(params);
        mFindBar = findBar;
        mContent = findBar;

        // The bar itself listens for dismiss, so it sees the dialog close.
        setOnDismissListener(mFindBar);

        mRoot.addView(findBar);

        setContentView(mRoot);

        // The bar starts its find before the window is sized and shown.
        mFindBar.initFindIfNeed();

        onSizeChange();

        super.show();
    }

    /**
     * Restarts the bar's find setup; nothing happens before show has built the bar.
     */
    public void findRetry() {
        if (mFindBar != null) {
            mFindBar.initFindIfNeed();
        }
    }

    @Override
    public void hide() {
        // Hiding is a full dismiss, so the processer and instance are cleared and the dialog
        // cannot be shown again without createInstance.
        dismiss();
    }

    @Override
    public void dismiss() {
        if (mFindProcesser != null) {
            // onClear runs before the reference is dropped, and only once, because a second
            // dismiss sees null.
            mFindProcesser.onClear();
            mFindProcesser = null;
        }
        mInstance = null;
        super.dismiss();
    }

    public void onSizeChange() {
        // Unlike the constructor, this always offsets by the status bar height, whether or not the
        // bar is visible.
        if (mSystemStatusBarHeight == 0) {
            mSystemStatusBarHeight = DeviceUtils.getStatusBarHeight();
        }
        int titleHeight = mSystemStatusBarHeight;
        setGravityAndY(Gravity.TOP, titleHeight);
        setWindowLayout(DeviceUtils.getWidth(getContext()), mAddBarHeight);

        if (mFindBar != null) {
            mFindBar.updateLayout();
        }
    }

    public void hideSoftInput(float y) {
		// y must be in the same coordinates as mContent.getBottom(). For example, with a bar
		// bottom of 120, a touch at y = 300 hides the keyboard, while y = 100 does not.
		if (mContent != null && (y > mContent.getBottom())
				&& mFindBar != null) {
			mFindBar.hiddenSoftInput();
		}
    }

    public void resetLocation() {
    	int titleHeight = getTitleHeight();
    	// A height of 0 means it could not be read yet, so the relayout is retried in 500 ms. Any
    	// pending retry is removed first, so repeated calls post only one.
    	if (titleHeight == 0) {
    		mHandler.removeMessages(MSG_DELAY_LAYOUT);
    		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_DELAY_LAYOUT), 500);
    	} else {
    		relayout();
    	}
	}

    public void relayout(){
    	int titleHeight = getTitleHeight();
    	setGravityAndY(Gravity.TOP, titleHeight);
    	setWindowLayout(DeviceUtils.getWidth(getContext()), mAddBarHeight);
    	
    	if (mFindBar != null) {
    		mFindBar.updateLayout();
    	}
    }

    private int getTitleHeight(){
        // Only a nonzero height is kept, because a 0 result is queried again on the next call.
        if (mSystemStatusBarHeight == 0) {
           mSystemStatusBarHeight = DeviceUtils.getStatusBarHeight();
        }
        return mSystemStatusBarHeight;
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An outside touch drops focus and makes the window non-focusable, so key input goes to
		// the window behind it. Every event is reported as consumed.
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			isFocusable = false;
			mFindBar.loseFocus();
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
		return true;
	}
}
