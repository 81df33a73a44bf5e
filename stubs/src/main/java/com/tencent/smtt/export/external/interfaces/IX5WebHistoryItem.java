/* Stand-in for the web SDK's com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem (the maker's library, not served). */
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebHistoryItem {
    String getUrl();

    String getOriginalUrl();

    boolean canDrawBaseLayer();
}
