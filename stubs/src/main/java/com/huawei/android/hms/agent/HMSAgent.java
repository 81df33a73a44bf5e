package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

/**
 * Stand-in for a phone vendor's push agent (Huawei HMS). Its services are not installed here:
 * connecting and asking for a token answer NO_SERVICE.
 */
public final class HMSAgent {
    public static final int NO_SERVICE = -1005;
    public static boolean sAllowResolve = false;

    public static boolean init(Application application) {
        return false;
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        if (handler != null) {
            handler.onConnect(NO_SERVICE);
        }
    }

    public static final class Push {
        public static void getToken(GetTokenHandler handler) {
            if (handler != null) {
                handler.onResult(NO_SERVICE);
            }
        }
    }
}
