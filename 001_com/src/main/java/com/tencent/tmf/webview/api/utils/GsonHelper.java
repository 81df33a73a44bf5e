package com.tencent.tmf.webview.api.utils;

import com.google.gson.Gson;

/**
 * The one Gson of the container.
 */
public class GsonHelper {
    private static final Gson sGson = new Gson();

    public static Gson getInstance() {
        return sGson;
    }
}
