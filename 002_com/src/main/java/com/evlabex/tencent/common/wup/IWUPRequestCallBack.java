package com.evlabex.tencent.common.wup;

/**
 * Hears the result of a WUP request.
 */
public interface IWUPRequestCallBack {
    void onWUPTaskSuccess(WUPRequestBase request, WUPResponseBase response);

    void onWUPTaskFail(WUPRequestBase request);
}
