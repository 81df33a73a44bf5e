/*
 * Holds one MidPageWebView's view as its bottom child, moving it out of any other parent first. On
 * each touch-down it reports that web view to its window manager proxy, taking the window
 * manager's current web view when none is held. The event is then dispatched normally.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.base.IWindowManagerProxy;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.mtt.miniqb.base.WindowManager;

public class MidPageWebViewFrame extends FrameLayout{

    //remove reference when the wrapped webview is recycled
    private MidPageWebView mMidPageWebView;
    private static final String TAG = "MidPageWebViewFrame";


    public MidPageWebViewFrame(Context context){
        super(context);
    }

    /**
     * Index 0 keeps the web view beneath other children; a view already parented here is not added
     * again. Passing null clears the reference and leaves the children as they are.
     */
    public void addWebView(MidPageWebView webView){
        mMidPageWebView = webView;
        if(mMidPageWebView != null){
            View X5WebView = mMidPageWebView.getView();
            if(X5WebView != null && X5WebView.getParent() != this){

                if(X5WebView.getParent() instanceof ViewGroup)
                    ((ViewGroup)X5WebView.getParent()).removeView(X5WebView);
                this.addView(X5WebView, 0);
            }
        }
    }

    /**
     * The held reference is cleared only for the same web view, and the view is removed only if
     * this frame is its parent.
     */
    public void removeWebView(MidPageWebView webView){

        if(webView != null){

            if(webView == mMidPageWebView)
                mMidPageWebView = null;

            View X5WebView = webView.getView();
            if(X5WebView != null && X5WebView.getParent() == this){

                this.removeView(webView.getView());
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if(mMidPageWebView == null){

            WindowManager windowManager = MidPageController.getInstance().getWindowManager();
            if(windowManager != null)
                mMidPageWebView = windowManager.getCurrentWebView();
        }
        if(mMidPageWebView != null){

            IWindowManagerProxy windowManagerProxy = mMidPageWebView.getWindowManagerProxy();
            if(windowManagerProxy != null){

                int action = event.getAction() & MotionEvent.ACTION_MASK;
                if(action == MotionEvent.ACTION_DOWN)
                    windowManagerProxy.onTouchDown(mMidPageWebView);
            }
        }
        return super.dispatchTouchEvent(event);
    }    

}
