package com.huawei.android.hms.agent.common.handler;

/** Stand-in for a phone vendor's push agent callback (Huawei HMS): result of connecting. */
public interface ConnectHandler {
    void onConnect(int rst);
}
