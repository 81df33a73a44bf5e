/*
 * Lets a page issue HTTP GET or POST requests through FeHttp. handle parses url, params and action
 * into _netWorkParams and dispatches on action; get() and post() each build a FeHttp tied to the
 * hosting activity's lifecycle, send params to the url, and return the response body text as
 * "data", or a failure on error.
 */
package com.garrevio.feportal.component.jsapi;

import androidx.lifecycle.LifecycleOwner;

import com.garrevio.feportal.component.jsapi.base.FeBaseJsApi;
import com.garrevio.feportal.component.jsapi.base.FeJsParams;
import com.garrevio.feportal.component.net.FeHttp;
import com.google.gson.JsonObject;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;

import java.io.IOException;

import okhttp3.Response;

public class feNetWork extends FeBaseJsApi {
    static class FeNetWorkParams extends FeJsParams {
        String url;
        JsonObject params;
    }

    /**
     * Overwritten on each handle call; get() and post() read url and params from it.
     */
    private FeNetWorkParams _netWorkParams;

    @Override
    public void handle(BaseTMFWeb baseTMFWeb, JsCallParam param) {
        super.handle(baseTMFWeb, param);
        _netWorkParams = JsCallParam.fromJson(param.paramStr, feNetWork.FeNetWorkParams.class);

        switch (_netWorkParams.action) {
            case "get":
                get();
                break;
            case "post":
                post();
                break;
        }
    }

    void get() {
        // The hosting activity must be a LifecycleOwner for this cast.
        FeHttp http = new FeHttp((LifecycleOwner) mBaseTMFWeb.mActivity);
        http.setUrl(_netWorkParams.url);
        http.get(_netWorkParams.params, new FeHttp.HttpCallBack() {
            @Override
            public void successCallBack(Response response) {
                super.successCallBack(response);
                JsonObject jsonObject = new JsonObject();
                try {
                    // The body is read once as a string; an IOException while reading becomes a
                    // failure, and the return keeps a success reply from following it.
                    jsonObject.addProperty("data", response.body().string());
                } catch (IOException e) {
                    jsCallBackFailure(null);
                    return;
                }
                jsCallBackSuccess(jsonObject);
            }

            @Override
            public void errorCallBack(Throwable e) {
                super.errorCallBack(e);
                // Request errors reach the page as a failure with no details.
                jsCallBackFailure(null);
            }
        });
    }

    void post() {
        FeHttp http = new FeHttp((LifecycleOwner) mBaseTMFWeb.mActivity);
        http.setUrl(_netWorkParams.url);
        http.post(_netWorkParams.params, new FeHttp.HttpCallBack() {
            @Override
            public void successCallBack(Response response) {
                super.successCallBack(response);
                JsonObject jsonObject = new JsonObject();
                try {
                    // Same handling as get(): body text goes out as "data", read errors as a
                    // failure.
                    jsonObject.addProperty("data", response.body().string());
                } catch (IOException e) {
                    jsCallBackFailure(null);
                    return;
                }
                jsCallBackSuccess(jsonObject);
            }

            @Override
            public void errorCallBack(Throwable e) {
                super.errorCallBack(e);
                jsCallBackFailure(null);
            }
        });
    }
}
