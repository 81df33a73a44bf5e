/* Stand-in for the chat app's open SDK (com.tencent.mm.opensdk, the maker's pay service, not rebuilt): the chat app
 * is never installed here, so nothing is paid and no pay result ever arrives. */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    /** errCode: 0 paid, -1 failed, -2 cancelled by the user. */
    public static final int ERR_OK = 0;
    public static final int ERR_COMM = -1;
    public static final int ERR_USER_CANCEL = -2;

    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();
}
