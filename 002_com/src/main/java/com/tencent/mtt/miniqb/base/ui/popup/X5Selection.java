package com.tencent.mtt.miniqb.base.ui.popup;

import android.content.Context;
import android.graphics.Point;
import android.widget.FrameLayout;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.interfaces.ISelectionInterface;

/**
 * The text-selection overlay of a web view: it sits in the web view's own view group, follows
 * the selection the web view reports, and goes away when the selection ends.
 */
public class X5Selection extends FrameLayout implements ISelectionInterface {
    /** The web view that hosts the overlay: where to put it and how large the page view is. */
    public interface ISelectionHost {
        void setSelectionViewPosition(Point point);

        int getHostHeight();

        int getHostWidth();
    }

    private final ISelectionHost mHost;
    private IX5WebViewExtension mOwner;

    public X5Selection(Context context, ISelectionHost host) {
        super(context);
        mHost = host;
    }

    public void setOwnerWebView(IX5WebViewExtension webView) {
        mOwner = webView;
    }

    /** Hides the overlay and ends the selection. */
    @Override
    public void removeSelectionView() {
        setVisibility(GONE);
        removeAllViews();
    }
}
