package com.evlabex.tencent.common.wup;

/**
 * Hears the result of a WUP request.
 */
public interface IWUPRequestCallBack {
}
