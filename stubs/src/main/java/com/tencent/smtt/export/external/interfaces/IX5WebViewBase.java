/* Stand-in for the web SDK's com.tencent.smtt.export.external.interfaces.IX5WebViewBase (the maker's library, not
 * served): the core's web view as the browser parts (002) call it. */
package com.tencent.smtt.export.external.interfaces;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

import java.util.Map;

public interface IX5WebViewBase {

    /** What a press hit; the type values are those of android.webkit.WebView.HitTestResult. */
    class HitTestResult {
        public static final int UNKNOWN_TYPE = 0;
        public static final int PHONE_TYPE = 2;
        public static final int GEO_TYPE = 3;
        public static final int EMAIL_TYPE = 4;
        public static final int IMAGE_TYPE = 5;
        public static final int SRC_ANCHOR_TYPE = 7;
        public static final int SRC_IMAGE_ANCHOR_TYPE = 8;
        public static final int EDIT_TEXT_TYPE = 9;

        private final int mType;
        private final String mExtra;
        private final Object mData;
        private final Point mPoint;
        private final boolean mFromSinglePress;

        public HitTestResult(int type, String extra, Object data, Point point, boolean fromSinglePress) {
            mType = type;
            mExtra = extra;
            mData = data;
            mPoint = point;
            mFromSinglePress = fromSinglePress;
        }

        public int getType() {
            return mType;
        }

        public String getExtra() {
            return mExtra;
        }

        public Object getData() {
            return mData;
        }

        public Point getHitTestPoint() {
            return mPoint;
        }

        public boolean isFromSinglePress() {
            return mFromSinglePress;
        }

        public static class ImageData {
            public String mPicUrl;
            public Bitmap mBmp;
        }

        public static class ImageAnchorData {
            public String mAHref;
            public String mPicUrl;
            public Bitmap mBmp;
        }
    }

    View getView();

    IX5WebSettings getSettings();

    IX5WebViewExtension getX5WebViewExtension();

    void setWebViewClient(IX5WebViewClient client);

    void setWebChromeClient(IX5WebChromeClient client);

    void setDownloadListener(DownloadListener listener);

    void addJavascriptInterface(Object object, String name);

    void loadUrl(String url);

    void loadUrl(String url, Map<String, String> additionalHttpHeaders);

    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);

    String getUrl();

    String getOriginalUrl();

    String getTitle();

    int getContentHeight();

    HitTestResult getHitTestResult();

    boolean canGoBack();

    boolean canGoForward();

    void goBack();

    void goForward();

    boolean pageUp(boolean top, int step);

    boolean pageDown(boolean bottom, int step);

    void reload();

    void pauseTimers();

    void resumeTimers();

    void destroy();
}
