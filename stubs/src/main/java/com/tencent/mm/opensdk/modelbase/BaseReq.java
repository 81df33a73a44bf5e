/* Stand-in for the chat app's open SDK (com.tencent.mm.opensdk, the maker's library, not served): a request to the
 * chat app. There is no chat app here, so none arrives. */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
