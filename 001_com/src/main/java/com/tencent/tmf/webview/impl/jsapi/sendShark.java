/*
 * Abstract JS API reporting the name sendShark, even from subclasses that don't override method.
 */
package com.tencent.tmf.webview.impl.jsapi;

import com.tencent.tmf.webview.api.JsApi;

public abstract class sendShark extends JsApi {
    @Override
    public String method() {
        return sendShark.class.getSimpleName();
    }

}
