/*
 * Shows a modal dialog with a confirm button and a cancel button taken from the page's JSON
 * parameters, and reports the choice through the callback: 1 for the positive button, 0 for the
 * negative one. Both button titles are required. If parsing yields nothing or either title is
 * empty, no dialog opens and the reply is ret 2 with an empty JSON object.
 */
package com.tencent.tmf.webview.impl.jsapi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.tencent.tmf.android.annotation.JSAPI;
import com.tencent.tmf.webview.api.JsApi;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;
import com.tencent.tmf.webview.api.utils.EmptyUtils;
import com.tencent.tmf.webview.api.utils.GsonHelper;

/**
 * 显示一个比较正式的确认弹窗
 */
@JSAPI
public class confirm extends JsApi {

    InnerParam param = null;

    @Override
    public String method() {
        return confirm.class.getSimpleName();
    }

    @Override
    public void handle(final BaseTMFWeb webView, final JsCallParam jsCallParam) {
        param = JsCallParam.fromJson(jsCallParam.paramStr, InnerParam.class);
        if (EmptyUtils.isEmpty(param) || TextUtils.isEmpty(param.okButton) || TextUtils.isEmpty(param.cancelButton)) {
            jsCallParam.mCallback.errMsg = "tmdbridge:prase params error";
            jsCallParam.mCallback.ret = 2;
            jsCallParam.mCallback.callback(webView, "{}");
        } else {
            // Both button listeners share one result object, and each sets the index just before
            // serializing it.
            final InnerResult result = new InnerResult();
            // The dialog is built on the container's getContext(), whereas alert uses mActivity;
            // setCancelable(false) at the end means only the two buttons produce a reply.
            new AlertDialog.Builder(webView.getContext()).setTitle(param.title).setMessage(param.message).setPositiveButton(param.okButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.clickedButtonIndex = 1;
                    jsCallParam.mCallback.callback(webView, GsonHelper.getInstance().toJson(result));
                }
            }).setNegativeButton(param.cancelButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel reports 0, the same value actionSheet uses for its cancel button, so
                    // pages can treat both alike.
                    result.clickedButtonIndex = 0;
                    jsCallParam.mCallback.callback(webView, GsonHelper.getInstance().toJson(result));
                }
            }).setCancelable(false).create().show();
        }
    }

    /**
     * Gson target for the keys title, message, okButton and cancelButton.
     */
    public class InnerParam {
        protected InnerParam() {
        }
        public String title;
        public String message;
        public String okButton;
        public String cancelButton;
    }

    /**
     * Serialized as {"clickedButtonIndex": 0 or 1}.
     */
    public class InnerResult {
        protected InnerResult() {
        }
        public int clickedButtonIndex;
    }
}
