package com.tencent.mtt.miniqb.base.ui.network;

import com.qq.jce.wup.UniPacket;

/** Hears a WUP connection: replies, a bad reply, a server that failed, all servers failing. */
public interface WUPConnectionListener {
    void onReceiveData(UniPacket packet);

    void onReceiveDataError();

    void onAllServerFail();

    void onConnectionFail(Throwable e, int serverIndex);
}
