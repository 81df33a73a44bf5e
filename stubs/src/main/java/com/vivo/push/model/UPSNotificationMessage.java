package com.vivo.push.model;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for a phone vendor's push SDK message (vivo): a notification the user tapped. */
public class UPSNotificationMessage {
    private long msgId;
    private int skipType;
    private String skipContent;
    private Map<String, String> params = new HashMap<String, String>();

    public long getMsgId() {
        return msgId;
    }

    public int getSkipType() {
        return skipType;
    }

    public String getSkipContent() {
        return skipContent;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
