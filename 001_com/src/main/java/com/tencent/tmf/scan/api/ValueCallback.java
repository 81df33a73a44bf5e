/*
 * A single-method callback that delivers one result value.
 */
package com.tencent.tmf.scan.api;

public interface ValueCallback<T> {
    void onResult(T value);
}
