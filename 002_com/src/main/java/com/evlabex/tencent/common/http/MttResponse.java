/*
 * Carries the result of Requester.execute: the status and selected headers copied into fields, the
 * full header map for getHeader lookups, and the body stream. An unset status and an unset content
 * length both read as -1.
 */
package com.evlabex.tencent.common.http;

import java.util.List;
import java.util.Map;

/** Status, headers and body of a request run by a {@link Requester}. */
public class MttResponse {
    /**
     * Boxed, so a caller may set null; getStatusCode then returns null rather than -1.
     */
    private Integer mStatusCode = -1;
    private String mLocation;
    private ContentType mContentType;
    private String mContentDisposition;
    private String mContentRange;
    private String mETag;
    /**
     * -1 means the length is unknown, as when Requester finds no usable Content-Length.
     */
    private long mContentLength = -1;
    private long mRetryAfter;
    /**
     * Filled only when the requester has cookies enabled; otherwise it stays null.
     */
    private List<String> mCookies;
    private MttInputStream mInputStream;
    private Map<String, List<String>> mHeaders;

    public Integer getStatusCode() {
        return mStatusCode;
    }

    public void setStatusCode(Integer code) {
        mStatusCode = code;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    public ContentType getContentType() {
        return mContentType;
    }

    public void setContentType(ContentType contentType) {
        mContentType = contentType;
    }

    public String getContentDisposition() {
        return mContentDisposition;
    }

    public void setContentDisposition(String value) {
        mContentDisposition = value;
    }

    public String getContentRange() {
        return mContentRange;
    }

    public void setContentRange(String value) {
        mContentRange = value;
    }

    public String getETag() {
        return mETag;
    }

    public void setETag(String eTag) {
        mETag = eTag;
    }

    public long getContentLength() {
        return mContentLength;
    }

    public void setContentLength(long len) {
        mContentLength = len;
    }

    /** Retry-After in milliseconds, 0 if none. */
    public long getRetryAfter() {
        return mRetryAfter;
    }

    public void setRetryAfter(long millis) {
        mRetryAfter = millis;
    }

    public List<String> getCookies() {
        return mCookies;
    }

    public void setCookies(List<String> cookies) {
        mCookies = cookies;
    }

    public MttInputStream getInputStream() {
        return mInputStream;
    }

    public void setInputStream(MttInputStream in) {
        mInputStream = in;
    }

    public String getHeader(String name) {
        if (mHeaders == null || name == null) {
            return null;
        }
        // Names are compared ignoring case, since HttpURLConnection's map keeps the server's
        // spelling; the status-line entry has a null key and never matches. Only the first value
        // of the first matching entry is returned, and an entry with an empty list is skipped.
        for (Map.Entry<String, List<String>> e : mHeaders.entrySet()) {
            if (name.equalsIgnoreCase(e.getKey()) && e.getValue() != null && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }

    public String getAcceptRanges() {
        return getHeader("Accept-Ranges");
    }

    public void setHeaders(Map<String, List<String>> headers) {
        mHeaders = headers;
    }
}
