/*
 * Stands for a connection that can never actually be obtained, because its constructor always
 * throws InterceptException and ends HttpHttpsHandler's intercept branch. The empty or
 * null-returning overrides only satisfy the abstract HttpsURLConnection contract.
 */
package com.tencent.tmf.webview.x5.intercept;

import android.util.Log;

import java.net.URL;
import java.security.cert.Certificate;

import javax.net.ssl.HttpsURLConnection;

class HttpHttpsURLConnection extends HttpsURLConnection {

    private static final String EXCEPTION_MSG = "Intercept by default";

    public HttpHttpsURLConnection(final URL url) throws InterceptException {
        super(url);
        // 使用异常的堆栈信息，输出哪个地方触发了拦截
        final String exceptionMsg = "" + EXCEPTION_MSG + ", url:" + url.toString();
        // Failures while logging are swallowed so the InterceptException below is still thrown.
        try {
            final String urlStr = url.toString();
            // With the test flag on, a stack trace is logged for URLs blocked here that the URL
            // list manager would not intercept itself.
            if (InterceptConfig.getPrintImplicitInterceptInfoForTest()) {
                if (!InterceptUrlListManager.getInstance().shouldIntercept(urlStr)) {
                    InterceptLog.e(Log.getStackTraceString(new Exception(exceptionMsg)));
                }
            }
        } catch (Throwable tr) {
        }
        throw new InterceptException(exceptionMsg);
    }

    @Override
    public void disconnect() {
    }

    @Override
    public boolean usingProxy() {
        return false;
    }

    @Override
    public void connect() {
    }

    @Override
    public String getCipherSuite() {
        return null;
    }

    @Override
    public Certificate[] getLocalCertificates() {
        return null;
    }

    @Override
    public Certificate[] getServerCertificates() {
        return null;
    }
}
