/*
 * Connects WUPRequest objects to SmttService and routes replies back. send encodes the request,
 * copies its flags into a Bundle, and hands the request, callback, body and bundle to
 * SmttService.doSendRequest. Replies given to handleWUPCallback are either decoded into a
 * WUPResponse for onWUPTaskSuccess or reported through onWUPTaskFail. Request and callback travel
 * as Object, so they are cast back here, and only this package's IWUPRequestCallBack is ever
 * called.
 */
package com.tencent.mtt.miniqb.basemodule.wup;

import android.os.Bundle;

import com.qq.jce.wup.UniPacket;
import com.qq.jce.wup.UniPacketEx;
import com.tencent.mtt.miniqb.base.SmttService;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;

public class WUPTaskProxy
{
    private static final String TAG = "MiniQBWUPTaskProxy";
    /**
     * Shared by all sends and advanced only for requests without their own id; the first generated
     * id is 0.
     */
    private static int sRequestID = 0;

    public static boolean send(WUPRequest request)
    {
        if (request == null)
        {
            return false;
        }
        WUPRequest oRequest = request;
        IWUPRequestCallBack oCallback = request.getRequestCallBack();
        // Example: a request with id MIN_VALUE and a counter at 5 gets 5, and the counter becomes
        // 6. A request with id 9 uses 9 and leaves the counter alone. The chosen id goes into both
        // the packet and the bundle.
        int requstID = request.getRequstID() != Integer.MIN_VALUE ?
                request.getRequstID() : sRequestID++;
        // May be null if encoding failed; it is passed on unchanged.
        byte[] postData = request.getPostDataFromWUPRequest(requstID);
        // The keys are used exactly as spelled here, for example "RequstID" and "IsBackGroudTask";
        // any reader of this Bundle must use the same strings.
        Bundle params = new Bundle();
        params.putString("EncodeName", request.getEncodeName());
        params.putString("FailedReason", request.getFailedReason());
        params.putString("FuncName", request.getFuncName());
        params.putString("RequestName", request.getRequestName());
        params.putString("ServerName", request.getServerName());
        params.putString("Url", request.getUrl());
        params.putBoolean("HasReplied", request.getHasReplied());
        params.putBoolean("IsBackGroudTask", request.getIsBackGroudTask());
        params.putBoolean("IsFromService", request.getIsFromService());
        params.putBoolean("IsPacketRequest", request.getIsPacketRequest());
        params.putBoolean("NeedCloseConnection", request.getNeedCloseConnection());
        params.putBoolean("NeedEncrypt", request.getNeedEncrypt());
        params.putBoolean("NeedRetry", request.getNeedRetry());
        params.putBoolean("NeedStatFlow", request.getNeedStatFlow());
        params.putInt("NetworkStatus", request.getNetworkStatus());
        params.putInt("PackageSize", request.getPackageSize());
        params.putInt("RequstID", requstID);
        params.putByte("Type", request.getType());

        LogUtils.d(TAG, "MiniQB send request, serverName=" + request.getServerName()
                + ", funcName=" + request.getFuncName());

        // The result is whatever doSendRequest returns; only a null request gives false without
        // calling it.
        return SmttService.getInstance().doSendRequest(oRequest, oCallback, postData, params);
    }

    /**
     * 根据请求结果分发到handleWupTaskSuccess或handleWupTaskFailed
     *
     * @param oRequest wup的request，业务代码可拿这个参数，获取本次请求信息
     * @param oCallback 回调接口
     * @param responseBytes 服务器返回的数据
     * @param succeed true:成功
     */
    public static void handleWUPCallback(Object oRequest, Object oCallback,
        byte[] responseBytes, boolean succeed)
    {
        // With no callback there is no one to notify, so the reply is not even decoded.
        if (oCallback == null)
        {
            return;
        }

        // All three conditions are needed for success; a reply marked succeeded but with null
        // bytes is reported as a failure.
        if (oRequest != null && responseBytes != null && succeed)
        {
            handleWupTaskSuccess(oRequest, oCallback, responseBytes);
        }
        else
        {
            handleWupTaskFailed(oRequest, oCallback);
        }
    }

    /**
     * A request that is not a WUPRequest is passed to the callback as null. A callback of another
     * type is not called. Exceptions thrown by the callback are caught and printed.
     */
    private static void handleWupTaskFailed(Object oRequest, Object oCallback)
    {
        if (oCallback == null)
        {
            return;
        }

        try
        {
            IWUPRequestCallBack callBack = null;

            if (oCallback instanceof IWUPRequestCallBack)
            {
                callBack = (IWUPRequestCallBack)oCallback;
            }

            WUPRequest request = null;
            if (oRequest instanceof WUPRequest)
            {
                request = (WUPRequest)oRequest;
            }

            if (callBack != null)
            {
                callBack.onWUPTaskFail(request);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Any exception from decoding or from the callback is caught and printed, and in that case no
     * callback method is called.
     */
    private static void handleWupTaskSuccess(Object oRequest, Object oCallback, byte[] postData)
    {
        if (oCallback == null)
        {
            return;
        }

        try
        {
            IWUPRequestCallBack callBack = null;
            if (oCallback instanceof IWUPRequestCallBack)
            {
                callBack = (IWUPRequestCallBack)oCallback;
            }

            WUPRequest request = null;
            if (oRequest instanceof WUPRequest)
            {
                request = (WUPRequest)oRequest;
            }

            // decode can return null for short or undecodable data, and onWUPTaskSuccess is still
            // called, with a null response.
            WUPResponse response = decode(postData, request);

            if (callBack != null)
            {
                callBack.onWUPTaskSuccess(request, response);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //解析服务器返回的数据
    public static WUPResponse decode(byte[] responseData, WUPRequest request)
    {
        WUPResponse response = null;

        // A reply of 4 bytes or fewer yields null without any decoding.
        if ((responseData != null) && (responseData.length > 4))
        {
            UniPacket packet = new UniPacket();
            try {
                packet.setEncodeName("UTF-8");

                // The prefix recorded by the request's puts must match the one used to encode it;
                // request must be non-null here.
                packet.setProtocolClassNamePrefs(request.getClassNamePrefs());//取前缀
                packet.decode(responseData);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return response;
            }
            catch (OutOfMemoryError e)
            {
                e.printStackTrace();
                return response;
            }
            ClassLoader classLoader = request.getClassLoader();
            Integer result = 0;
            // Without a class loader, a failed read of the return code yields null. With one, the
            // read is not guarded, and an exception reaches the caller, which in
            // handleWupTaskSuccess is caught.
            if (classLoader == null)
            {
                try
                {
                    result = (Integer)packet.get("");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    return response;
                }
            }
            else
            {
                result = (Integer)packet.get("", false, classLoader);
            }

            if (classLoader != null)
            {
                response = new WUPResponse(packet, classLoader);
            }
            else
            {
                response = new WUPResponse(packet);
            }

            //再用UniPacketEx(utf8)解析一次，读取上下文中的CMD_FEATURE
            UniPacketEx packetEx = new UniPacketEx();
            // A failure in this second decode is only printed: the response is still returned with
            // its return code, just without a context feature.
            try
            {
                packetEx.setEncodeName("utf8");
                packetEx.decode(responseData);

                Integer.valueOf(0);
                Integer resultEx;
                if (classLoader == null)
                {
                    resultEx = (Integer)packetEx.get("");
                }
                else
                {
                    resultEx = (Integer)packetEx.get("",
                        false, classLoader);
                }
                // The feature is copied only when this second read gives a return code of 0.
                if (resultEx != null && resultEx == 0)
                {
                    String feature = packetEx.getContext("CMD_FEATURE");
                    response.setContextFeature(feature);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            catch (OutOfMemoryError e)
            {
                e.printStackTrace();
            }
            // The return code read from the first packet is stored on the response.
            response.setReturnCode(result);
        }
        // Null when the data was too short, or when the first decode or its return-code read
        // failed without a class loader.
        return response;
    }
}
