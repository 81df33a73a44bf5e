/* Stand-in for the web SDK's com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension (the maker's
 * library, not served): the core's extra view calls (scroll bars, text selection, extension clients). */
package com.tencent.smtt.export.external.extension.interfaces;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.tencent.smtt.export.external.extension.proxy.ProxyWebChromeClientExtension;
import com.tencent.smtt.export.external.interfaces.ISelectionInterface;
import com.tencent.smtt.export.external.interfaces.IX5ScrollListener;
import com.tencent.smtt.export.external.interfaces.IX5WebBackForwardListClient;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;

public interface IX5WebViewExtension {
    void setVerticalScrollBarEnabled(boolean enabled);

    Object invokeMiscMethod(String method, Bundle bundle);

    void setWebViewClientExtension(IX5WebViewClientExtension client);

    IX5WebViewClientExtension getWebViewClientExtension();

    void setWebChromeClientExtension(ProxyWebChromeClientExtension client);

    void setWebBackForwardListClient(IX5WebBackForwardListClient client);

    void setScrollListener(IX5ScrollListener listener);

    void setOverScrollParams(int mode, int a, int b, int c, int d, int e, Drawable background, Drawable top, Drawable bottom);

    Point getSinglePressPoint();

    void enterSelectionMode(boolean selectAll);

    void leaveSelectionMode();

    void setSelectListener(ISelectionInterface listener);

    boolean isSelectionMode();

    int seletionStatus();

    String getSelectionText();

    void updateSelectionPosition();

    void copyText();

    void cutText(CharSequence text);

    void pasteText(CharSequence text);

    boolean inputNodeIsPasswordType();

    String getFocusCandidateText();

    IX5WebHistoryItem getHistoryItem(int index);

    void removeHistoryItem(int index);

    void setVerticalTrackDrawable(Drawable drawable);

    void active();

    void deactive();

    boolean isActive();

    IX5WebSettingsExtension getSettingsExtension();

    void snapshotVisible(Canvas canvas, boolean invalidateContent, boolean drawCursor, boolean drawScrollBar, boolean drawMask);
}
