/*
 * Delivers one result; DefaultUpdateInfoGetter passes the response string through it.
 */
package com.tencent.tmf.weboffline.api;

public interface SimpleCallback<T> {
    void callback(T value);
}
