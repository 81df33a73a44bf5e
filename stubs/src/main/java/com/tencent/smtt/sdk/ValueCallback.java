/* Stand-in for the web SDK's com.tencent.smtt.sdk.ValueCallback (the maker's library, not served): the platform callback type. */
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
