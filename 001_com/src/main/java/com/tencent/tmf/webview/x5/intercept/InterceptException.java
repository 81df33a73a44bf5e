/*
 * IOException that signals a blocked request. Its printStackTrace prints only when the config's
 * stack-trace flag is enabled.
 */
package com.tencent.tmf.webview.x5.intercept;

import java.io.IOException;

class InterceptException extends IOException {

    public InterceptException(final String message) {
        super(message);
    }

    @Override
    public void printStackTrace() {
        if (InterceptConfig.getPrintInterceptExceptionStackTrace()) {
            super.printStackTrace();
        }
    }
}
