/*
 * JavaScript bridge handler that shows a native modal dialog for a web page and reports which
 * button was tapped. handle parses the JSON parameters and replies with an error object when
 * parsing fails or action is missing. It then dispatches on action; only showNativeAlert is
 * handled, and any other action gets no reply.
 */
package com.garrevio.feportal.component.jsapi;

import com.garrevio.feportal.R;
import com.garrevio.feportal.component.jsapi.base.FeBaseJsApi;
import com.garrevio.feportal.component.jsapi.base.FeJsParams;
import com.google.gson.JsonObject;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;

import shark.QMUIDialog;
import shark.DialogAction;

public class feAlertMgr extends FeBaseJsApi {

    private int mCurrentDialogStyle = R.style.QMUI_Dialog;

    @Override
    public String method() {
        return feAlertMgr.class.getSimpleName();
    }

    static class FeAlertMgrParams extends FeJsParams {
        String message = "";
        String title = "";
        String buttonLabels = "";
    }

    /**
     * Holds the parameters of the latest call so that showNativeAlert, run afterwards, can read
     * them.
     */
    private FeAlertMgrParams alertMgrParams;

    @Override
    public void handle(BaseTMFWeb tmfWeb, JsCallParam jsCallParam) {
        super.handle(tmfWeb, jsCallParam);
        alertMgrParams = JsCallParam.fromJson(jsCallParam.paramStr, FeAlertMgrParams.class);
        if (alertMgrParams == null || alertMgrParams.action == null) {
            JsonObject result = new JsonObject();
            result.addProperty("error", "参数错误");
            jsCallParam.mCallback.callback(tmfWeb, result.toString());
            return;
        }

        switch (alertMgrParams.action) {
            case "showNativeAlert":
                //调用Android Native模态框
                showNativeAlert();
                break;
        }
    }

    void showNativeAlert() {

        // Labels are comma separated, so "OK,Cancel" gives two buttons; an empty string still
        // gives one button with an empty label, because split returns a single element.
        String[] buttons = alertMgrParams.buttonLabels.split(",");
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(mBaseTMFWeb.mActivity)
                .setTitle(alertMgrParams.title)
                .setMessage(alertMgrParams.message);

        //普通按钮
        for (String button : buttons) {
            builder.addAction(button, new DialogAction.ActionListener() {
                @Override
                public void onClick(QMUIDialog dialog, int index) {
                    dialog.dismiss();

                    JsonObject result = new JsonObject();
                    // The reply carries the tapped label, not the index, for example
                    // {"button":"Cancel"}.
                    result.addProperty("button", button);

                    mJsCallParam.mCallback.callback(mBaseTMFWeb, result.toString());
                }
            });
        }
        builder.create(mCurrentDialogStyle).show();

    }
}
