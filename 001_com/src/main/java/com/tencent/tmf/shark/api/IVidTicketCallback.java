package com.tencent.tmf.shark.api;

/**
 * getVidTicket异步接口回调
 */
public interface IVidTicketCallback {
    
    /**
     * 获取结果时的回调
     * @param resultCode 结果码
     * @param vidTicket 返回值，如果报错则为null
     */
    public void onCallback(int resultCode, String vidTicket);
}
