package com.evlabex.tencent.common.wup;

/**
 * A WUP response as its callback sees it: the server's return code and the named results.
 */
public abstract class WUPResponseBase {
    public abstract Integer getReturnCode();

    public abstract Object get(String name);
}
