/* Stand-in for the web SDK's com.tencent.smtt.sdk.network.InterceptManager (the maker's library, not served): the
 * core's URL-connection interception. This core has no interception layer: nothing is installed, exclusions are kept. */
package com.tencent.smtt.sdk.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InterceptManager {
    private static final InterceptManager sInstance = new InterceptManager();
    private final List<String> mExcluded = new CopyOnWriteArrayList<>();

    public static InterceptManager getInstance() {
        return sInstance;
    }

    /** Returns whether an interception handler was installed: never, here. */
    public boolean setURLStreamHandler() {
        return false;
    }

    public void excludeInterceptUrl(String urlPattern) {
        mExcluded.add(urlPattern);
    }
}
