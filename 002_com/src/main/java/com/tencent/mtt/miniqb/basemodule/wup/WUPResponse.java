package com.tencent.mtt.miniqb.basemodule.wup;

import com.evlabex.tencent.common.wup.WUPResponseBase;
import com.qq.jce.wup.UniPacket;

/**
 * A decoded WUP reply: its return code, the CMD_FEATURE context and the named results, read from
 * the packet (with the request's class loader when it named one).
 */
public class WUPResponse extends WUPResponseBase {
    private final UniPacket mPacket;
    private final ClassLoader mClassLoader;
    private Integer mReturnCode;
    private String mContextFeature;

    public WUPResponse(UniPacket packet) {
        this(packet, null);
    }

    public WUPResponse(UniPacket packet, ClassLoader classLoader) {
        mPacket = packet;
        mClassLoader = classLoader;
    }

    public void setReturnCode(Integer code) {
        mReturnCode = code;
    }

    @Override
    public Integer getReturnCode() {
        return mReturnCode;
    }

    public void setContextFeature(String feature) {
        mContextFeature = feature;
    }


    /** The named result; null when the packet holds none. */
    @Override
    public Object get(String name) {
        try {
            return mClassLoader != null ? mPacket.get(name, false, mClassLoader) : mPacket.get(name);
        } catch (Exception e) {
            return null;
        }
    }

    public Object getResponseData(String name) {
        return get(name);
    }
}
