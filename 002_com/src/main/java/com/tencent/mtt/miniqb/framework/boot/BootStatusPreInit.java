/*
 * Prepare step of the boot sequence: reads the install location, host context and optional class
 * loader from the boot bundle and, when the first two are present, registers them with the shared
 * holders used by the rest of the browser module. It also installs the engine provider and an
 * app-info provider that answers the user agent itself and forwards other ids to the host by
 * reflection. It then queues one after-boot task that sends the batched Wup request. boot()
 * returns true once all of these registrations are done.
 */
package com.tencent.mtt.miniqb.framework.boot;

import android.content.Context;
import android.text.TextUtils;

import com.evlabex.tencent.common.http.Apn;
import com.evlabex.tencent.common.utils.LogUtils;
import com.evlabex.tencent.common.utils.ReflectionUtils;
import com.evlabex.tencent.mtt.AppInfoHolder;
import com.evlabex.tencent.mtt.ContextHolder;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.SmttService;
import com.tencent.mtt.miniqb.base.TbsEngineFactory;
import com.tencent.mtt.miniqb.base.TbsEngineProviderImpl;
import com.tencent.mtt.miniqb.basemodule.baseinfo.MiniqbContextHolder;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.framework.IMiniqbBootStatus;
import com.tencent.mtt.miniqb.framework.MiniqbBootBundle;
import com.tencent.mtt.miniqb.framework.MiniqbBootManager;
import com.tencent.mtt.miniqb.utils.MiniQbInfoUtils;

import dalvik.system.DexClassLoader;

import java.io.File;

/**
 * 启动前的准备
 */
public class BootStatusPreInit extends IMiniqbBootStatus {

    private static final String TAG = "BootStatusPreInit";
    /**
     * Name of the resource package expected directly inside the install location; boot() joins the
     * two into the path given to TESResources.
     */
    public static final String MINIQB_FILE_RES_APK = "miniqbres.apk";

    public BootStatusPreInit(MiniqbBootManager bootManager, IMiniqbBootStatus prevBootStatus) {
        super(bootManager, prevBootStatus);
    }

    /**
     * Needs a non-empty tbs_install_location and a non-null host_context; dex_class_loader may be
     * null (no core loader: the web views come from the web SDK). If either is missing it logs all
     * three and returns false without setting any holder.
     */
    @Override
    public boolean boot(MiniqbBootBundle bootBundle) {
        final String tbsInstallLocation = bootBundle.getString("tbs_install_location", null);
        final Context hostContext = bootBundle.getObjectByClass(Context.class, "host_context", null);
        // Read without any check; a null loader is passed on to MidPageController as it is.
        final DexClassLoader dexClassLoader = bootBundle.getObjectByClass(DexClassLoader.class, "dex_class_loader", null);
        if (!TextUtils.isEmpty(tbsInstallLocation) && hostContext != null) {
            //保存HostContext
            ContextHolder.initAppContext(hostContext.getApplicationContext());
            //保存资源apk路径
            final String strApkPath = new File(tbsInstallLocation, MINIQB_FILE_RES_APK).getAbsolutePath();
            // For example, an install location of /data/core yields /data/core/miniqbres.apk here.
            TESResources.init(hostContext.getApplicationContext(), strApkPath);
            //初始化中转页所需的内容
            MidPageController.getInstance().setHolder(hostContext, dexClassLoader, tbsInstallLocation);
            //设置给Apn基类
            Apn.setApplicationContext(hostContext);
            //设置调用方的Context
            MiniqbContextHolder.setCallerContext(hostContext);
            //设置浏览器内核提供者
            TbsEngineFactory.setProvider(new TbsEngineProviderImpl());
            //设置上下文AppInfo的提供者
            AppInfoHolder.setAppInfoProvider(new AppInfoHolder.IAppInfoProvider() {
                @Override
                public String getAppInfoById(AppInfoHolder.AppInfoID id) {
                    String strInfoValue = null;
                    // Only the user agent is answered locally; every other id, including ones
                    // added later to the enum, goes to the host.
                    if (id == AppInfoHolder.AppInfoID.APP_INFO_USER_AGENT) {
                        //使用小助手的User-Agent
                        strInfoValue = MiniQbInfoUtils.getMiniQBUA();
                    } else {
                        //通过反射交给宿主处理
                        int nInfoId = id.ordinal();
                        try {
                            final Class<?> clsAppInfoId = Class.forName("com.tencent.mtt.AppInfoHolder.AppInfoID");
                            // The id is sent to the host class as its ordinal written as decimal
                            // text, so ordinal 2 becomes "2". That text is handed to the host
                            // enum's valueOf, and the result is then passed to the host's static
                            // getAppInfoById.
                            Object strInfoId = ReflectionUtils.invokeStatic(clsAppInfoId, "valueOf",
                                    new Class[] {clsAppInfoId, String.class},
                                    clsAppInfoId, String.valueOf(nInfoId));
                            strInfoValue = (String)ReflectionUtils.invokeStatic(Class.forName("com.tencent.mtt.AppInfoHolder"), "getAppInfoById",
                                    new Class[] {clsAppInfoId}, strInfoId);
                        } catch (Throwable e) {
                            // Any failure in the lookup, the conversion or the call is only
                            // printed, and the provider returns null for that id.
                            e.printStackTrace();
                        }
                    }
                    return strInfoValue;
                }
            });
            //增加一个启动后的异步任务
            MiniqbBootManager.getInstance().addAfterBootTasks(new MiniqbBootManager.BootTasks() {
                @Override
                public boolean runOnUIThread() {
                    return false;
                }

                @Override
                public void run() {
                    //发起Wup请求
                    SmttService.getInstance().doMultiWuprequest();
                }
            });
        } else {
            LogUtils.e(TAG, "boot fail: tbsInstallPath=" + tbsInstallLocation + ", hostContext=" + hostContext + ", classLoader=" + dexClassLoader);
            return false;
        }
        return true;
    }
}
