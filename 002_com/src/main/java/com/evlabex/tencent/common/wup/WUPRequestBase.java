package com.evlabex.tencent.common.wup;

/**
 * A WUP request: servant, function and packet.
 */
public class WUPRequestBase {
}
