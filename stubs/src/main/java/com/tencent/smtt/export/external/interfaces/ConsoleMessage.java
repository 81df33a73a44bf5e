/* Stand-in for the web SDK's com.tencent.smtt.export.external.interfaces.ConsoleMessage (the maker's library, not served). */
package com.tencent.smtt.export.external.interfaces;

public interface ConsoleMessage {
    String message();

    String sourceId();

    int lineNumber();
}
