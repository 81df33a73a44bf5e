/*
 * Keeps one shared controller that marks X5 web views with an ad-block info string, toggles it
 * when the user changes the setting, and turns per-page block reports into rate-limited toasts.
 * init and switchAdBlockEnabled both hand the string to the mid-page wrapper through
 * setX5MiniqbInfo, passing null to clear it when blocking is off. deletegateAdFilterResult updates
 * persisted counters in PublicSettingManager and compares them with thresholds from
 * PreferenceManager. All state that matters across calls lives in those settings stores; the
 * instance only holds two strings computed once in the constructor.
 */
package com.tencent.mtt.miniqb.base.ui.web.extensions;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.mtt.miniqb.base.MidPageWebViewWrapper;
import com.tencent.mtt.miniqb.base.PreferenceManager;
import com.tencent.mtt.miniqb.base.WindowManager;
import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.base.ui.functionwindow.MiniQBFunctionWindow;
import com.tencent.mtt.miniqb.base.ui.page.AdvertiseBlockSettingPage;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.settings.PublicSettingManager;
import com.tencent.mtt.miniqb.basemodule.ui.MttToaster;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.utils.MiniQbInfoUtils;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Lazy holder singleton: the private constructor runs on the first getInstance call, so the
 * version and toast resource must be readable by then.
 */
public class AdvertiseBlockController {

    private static final String TAG = "AdvertiseBlockController";
    /**
     * Base value for the info string, for example "na=miniqb&ver=" followed by the full version;
     * init appends extra pairs to it.
     */
    private String mMiniqbHeaderInfo = "";
    /**
     * Format pattern for the toast; it receives the number of blocked items as its single
     * argument.
     */
    private String mAdFilterToast = "";

    public static AdvertiseBlockController getInstance() {
        return AdvertiseBlockControllerHolder.INSTANCE;
    }

    private static class AdvertiseBlockControllerHolder {

        private static final AdvertiseBlockController INSTANCE =
                new AdvertiseBlockController();
    }


    private AdvertiseBlockController() {
        mMiniqbHeaderInfo = "na=miniqb&ver=" + MiniQbInfoUtils.getWholeMiniQbVersion();
        mAdFilterToast = TESResources.getString("x5_midpage_adfilter_toast", "string");
    }

    public void init(IX5WebViewBase view){
        init(view,null);
    }

    private boolean isAdBlockNowEnable(){
        return PublicSettingManager.getInstance().isAdBlockEnabled();
    }

    /**
     * Persists the choice first, so it takes effect even when no window manager exists; only the
     * window manager's current web view is re-tagged immediately.
     */
    public void switchAdBlockEnabled(boolean enabled){
        PublicSettingManager.getInstance().setAdBlockEnabled(enabled);
        WindowManager windowMgr = MidPageController.getInstance().getWindowManager();
        if(windowMgr != null) {
            LogUtils.d(TAG, "switchAdBlockEnabled: enabled=" + enabled);
            MidPageWebViewWrapper webViewWrapper = MidPageController.getInstance().getMidPageWrapper();
            if(webViewWrapper == null ){
                LogUtils.d(TAG, "switchAdBlockEnabled: webViewWrapper or view is Null, ignore");
            }else{
                // Shadows the field: holds the base string when enabling and null when disabling,
                // which clears the tag on the view.
                String mMiniqbHeaderInfo =  enabled ? this.mMiniqbHeaderInfo : null;
                MidPageWebView currWebView = windowMgr.getCurrentWebView();
                if(currWebView != null){
                    IX5WebViewBase x5Webview = currWebView.getWebView();
                    webViewWrapper.setX5MiniqbInfo(x5Webview, mMiniqbHeaderInfo);
                    LogUtils.d(TAG, "switchAdBlockEnabled: x5Webview="+x5Webview+", set enabled="+mMiniqbHeaderInfo);
                }
            }
        }

    }

    /**
     * Does nothing when either the wrapper or the view is null; otherwise the view always receives
     * either null or the base string plus any extra pairs.
     */
    public void init(IX5WebViewBase view, HashMap<String,String> extraInfo){
        MidPageWebViewWrapper webViewWrapper = MidPageController.getInstance().getMidPageWrapper();
        if(webViewWrapper == null || view == null){
            LogUtils.d(TAG,"init: webViewWrapper or view is Null, ignore");
            return;
        }
        if(!isAdBlockNowEnable()){
            LogUtils.d(TAG,"init: ad block is disabled");
            webViewWrapper.setX5MiniqbInfo(view, null);
        }else {
            String param = "";
            if ((extraInfo != null) && (!extraInfo.isEmpty())) {
                Set<Map.Entry<String, String>> entrySets = extraInfo.entrySet();
                if ((entrySets != null) && (!entrySets.isEmpty())) {
                    // Pairs are appended in HashMap iteration order, which is not insertion order;
                    // entries with an empty key or value are dropped.
                    for (Map.Entry<String, String> oneEntry : entrySets) {
                        if (oneEntry != null) {
                            String key = oneEntry.getKey();
                            String value = oneEntry.getValue();
                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                param = param + "&" + key + "=" + value;
                            }
                        }
                    }
                }
            }
            // Example: extraInfo {ch=5} gives the base string followed by "&ch=5"; a null or empty
            // map leaves the base string unchanged.
            String finalHeaderInfo = mMiniqbHeaderInfo + param;
            LogUtils.d(TAG, "init: final header = " + finalHeaderInfo);
            webViewWrapper.setX5MiniqbInfo(view, finalHeaderInfo);
        }
    }


    /**
     * Records a page's block counts and may show a toast; returns early when blocking is off or
     * nothing was blocked.
     */
    public void deletegateAdFilterResult(int adBlockNum,int popupBlockNum,String url,boolean isMobileSite){
        if(!isAdBlockNowEnable()){
            LogUtils.d(TAG,"deletegateAdFilterResult: ad block is disabled");
            return;
        }
        LogUtils.d(TAG,"adBlockNum:"+adBlockNum+", popupBlockNum:"+popupBlockNum+", url:"+url+", isMobileSite:"+isMobileSite);
        // Example: 3 ads and 2 popups give blockNum 5, which feeds both the running total and the
        // toast text.
        int blockNum = adBlockNum + popupBlockNum;
        if(blockNum <= 0){
            LogUtils.d(TAG,"deletegateAdFilterResult: blockNum==0");
            return;
        }
        PublicSettingManager preferManager = PublicSettingManager.getInstance();
        {
            // add total count
            int currentTotal = preferManager.getAdblockTotalCount();
            // The total is capped: with 9998 stored, adding 5 would reach 10003, so the write is
            // skipped and 9998 remains.
            if(currentTotal + blockNum < 10000){
                preferManager.setAdBlockTotalCount(currentTotal+blockNum);
            }
        }
        // The total is counted even when the user has turned off result toasts; only the display
        // is suppressed.
        if(!preferManager.isAdBlockShowResultEnableByUser()){
            LogUtils.d(TAG,"deletegateAdFilterResult: isAdBlockShowResultEnableByUser==false, do not show");
            return;
        }
        long curTime = System.currentTimeMillis();
        long firstShowTime = preferManager.getAdFilterToastFirstShowTime();
        boolean shouldShowToast = false;
        // After more than 24 hours (1440 minutes in milliseconds) since the window began, a new
        // window starts, with the global toast count and the per-URL records reset.
        if(curTime - firstShowTime > 1440*60*1000){
            //初始化一系列数据
            preferManager.setAdFilterToastFirstShowTime(curTime);
            preferManager.setAdFilterToastShowCount(0);
            preferManager.clearAdBlockInfo();
        }
        int showCount = preferManager.getAdFilterToastShowCount();
        int threshold = PreferenceManager.getInstance().getAdFilterToastThresHolds();
        LogUtils.d(TAG,"deletegateAdFilterResult: current ad block total toast: "+showCount+", threshold="+threshold);
        if(showCount < threshold){
            int singleUrlCountMax = PreferenceManager.getInstance().getAdFilterSingleUrlThreshhold();
            int currUrlCount = preferManager.getAdBlockToastShowCount(url);
            LogUtils.d(TAG,"deletegateAdFilterResult: url="+url+", singleUrlCountMax="+singleUrlCountMax
                +", currUrlCount="+currUrlCount);
            // A toast needs both the global count under its threshold and a per-URL count that is
            // not -1 and under its own limit; both counters then go up by one.
            if((currUrlCount!=-1) && (currUrlCount < singleUrlCountMax)){
                shouldShowToast = true;
                preferManager.setAdFilterToastShowCount(showCount+1);
                preferManager.setAdBlockToastShowCount(url,currUrlCount+1);
            }
        }
        if(shouldShowToast){
            String leftText = String.format(mAdFilterToast,blockNum);
            String rightText = TESResources.getString("miniqb_abblock_toast_close_block");
            // Tapping the toast's right-hand text opens a function window holding the ad-block
            // settings page, but only if a host activity is available.
            MttToaster.showClickableToast(leftText, rightText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity hostContext = BaseUiManager.getInstance().getHostActivity();
                    if (hostContext != null) {
                        MiniQBFunctionWindow funcWnd = new MiniQBFunctionWindow(hostContext);
                        funcWnd.show();
                        funcWnd.addFunctionPage(new AdvertiseBlockSettingPage(hostContext));
                    }
                }
            });
        }
    }
}
