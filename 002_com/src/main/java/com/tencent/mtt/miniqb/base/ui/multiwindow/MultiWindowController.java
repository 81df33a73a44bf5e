/*
 * Keeps one process-wide controller that opens and closes the multi-window view and tracks whether
 * it is showing. show() builds a fresh MultiWindowView unless one is showing or animating.
 * dismiss() gives the view a completion callback that clears mIsShowing, so show() stays blocked
 * until the close finishes. updateMultiWndNum() pushes the window count to both the open view and
 * the mid-page toolbar, and releaseMemory() drops the instance so the next getInstance() starts
 * with clean state.
 */
package com.tencent.mtt.miniqb.base.ui.multiwindow;

import android.content.Context;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;

public class MultiWindowController {
    private final static String TAG = "MultiWindowController";

    private static MultiWindowController mInstance = null;

    /**
     * Set in show() and cleared only by the dismiss completion callback, so it stays true during
     * the close animation.
     */
    private boolean mIsShowing = false;

    private MultiWindowView mMultiWindowView;

    private MultiWindowController(){
    }

    /**
     * Double-checked lazy creation: the outer test skips the lock once the instance exists, and
     * the inner test stops two threads that both passed it from creating two instances.
     */
    public static MultiWindowController getInstance(){
        if(mInstance == null){
            synchronized (MultiWindowController.class){
                if(mInstance == null){
                    mInstance = new MultiWindowController();
                }
            }
        }
        return mInstance;
    }

    public boolean isShowing(){
        return mIsShowing;
    }

    public boolean isAnimating(){
        return mMultiWindowView != null && mMultiWindowView.isAnimating();
    }

    public void show(Context context){
        if(isShowing() || isAnimating()){
            return;
        }
        mIsShowing = true;
        mMultiWindowView = new MultiWindowView(context);
        mMultiWindowView.show();
    }

    public void updateMultiWndNum(){
        LogUtils.d("wyl-MultiWindowController","updateMultiWndNum()");
        if(mMultiWindowView != null) {
            mMultiWindowView.updateMultiWndNum();
        }
        if (MidPageController.mMidPage != null &&
                MidPageController.mMidPage.getToolBar() !=null){
            MidPageController.mMidPage.getToolBar().updateMultiWndNum();
        }
    }

    public void dismiss(boolean needAnimator){
        // While an animation runs, the close is retried once after 250 ms; if the view was already
        // released by then, nothing happens. The check below needs !isAnimating, so it is skipped
        // in this case.
        if(isShowing() && isAnimating() ) {
            LogUtils.d(TAG, "post runnable to dismiss multiwindowview");
            if(mMultiWindowView != null){
                mMultiWindowView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.d(TAG, "runnable executed to dismiss multiwindowview");
                        if (mMultiWindowView != null) {
                            mMultiWindowView.dismiss(needAnimator,new Runnable() {
                                @Override
                                public void run() {
                                    mIsShowing = false;
                                }
                            });
                            // Dropping the reference right away makes isAnimating() false, while
                            // mIsShowing still holds show() off until the callback runs.
                            mMultiWindowView = null;
                            return;
                        }
                    }
                }, 250);
            }
        }
        if(isShowing() && !isAnimating() && mMultiWindowView != null){
            mMultiWindowView.dismiss(needAnimator,new Runnable() {
                @Override
                public void run() {
                    mIsShowing = false;
                }
            });
            mMultiWindowView = null;
            return;
        }
    }

    /**
     * Does not close a showing view; the old controller's state is simply no longer reachable.
     */
    public static void releaseMemory() {
        mInstance = null;
    }
}
