/*
 * Applies proxy behaviour to the mid-page wrapper according to a strategy number read from
 * PreferenceManager. With the force strategy, setupForceProxy records the wrapper's current proxy
 * state and then overrides it. restoreProxyState writes the recorded state back once and re-arms,
 * so each restore undoes the most recent setup. With the host-switch strategy, hosts choose the
 * proxy per web view through setupHostUseSpydyProxy.
 */
package com.tencent.mtt.miniqb.base.ui.web.extensions;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MidPageWebViewWrapper;
import com.tencent.mtt.miniqb.base.PreferenceManager;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;

public class MiniQBWebProxyController {

    public static final int WEB_PROXY_STRATEGY_DEFINE_BY_HOST = 0;
    public static final int WEB_PROXY_STRATEGY_ENABLE_HOST_SWITCH = 1;
    public static final int WEB_PROXY_STRATEGY_FORCE_ENABLE = 2;

    /**
     * Proxy state recorded before forcing; -999 marks that nothing is recorded.
     */
    private int mPrevProxyState = -999;
    /**
     * Starts true, so calling restore before any forced setup changes nothing.
     */
    private boolean mHasRestoreForceProxy = true;

    public static MiniQBWebProxyController getInstance() {
        return MiniQBWebProxyControllerHolder.INSTANCE;
    }


    private static final String TAG = "MiniQBWebProxyController";

    private static class MiniQBWebProxyControllerHolder {

        private static final MiniQBWebProxyController INSTANCE =
                new MiniQBWebProxyController();
    }

    private MiniQBWebProxyController() {
    }


    /**
     * Takes effect only under the force strategy and when a wrapper exists; otherwise nothing is
     * recorded and the later restore has no effect.
     */
    public void setupForceProxy(){
        int cloudCtrl = PreferenceManager.getInstance().getMiniqbQProxyStrategy();
        LogUtils.d(TAG,"setupForceProxy: cloudCtrl="+cloudCtrl);
        if(cloudCtrl == WEB_PROXY_STRATEGY_FORCE_ENABLE){
            MidPageWebViewWrapper wrapper = MidPageController.getInstance().getMidPageWrapper();
            if(wrapper != null){
                mPrevProxyState = wrapper.getTBSProxyState();
                mHasRestoreForceProxy = false;
                wrapper.setTBSProxyState(2);
            }
        }
    }

    /**
     * Forwards the host's choice for the given web view only under the host-switch strategy; under
     * other strategies the call is ignored.
     */
    public void setupHostUseSpydyProxy(IX5WebViewBase wx, boolean use){
        int cloudCtrl = PreferenceManager.getInstance().getMiniqbQProxyStrategy();
        LogUtils.d(TAG,"setupHostUseSpydyProxy: cloudCtrl="+cloudCtrl);
        if(cloudCtrl == WEB_PROXY_STRATEGY_ENABLE_HOST_SWITCH){
            MidPageWebViewWrapper wrapper = MidPageController.getInstance().getMidPageWrapper();
            if(wrapper != null){
                wrapper.setHostUseSpydyProxy(wx,use);
            }
        }
    }

    /**
     * Clears the recorded state even when the wrapper is gone, so a missing wrapper means the old
     * state is discarded and not applied.
     */
    public void restoreProxyState(){
        LogUtils.d(TAG, "restoreProxyState: mHasRestoreForceProxy="+mHasRestoreForceProxy+", mPrevProxyState="+mPrevProxyState);
        if(!mHasRestoreForceProxy){
            MidPageWebViewWrapper wrapper = MidPageController.getInstance().getMidPageWrapper();
            if(wrapper != null){
                wrapper.setTBSProxyState(mPrevProxyState);
            }
            mPrevProxyState = -999;
            mHasRestoreForceProxy = true;
        }
    }
}
