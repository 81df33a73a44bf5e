package com.garrevio.feportal.component.jsapi.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.garrevio.feportal.component.jsapi.PageTestBase;

import org.json.JSONObject;
import org.junit.Test;

/** A page asks to pay an order; the chat app is not installed here, and the page hears so. */
public class FePayPageTest extends PageTestBase {

    @Test
    public void payWithoutTheChatAppAnswersNotInstalled() throws Exception {
        openPage();
        call("fePay", "{\"partnerId\":\"1900000109\",\"prepayId\":\"wx20261217\",\"nonceStr\":\"5K8264ILTKCH16CQ\","
                + "\"timeStamp\":\"1797465600\",\"packageValue\":\"Sign=WXPay\",\"sign\":\"C380BEC2BFD727A4\"}", 21);
        JSONObject answer = answer(21);
        assertFalse(answer.getBoolean("isSuccess"));
        assertEquals(-1, answer.getInt("errCode"));
        assertEquals("未安装微信", answer.getString("errStr"));
    }
}
