/*
 * Shows a loading dialog or a progress view over the hosting page. handle parses
 * FeProgressHUDParams and dispatches "showLoading", "dismiss" or "showProgress". The TipDialog and
 * the inflated progress view are kept in fields, so dismiss can hide whichever is shown and a
 * later showProgress reuses the same view. Only the parameter error sends a callback; the three
 * actions do not.
 */
package com.garrevio.feportal.component.jsapi;

import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garrevio.feportal.R;
import com.garrevio.feportal.business.base.FeBaseActivity;
import com.garrevio.feportal.business.home.view.FeProgressBarView;
import com.garrevio.feportal.component.jsapi.base.FeBaseJsApi;
import com.garrevio.feportal.component.jsapi.base.FeJsParams;
import com.garrevio.feportal.util.PhoneInfoUtil;
import com.google.gson.JsonObject;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;

import shark.TipDialog;

public class feProgressHUD extends FeBaseJsApi {
    @Override
    public String method() {
        // Returns the simple class name, "feProgressHUD".
        return feProgressHUD.class.getSimpleName();
    }

    @Override
    public void handle(BaseTMFWeb baseTMFWeb, JsCallParam param) {
        super.handle(baseTMFWeb, param);
        feProgressHUDParams = JsCallParam.fromJson(param.paramStr, FeProgressHUDParams.class);
        if (feProgressHUDParams == null || feProgressHUDParams.action == null) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("error", "参数错误");
            param.mCallback.callback(baseTMFWeb, jsonObject.toString());
            return;
        }

        switch (feProgressHUDParams.action) {
            case "showLoading":
                showLoading();
                break;
            case "dismiss":
                dismiss();
                break;
            case "showProgress":
                showProgress();
                break;
        }
    }

    private FeProgressHUDParams feProgressHUDParams;

    private TipDialog tipDialog;

    void showLoading() {
        // Clearing first leaves at most one TipDialog from this object and no leftover progress
        // view.
        dismiss();
        if (mBaseTMFWeb == null) return;
        TipDialog.Builder builder = new TipDialog.Builder(mBaseTMFWeb.mActivity);
        builder.iconType = 1;
        builder.tipWord = feProgressHUDParams.message;
        tipDialog = builder.create(true);
        tipDialog.show();
    }

    void dismiss() {
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        // The view is removed from its parent but kept in progressView, so showProgress can add it
        // back.
        if (progressView != null && progressView.getParent() != null && progressView.getParent() instanceof ViewGroup) {
            ((ViewGroup) progressView.getParent()).removeView(progressView);
        }
    }

    public View progressView;

    void showProgress() {
        FeBaseActivity feBaseActivity = (FeBaseActivity) mBaseTMFWeb.mActivity;
        if (progressView == null) {
            progressView = LayoutInflater.from(feBaseActivity).inflate(R.layout.view_progress_bar, null);
            // A square whose side is a third of the screen width, since height also uses the
            // width. With a width of 1080 it is 360 by 360, placed at x = 540 - 180 = 360.
            int width = PhoneInfoUtil.getScreenWidth(feBaseActivity) / 3;
            int height = PhoneInfoUtil.getScreenWidth(feBaseActivity) / 3;

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            progressView.setX(PhoneInfoUtil.getScreenWidth(feBaseActivity) / 2 - width / 2);
            // Starts from the screen-centre position and subtracts the nav and status bar heights.
            progressView.setY(PhoneInfoUtil.getScreenHeight(feBaseActivity) / 2 - height / 2 - feBaseActivity.getNavHeight() - feBaseActivity.getStateBarHeight());
            feBaseActivity.mContentView.addView(progressView, layoutParams);
        } else if (progressView.getParent() == null) {
            feBaseActivity.mContentView.addView(progressView, progressView.getLayoutParams());
        }

        FeProgressBarView progressBar = progressView.findViewById(R.id.progress_bar);
        // The percent reaches FeProgressBarView as a Message; any failure while sending it is
        // swallowed.
        try {
            Message msg = new Message();
            msg.what = 65537;
            msg.arg1 = feProgressHUDParams.percent;
            progressBar.sendMessage(msg);
        } catch (Throwable throwable) {
        }
    }

    static class FeProgressHUDParams extends FeJsParams {
        /**
         * Defaults used when the page sends no percent or message.
         */
        int percent = 0;
        String message = "";
    }
}
