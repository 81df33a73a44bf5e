/* Stand-in for the web SDK's com.tencent.smtt.export.external.interfaces.JsResult (the maker's library, not served). */
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
    void confirm();

    void cancel();
}
