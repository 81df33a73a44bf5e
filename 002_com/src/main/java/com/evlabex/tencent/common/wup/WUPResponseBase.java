package com.evlabex.tencent.common.wup;

/**
 * A WUP response.
 */
public class WUPResponseBase {
}
