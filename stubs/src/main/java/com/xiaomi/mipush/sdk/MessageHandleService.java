package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for a phone vendor's push SDK (Xiaomi): its message handling service. Push from that
 * vendor is not on this device, so there is no queued message to handle.
 */
public class MessageHandleService {
    public static void a(Context context) {
    }
}
