package com.xiaomi.mipush.sdk;

import java.io.Serializable;

/**
 * Stand-in for a phone vendor's push SDK (Xiaomi): the marker type of the messages and command
 * results its receiver gets.
 */
public class PushMessageHandler {
    public interface a extends Serializable {
    }
}
