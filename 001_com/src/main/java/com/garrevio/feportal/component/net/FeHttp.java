/*
 * Sends JSON POST requests and query-string GET requests through an instrumented OkHttp client,
 * tied to the LifecycleOwner given to the constructor, and passes each outcome to an HttpCallBack.
 * Call setUrl before post or get, because both read the url field. When the owner is destroyed,
 * the observer sets shouldCancel and cancels the latest call. After that, both response handlers
 * drop results instead of calling back, closing any response.
 */
package com.garrevio.feportal.component.net;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.JsonObject;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.qapmsdk.impl.instrumentation.QAPMOkHttp3Instrumentation;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@QAPMInstrumented
public class FeHttp {

    /**
     * With this empty default, get stops at its HttpUrl.parse check and never calls back.
     */
    private String url = "";
    private boolean shouldCancel = false;
    private LifecycleOwner mLifecycleOwner;
    /**
     * Holds only the most recently started call, because post and get each overwrite it, so
     * cancel() reaches only that call.
     */
    private Call mCall;

    /**
     * Both onDestroy and onLifecycleChanged fire for ON_DESTROY, so the flag is set and cancel
     * runs twice; a repeated Call.cancel has no further effect.
     */
    private final FeLifeCycleObserver lifeCycleObserver = new FeLifeCycleObserver() {
        @Override
        public void onCreate(@NonNull LifecycleOwner owner) {
            shouldCancel = false;
        }

        @Override
        public void onDestroy(@NonNull LifecycleOwner owner) {
            shouldCancel = true;
            cancel();
        }

        @Override
        public void onLifecycleChanged(@NonNull LifecycleOwner owner, @NonNull Lifecycle.Event event) {

            if (event == Lifecycle.Event.ON_DESTROY) {
                shouldCancel = true;
                cancel();
            }
        }
    };

    public FeHttp(LifecycleOwner owner) {
        mLifecycleOwner = owner;
        mLifecycleOwner.getLifecycle().addObserver(lifeCycleObserver);
    }

    public FeHttp setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * data must be non-null, unlike in get, because its toString becomes the UTF-8 JSON body. Each
     * call derives a fresh client from the instrumented one, with 10-second call, connect and read
     * timeouts.
     */
    public void post(JsonObject data, HttpCallBack httpCallBack) {
        OkHttpClient okHttpClient = QAPMOkHttp3Instrumentation.init();
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(data.toString(), mediaType);
        Request request = new Request.Builder().url(url).post(requestBody).build();
        OkHttpClient.Builder builder = okHttpClient.newBuilder();
        builder.callTimeout(10, TimeUnit.SECONDS);
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();
        // client is declared as OkHttpClient, so the instanceof test holds and the call is always
        // created by QAPMOkHttp3Instrumentation.newCall.
        mCall = !(client instanceof OkHttpClient) ? client.newCall(request) : QAPMOkHttp3Instrumentation.newCall(client, request);

        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                // After destroy, failures are dropped, including the IOException that a cancelled
                // call reports.
                if (shouldCancel) return;
                if (httpCallBack != null) {
                    httpCallBack.errorCallBack(e);
                }
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                // successCallBack receives the Response unclosed, so the receiver must close it;
                // it is closed here only when the result is dropped.
                if (shouldCancel) {
                    response.close();
                    return;
                }
                if (httpCallBack != null) {
                    httpCallBack.successCallBack(response);
                }
            }
        });

    }

    /**
     * Each key of data becomes a query parameter read with getAsString, so {"a":1,"b":"x"} appends
     * a=1&b=x; null data adds none. An unparsable url returns before any request is made, without
     * calling back.
     */
    public void get(JsonObject data, HttpCallBack httpCallBack) {
        OkHttpClient okHttpClient = QAPMOkHttp3Instrumentation.init();
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            return;
        }

        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (data != null) {
            for (String key : data.keySet()) {
                builder.addQueryParameter(key, data.get(key).getAsString());
            }
        }

        Request request = new Request.Builder().url(builder.build()).get().build();
        OkHttpClient.Builder httpClient = okHttpClient.newBuilder();
        httpClient.callTimeout(10, TimeUnit.SECONDS);
        httpClient.connectTimeout(10, TimeUnit.SECONDS);
        httpClient.readTimeout(10, TimeUnit.SECONDS);
        OkHttpClient client = httpClient.build();
        mCall = !(client instanceof OkHttpClient) ? client.newCall(request) : QAPMOkHttp3Instrumentation.newCall(client, request);
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                if (shouldCancel) return;
                if (httpCallBack != null) {
                    httpCallBack.errorCallBack(e);
                }

            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                if (shouldCancel) {
                    response.close();
                    return;
                }
                if (httpCallBack != null) {
                    httpCallBack.successCallBack(response);
                }
            }
        });

    }


    /**
     * Cancelling makes the enqueued call fail, and the shouldCancel check in onFailure swallows
     * that failure.
     */
    void cancel() {
        // no request may have been started yet
        if (mCall != null && mCall.isExecuted()) {
            mCall.cancel();
        }
    }

    /**
     * Both methods are empty defaults, so a subclass overrides only the outcome it handles.
     */
    public static abstract class HttpCallBack {
        public void successCallBack(Response response) {

        }

        public void errorCallBack(Throwable t) {

        }

    }

}
