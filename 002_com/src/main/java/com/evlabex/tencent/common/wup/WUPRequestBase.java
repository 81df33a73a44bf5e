package com.evlabex.tencent.common.wup;

/**
 * A WUP request as its callback sees it: the caller's type tag tells which request came back.
 */
public abstract class WUPRequestBase {
    public abstract byte getType();
}
