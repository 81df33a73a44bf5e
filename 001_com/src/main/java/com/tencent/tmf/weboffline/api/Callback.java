/*
 * Reports the progress of an update check or download as a business id, a result code and a state.
 */
package com.tencent.tmf.weboffline.api;

public interface Callback {
    void callback(String bid, int code, int state);
}
