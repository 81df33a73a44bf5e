package com.vivo.push;

import android.content.Context;

/**
 * Stand-in for a phone vendor's push client (vivo). This is not such a phone: push is not
 * supported, turning it on answers STATE_UNSUPPORTED and there is no registration id.
 */
public final class PushClient {
    public static final int STATE_UNSUPPORTED = 101;
    private static PushClient sInstance;

    public static synchronized PushClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushClient();
        }
        return sInstance;
    }

    public boolean isSupport() {
        return false;
    }

    public void initialize() {
    }

    public void turnOnPush(IPushActionListener listener) {
        if (listener != null) {
            listener.onStateChanged(STATE_UNSUPPORTED);
        }
    }

    public String getRegId() {
        return null;
    }
}
