/* Stand-in for the chat app's open SDK (com.tencent.mm.opensdk, the maker's pay service, not rebuilt): the chat app
 * is never installed here, so nothing is paid and no pay result ever arrives. */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();

    public boolean checkArgs() {
        return true;
    }
}
