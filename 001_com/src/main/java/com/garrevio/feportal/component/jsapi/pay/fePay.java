/*
 * Bridges a page's payment call to the chat app's SDK. handle parses the order fields from the
 * call's JSON, checks that the app is installed and that the request is well formed, registers
 * feOnPayResponse with FePayManager, and then sends the request. Each early exit answers the page
 * through fail with errCode -1 and a message. When the chat app returns, feOnPayResponse turns its
 * errCode and errStr into JSON and reports success only for code 0.
 */
package com.garrevio.feportal.component.jsapi.pay;

import com.garrevio.feportal.component.jsapi.base.FeBaseJsApi;
import com.garrevio.feportal.component.jsapi.base.FeJsParams;
import com.garrevio.feportal.wxapi.FePayManager;
import com.garrevio.feportal.wxapi.PayMessage;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;

/**
 * @function: 微信支付. The page hands over a prepaid order; the chat app pays it and its result comes back through
 * WXPayEntryActivity and FePayManager as {errCode, errStr}.
 */
public class fePay extends FeBaseJsApi {
    /** The chat app's id of this app (placeholder: none is registered). */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    static class FePayParams extends FeJsParams {
        String partnerId = "";
        String prepayId = "";
        String nonceStr = "";
        String timeStamp = "";
        String packageValue = "";
        String sign = "";
    }

    @Override
    public void handle(BaseTMFWeb baseTMFWeb, JsCallParam param) {
        super.handle(baseTMFWeb, param);
        FePayParams params = JsCallParam.fromJson(param.paramStr, FePayParams.class);
        IWXAPI api = WXAPIFactory.createWXAPI(baseTMFWeb.getContext(), WX_APP_ID);
        api.registerApp(WX_APP_ID);
        if (!api.isWXAppInstalled()) {
            fail(-1, "未安装微信");
            return;
        }
        PayReq req = new PayReq();
        req.appId = WX_APP_ID;
        req.partnerId = params.partnerId;
        req.prepayId = params.prepayId;
        req.nonceStr = params.nonceStr;
        req.timeStamp = params.timeStamp;
        req.packageValue = params.packageValue;
        req.sign = params.sign;
        // checkArgs is the SDK's own validation of the filled request; a false result stops before
        // anything is registered or sent.
        if (!req.checkArgs()) {
            fail(-1, "支付参数错误");
            return;
        }
        // The handler is registered before sendReq, so a result arriving through
        // WXPayEntryActivity finds it already in place.
        FePayManager.getInstance().registerResponse(this::feOnPayResponse);
        // If sendReq returns false, the page gets an errCode -1 failure at once.
        if (!api.sendReq(req)) {
            fail(-1, "支付请求失败");
        }
    }

    @Override
    protected void feOnPayResponse(PayMessage message) {
        JsonObject result = new JsonObject();
        result.addProperty("errCode", message.baseResp.errCode);
        result.addProperty("errStr", message.baseResp.errStr);
        // 0 is the only code answered as success; every other code goes to the failure callback
        // with the same JSON keys.
        if (message.baseResp.errCode == 0) {
            jsCallBackSuccess(result);
        } else {
            jsCallBackFailure(result);
        }
    }

    /**
     * Local failures use the same {errCode, errStr} keys as the chat app's answer, with -1 as the
     * code, so the page handles both alike.
     */
    private void fail(int code, String text) {
        JsonObject result = new JsonObject();
        result.addProperty("errCode", code);
        result.addProperty("errStr", text);
        jsCallBackFailure(result);
    }
}
