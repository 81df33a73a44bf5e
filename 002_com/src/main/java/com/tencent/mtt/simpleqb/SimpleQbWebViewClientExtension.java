package com.tencent.mtt.simpleqb;

import android.os.Bundle;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.smtt.export.external.extension.proxy.X5ProxyWebViewClientExtension;

/**
 *         页面跳转、网页加载扩展类
 * 
 */
public class SimpleQbWebViewClientExtension extends
        X5ProxyWebViewClientExtension {
    /**
     * Navigation type. Indicates that this
     * navigation was caused by an link, which has been clicked by user.
     */
    public static final int WebNavigationTypeLinkClicked = 0;
    /**
     * Navigation type. Indicates that this
     * navigation was caused by something other than link click.
     */
    public static final int WebNavigationTypeOther = 5;

    private SimpleQbWebView mWebView;

    /**
     * Wraps the wrapper's default extension, so callbacks not overridden here reach it.
     */
    public SimpleQbWebViewClientExtension(SimpleQbWebView webview) {
        super(MidPageController.getInstance().getMidPageWrapper()
                .createWebViewClientExtension());        
        mWebView = webview;
    }

    /**
     * Every misc callback gets Boolean false, whatever the method name. None of them reach the
     * wrapped extension.
     */
    @Override
    public Object onMiscCallBack(String methodName, Bundle args) {
        return false;
    }

}
