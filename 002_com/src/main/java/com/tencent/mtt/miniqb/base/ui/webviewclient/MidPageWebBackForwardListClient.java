/*
 * Forwards back/forward history events from the web engine to a window manager proxy, adding the
 * owning MidPageWebView so the proxy can tell which page's history changed. The proxy is set after
 * construction through setWindowProxy. Until it is set, or if it is set to null, every event is
 * dropped without effect.
 */
package com.tencent.mtt.miniqb.base.ui.webviewclient;

import com.tencent.mtt.miniqb.base.IWindowManagerProxy;
import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.smtt.export.external.interfaces.IX5WebBackForwardListClient;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;

public class MidPageWebBackForwardListClient  implements IX5WebBackForwardListClient{

    private MidPageWebView mWebView;
    private IWindowManagerProxy mWindowManagerProxy;


    public MidPageWebBackForwardListClient(MidPageWebView webview){
        mWebView = webview;

    }

    public void setWindowProxy(IWindowManagerProxy proxy){
        mWindowManagerProxy = proxy;
    }

    @Override
    public void onIndexChanged(IX5WebHistoryItem item,
                               int index) {
        // The null check is needed because the engine can report history changes before
        // setWindowProxy has been called.
        if(mWindowManagerProxy != null){
            mWindowManagerProxy.onMidPageIndexChanged(item,index,mWebView);
        }
    }

    @Override
    public void onNewHistoryItem(IX5WebHistoryItem  item) {
        if(mWindowManagerProxy != null){
            mWindowManagerProxy.onMidPageNewHistoryItem(item,mWebView);
        }
    }

    @Override
    public void onRemoveHistoryItem(IX5WebHistoryItem obj) {
        if(mWindowManagerProxy != null){
            mWindowManagerProxy.onMidPageRemoveHistoryItem(obj,mWebView);
        }

    }

}
