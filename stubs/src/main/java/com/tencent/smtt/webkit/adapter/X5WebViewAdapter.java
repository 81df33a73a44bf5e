/* Stand-in for the web core's web view (com.tencent.smtt.webkit.adapter.X5WebViewAdapter, the maker's engine, not
 * served): IX5WebViewBase and IX5WebViewExtension over one android.webkit.WebView, which does the work. The SDK's
 * com.tencent.smtt.sdk.WebView wraps the same kind of view; the browser parts (002) get this one from WebCoreProxy.
 * What the system view lacks (over-scroll art, history removal, plugins) is left as the system view has it. */
package com.tencent.smtt.webkit.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebSettingsExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewClientExtension;
import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.export.external.extension.proxy.ProxyWebChromeClientExtension;
import com.tencent.smtt.export.external.interfaces.DownloadListener;
import com.tencent.smtt.export.external.interfaces.ISelectionInterface;
import com.tencent.smtt.export.external.interfaces.IX5ScrollListener;
import com.tencent.smtt.export.external.interfaces.IX5WebBackForwardListClient;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.IX5WebViewClient;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class X5WebViewAdapter implements IX5WebViewBase, IX5WebViewExtension {
    /** Reads the selection and the focused field of the page, for the selection calls. */
    private static final String FOCUS_PROBE = "(function(){var e=document.activeElement;return JSON.stringify({"
            + "sel:String(window.getSelection()),pwd:!!e&&e.type==='password',text:e&&e.value!==undefined?String(e.value):''});})()";

    private final SystemView mView;
    private IX5WebViewClientExtension mClientExtension;
    private ProxyWebChromeClientExtension mChromeExtension;
    private IX5WebBackForwardListClient mBackForwardListClient;
    private IX5ScrollListener mScrollListener;
    private final Point mSinglePressPoint = new Point();
    private boolean mSelectionMode;
    private String mSelectionText = "";
    private boolean mFocusIsPassword;
    private String mFocusText = "";
    private boolean mActive = true;
    private boolean mPageSolar;

    public X5WebViewAdapter(Context context) {
        mView = new SystemView(context);
    }

    /** The system view, reporting scrolling, over-scrolling and presses to this adapter's listeners. */
    private class SystemView extends android.webkit.WebView {
        SystemView(Context context) {
            super(context);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            if (mClientExtension != null) {
                mClientExtension.onScrollChanged(l, t, oldl, oldt);
                mClientExtension.onScrollChanged(l, t, oldl, oldt, this);
            }
        }

        @Override
        protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                       int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
            if (mScrollListener != null) {
                mScrollListener.onOverScroll(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                        maxOverScrollX, maxOverScrollY, isTouchEvent);
            }
            return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                    maxOverScrollX, maxOverScrollY, isTouchEvent);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mSinglePressPoint.set((int) event.getX(), (int) event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                probeFocus();
            }
            return super.onTouchEvent(event);
        }
    }

    private void probeFocus() {
        mView.evaluateJavascript(FOCUS_PROBE, value -> {
            try {
                JSONObject state = new JSONObject(new org.json.JSONTokener(value).nextValue().toString());
                mSelectionText = state.optString("sel");
                mFocusIsPassword = state.optBoolean("pwd");
                mFocusText = state.optString("text");
            } catch (JSONException | NullPointerException e) {
                // no page or no answer: keep the last state
            }
        });
    }

    private static IX5WebHistoryItem item(final WebHistoryItem item) {
        return item == null ? null : new IX5WebHistoryItem() {
            @Override
            public String getUrl() {
                return item.getUrl();
            }

            @Override
            public String getOriginalUrl() {
                return item.getOriginalUrl();
            }

            @Override
            public boolean canDrawBaseLayer() {
                // Always false in this stub.
                return false;
            }
        };
    }

    // IX5WebViewBase

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public IX5WebSettings getSettings() {
        final android.webkit.WebSettings s = mView.getSettings();
        return new IX5WebSettings() {
            @Override
            public void setPluginState(PluginState state) {
                s.setPluginState(android.webkit.WebSettings.PluginState.valueOf(state.name()));
            }

            @Override
            public void setRenderPriority(RenderPriority priority) {
                s.setRenderPriority(android.webkit.WebSettings.RenderPriority.valueOf(priority.name()));
            }

            @Override
            public void setJavaScriptEnabled(boolean flag) {
                s.setJavaScriptEnabled(flag);
            }

            @Override
            public boolean getJavaScriptEnabled() {
                return s.getJavaScriptEnabled();
            }

            @Override
            public void setAllowFileAccess(boolean allow) {
                s.setAllowFileAccess(allow);
            }

            @Override
            public boolean getAllowFileAccess() {
                return s.getAllowFileAccess();
            }

            @Override
            public void setLoadsImagesAutomatically(boolean flag) {
                s.setLoadsImagesAutomatically(flag);
            }

            @Override
            public boolean getLoadsImagesAutomatically() {
                return s.getLoadsImagesAutomatically();
            }

            @Override
            public void setSavePassword(boolean save) {
                s.setSavePassword(save);
            }

            @Override
            public boolean getSavePassword() {
                return s.getSavePassword();
            }

            @Override
            public void setUserAgentString(String ua) {
                s.setUserAgentString(ua);
            }

            @Override
            public String getUserAgentString() {
                return s.getUserAgentString();
            }

            /** The system view has had no application cache since API 33. */
            @Override
            public void setAppCacheEnabled(boolean flag) {
            }

            @Override
            public void setAppCacheMaxSize(long size) {
            }

            @Override
            public void setBuiltInZoomControls(boolean enabled) {
                s.setBuiltInZoomControls(enabled);
            }

            @Override
            public void setSupportZoom(boolean support) {
                s.setSupportZoom(support);
            }

            @Override
            public void setDatabaseEnabled(boolean flag) {
                s.setDatabaseEnabled(flag);
            }

            @Override
            public void setDomStorageEnabled(boolean flag) {
                s.setDomStorageEnabled(flag);
            }

            @Override
            public void setGeolocationEnabled(boolean flag) {
                s.setGeolocationEnabled(flag);
            }

            @Override
            public void setLoadWithOverviewMode(boolean overview) {
                s.setLoadWithOverviewMode(overview);
            }

            @Override
            public void setSupportMultipleWindows(boolean support) {
                s.setSupportMultipleWindows(support);
            }

            @Override
            public void setUseWideViewPort(boolean use) {
                s.setUseWideViewPort(use);
            }

            @Override
            public void setTextZoom(int textZoom) {
                s.setTextZoom(textZoom);
            }
        };
    }

    @Override
    public IX5WebViewExtension getX5WebViewExtension() {
        return this;
    }

    @Override
    public void setWebViewClient(final IX5WebViewClient client) {
        mView.setWebViewClient(client == null ? new android.webkit.WebViewClient() : new android.webkit.WebViewClient() {
            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                client.onPageStarted(X5WebViewAdapter.this, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(X5WebViewAdapter.this, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, final android.webkit.WebResourceRequest request) {
                return client.shouldOverrideUrlLoading(X5WebViewAdapter.this, new WebResourceRequest() {
                    @Override
                    public Uri getUrl() {
                        return request.getUrl();
                    }

                    @Override
                    public boolean isForMainFrame() {
                        return request.isForMainFrame();
                    }

                    @Override
                    public boolean hasGesture() {
                        return request.hasGesture();
                    }

                    @Override
                    public String getMethod() {
                        return request.getMethod();
                    }

                    @Override
                    public Map<String, String> getRequestHeaders() {
                        return request.getRequestHeaders();
                    }
                });
            }

            @Override
            public void onPageCommitVisible(android.webkit.WebView view, String url) {
                if (mClientExtension != null) {
                    mClientExtension.didFirstVisuallyNonEmptyPaint();
                }
            }

            @Override
            public void doUpdateVisitedHistory(android.webkit.WebView view, String url, boolean isReload) {
                // Reloads are not reported here. onRemoveHistoryItem is never called, because
                // removeHistoryItem has an empty body.
                if (mBackForwardListClient != null && !isReload) {
                    WebBackForwardList list = view.copyBackForwardList();
                    IX5WebHistoryItem current = item(list.getCurrentItem());
                    mBackForwardListClient.onNewHistoryItem(current);
                    mBackForwardListClient.onIndexChanged(current, list.getCurrentIndex());
                }
            }
        });
    }

    @Override
    public void setWebChromeClient(final IX5WebChromeClient client) {
        mView.setWebChromeClient(client == null ? null : new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                client.onProgressChanged(X5WebViewAdapter.this, newProgress);
            }

            @Override
            public void onReceivedTitle(android.webkit.WebView view, String title) {
                client.onReceivedTitle(X5WebViewAdapter.this, title);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, android.webkit.GeolocationPermissions.Callback callback) {
                client.onGeolocationPermissionsShowPrompt(origin, callback::invoke);
            }
        });
    }

    @Override
    public void setDownloadListener(final DownloadListener listener) {
        mView.setDownloadListener(listener == null ? null : listener::onDownloadStart);
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        mView.addJavascriptInterface(object, name);
    }

    @Override
    public void loadUrl(String url) {
        mView.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        mView.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        mView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public String getUrl() {
        return mView.getUrl();
    }

    @Override
    public String getOriginalUrl() {
        return mView.getOriginalUrl();
    }

    @Override
    public String getTitle() {
        return mView.getTitle();
    }

    @Override
    public int getContentHeight() {
        return mView.getContentHeight();
    }

    @Override
    public HitTestResult getHitTestResult() {
        android.webkit.WebView.HitTestResult r = mView.getHitTestResult();
        if (r == null) {
            return null;
        }
        Object data = null;
        if (r.getType() == HitTestResult.IMAGE_TYPE) {
            HitTestResult.ImageData image = new HitTestResult.ImageData();
            image.mPicUrl = r.getExtra();
            data = image;
        } else if (r.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            HitTestResult.ImageAnchorData anchor = new HitTestResult.ImageAnchorData();
            anchor.mPicUrl = r.getExtra();
            anchor.mAHref = r.getExtra();
            data = anchor;
        }
        // fromSinglePress is always false in this stub, and the point is not taken from the hit
        // test. It is a copy of the last ACTION_DOWN position that SystemView recorded.
        return new HitTestResult(r.getType(), r.getExtra(), data, new Point(mSinglePressPoint), false);
    }

    @Override
    public boolean canGoBack() {
        return mView.canGoBack();
    }

    @Override
    public boolean canGoForward() {
        return mView.canGoForward();
    }

    @Override
    public void goBack() {
        mView.goBack();
        if (mChromeExtension != null) {
            mChromeExtension.onBackforwardFinished(-1);
        }
    }

    @Override
    public void goForward() {
        mView.goForward();
        if (mChromeExtension != null) {
            mChromeExtension.onBackforwardFinished(1);
        }
    }

    @Override
    public boolean pageUp(boolean top, int step) {
        // The step argument is ignored. The system pageUp only scrolls up by half the view size
        // or, with top true, to the top.
        return mView.pageUp(top);
    }

    @Override
    public boolean pageDown(boolean bottom, int step) {
        // The step argument is ignored. The system pageDown only scrolls down by half the view
        // size or, with bottom true, to the bottom.
        return mView.pageDown(bottom);
    }

    @Override
    public void reload() {
        mView.reload();
    }

    @Override
    public void pauseTimers() {
        mView.pauseTimers();
    }

    @Override
    public void resumeTimers() {
        mView.resumeTimers();
    }

    @Override
    public void destroy() {
        mView.destroy();
    }

    // IX5WebViewExtension

    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        mView.setVerticalScrollBarEnabled(enabled);
    }

    /** The system view knows no misc methods. */
    @Override
    public Object invokeMiscMethod(String method, Bundle bundle) {
        return null;
    }

    @Override
    public void setWebViewClientExtension(IX5WebViewClientExtension client) {
        mClientExtension = client;
    }

    @Override
    public IX5WebViewClientExtension getWebViewClientExtension() {
        return mClientExtension;
    }

    @Override
    public void setWebChromeClientExtension(ProxyWebChromeClientExtension client) {
        mChromeExtension = client;
    }

    @Override
    public void setWebBackForwardListClient(IX5WebBackForwardListClient client) {
        mBackForwardListClient = client;
    }

    private ISelectionInterface mSelectListener;

    @Override
    public void setScrollListener(IX5ScrollListener listener) {
        mScrollListener = listener;
    }

    /** The system view draws its own over-scroll glow; there is nothing to place. */
    @Override
    public void setOverScrollParams(int mode, int a, int b, int c, int d, int e, Drawable background, Drawable top, Drawable bottom) {
    }

    @Override
    public Point getSinglePressPoint() {
        return new Point(mSinglePressPoint);
    }

    @Override
    public void enterSelectionMode(boolean selectAll) {
        mSelectionMode = true;
        if (selectAll) {
            mView.evaluateJavascript("document.execCommand('selectAll')", null);
        }
        // probeFocus fills mSelectionText, mFocusIsPassword and mFocusText later, in the
        // evaluateJavascript callback. A read right after this call can still return the earlier
        // state.
        probeFocus();
    }

    @Override
    public void leaveSelectionMode() {
        mSelectionMode = false;
        mView.evaluateJavascript("window.getSelection().removeAllRanges()", null);
        if (mSelectListener != null) {
            mSelectListener.removeSelectionView();
        }
    }

    @Override
    public void setSelectListener(ISelectionInterface listener) {
        mSelectListener = listener;
    }

    @Override
    public boolean isSelectionMode() {
        return mSelectionMode;
    }

    /** 1 while text is selected, else 0. */
    @Override
    public int seletionStatus() {
        return mSelectionMode && mSelectionText.length() > 0 ? 1 : 0;
    }

    @Override
    public String getSelectionText() {
        return mSelectionText;
    }

    @Override
    public void updateSelectionPosition() {
        probeFocus();
    }

    @Override
    public void copyText() {
        mView.evaluateJavascript("document.execCommand('copy')", null);
    }

    @Override
    public void cutText(CharSequence text) {
        // The text argument is ignored. The cut acts on the page's own selection through
        // execCommand.
        mView.evaluateJavascript("document.execCommand('cut')", null);
    }

    @Override
    public void pasteText(CharSequence text) {
        mView.evaluateJavascript("document.execCommand('insertText',false," + JSONObject.quote(String.valueOf(text)) + ")", null);
    }

    @Override
    public boolean inputNodeIsPasswordType() {
        return mFocusIsPassword;
    }

    @Override
    public String getFocusCandidateText() {
        return mFocusText;
    }

    @Override
    public IX5WebHistoryItem getHistoryItem(int index) {
        return item(mView.copyBackForwardList().getItemAtIndex(index));
    }

    /** The system view keeps its history to itself; entries cannot be removed. */
    @Override
    public void removeHistoryItem(int index) {
    }

    @Override
    public void setVerticalTrackDrawable(Drawable drawable) {
        // Below API 29 the drawable is dropped, because setVerticalScrollbarThumbDrawable exists
        // only from API 29.
        if (Build.VERSION.SDK_INT >= 29) {
            mView.setVerticalScrollbarThumbDrawable(drawable);
        }
    }

    @Override
    public void active() {
        mActive = true;
        mView.onResume();
    }

    @Override
    public void deactive() {
        mActive = false;
        mView.onPause();
    }

    @Override
    public boolean isActive() {
        return mActive;
    }

    @Override
    public IX5WebSettingsExtension getSettingsExtension() {
        return new IX5WebSettingsExtension() {
            @Override
            public void setDayOrNight(boolean day) {
                // Below API 29 this call does nothing, because WebSettings.setForceDark exists
                // only from API 29.
                if (Build.VERSION.SDK_INT >= 29) {
                    mView.getSettings().setForceDark(day ? android.webkit.WebSettings.FORCE_DARK_OFF : android.webkit.WebSettings.FORCE_DARK_ON);
                }
            }

            @Override
            public void setPageSolarEnableFlag(boolean enable) {
                // The flag is only stored and read back. It changes nothing in the system view.
                mPageSolar = enable;
            }

            @Override
            public boolean getPageSolarEnableFlag() {
                return mPageSolar;
            }
        };
    }

    @Override
    public void snapshotVisible(Canvas canvas, boolean invalidateContent, boolean drawCursor, boolean drawScrollBar, boolean drawMask) {
        // Draws only the whole view into the canvas. The four boolean flags are ignored.
        mView.draw(canvas);
    }
}
