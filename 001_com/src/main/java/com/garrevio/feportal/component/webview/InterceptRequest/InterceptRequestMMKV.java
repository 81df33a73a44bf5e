/*
 * Keeps a persistent set of URL prefixes in a named MMKV store and tells callers whether a URL
 * starts with any of them. The singleton must get config with a Context before entries are added,
 * removed or cleared, since that call initializes MMKV and opens the store. shouldIntercept
 * instead returns false while the store is still unset. Each stored value is a prefix, and its key
 * only serves to replace or remove that entry. On a match, the registered listener, if any, gets
 * the URL before true is returned.
 */
package com.garrevio.feportal.component.webview.InterceptRequest;

import android.content.Context;

import com.tencent.mmkv.MMKV;

/**
 * 拦截请求
 * 不进入h5的请求
 */
public class InterceptRequestMMKV {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile InterceptRequestMMKV interceptRequestMMKV;

    /**
     * ID of the MMKV store opened in config. Entries inside it use their own keys.
     */
    public static String key = "InterceptRequestMMKV";
    MMKV mmkv;

    public static InterceptRequestMMKV getInstance() {
        if (interceptRequestMMKV == null) {
            synchronized (InterceptRequestMMKV.class) {
                if (interceptRequestMMKV == null) {
                    interceptRequestMMKV = new InterceptRequestMMKV();
                }
            }
        }
        return interceptRequestMMKV;
    }

    public InterceptListener getInterceptListener() {
        return interceptListener;
    }

    public void setInterceptListener(InterceptListener interceptListener) {
        this.interceptListener = interceptListener;
    }

    public InterceptListener interceptListener;
    public Context mContext;
    public void config(Context context){
        this.mContext = context;
        MMKV.initialize(mContext);
        mmkv = MMKV.mmkvWithID(key);
    }

    /**
     * The key parameter names one entry and hides the static store ID. Writing an existing key
     * replaces its prefix.
     */
    public void setInterceptMMKV(String key,String value){
        mmkv.putString(key,value);
    }
    public MMKV getInterceptMMKV(){
        return mmkv;
    }

    public void removeInterceptWithKey(String key){
        mmkv.removeValueForKey(key);
    }

    public void clearIntercept(){
        mmkv.clear();
    }
    /**
     * 判断是否拦截
     * @param url
     * @return
     */
    public static boolean shouldIntercept(String url){
        InterceptRequestMMKV  interceptRequestMMKV = InterceptRequestMMKV.getInstance();
        MMKV interceptMMKV = interceptRequestMMKV.getInterceptMMKV();
        if (interceptMMKV == null){
            return false;
        }
        String[] allKey = interceptMMKV.allKeys();

        for (int i = 0; i < allKey.length; i++) {
            String key = allKey[i];
            String keyValue = interceptMMKV.getString(key,"");
            // Empty values are skipped because every string starts with the empty string, so one
            // empty entry would catch every URL.
            if (keyValue.length() == 0){
                continue;
            }
            if (url.startsWith(keyValue)){
                if (interceptRequestMMKV.getInterceptListener() != null){
                    interceptRequestMMKV.getInterceptListener().catchIntercept(url);
                }
                return true;
            }

        }
        return false;
    }

    /**
     * 拦截回调
     */
    public interface InterceptListener {
        void catchIntercept(String url);
    }
}
