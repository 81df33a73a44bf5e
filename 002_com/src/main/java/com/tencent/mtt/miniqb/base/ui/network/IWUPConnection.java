package com.tencent.mtt.miniqb.base.ui.network;

import com.qq.jce.wup.UniPacket;

/** A lasting connection to a WUP server: WUP packets go out, replies come to the listener. */
public interface IWUPConnection {
    void setFromWhere(byte from);

    void setWupConnectionListener(WUPConnectionListener listener);

    void setIsNeedPenddingAll(boolean pendingAll);

    boolean isConnected();

    /** Starts over with failCount failures already counted. */
    void reset(int failCount);

    void connectServer(long delayMillis);

    void disConnectServer();

    void sendData(UniPacket packet);
}
