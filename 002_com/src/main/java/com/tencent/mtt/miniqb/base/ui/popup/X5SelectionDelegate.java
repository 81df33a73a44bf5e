/*
 * Forwards text-selection and clipboard requests to an X5 web view extension so callers need no
 * null checks or error handling of their own. Each method first checks the held extension for
 * null, then makes its one call inside a try that catches any Throwable and prints its stack
 * trace. When the extension is null or the call throws, value methods return a fixed default and
 * void methods do nothing. No state is kept besides the extension passed to the constructor.
 */
package com.tencent.mtt.miniqb.base.ui.popup;

import android.os.Bundle;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

public class X5SelectionDelegate {
    /**
     * May be null; it is set only in the constructor, and every method checks it before use.
     */
    private IX5WebViewExtension mX5WebviewExt;

    public X5SelectionDelegate(IX5WebViewExtension webview) {
        mX5WebviewExt = webview;
    }

    /**
     * Falls back to an empty string both when there is no extension and when the call throws.
     */
    public String getSelectionText() {
        String text = "";
        if (mX5WebviewExt == null) {
            return text;
        }
        try {
            return mX5WebviewExt.getSelectionText();
        } catch (Throwable e) {
            e.printStackTrace();
            return text;
        }
    }

    /**
     * The default of 0 is also returned on failure, so a caller cannot tell a real 0 status from a
     * missing or failing extension.
     */
    public int seletionStatus() {
        int status = 0;
        if (mX5WebviewExt != null) {
            try {
                status = mX5WebviewExt.seletionStatus();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    /**
     * False here can mean either not in selection mode or that the call could not be made.
     */
    public boolean isSelectionMode() {
        boolean isSelMode = false;
        if (mX5WebviewExt != null) {
            try {
                isSelMode = mX5WebviewExt.isSelectionMode();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return isSelMode;
    }

    public void leaveSelectionMode() {
        if (mX5WebviewExt != null) {
            try {
                mX5WebviewExt.leaveSelectionMode();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void updateSelectionPosition() {
        if (mX5WebviewExt != null) {
            try {
                mX5WebviewExt.updateSelectionPosition();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void copyText() {
        if (mX5WebviewExt != null) {
            try {
                mX5WebviewExt.copyText();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void enterSelectionMode(boolean selectAll) {
        if (mX5WebviewExt != null) {
            try {
                mX5WebviewExt.enterSelectionMode(selectAll);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void pasteText(String text) {
        if (mX5WebviewExt != null) {
            try {
                mX5WebviewExt.pasteText(text);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void cutText(String text) {
        if (mX5WebviewExt != null) {
            try {
                mX5WebviewExt.cutText(text);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the call on to the web view's client extension, and does nothing if either the
     * extension or its client extension is null.
     */
    public void onMiscCallBack(String name, Bundle bundle) {
        if (mX5WebviewExt != null) {
            try {
                IX5WebViewClientExtension webViewClientExtension = mX5WebviewExt.getWebViewClientExtension();
                if (webViewClientExtension != null) {
                    webViewClientExtension.onMiscCallBack(name, bundle);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
