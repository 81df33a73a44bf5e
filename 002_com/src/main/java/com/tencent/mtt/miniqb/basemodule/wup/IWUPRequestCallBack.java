package com.tencent.mtt.miniqb.basemodule.wup;

/** Hears the reply to a WUP request (or its failure). */
public interface IWUPRequestCallBack {
    void onWUPTaskSuccess(WUPRequest request, WUPResponse response);

    void onWUPTaskFail(WUPRequest request);
}
