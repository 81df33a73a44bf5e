package com.garrevio.feportal.component.push;

import com.tencent.tmf.push.api.ICustomNotificationForPush;
import com.tencent.tmf.push.api.TMFPushMessage;
import com.tencent.tmf.push.impl.PushNotifier;
import com.tencent.tmf.utils.ContextHolder;

/**
 * 自定义 Push 通知展示信息实现类
 */
public class CustomNotificationForPushImpl implements ICustomNotificationForPush {

    /**
     * 展示 Push 通知
     *
     * @param message TMFPushMessage
     */
    @Override
    public void showCustomNotification(TMFPushMessage message) {
        // This callback gets no Context, so the static context from ContextHolder is passed to the
        // PushNotifier singleton for display.
        PushNotifier.getInstance().showNotification(ContextHolder.sContext, message);
    }

}
