/*
 * Implements IMiniQBManager by booting the mini browser framework and forwarding open requests to
 * MidPageController. getInstance lazily creates one shared instance. initMiniQB does the same boot
 * as MidPage.init, with the same locks, bundle keys and skip after an earlier successful boot, but
 * creates no MidPage and returns nothing. openMiniQB passes its arguments to the controller's
 * startQBWeb and returns its code.
 */
package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.util.Log;
import android.webkit.ValueCallback;

import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.export.IMiniQBManager;
import com.tencent.mtt.miniqb.framework.MiniqbBootBundle;
import com.tencent.mtt.miniqb.framework.MiniqbBootManager;
import com.tencent.mtt.miniqb.log.LogManager;

import dalvik.system.DexClassLoader;

import java.util.Map;

/**
 * IMiniQBManager 的缺省实现
 */
public class MidPageManager implements IMiniQBManager
{
    private final static String TAG = "MidPageManager";
    private static MidPageManager mMidPage = null; 
    /**
     * Synchronized on MidPageManager.class, the same monitor initMiniQB and MidPage.init take for
     * booting.
     */
    public static synchronized MidPageManager getInstance()
    {
        if (mMidPage == null) { 
            mMidPage = new MidPageManager();
        }
        return mMidPage;
    }

    @Override
    public void initMiniQB(Context context, DexClassLoader dexloader, String reserved) {
        // A null context does nothing: no log, no lock, no boot.
        if (context != null)
        {
        	LogManager.logL1(20000, null);
        	LogUtils.d("miniqb", "initMiniQB:into");
            // Locks on the class, so all calls run one at a time, and on the context object, so calls
            // with the same context run one at a time with MidPage.init.
            synchronized (MidPageManager.class)
            {
            synchronized (context)
            {
            	
                // The return leaves the method from inside the locks, so the "initMiniQB:end" log
                // below is written only after a boot was started.
                if (MiniqbBootManager.getInstance().prevBootSuccess()) {
                    Log.e("miniqb","initMiniQB reload");
                    return;
                }

                MiniqbBootBundle param = new MiniqbBootBundle();
                param.putObject("host_context", context);
                param.putString("tbs_install_location", reserved);
                param.putObject("dex_class_loader", dexloader);
                MiniqbBootManager.getInstance().boot(0, param);
                
            }
            }
            LogUtils.d("miniqb", "initMiniQB:end");
        }
    }

    @Override
    public int openMiniQB(Context context, String requestString, String fromWhichApp, Map<String, String> extendInfos, ValueCallback<String> callback) {
        // Same controller overload as MidPage.startMiniQB with a callback; requestString fills the
        // slot MidPage uses for srcFrom.
        return MidPageController.getInstance().startQBWeb(context, requestString, fromWhichApp, extendInfos, callback);
    }

    @Override
    public int closeMiniQB(ValueCallback<String> callback) {
        return 0;
    }

}
