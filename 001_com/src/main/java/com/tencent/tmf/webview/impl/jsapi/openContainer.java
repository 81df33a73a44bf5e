/*
 * Abstract base for the openContainer call. It leaves handle to a subclass and gives it mOpenParam
 * to hold a url and title options.
 */
package com.tencent.tmf.webview.impl.jsapi;

import com.tencent.tmf.webview.api.JsApi;

public abstract class openContainer extends JsApi {


    public class innerParam {
        public boolean showsPageTitle;
        public String defaultTitle;
    }

    public class openParam {
        public innerParam params;
        public String url;
    }


    public openParam mOpenParam;

    /**
     * Names this class, not getClass(), so subclasses keep the openContainer name.
     */
    @Override
    public String method() {
        return openContainer.class.getSimpleName();
    }

}
