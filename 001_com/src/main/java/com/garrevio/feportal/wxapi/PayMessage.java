/*
 * Wraps one WeChat SDK response for the payment listener; getInstance builds a fresh wrapper on
 * every call.
 */
package com.garrevio.feportal.wxapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayMessage {
    /**
     * 微信消息回调
     */
    public final BaseResp baseResp;
    public PayMessage(BaseResp baseResp) {
        this.baseResp = baseResp;
    }

    public static PayMessage getInstance(BaseResp baseResp) {
        return new PayMessage(baseResp);
    }
}
