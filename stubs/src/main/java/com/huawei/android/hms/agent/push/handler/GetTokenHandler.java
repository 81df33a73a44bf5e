package com.huawei.android.hms.agent.push.handler;

/** Stand-in for a phone vendor's push agent callback (Huawei HMS): result of a token request. */
public interface GetTokenHandler {
    void onResult(int rst);
}
