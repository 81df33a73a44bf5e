/*
 * Static entry point for push: init passes the Application and IShark to ProfileManager and
 * PushManager, and the setters store callbacks in static fields that the getters hand back. Each
 * stored value lasts for the whole process, and a later set replaces an earlier one.
 * getTMFPushServiceImpl throws until a receiver service has been stored, so the three-argument
 * init or setTMFPushServiceImpl must run first. setAllowResolveInnerError copies one flag into two
 * places, HMSAgent and XiaomiResultListener.
 */
package com.tencent.tmf.push.api;

import android.app.Activity;
import android.app.Application;

import com.huawei.android.hms.agent.HMSAgent;
import com.tencent.tmf.profile.api.ProfileManager;
import com.tencent.tmf.push.impl.PushManager;
import com.tencent.tmf.push.impl.PushResultReporter;
import com.tencent.tmf.push.impl.PushTokenStore;
import com.tencent.tmf.push.impl.manu.XiaomiResultListener;
import com.tencent.tmf.shark.api.IShark;

/**
 * 推送模块主入口
 */
public class PushCenter {

    private static IOpenUrlForPush sOpenUrlForPush;
    private static ICustomNotificationForPush sCustomNotification;
    private static TMFPushRcvService sTMFPushServiceImpl;

    /**
     * 初始化Profile与推送
     *
     * @param application
     */
    @Deprecated
    public static void init(Application application, IShark shark) {
        // This overload leaves the stored receiver service untouched, so getTMFPushServiceImpl
        // still throws unless one was set some other way.
        ProfileManager.init(application, shark);
        PushManager.getInstance().init(application, shark);
    }

    /**
     * 初始化Profile与推送，并设置push结果接收service
     *
     * @param application
     */
    public static void init(Application application, IShark shark, TMFPushRcvService impl) {
        // The receiver is stored before either init call, so code reached during them can already
        // fetch it through getTMFPushServiceImpl.
        sTMFPushServiceImpl = impl;
        ProfileManager.init(application, shark);
        PushManager.getInstance().init(application, shark);
    }

    /**
     * 用第一个activity初始化
     *
     * @param activity
     */
    public static void initFirstActivity(Activity activity) {
        PushManager.getInstance().initFirstActivity(activity);
    }

    /**
     * 自定义处理如何跳转到用户指定url
     */

    public static void setOpenUrlImpl(IOpenUrlForPush s) {
        sOpenUrlForPush = s;
    }

    /**
     * 获取自定义处理打开指定url的接口
     *
     * @return
     */
    public static IOpenUrlForPush getOpenUrlImpl() {
        return sOpenUrlForPush;
    }

    /**
     * 设置自定义通知栏样式的方法
     *
     * @param customNotification
     */
    public static void setCustomNotification(ICustomNotificationForPush customNotification) {
        sCustomNotification = customNotification;
    }

    /**
     * 获取自定义通知栏样式
     *
     * @return
     */
    public static ICustomNotificationForPush getCustomNotification() {
        return sCustomNotification;
    }

    /**
     * 获取自定义消息上报点方法
     * @return
     */
    public static ICustomNCReporter getCustomNCReporter() {
        // Returns whatever PushResultReporter.getInstance() yields; unlike the other getters, this
        // one has no matching setter.
        return PushResultReporter.getInstance();
    }



    /**
     * 设置push结果接收service
     * @param impl
     */
    @Deprecated
    public static void setTMFPushServiceImpl(TMFPushRcvService impl) {
        sTMFPushServiceImpl = impl;
    }

    /**
     * 获取push结果接收service
     *
     * @return
     */
    public static TMFPushRcvService getTMFPushServiceImpl() {
        // A missing receiver throws RuntimeException here, so callers never get null back.
        if(sTMFPushServiceImpl == null){
            throw new RuntimeException("Please ensure to init push before you use it!");
        }
        return sTMFPushServiceImpl;
    }

    /**
     * 设置HMSAgent及厂商推送是否允许处理内部错误
     * @param allowResolve
     */
    public static void setAllowResolveInnerError(boolean allowResolve) {
        // Both flags get the same value, so this method cannot set HMS and Xiaomi handling
        // differently.
        HMSAgent.sAllowResolve = allowResolve;
        XiaomiResultListener.sAllowResolve = allowResolve;
    }

    public static String getPushToken(){
        return PushTokenStore.getInstance().getPushToken();
    }
}
