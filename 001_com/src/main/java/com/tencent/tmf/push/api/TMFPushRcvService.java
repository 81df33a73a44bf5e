package com.tencent.tmf.push.api;

/**
 * This class is used to receive notifications from different manufactures' platform.<br>
 * If necessary, u should override this class<br>
 */
public class TMFPushRcvService {

    /**
     * token 注册结果，成功或失败<br>
     *
     * @param result 注册结果
     * @param token token
     */
    public void onRegisterResult(long result, String token) {
    }

    /**
     * 收到pass_through消息
     *
     * @param msg 透传消息
     */
    public void onReceivePushMsg(String msg) {
    }

    /**
     * 用来接收点击通知消息的回调<br>
     *
     * @param msg 推送的消息内容<br>
     */
    public void onNotificationMsgClicked(String msg) {
    }

    /**
     * 收到通知消息后会回调这个方法<br>
     *
     * @param msg 通知消息内容<br>
     */
    public void onNotificationMsgArrived(String msg) {
    }

}
