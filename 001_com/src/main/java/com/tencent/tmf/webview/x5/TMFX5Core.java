/*
 * Starts the X5 web engine once per process and tells callers whether the X5 core or the system
 * WebView ended up active. init applies engine feature switches and URL interception on the
 * calling thread. It then starts one background thread with its own Looper, which optionally
 * repairs the core, preinstalls it, and initializes the environment and plugins. Listeners
 * registered through onX5CoreInited wait in a queue until that thread reports completion, or are
 * answered at once when the status is already known. One lock guards both the status and the
 * queue.
 */
package com.tencent.tmf.webview.x5;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.webkit.ValueCallback;

import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.config.FeatureConfig;
import com.tencent.smtt.sdk.network.InterceptManager;
import com.tencent.smtt.sdk.plugin.PluginManager;
import com.tencent.tmf.webview.api.TMFWebConfig;
import com.tencent.tmf.webview.x5.coreinfo.CoreInfoManager;

import java.util.ArrayList;

public class TMFX5Core {
    private final static String TAG = TMFWebConfig.TAG;

    /**
     * volatile lets getInstance skip locking once the instance is published, while the
     * synchronized block keeps two first callers from creating two instances.
     */
    private static volatile TMFX5Core sTMFX5Core = null;

    private static final int STATUS_SysCore = 0;
    private static final int STATUS_X5Core = 1;
    private static final int STATUS_UnInited = 2;

    private Thread mInitThread = null;

    private ArrayList<ValueCallback<Boolean>> mX5CoreInitedValueCallbackList = new ArrayList<>();
    private Object mX5CoreInitedValueCallbackListLock = new Object();
    /**
     * Starts as STATUS_UnInited and moves only to STATUS_X5Core or STATUS_SysCore, which happens
     * in coreInitCompleted.
     */
    private int mCoreInitStatus = STATUS_UnInited;

    /**
     * The init thread reads this when it runs, so setOpenFix must be called before init for the
     * change to affect the core fix.
     */
    private boolean openFix = true;


    public static TMFX5Core getInstance() {
        if (null != sTMFX5Core) {
            return sTMFX5Core;
        }
        synchronized (TMFX5Core.class) {
            if (null == sTMFX5Core) {
                sTMFX5Core = new TMFX5Core();
            }
        }
        return sTMFX5Core;
    }


    private TMFX5Core() {

    }

    /**
     * The status is set and the queue drained under the same lock that onX5CoreInited uses. A
     * listener is therefore either queued before the drain or sees the new status, and is never
     * lost between the two. Listeners run while the lock is held, on the thread that reports
     * completion.
     */
    private void coreInitCompleted(boolean isX5Core) {
        synchronized (mX5CoreInitedValueCallbackListLock) {
            mCoreInitStatus = isX5Core ? STATUS_X5Core : STATUS_SysCore;
            final int size = mX5CoreInitedValueCallbackList.size();
            for (int i = 0; i < mX5CoreInitedValueCallbackList.size(); i++) {
                if (TMFWebConfig.DEBUG) {
                    Log.d(TAG, "core inited, call all valuecallback from list. isX5Core:" + isX5Core);
                }
                mX5CoreInitedValueCallbackList.get(i).onReceiveValue(isX5Core);
            }
            if (size > 0) {
                // Clearing after the loop means each queued listener is called once, and later
                // registrations are answered directly from the status.
                mX5CoreInitedValueCallbackList.clear();
            }
        }
    }

    /**
     * 用于配置X5内核
     * @param context
     */
    private void featureConfig(Context context) {
        if (TMFWebConfig.DEBUG) {
            Log.d(TAG, "featureConfig start");
        }
        FeatureConfig.setNetworkInterceptEnable(context, true);
        FeatureConfig.setDebugtmfEnable(context, true);

        FeatureConfig.setOpenFileByQBEnable(context, false); // 外开
        FeatureConfig.setRecordFilePositionEnabled(context, false);
        FeatureConfig.setWUPEnable(context, false);
        FeatureConfig.setFingerSearchEnable(context, false);

        FeatureConfig.setVideoDownloadShareBtnEnable(context, false);
        FeatureConfig.setBeaconInitEnable(context, false);
        FeatureConfig.setLoadGuidFromHostAppResEnable(context, false);

        FeatureConfig.setGetMacAddressEnable(context, false);
        FeatureConfig.setGetIMEIEnable(context, false);
        FeatureConfig.setCoreFeatureCommonMethod("setPrivateImageFormatEnable", false);

        // 禁止溯源提示
        FeatureConfig.setCoreFeatureCommonMethod("setTranslateSearchImagebrowserEnable", false);
        Log.d(TAG, "featureConfig end");
    }

    public void init(final Context context) {

        // 配置X5内核
        featureConfig(context);

        boolean urlStreamHandler = InterceptManager.getInstance().setURLStreamHandler(); // 初始化
        if (TMFWebConfig.DEBUG) {
            Log.d(TAG, "setURLStreamHandler:" + urlStreamHandler);
        }

        // 禁止拦截
        InterceptManager.getInstance().excludeInterceptUrl("https://lbs.map.qq.com/loc?*");


        // Feature config and interceptor setup above run on every call, but only the first call
        // starts the init thread.
        if (null != mInitThread) {
            return;
        }

        mInitThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives this thread a message queue. Looper.loop at the end keeps the thread alive
                // to process that queue after setup returns.
                Looper.prepare();

                long startTime = System.currentTimeMillis();

                if (openFix) {
                    CoreInfoManager.fixX5Core(context);
                }
                // Preinstall runs after the optional core fix and before initX5Environment.
                QbSdk.preinstallStaticTbs(context.getApplicationContext());
                long time = System.currentTimeMillis() - startTime;
                if (true == TMFWebConfig.DEBUG) {
                    Log.d(TAG, "preinstallStaticTbs consume time:" + time);
                }
                QbSdk.PreInitCallback preInitCallback = new QbSdk.PreInitCallback() {

                    @Override
                    public void onViewInitFinished(boolean isX5Core) { // isX5Core表示启用的是SysWebView还是X5Core
                        if (TMFWebConfig.DEBUG) {
                            Log.d(TAG, " onViewInitFinished is " + isX5Core);
                        }
                        // A true value records the X5 core as active, and false records the system
                        // WebView.
                        coreInitCompleted(isX5Core);
                    }

                    @Override
                    public void onCoreInitFinished() {
                    }
                };

                //x5内核初始化接口
                QbSdk.initX5Environment(context.getApplicationContext(), preInitCallback);

                // 插件的初始化
                PluginManager.getInstance(context.getApplicationContext()).installPluginList();

                Looper.loop();
            }
        });

        mInitThread.setName("X5CoreInit");
        mInitThread.start();
    }

    public void onX5CoreInited(ValueCallback<Boolean> result) {
        synchronized (mX5CoreInitedValueCallbackListLock) {
            if (STATUS_UnInited != mCoreInitStatus) {
                if (TMFWebConfig.DEBUG) {
                    Log.d(TAG, "core inited mCoreInitStatus:" + mCoreInitStatus);
                }
                // Example: after a completion with isX5Core false, the status is STATUS_SysCore
                // and a new listener receives false immediately.
                result.onReceiveValue(STATUS_X5Core == mCoreInitStatus);
            } else {
                Log.d(TAG, "core not inited");
                mX5CoreInitedValueCallbackList.add(result);
            }
        }
    }

    public void setOpenFix(boolean openFix) {
        this.openFix = openFix;
    }

    public boolean isOpenFix() {
        return openFix;
    }
}
