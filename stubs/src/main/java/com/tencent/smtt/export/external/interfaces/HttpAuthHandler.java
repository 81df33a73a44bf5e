/* Stand-in for the web SDK's com.tencent.smtt.export.external.interfaces.HttpAuthHandler (the maker's library, not served). */
package com.tencent.smtt.export.external.interfaces;

public interface HttpAuthHandler {
    void proceed(String username, String password);

    void cancel();

    boolean useHttpAuthUsernamePassword();
}
