package com.tencent.mtt.video.internal.engine;

import android.content.Intent;

/**
 * 该接口需要Receiver-Observer的使用方式实现
 * 
 * @See VideoReceiverManager
 *
 */
public interface VideoReceiverObserver {
    
    /**
     * Call the method when any Intent Received
     * @see VideoReceiverManager
     * 
     * @param intent
     */
    abstract public void onBroadcastReceived(Intent intent);
}
