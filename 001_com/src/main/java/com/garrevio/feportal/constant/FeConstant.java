/*
 * Holds the portal host URL, which starts as a built-in default and can be replaced by one saved
 * in MMKV under "APP_HOST". setAppHost only saves the value. APP_HOST itself changes when
 * switchHost next runs.
 */
package com.garrevio.feportal.constant;

import android.text.TextUtils;

import com.garrevio.feportal.util.MMKVUtil;

public class FeConstant {
    public static String APP_HOST = "http://a.portal-app.example/portal";

    public static void switchHost(){
        try {
            String localUrl =  MMKVUtil.getMMKV().getString("APP_HOST","http://a.portal-app.example/portal");
            if (!TextUtils.isEmpty(localUrl)){
                APP_HOST = localUrl;
            }
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }

    public static void setAppHost(String localUrl){
        MMKVUtil.setKeyAndValue("APP_HOST",localUrl);
    }
}
