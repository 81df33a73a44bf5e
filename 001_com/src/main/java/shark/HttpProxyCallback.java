/*
 * Adapts a result delivered to ISharkCallBack into a call on the wrapped ISharkCallBack2. An
 * HttpResponse becomes a SharkHttpEntity carrying its body, headers and HTTP status, and any
 * failure passes null instead.
 */
package shark;

import Protocol.MShark.SashimiHeader;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.shark.api.ISharkCallBack;
import com.tencent.tmf.shark.api.ISharkCallBack2;
import com.tencent.tmf.shark.api.SharkHttpEntity;

public final class HttpProxyCallback implements ISharkCallBack {

  final ISharkCallBack2 callback;
  final SharkImpl sharkImpl;

  public HttpProxyCallback(SharkImpl sharkImpl, ISharkCallBack2 callback) {
    this.sharkImpl = sharkImpl;
    this.callback = callback;
  }

  @Override
  public void onFinish(int userCallId, int scCmdId, int resCode, int bussCode, JceStruct resp) {

    String logStr = "[shark_httpproxy] onFinish(), seqNo: " + userCallId
        + " scCmdId: " + scCmdId + " retCode: " + resCode + " dataRetCode: " + bussCode + " resp: " + resp;
    // Any nonzero code, a null response or a response that is not an HttpResponse counts as
    // failure; the codes are still passed on so the receiver can tell why.
    if (resCode != 0 || bussCode != 0 || resp == null || !(resp instanceof HttpResponse)) {
      SharkLog.w(SharkImpl.TAG, logStr);
      callback.onFinish(userCallId, scCmdId, resCode, bussCode, null);
      return;
    }
    SharkLog.i(SharkImpl.TAG, logStr);
    HttpResponse response = (HttpResponse)resp;
    SharkHttpEntity entity = new SharkHttpEntity();
    entity.data = response.data;
    entity.params = new SashimiHeader();
    // Without httpInfo the entity keeps the new SashimiHeader with no header set, and httpCode
    // stays as the entity was created.
    if (response.httpInfo != null) {
      entity.params.header = response.httpInfo.header;
      entity.httpCode = response.httpInfo.httpCode;
    }
    callback.onFinish(userCallId, scCmdId, resCode, bussCode, entity);

  }
}
