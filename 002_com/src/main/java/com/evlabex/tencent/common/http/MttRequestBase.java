/*
 * Collects what a Requester needs to send: a url, a method byte turned into a method name, an
 * optional body and an ordered header map. Referer, User-Agent and Cookie are written and read
 * through that same map. Null names or values are never stored.
 */
package com.evlabex.tencent.common.http;

import java.util.LinkedHashMap;
import java.util.Map;

/** An HTTP request to be run by a {@link Requester}: url, method, headers and body. */
public class MttRequestBase {
    public static final byte REQUEST_METHOD_GET = 0;
    public static final byte REQUEST_METHOD_POST = 1;
    public static final byte REQUEST_METHOD_HEAD = 3;

    /**
     * When true, setReferer adds nothing; it has to be set before setReferer is called, since a
     * Referer already added stays in the map.
     */
    public boolean mForceNoReferer = false;

    private String mUrl;
    /**
     * Defaults to GET; any byte that is neither POST nor HEAD, such as 2, is named GET by
     * getMethodName.
     */
    private byte mMethod = REQUEST_METHOD_GET;
    private byte mRequestType;
    private byte[] mPostData;
    /**
     * Insertion order is kept; putting an existing name replaces its value but keeps its first
     * position. Keys match case-sensitively, so a header added as "cookie" is not found by
     * getCookie.
     */
    private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setMethod(byte method) {
        mMethod = method;
    }

    public byte getMethod() {
        return mMethod;
    }

    /** "GET", "POST" or "HEAD" for the method byte. */
    public String getMethodName() {
        switch (mMethod) {
            case REQUEST_METHOD_POST:
                return "POST";
            case REQUEST_METHOD_HEAD:
                return "HEAD";
            default:
                return "GET";
        }
    }

    public void setRequestType(byte type) {
        mRequestType = type;
    }

    public byte getRequestType() {
        return mRequestType;
    }

    public void setPostData(byte[] data) {
        mPostData = data;
    }

    public void setPostData(String data) {
        // The string is turned into bytes with the platform default charset.
        mPostData = data == null ? null : data.getBytes();
    }

    public byte[] getPostData() {
        return mPostData;
    }

    public void setReferer(String referer) {
        if (!mForceNoReferer && referer != null) {
            addHeader("Referer", referer);
        }
    }

    public void setUserAgent(String userAgent) {
        if (userAgent != null) {
            addHeader("User-Agent", userAgent);
        }
    }

    public void addHeader(String name, String value) {
        if (name != null && value != null) {
            mHeaders.put(name, value);
        }
    }

    public void addHeaders(Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                addHeader(e.getKey(), e.getValue());
            }
        }
    }

    public void removeHeader(String name) {
        mHeaders.remove(name);
    }

    public String getHeader(String name) {
        return mHeaders.get(name);
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public String getCookie() {
        return mHeaders.get("Cookie");
    }
}
