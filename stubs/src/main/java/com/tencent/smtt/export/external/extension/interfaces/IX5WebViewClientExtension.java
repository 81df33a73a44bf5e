/* Stand-in for the web SDK's com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension (the
 * maker's library, not served): the core's extra page events. */
package com.tencent.smtt.export.external.extension.interfaces;

import android.os.Bundle;
import android.view.View;

public interface IX5WebViewClientExtension {
    Object onMiscCallBack(String method, Bundle bundle);

    Object onMiscCallBack(String method, Bundle bundle, Object obj1, Object obj2, Object obj3, Object obj4);

    void onScrollChanged(int x, int y, int oldx, int oldy);

    void onScrollChanged(int x, int y, int oldx, int oldy, View view);

    void didFirstVisuallyNonEmptyPaint();

    void onReportAdFilterInfo(int webViewHashCode, int adCount, String pageUrl, boolean mobileSite);
}
