/*
 * Handles the reply to an HTTP pull of the IP list. On a zero retCode and dataRetCode with a
 * non-null response, it passes the response to IpListManager.onIPListGot2 without a broadcast;
 * otherwise it only logs a warning. Either way, the optional FinishCallback gets one code: retCode
 * when nonzero, else dataRetCode.
 */
package shark;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.shark.api.ISharkCallBack;

import Protocol.MBase.SCHIPList;

/**
 * 从服务器http拉取IP列表回调处理
 */
final class HttpPullCallback implements ISharkCallBack {

    final IpListManager ipListManager;
    final FinishCallback callback;

    HttpPullCallback(IpListManager ipListManager, FinishCallback callback) {
        this.ipListManager = ipListManager;
        this.callback = callback;
    }

    @Override
    public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, final JceStruct jceRsp) {
        if ((0 == retCode) && (0 == dataRetCode) && (null != jceRsp)) {
            Logger3.i("HIPListManager", "[ip_list_vpn]pullHIPListByHttp() succ");
            this.ipListManager.onIPListGot2(false, (SCHIPList) jceRsp);
        } else {
            Logger3.w("HIPListManager", "[shark_w][ip_list_vpn]pullHIPListByHttp()-onFinish(), seqNo: " + seqNo + " retCode: " + retCode + " dataRetCode: " + dataRetCode + " resp: " + jceRsp);
        }

        if (null != callback) {
            this.callback.onFinish((0 == retCode) ? dataRetCode : retCode);
        }
    }
}
