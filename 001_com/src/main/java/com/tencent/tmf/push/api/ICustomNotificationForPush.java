package com.tencent.tmf.push.api;

/**
 * 需要自定义通知栏样式的用户请用该接口替换默认控件
 */
public interface ICustomNotificationForPush {

    /**
     * 自定义通知栏具体样式，这里用户可以设置自己的通知栏图标、文字、颜色等
     *
     * @param message
     */
    public void showCustomNotification(TMFPushMessage message);

}
