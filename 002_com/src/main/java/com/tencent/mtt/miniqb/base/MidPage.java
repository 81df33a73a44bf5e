/*
 * A static front door to the mini browser, with most calls handed to the MidPageController
 * singleton and their results returned unchanged. init boots the framework through
 * MiniqbBootManager under the same two locks and with the same bundle keys as
 * MidPageManager.initMiniQB, and skips the boot once an earlier boot succeeded. The two
 * startMiniQBWithImages overloads check that boot state first and refuse with -1000 before it.
 * Shortcut creation and lookup go to ShortcutInstaller, and version and user-agent strings come
 * from MiniQbInfoUtils.
 */
package com.tencent.mtt.miniqb.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.webkit.ValueCallback;

import com.tencent.mtt.miniqb.basemodule.intent.ShortcutInstaller;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.basemodule.wup.WUPTaskProxy;
import com.tencent.mtt.miniqb.framework.MiniqbBootBundle;
import com.tencent.mtt.miniqb.framework.MiniqbBootManager;
import com.tencent.mtt.miniqb.log.LogManager;
import com.tencent.mtt.miniqb.utils.MiniQbInfoUtils;

import dalvik.system.DexClassLoader;

import java.util.Map;

public class MidPage
{
    private final static String TAG = "MidPage";
    /**
     * Set lazily by both getInstance and init, and never reset to null anywhere here, so once
     * created the same instance is returned by both.
     */
    private static MidPage sMidPage = null;

    /**
     * 单例
     */
    public synchronized static MidPage getInstance()
    {
        // The method is synchronized on MidPage.class, so two first callers cannot each create and
        // publish a separate instance through this path.
        if (sMidPage == null) {
            sMidPage = new MidPage();
        }

        return sMidPage;
    }

    /**
     * 打开Mtt Url协议的Mini版Qb
     */
    public static int startQBWeb(Context context, String url)
    {
        return MidPageController.getInstance().startQBWeb(context, url);
    }

    /**
     * 直接调用qb webcore加载url
     */
    public static void useQBWebLoadUrl(String url)
    {
        MidPageController.getInstance().useQBWebLoadUrl(url);
    }

    /**
     * 打开Mtt Url协议的Mini版Qb
     */
    public static int startQBWeb(Context context, String url, String srcFrom, int positionID)
    {
        return MidPageController.getInstance().startQBWeb(context, url, srcFrom, positionID);
    }

    /**
     * Same argument shape as the positional startQBWeb minus srcFrom; the int it returns comes
     * straight from the controller method of the same name.
     */
    public static int startQBWebWithNightFullscreenMode(Context context, String url, int positionID)  {
        return MidPageController.getInstance().startQBWebWithNightFullscreenMode(context, url,
                positionID);
    }


    public static void startDownloadFromWebPage(Context context, int siteId, String sourcePageUrl, String srcFrom,String positionID, Bundle extendBundle){
         MidPageController.getInstance().startDownloadFromWebPage(context,siteId,sourcePageUrl,srcFrom,positionID,extendBundle);
    }

    public static int startMiniQB(Context context, String srcFrom, String positionID, Map<String, String> param)
    {
        // No URL is passed here: the source, position and parameter map go to the controller's
        // map-taking startQBWeb overload, whose return code is passed back as is.
        return MidPageController.getInstance().startQBWeb(context, srcFrom, positionID, param);
    }

    public static int startMiniQB(Context context, String srcFrom, String positionID, Map<String, String> param, ValueCallback<String> cb)
    {
        return MidPageController.getInstance().startQBWeb(context, srcFrom, positionID, param,cb);
    }

    /**
     * 启动QB框架并将截图传递给QB框架，框架未启动成功时返回-1000
     */
    public static int startMiniQBWithImages(Context context, Map<String, Bitmap> dic, Map<String, Boolean> dicOption,
            Map<String, byte[]> tweenOption, int hostVersion, String url)
    {
        Log.d("MidPage", "startMiniQBWithImages:" + hostVersion);
        // When no earlier boot succeeded, nothing reaches the controller and -1000 comes back,
        // e.g. a call made before init has booted the framework.
        if (!MiniqbBootManager.getInstance().prevBootSuccess()) {
            return -1000;
        }
        return MidPageController.getInstance().startMiniQBWithImages(context, dic, dicOption, tweenOption, hostVersion, url);
    }

    public static int startMiniQBWithImages(Context context, Map<String, Bitmap> dic, Map<String, Boolean> dicOption,
            int hostVersion, String url)
    {
        Log.d("MidPage", "startMiniQBWithImages:" + hostVersion);
        if (!MiniqbBootManager.getInstance().prevBootSuccess()) {
            return -1000;
        }
        // This overload passes null for the tween options, so it reaches the same controller
        // method as the six-argument version without tween data.
        return MidPageController.getInstance().startMiniQBWithImages(context, dic, dicOption, null, hostVersion, url);
    }

    /**
     * 启动QB框架
     */
    public static int startMiniQBFramework(Context context, String srcFrom, int positionID, Bundle param, ValueCallback<Integer> cb)
    {
        return MidPageController.getInstance().startMiniQBFramework(context, srcFrom, positionID, param, cb);
    }


    public static int startQBWeb(Context context, String frombusiness, String positionid)
    {
        return MidPageController.getInstance().startQBWeb(context, frombusiness, positionid);
    }

    /**
     * 处理广告链接
     */
    public static void handleAdsUrl(Context context, Object set, String webview_a, boolean notingall)
    {
        MidPageController.getInstance().handleAdsUrl(context, set, webview_a, notingall);
    }

    public static void handleAdsUrl(Context context, Object set, String webview_a, boolean notingall,String srcFrom,int positionId)
    {
        MidPageController.getInstance().handleAdsUrl(context, set, webview_a, notingall, srcFrom, positionId);
    }

    /**
     * 统一支持，wup请求的回调
     */
    public static void handleWupCallback(Object taskmaster, Object calltask, byte[] postdata, boolean notongone)
    {
        // The only WUP entry point here skips the controller and passes all four arguments
        // straight to WUPTaskProxy.
        WUPTaskProxy.handleWUPCallback(taskmaster, calltask, postdata, notongone);
    }


    public static void createMiniQBShortCut(Context context, String url, String title, Bitmap bitmap)
    {
        // ShortcutInstaller takes the title before the URL, the reverse of this method's own
        // parameter order.
        ShortcutInstaller.createMiniQBShortCut(context,title,url.toString(),bitmap);
    }

    public static boolean isMiniQBShortCutExist(Context context, String url, String title)
    {
        StringBuilder mttUrlBuidler = new StringBuilder();
        mttUrlBuidler.append("mttbrowser://miniqb/ch=icon?").append("url=").append(url);
        return ShortcutInstaller.isMiniQBShortCutExist(context,mttUrlBuidler.toString());
    }

    public static void onDownloadStart(Context context, String url, String method, byte[] postData,
            String userAgent, String contentDisposition, String mimetype, long contentLength, String referUrl,
            String urlBeforeRedirect) {

        MidPageController.getInstance().onDownloadStart(context, url,
                method, postData, userAgent, contentDisposition, mimetype, contentLength, referUrl,
                urlBeforeRedirect);
    }

    /**
     * 关闭中间页
     */
    public static void closeMiniQB()
    {
        MidPageController.getInstance().closeMiddlePage();
    }
    /**
     * Passes srcFrom through to closeMiddlePage; the no-argument overload above calls it without
     * one.
     */
    public static void closeMiniQB(String srcFrom)
    {
        MidPageController.getInstance().closeMiddlePage(srcFrom);
    }

    public static String getMiniQBVC()
    {
        return MiniQbInfoUtils.getWholeMiniQbVersion();
    }

    public static String getMiniQBUA()
    {
        return MiniQbInfoUtils.getMiniQBUA();
    }


    public static MidPage init(Context context, DexClassLoader dexloader, String reserved)
    {
        // Stays null when context is null, so such a caller gets null back, and no lock, instance
        // creation or boot happens.
        MidPage page = null;
        Log.e("miniqb","midpage init");
        LogManager.logL1(20000, null);
        if (context != null)
        {
            // Locks on MidPageManager's class, so every init and MidPageManager.initMiniQB run one
            // at a time, and on the caller's context object.
            synchronized (MidPageManager.class)
            {
            synchronized (context)
            {
                // The instance is created before the boot check, so even a repeated call that
                // returns early hands back a non-null MidPage.
                if (sMidPage == null)
                {
                    sMidPage = new MidPage();
                }
                // An earlier successful boot ends the call here without booting a second time; the
                // return leaves both synchronized blocks.
                if (MiniqbBootManager.getInstance().prevBootSuccess()) {
                    Log.e("miniqb","midpage init reload");
                    return sMidPage;
                }

                // The boot bundle carries the caller's context, the reserved string as the install
                // location and the dex class loader, the same three keys MidPageManager.initMiniQB
                // uses.
                MiniqbBootBundle param = new MiniqbBootBundle();
                param.putObject("host_context", context);
                param.putString("tbs_install_location", reserved);
                param.putObject("dex_class_loader", dexloader);
                MiniqbBootManager.getInstance().boot(0, param);

            }
            }
            // Read after both locks are released; no code here sets the field back to null, so the
            // value read is the instance set inside the locks.
            page = sMidPage;
        }
        return page;
    }

    /**
     * 是否可以在qb 以内部webview打开文件
     */
    public static boolean canOpenFile(Context context, String filePath){
    	// The controller's answer is logged with the file path under the "filereader" tag before
    	// it is returned.
    	boolean ret = MidPageController.getInstance().canOpenFile(context, filePath);
    	LogUtils.d("filereader", "midpage::canOpenFile ret = " + ret + ",filePath:= " + filePath);
    	return ret;
    }
    
    /**
     * 关闭文件阅读器
     */
    public static void closeFileReader()
    {
    	LogUtils.d("filereader", "midpage::closeFileReader");
    	MidPageController.getInstance().closeFileReaderView();
    }
      
}
