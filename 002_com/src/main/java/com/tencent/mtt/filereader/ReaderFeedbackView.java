/*
 * Shows a feedback web page beneath a titled top bar inside a vertical layout, for use from the
 * file reader. The constructor stores the FileReaderView controller, builds the top bar from the
 * controller's bar height, then adds a full-size MidPageWebView under it. The view registers
 * itself as the web view's window-manager proxy, so page titles reported by the web view are
 * copied into the top bar. Callers load the page with resetFeadbackPage, step back through history
 * with goBack, and release everything with destroy, after which both of those calls do nothing.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mtt.miniqb.base.IWindowManagerProxy;
import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview.QBListView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBHorizontalLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewResourceManager;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

public class ReaderFeedbackView extends QBLinearLayout implements
        IWindowManagerProxy {

    private static final String FEEDBACK_URL = "http://feedback.example/mobilefb/feedback?from=file";

    protected static final int HEIGHT_TITLE_BAR = TESResources.getDimensionPixelSize("common_function_window_titlebar_height");

    protected static final int mBackBtnWidth = TESResources.getDimensionPixelSize("func_btn_click_width_title_wechat");

    /**
     * Static, so every instance shares it; each initUI call overwrites it with the screen width
     * minus room for two back buttons.
     */
    protected static int mCenterWidthTitle = 0;

    protected Context mContext = null;

    // 标题
    protected QBHorizontalLinearLayout mLayoutTitleBar = null;

    protected QBImageView mBackBtn = null;

    protected QBTextView mViewTitleText = null;

    protected QBListView mViewOutline = null;

    protected final int ICON_MARGIN_LEFT = MidPageUtils.dp2px(16);

    protected int mStatusBarHeight = DeviceUtils.getStatusBarHeight();

    boolean mIsAnimation = false;

    Paint mPaint = new Paint();

    //边框线条颜色
    int mFrameColor = TESResources.getColor("theme_reader_popup_item_line_normal");

    private MidPageWebView mWebview = null;

    /**
     * Identifier passed to the MidPageWebView constructor for this feedback web view.
     */
    private int READER_FEEDBACK_ID = 74565;

    /**
     * Supplies the top bar height and the close action; it must be set before initUI runs, because
     * initUI reads it.
     */
    protected FileReaderView mController = null;
    ReaderTopBarWeChat mTopbar = null;

    public ReaderFeedbackView(Context context, FileReaderView mView) {
        super(context);

        mContext = context;
        mController = mView;

        // Runs after mController is assigned and before the web view is added, so the top bar is
        // the first child and sits above the page.
        this.initUI();

        // The anonymous subclass handles login pages itself: when the URL contains the login host
        // marker, it loads the same URL with an extra query parameter appended and returns true,
        // so the web view does not also load the original URL.
        mWebview = new MidPageWebView(mContext, null, READER_FEEDBACK_ID, true) {
            @Override
            public boolean shouldOverrideUrlLoading(IX5WebViewBase webview, String url)
            {
                boolean result = false;
                LogUtils.d("ReaderFeedback", "shouldOverrideUrlLoading: " + url);
                // 登录页禁用一键登录
                if (url.contains("ui.login.example"))
                {
                    ReaderFeedbackView.this.mWebview.loadUrl(url+"&pt_no_onekey=1");
                    result = true;
                }
                return result;
            }
        };
        // Registers this view so that web view events such as title changes call the
        // IWindowManagerProxy methods below.
        mWebview.setWindowManagerProxy(this);

        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Fills all the space left under the top bar in the vertical layout.
        addView(mWebview.getView(), lp);

        // Fixes text zoom at 100 percent, so the page's text size does not follow the text-size
        // setting of the web view.
        mWebview.getWebView().getSettings().setTextZoom(100);
    }

    /**
     * 初始化UI
     */
    public void initUI() {
        // Example: a 1080 px wide screen with a 150 px back button gives 1080 - 300 = 780 px.
        mCenterWidthTitle = DeviceUtils.getWidth(mContext) - mBackBtnWidth
                * 2;

        this.setOrientation(VERTICAL);
        setBackgroundNormalIds(QBViewResourceManager.UNDEFINED,
                "theme_func_content_bkg_normal");

        mTopbar = new ReaderTopBarWeChat(getContext(),mController.getBarHeight());
        mTopbar.init(mController.getBarHeight());
        mTopbar.setTitle("反馈");
        // The left button does not navigate the web history; it asks the controller to close the
        // whole feedback view.
        mTopbar.setLeftBtnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mController.closeFeedbackView();
            }
        });
        mTopbar.setRightBtnShow(false);
        addView(mTopbar);
    }


    /**
     * Null or empty titles are ignored, so the top bar keeps its previous title ("反馈" at first).
     */
    public void setTilteText(String text){
        if(!TextUtils.isEmpty(text) && mTopbar != null){
            mTopbar.setTitle(text);
        }
    }

    /**
     * Loads the feedback page from its start URL; after destroy has nulled the web view, this does
     * nothing.
     */
    public void resetFeadbackPage(){
        if(mWebview != null){
            mWebview.loadUrl(FEEDBACK_URL);
        }
    }

    /**
     * 设置标题栏背景色
     *
     * @param color
     */
    public void setTitleBarColor(int color) {
        // The colour is applied to mLayoutTitleBar when it is set, and to the top bar.
        if (mLayoutTitleBar != null) {
            mLayoutTitleBar.setBackgroundColor(color);
        }
        if (mTopbar != null) {
            mTopbar.setBackgroundColor(color);
        }
    }

    /**
     * The empty proxy callbacks are required by IWindowManagerProxy and ignore history, progress,
     * touch and configuration events.
     */
    @Override
    public void onMidPageNewHistoryItem(IX5WebHistoryItem item,
                                        MidPageWebView webview) {

    }

    @Override
    public void onMidPageRemoveHistoryItem(IX5WebHistoryItem item,
                                           MidPageWebView webview) {

    }

    @Override
    public void onMidPageIndexChanged(IX5WebHistoryItem item, int index,
                                      MidPageWebView webview) {

    }

    @Override
    public void onMidPagePageFinished(IX5WebViewBase webview, String url,
                                      MidPageWebView view) {
    }

    @Override
    public void onMidPagePageStarted(IX5WebViewBase view, String url,
                                     Bitmap favicon, MidPageWebView webview) {

    }

    @Override
    public void onMidPageProgressChanged(IX5WebViewBase webview, int progress,
                                         MidPageWebView view) {

    }

    /**
     * Page titles from the web view become the top bar's title through setTilteText.
     */
    @Override
    public void onMidPageReceivedTitle(IX5WebViewBase webview, String title,
                                       MidPageWebView view) {
        setTilteText(title);
    }

    /**
     * Returns false, so this proxy does not take over URL loading.
     */
    @Override
    public boolean midPageShouldOverrideUrlLoading(IX5WebViewBase view,
                                                   String url, MidPageWebView webview) {
        return false;
    }

    @Override
    public void onTouchDown(MidPageWebView webview) {

    }

    @Override
    public void onConfigurationChanged(Configuration config, MidPageWebView webview) {

    }

    /**
     * Returns true only when the web view had history and stepped back; false means nothing was
     * consumed, including after destroy.
     */
    public boolean goBack() {
        boolean result = false;
        if (mWebview != null) {
            if (mWebview.canGoBack()) {

                mWebview.updateBackgroundIcon();
                mWebview.goBack();
                result = true;
            }
        }
        return result;
    }

    /**
     * Clears the proxy link to this view before destroying the web view, then nulls the reference
     * so later calls see no web view.
     */
    public void destroy() {
        if (mWebview != null) {
            mWebview.setWindowManagerProxy(null);
            mWebview.destroy();
            mWebview = null;
        }
        mContext = null;
    }

    /**
     * Both misc callbacks return null for every method name.
     */
    @Override
    public Object onMiscCallBack(String method, Bundle bundle, MidPageWebView webview) {
        return null;
    }

    @Override
    public Object onMiscCallBack(String funName, Bundle bundle,
                                 Object retVal, Object messageLooper, Object sessionManager,
                                 Object routeScheduler, MidPageWebView webview) {
        return null;
    }

}
