/*
 * Holds one shared list of URL prefixes and answers whether a URL starts with any of them.
 */
package com.tencent.tmf.webview.x5.intercept;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The url prefixes whose connections are intercepted (none are registered in this app). */
class InterceptUrlListManager {
    private static final InterceptUrlListManager sInstance = new InterceptUrlListManager();
    /**
     * A copy-on-write list lets shouldIntercept iterate without locking while the list is read
     * from several threads.
     */
    private final List<String> mPrefixes = new CopyOnWriteArrayList<String>();

    static InterceptUrlListManager getInstance() {
        return sInstance;
    }

    /**
     * A null URL never matches, and with an empty list every URL gives false.
     */
    boolean shouldIntercept(String url) {
        for (String prefix : mPrefixes) {
            if (url != null && url.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }
}
