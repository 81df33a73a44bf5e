/*
 * Keeps the push token in a PreferenceStore named TMFPushConfig under the key push_token.
 */
package com.tencent.tmf.push.impl;

/**
 * 存储push token的逻辑
 */
public class PushTokenStore {
    private final String tokenKey = "push_token";
    private PreferenceStore store;

    private static volatile PushTokenStore instance;

    /**
     * The store exists only if PushGlobals.appContext was set before the first getInstance call.
     * Otherwise the singleton keeps no store for good: reads return "" and writes do nothing.
     */
    private PushTokenStore() {
        if(PushGlobals.appContext != null) {
            store = new PreferenceStore(PushGlobals.appContext, "TMFPushConfig");
        }
    }

    /**
     * Double-checked locking; the volatile field publishes the finished instance to other threads.
     */
    public static PushTokenStore getInstance() {
        if (instance == null) {
            synchronized (PushTokenStore.class) {
                if (instance == null) {
                    instance = new PushTokenStore();
                }
            }
        }
        return instance;
    }

    /**
     * 获取push token
     */
    public String getPushToken() {
        if (store != null) {
            return store.getString(tokenKey, "");
        }
        return "";
    }

    /**
     * 设置push token
     */
    public void setPushToken(String pushToken) {
        if (store != null) {
            store.putString(tokenKey, pushToken);
        }
    }
}
