/*
 * Pull-to-refresh container whose check on whether its content can still scroll up comes from a
 * public flag instead of from the child view.
 */
package com.garrevio.feportal.business.home.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrevio.feportal.component.webview.X5SampleWebView;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout;

public class FePullRefreshLayout extends QMUIPullRefreshLayout {
    public X5SampleWebView webView;
    /**
     * While false, the layout treats the content as at its top, so a downward pull may start a
     * refresh; set it true to let the content scroll instead.
     */
    public boolean canScroll = false;

    public FePullRefreshLayout(@NonNull Context context) {
        super(context);
    }

    public FePullRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FePullRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean canChildScrollUp() {
        return this.canScroll;
    }
}
