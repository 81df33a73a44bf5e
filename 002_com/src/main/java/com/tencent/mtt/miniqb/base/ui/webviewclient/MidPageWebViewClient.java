/*
 * Handles page loads and URL overrides for a MidPageWebView, on top of a client built by the mid
 * page wrapper. Page start and finish events from both overloads are passed to the webview. For
 * URL overrides, overrideUrlLoading runs first and claims some custom-scheme links and one
 * download relay link. Only if it declines does the webview's own shouldOverrideUrlLoading decide.
 */
package com.tencent.mtt.miniqb.base.ui.webviewclient;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mtt.miniqb.base.MidPage;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.utils.PackageUtils;
import com.tencent.mtt.miniqb.utils.QBUrlUtils;
import com.tencent.smtt.export.external.interfaces.IX5WebSettings;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.proxy.X5ProxyWebViewClient;

public class MidPageWebViewClient extends X5ProxyWebViewClient {

    MidPageWebView mWebView = null;

    public MidPageWebViewClient(MidPageWebView webview) {
        // The wrapper from the controller singleton must be non-null, or construction throws.
        super(MidPageController.getInstance().getMidPageWrapper().createWebViewClient());
        mWebView = webview;
    }

    @Override public void onPageStarted(IX5WebViewBase view, String url, Bitmap favicon) {
        mWebView.onPageStarted(view, url, favicon);
    }

    /**
     * The load-type arguments are dropped, so the webview cannot tell a back/forward load from a
     * normal one through this overload.
     */
    @Override public void onPageStarted(IX5WebViewBase view, int loadType,
                                        int backforwardLoadType, String url, Bitmap favicon) {
        mWebView.onPageStarted(view, url, favicon);
    }

    @Override public void onPageFinished(IX5WebViewBase view, int loadType,
                                         int backforwardLoadType, String url) {
        mWebView.onPageFinished(view, url);
    }

    @Override public void onPageFinished(IX5WebViewBase view, String url) {
        mWebView.onPageFinished(view, url);

    }

    @Override public boolean shouldOverrideUrlLoading(IX5WebViewBase view,
                                                      String url) {
        // Local handling wins: once overrideUrlLoading claims the URL, the webview is not
        // consulted.
        if (overrideUrlLoading(view, url)) return true;

        return mWebView.shouldOverrideUrlLoading(view, url);
    }

    @Override public boolean shouldOverrideUrlLoading(IX5WebViewBase view,
                                                      WebResourceRequest request) {
        // A request with a null or empty URL returns false, and neither handler sees it.
        if (request != null && request.getUrl() != null
                && !TextUtils.isEmpty(request.getUrl().toString())) {

            if (overrideUrlLoading(view, request.getUrl().toString()))
                return true;

            return mWebView.shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        return false;
    }

    private boolean overrideUrlLoading(IX5WebViewBase webview, String overrideUrl) {

        if (overrideUrl == null || overrideUrl.length() == 0) {
            return false;
        }
        // mWebView.getView() must be non-null. This context is used only for the mode and package
        // checks; the ad and download launches use mWebView.getContext().
        Context context = mWebView.getView().getContext();
        boolean retVal = false;
        try {
            //解析协议，如果是QB协议，直接用叠层打开
            if ( (!PackageUtils.isQBMode(context)) && (overrideUrl.startsWith("qb://") ||
                            overrideUrl.startsWith("mttbrowser://"))) {

                //假如匹配到了微信关键字，直接替换；
                String url = null;


                if (QBUrlUtils.isWxUrl(overrideUrl)) {
                    MidPageController.getInstance().isAdsUrl(overrideUrl);
                    url = QBUrlUtils.getWxUrl(overrideUrl);
                }
                if (QBUrlUtils.isCandidateUrl(url)) {
                    if (!QBUrlUtils.hasValidProtocal(url)) {
                        url = "http://" + url;
                    }
                }

                PackageInfo qqInfo = PackageUtils.getInstalledPKGInfo("com.tencent.mtt", context,
                        0);
                if (qqInfo == null) {
                    //MTT没安装, 叠层打开，
                    if(!overrideUrl.startsWith("qb://")
                            ){
                        IX5WebSettings webViewSetting = mWebView.getSettings();
                        // 启动广告
                        MidPageController.getInstance().handleAdsUrl(
                                mWebView.getContext(), webViewSetting,
                                overrideUrl, false);
                        retVal = true;
                    }
                }

                //miniqb://home做特殊处理：MTT没安装且不是miniqb时用叠层打开首页
            } else if(!PackageUtils.isQBMode(context)
                    &&  overrideUrl.equalsIgnoreCase("miniqb://home")){
                PackageInfo qqInfo = PackageUtils.getInstalledPKGInfo("com.tencent.mtt", context,
                        0);
                if(qqInfo == null &&
                        !MidPageController.getInstance().getMidPageWrapper().isMiniQb(webview)
                        ){
                    //MTT没安装, 叠层打开，
                    IX5WebSettings webViewSetting = mWebView.getSettings();
                    // 启动广告
                    String url = MidPageController.HOME_PAGE;
                    MidPageController.getInstance().handleAdsUrl(
                            mWebView.getContext(), webViewSetting,
                            url, false);
                    retVal = true;

                }
            } else if(overrideUrl.startsWith("http://download.example/d/directdown.jsp?channel_id=23150")){
                //中转下载包的特殊处理；
                Uri uri = Uri.parse(overrideUrl);
                // Only URLs starting with this exact prefix reach this branch, and their query
                // parameters drive the download.
                String openUrl = uri.getQueryParameter("openurl");
                Log.d("QBDownloadManager", "MidPageWebViewClient.overrideUrlLoading overrideUrl=" + overrideUrl);
                Log.d("QBDownloadManager", "MidPageWebViewClient.overrideUrlLoading openUrl="+openUrl);

                String statKeyClick = uri.getQueryParameter("statkeyclick");
                String statKeyInstalling = uri.getQueryParameter("statkeyinstalling");
                String statKeyInstalled = uri.getQueryParameter("statkeyinstalled");

                // The position id comes from the current window, not from the URL. If
                // getWindowManager returns null, the exception is caught and the method returns
                // false.
                String positionID = String.valueOf(MidPageController.getInstance().getWindowManager().getCurrentPositionId());
                String featureID = "MiniQB";
                String functionID = uri.getQueryParameter("functionid");

                if(TextUtils.isEmpty(openUrl)){
                    openUrl = "qb://home";//若openurl获取为空，默认打开首页
                }

                // All three stat keys must be present and non-empty. Otherwise nothing starts, and
                // false passes the link on to the webview's own check.
                if(!TextUtils.isEmpty(statKeyClick) &&
                        !TextUtils.isEmpty(statKeyInstalling) &&
                        !TextUtils.isEmpty(statKeyInstalled)) {
                    TBSStatManager.getInstance().userBehaviorStatistics(statKeyClick);//点击的统计

                    String fromStr = uri.getQueryParameter("from");
                    // from defaults to 0 when it is absent or not an integer. For example,
                    // from=abc gives 0, and a missing from makes parseInt(null) throw, which also
                    // leaves 0.
                    int iFrom = 0;
                    try{
                        iFrom = Integer.parseInt(fromStr);
                    }catch(Exception e){

                    }

                    Log.d("QBDownloadManager", "MidPageWebViewClient.overrideUrlLoading MidPage.startDownloadFromWebPage statKeyInstalling=" + statKeyInstalling +" functionID="+functionID);
                    // The bundle uses fixed keys. featureid is always MiniQB, and functionid may
                    // be null when the URL lacks it.
                    Bundle bundle = new Bundle();
                    bundle.putString("param_key_positionid", positionID);
                    bundle.putString("param_key_featureid", featureID);
                    bundle.putString("param_key_functionid", functionID);

                    MidPage.startDownloadFromWebPage(mWebView.getContext(),
                            iFrom, openUrl,
                            statKeyInstalling,
                            statKeyInstalled,
                            bundle);
                    retVal = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }
}
