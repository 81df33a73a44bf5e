/*
 * Push source that registers a listener to receive update notifications.
 */
package com.tencent.tmf.weboffline.api;

public interface IUpdateInfoPusher {
    // 收到下载离线包的push通知
    void registerPush(BaseUpdateInfoListener listener);
}
