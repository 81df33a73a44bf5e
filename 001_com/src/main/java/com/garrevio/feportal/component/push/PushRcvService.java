/*
 * Handles push SDK callbacks: registration results, arrivals and pass-through messages are only
 * logged, while a notification click parses its JSON extra and, if it holds a non-null "url",
 * opens FeWebViewActivity on that URL from the current foreground activity.
 */
package com.garrevio.feportal.component.push;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.garrevio.feportal.business.base.FeWebViewActivity;
import com.garrevio.feportal.util.BackgroundManager;
import com.google.gson.JsonObject;
import com.tencent.tmf.push.api.TMFPushRcvService;
import com.tencent.tmf.webview.api.utils.GsonHelper;

/**
 * 推送信息接收回调服务
 */
public class PushRcvService extends TMFPushRcvService {

    public static final String TAG = "TMF_PUSH";


    /**
     * 注册结果回调
     *
     * @param errCode    错误码
     * @param errMessage 错误信息
     */
    @Override
    public void onRegisterResult(long errCode, String errMessage) {
        Log.i(TAG, "onRegisterResult errorCode:" + errCode + ",errorReason:" + errMessage);
    }

    /**
     * 接收到通知的动作目标页面
     *
     * @param jsonExtra json 数据
     */
    @Override
    public void onNotificationMsgClicked(String jsonExtra) {
        Log.i(TAG, "onNotificationMsgClicked jsonExtra:" + jsonExtra);
        JsonObject jsonObject = GsonHelper.getInstance().fromJson(jsonExtra, JsonObject.class);
        // The click is dropped with a warning when the JSON parses to null or has no non-null
        // "url"; for example, {"url":null} returns here.
        if (jsonObject == null || !jsonObject.has("url") || jsonObject.get("url").isJsonNull()) {
            Log.w(TAG, "onNotificationMsgClicked no url in jsonExtra");
            return;
        }
        // The Activity comes from BackgroundManager's static currentActivity, so this path needs
        // that field to be set when a click arrives.
        Activity mContext = BackgroundManager.currentActivity;
        Intent intent = new Intent(mContext, FeWebViewActivity.class);
        // This uses the same "data" extra key as OpenUrlForPushImpl, so FeWebViewActivity gets the
        // URL the same way from both paths.
        intent.putExtra("data", jsonObject.get("url").getAsString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * 接收到通知
     *
     * @param jsonExtra json 数据
     */
    @Override
    public void onNotificationMsgArrived(String jsonExtra) {
        Log.i(TAG, "onNotificationMsgArrived jsonExtra:" + jsonExtra);
    }

    /**
     * 接收到透传消息
     *
     * @param message 消息内容
     */
    @Override
    public void onReceivePushMsg(String message) {
        Log.i(TAG, "onReceivePushMsg:" + message);
    }

}
