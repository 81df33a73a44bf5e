/*
 * Base class for the JS bridge parameter beans. fromJson turns a JSON string into an instance of
 * the requested class through the shared GsonHelper instance, and every subclass inherits the
 * mCallback field.
 */
package com.tencent.tmf.webview.api.param;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.tmf.webview.api.TMFWebConfig;
import com.tencent.tmf.webview.api.callback.CallbackH5;
import com.tencent.tmf.webview.api.utils.EmptyUtils;
import com.tencent.tmf.webview.api.utils.GsonHelper;

/**
 * desc   : 参数的基类
 */
public class BaseParam {
    /**
     * 从json字符串中解析出对应的实体类信息
     *
     * @param jsonString json字符串
     * @param clazz      实体类的Class
     * @param <T>        实体类的类型
     * @return 实体类的实例
     */
    public static <T> T fromJson(String jsonString, Class<T> clazz) {
        //类字节码或json为空，直接返回
        if (EmptyUtils.isEmpty(clazz) || TextUtils.isEmpty(jsonString)) {
            // An empty JSON string or a null class yields null, and the warning is logged only
            // when TMFWebConfig.DEBUG is set.
            if (TMFWebConfig.DEBUG) {
                Log.w(TMFWebConfig.TAG, "【JsCallNative】无法解析Json：" + jsonString);
            }
            return null;
        }

        T t = null;
        //字节码不为空，解析json对象
        try {
            // Any Throwable from parsing is caught, so malformed JSON also yields null and callers
            // must check for it.
            t = GsonHelper.getInstance().fromJson(jsonString, clazz);
        } catch (Throwable e) {
            if (TMFWebConfig.DEBUG) {
                Log.e(TMFWebConfig.TAG, "【JsCallNative】解析Json异常：" + e.getMessage());
            }
        }
        return t;
    }

    public CallbackH5 mCallback;
}
