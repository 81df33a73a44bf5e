/*
 * Decides whether an ad should be requested for a page URL. The decision needs two things: an
 * allow-ad-push preference read through the host activity's context, and a match between the URL's
 * host and a domain whitelist that SmttService returns for DOMAIN_TYPE_MINIQB_AD_PUSH_WHITELIST.
 * In the debug environment, a built-in host list fills in when the service list is missing or
 * empty. The class also exposes a lazily created shared instance and a direct getter for the same
 * whitelist.
 */
package com.tencent.mtt.miniqb.base.ui.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evlabex.tencent.common.utils.UrlUtils;
import com.tencent.mtt.miniqb.base.PreferenceManager;
import com.tencent.mtt.miniqb.base.SmttService;
import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.log.LogManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ADPush {

    public static String TAG = "ADPush";
    public static int DOMAIN_TYPE_MINIQB_AD_PUSH_WHITELIST = 195;
    public static String MINIQB_AD_PUSH_URL = "http://mini.html5.qq.com/bubble/index/";
    public static String MINIQB_AD_PUSH_DEBUG_URL = "http://minibubble.cs0309.html5.qq.com/bubble/index";

    private static ADPush mInstance = null;

    /**
     * Creates the instance lazily; the second null check inside the lock stops two threads that
     * both saw null from each creating one.
     */
    public static ADPush getInstance() {
        if (mInstance == null) {
            synchronized (ADPush.class) {
                if (mInstance == null) {
                    mInstance = new ADPush();
                }
            }
        }

        return mInstance;
    }

    public static ArrayList<String> getADPushDomainWhiteList() {
        return SmttService.getInstance().getDomainList(DOMAIN_TYPE_MINIQB_AD_PUSH_WHITELIST);
    }

    /**
     * Returns true only when a host activity exists, the preference is on, the URL and its host
     * are non-empty, and some whitelist entry matches. Otherwise it returns false.
     */
    public static boolean isNeedRequestAD(String url){

        Context context = BaseUiManager.getInstance().getHostActivity();
        if (context != null && PreferenceManager.getInstance(context).isMidpageAllowADPush()) {

            if (TextUtils.isEmpty(url)) {

                return false;
            }
            String sHost = UrlUtils.getHost(url);
            if (TextUtils.isEmpty(sHost)) {
                return false;
            }
            // A host made only of dots splits into an empty array, and that case falls through to
            // the final false.
            String sArray[] = sHost.split("\\.");
            if (sArray.length > 0) {
                // Fallback hosts, added below only in the debug environment and only when the
                // service list is null or empty.
                List<String> debugWL = Arrays.asList("mp.weixin.qq.com", "v.html5.qq.com", "v.qq.com", "view.inews.qq.com", "h5.qzone.qq.com", "kuaibao.qq.com", "url.ifjing.com", "buluo.qq.com", "adsolution.imtt.qq.com", "info.3g.qq.com", "ti.qq.com", "wen.yt99.com", "m.kugou.com", "m.toutiao.com", "www.northnews.cn");
                ArrayList<String> whiteList = SmttService.getInstance().getDomainList(DOMAIN_TYPE_MINIQB_AD_PUSH_WHITELIST);
                if (SmttService.getInstance().isDebugMiniQBEnv()) {
                    if (null == whiteList) {
                        whiteList = new ArrayList<String>();
                    }
                    if (whiteList.size() <= 0) {
                        whiteList.addAll(debugWL);
                    }
                }

                Log.e("MFLOG-AD", "AD WhiteList: " + whiteList);
                LogManager.logL3('m', 2000, "isNeedRequestAD %s", whiteList);
                // Outside the debug environment the service list can still be null here, which
                // yields false.
                if (whiteList != null) {
                    for (String d : whiteList) {
                        if (!TextUtils.isEmpty(d)) {
                            if (d.contains("*")) {
                                // wildcard entry: compare host labels one by one, "*" matches any label
                                String dArray[] = UrlUtils.getHost(d).split("\\.");
                                // Wildcard matching needs equal label counts. An entry whose host
                                // is *.qq.com matches v.qq.com (three labels, and * covers v) but
                                // not view.inews.qq.com (four labels).
                                if (dArray != null && sArray.length == dArray.length) {
                                    boolean matched = true;
                                    for (int i = 0; i < dArray.length; ++i) {
                                        if (!"*".equals(dArray[i]) && !dArray[i].equals(sArray[i])) {
                                            matched = false;
                                            break;
                                        }
                                    }
                                    if (matched) {
                                        return true;
                                    }
                                }
                            } else if (sHost.equals(d) || (url.startsWith(d) && sHost.equals(UrlUtils.getHost(d)))) {
                                return true;
                            }
                        }
                    }
                }

                return false;
            }
        } else {
            // Reached when there is no host activity or the ad push preference is off.
            Log.e("MFLOG-AD", "AD Key is close");
            LogManager.logL3('m', 2000, "isNeedRequestAD key is close");
        }

        return false;
    }
}
