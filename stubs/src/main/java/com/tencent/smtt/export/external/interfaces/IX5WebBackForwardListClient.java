/* Stand-in for the web SDK's com.tencent.smtt.export.external.interfaces.IX5WebBackForwardListClient (the maker's library, not served). */
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebBackForwardListClient {
    void onIndexChanged(IX5WebHistoryItem item, int index);

    void onNewHistoryItem(IX5WebHistoryItem item);

    void onRemoveHistoryItem(IX5WebHistoryItem item);
}
