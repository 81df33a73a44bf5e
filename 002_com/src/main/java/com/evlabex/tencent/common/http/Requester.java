/*
 * Sends one MttRequestBase at a time on HttpURLConnection and fills an MttResponse from the reply,
 * leaving the body stream open for the caller to read. The connection sits in a volatile field so
 * abort or close from another thread can disconnect it. execute first closes any earlier
 * connection, so a response's stream is usable only until the next execute. Redirects are not
 * followed: a 3xx comes back with its Location.
 */
package com.evlabex.tencent.common.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Map;

/** Runs an {@link MttRequestBase} over HttpURLConnection; redirects are left to the caller. */
public class Requester {
    /**
     * Both timeouts are in milliseconds and take effect for connections opened after they are set.
     */
    protected int mConnectTimeout = 30000;
    protected int mReadTimeout = 30000;
    protected boolean mCookieEnable;
    protected boolean mDisableProxy;
    private volatile HttpURLConnection mConnection;

    public void setConnectTimeout(int timeout) {
        mConnectTimeout = timeout;
    }

    public void setReadTimeout(int timeout) {
        mReadTimeout = timeout;
    }

    public void setCookieEnable(boolean enable) {
        mCookieEnable = enable;
    }

    public void setDisableProxy(boolean disable) {
        mDisableProxy = disable;
    }

    public MttResponse execute(MttRequestBase request) throws Exception {
        close();
        URL url = new URL(request.getUrl());
        // With mDisableProxy the connection bypasses any system proxy through Proxy.NO_PROXY.
        HttpURLConnection conn = (HttpURLConnection) (mDisableProxy ? url.openConnection(Proxy.NO_PROXY) : url.openConnection());
        mConnection = conn;
        conn.setInstanceFollowRedirects(false);
        conn.setConnectTimeout(mConnectTimeout);
        conn.setReadTimeout(mReadTimeout);
        conn.setRequestMethod(request.getMethodName());
        for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
            conn.setRequestProperty(h.getKey(), h.getValue());
        }
        byte[] body = request.getPostData();
        // Only a POST with a body writes it; a body set on a GET or HEAD is not sent.
        if (request.getMethod() == MttRequestBase.REQUEST_METHOD_POST && body != null) {
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
        }
        MttResponse response = new MttResponse();
        response.setStatusCode(conn.getResponseCode());
        response.setHeaders(conn.getHeaderFields());
        response.setLocation(conn.getHeaderField("Location"));
        // a body without a Content-Type is taken as bytes (readers of the type expect one)
        ContentType contentType = ContentType.parse(conn.getContentType());
        response.setContentType(contentType != null ? contentType : new ContentType("application", "octet-stream", null));
        response.setContentDisposition(conn.getHeaderField("Content-Disposition"));
        response.setContentRange(conn.getHeaderField("Content-Range"));
        response.setETag(conn.getHeaderField("ETag"));
        // The length is read from the header, giving -1 when it is missing or not a number.
        response.setContentLength(conn.getHeaderFieldLong("Content-Length", -1));
        String retry = conn.getHeaderField("Retry-After");
        if (retry != null) {
            try {
                // A number of seconds becomes milliseconds, so "120" gives 120000.
                response.setRetryAfter(Long.parseLong(retry.trim()) * 1000);
            } catch (NumberFormatException e) {
                // an HTTP date: no delay
            }
        }
        if (mCookieEnable) {
            List<String> cookies = conn.getHeaderFields().get("Set-Cookie");
            response.setCookies(cookies);
        }
        if (request.getMethod() != MttRequestBase.REQUEST_METHOD_HEAD) {
            InputStream in;
            // For error statuses HttpURLConnection throws on getInputStream, so the error body is
            // taken instead. That may be null, which leaves the response without a stream.
            try {
                in = conn.getInputStream();
            } catch (IOException e) {
                in = conn.getErrorStream();
            }
            if (in != null) {
                response.setInputStream(new MttInputStream(in));
            }
        }
        return response;
    }

    /** Drops the connection from another thread, unblocking a read. */
    public void abort() {
        close();
    }

    public void close() {
        HttpURLConnection conn = mConnection;
        mConnection = null;
        if (conn != null) {
            conn.disconnect();
        }
    }
}
