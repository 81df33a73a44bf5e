/* Stand-in for the chat app's open SDK (com.tencent.mm.opensdk, the maker's library, not served): command types. */
package com.tencent.mm.opensdk.constants;

public interface ConstantsAPI {
    int COMMAND_PAY_BY_WX = 5;
}
