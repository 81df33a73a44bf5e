/*
 * Sets one custom tag by sending a request through the shared IShark and reports an int code to
 * the caller's ISetTagCallback. setTagWithCallback screens the inputs, skips sending when the
 * local ProfileKvDatabase already holds the same value, and checks connectivity; each of these
 * early exits reports a code at once. reportCustomTag builds and sends the request, and
 * handleResponse later maps the transport and server results to a callback code. On success,
 * handleResponse also writes the new value to the local database, so later identical calls are
 * answered locally.
 */
package com.tencent.tmf.profile.kvdb;

import android.text.TextUtils;
import android.util.Log;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.profile.api.ISetTagCallback;
import com.tencent.tmf.profile.cache.NetworkUtils;
import com.tencent.tmf.profile.cache.SharkHolder;
import com.tencent.tmf.shark.api.ESharkCode;
import com.tencent.tmf.shark.api.IShark;
import com.tencent.tmf.shark.api.ISharkCallBack;

import shark.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomTagReporter {

    private CustomTagReporter() {}


    /**
     * The holder class is initialized on the first getInstance call, which creates the single
     * instance lazily and once, with the JVM's class-initialization guarantees.
     */
    public static CustomTagReporter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    static class InstanceHolder{
        private static CustomTagReporter INSTANCE = new CustomTagReporter();
    }

    public void setTagWithCallback(String tagKey, String tagValue, final ISetTagCallback iSetTagCallback) {
        // A null callback is only logged; nothing is checked or sent.
        if(iSetTagCallback == null){
            Log.e("TMF_ProfileLog","iSetTagCallback is not allow to be null when setTagWithCallback");
            return;
        }
        // An empty tagValue passes this check; only a null value or an empty key gives -998.
        if(TextUtils.isEmpty(tagKey) || tagValue == null){
            iSetTagCallback.onResult(-998);
            return;
        }
        ProfileStringItem item = ProfileKvDatabase.getInstance().getByName(tagKey);
        // A missing item or a null stored value falls through to a real send.
        if(item != null && item.stringValue != null && item.stringValue.equals(tagValue)){//tagValue相同，不上传直接callback
            iSetTagCallback.onResult(0);
            return;
        }

        // The same -999 code is also produced later by handleResponse when the transport reports a
        // network error.
        if(!NetworkUtils.isNetworkConnected()){
            Log.w("TMF_Profile_CSReporter","report customTag but no network");
            iSetTagCallback.onResult(-999);
            return;
        }

        reportCustomTag(tagKey, tagValue, iSetTagCallback);
    }

    private void reportCustomTag(final String tagKey, final String tagValue, final ISetTagCallback iSetTagCallback) {
        Log.d("TMF_Profile_CSReporter","ready to report customTag, tayKey=" + tagKey + ",tagValue=" + tagValue);

        final Protocol.customtag.CustomTagRequest req = new Protocol.customtag.CustomTagRequest();

        // An empty tagValue selects actionId 2; any other value selects 1.
        req.actionId = "".equals(tagValue) ? 2:1;

        final Map<String, String> tmp = new HashMap<>();
        tmp.put(tagKey, tagValue);
        req.tags = tmp;

        IShark ishark = SharkHolder.getShark();

        // Without an IShark, -997 is reported immediately and nothing is sent.
        if (ishark == null) {
            Log.e("TMF_Profile_CSReporter", "ready to report customTag, but iShark is null !!");
            notifyResult(iSetTagCallback, -997);
            return;
        }

        ishark.sendShark(1200, req, new Protocol.customtag.CustomTagResponse(), 0, new ISharkCallBack() {

            @Override
            public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct resp) {
                Log.i("TMF_Profile_CSReporter", "onFinish seqNo=" + seqNo + " cmdId=" + cmdId + " retCode=" + retCode + " dataRetCode=" + dataRetCode + " resp=" + resp);
                // This runs later, on whatever thread IShark uses for callbacks. The final
                // parameters captured above carry the tag and callback into it.
                handleResponse(retCode, resp, tagKey, tagValue, iSetTagCallback);
            }

        }, 3*1000);
    }

    private void handleResponse(int retCode, JceStruct resp, String tagKey, String tagValue, ISetTagCallback iSetTagCallback) {
        Protocol.customtag.CustomTagResponse rsp = null;
        if(resp instanceof Protocol.customtag.CustomTagResponse)
            rsp = (Protocol.customtag.CustomTagResponse) resp;

        // The server result is read only when the transport code is 0 and the response has the
        // expected type. Anything else takes the else branch, including retCode 0 with a null or
        // other-type response.
        if(retCode == 0 && rsp != null) {
            int reportRetCode = rsp.result;
            Log.i("TMF_Profile_CSReporter", "tayKey=" + tagKey + ",tagValue=" + tagValue + ",reportRetCode=" + reportRetCode);
            switch (reportRetCode) {
                case 0:
                    // The caller is told of success before the local save. A failed database write
                    // is therefore only logged, never reported to the callback.
                    notifyResult(iSetTagCallback, reportRetCode);
                    ArrayList<ProfileStringItem> records = new  ArrayList<ProfileStringItem>();
                    ProfileStringItem item = new ProfileStringItem();
                    item.tagKey = tagKey;
                    item.opType = 3;
                    item.stringValue = tagValue;
                    item.valueType = 3;
                    item.timestamp = System.currentTimeMillis() / 1000;
                    // sequence receives reportRetCode, which is always 0 in this case; timestamp
                    // is in seconds.
                    item.sequence = reportRetCode;
                    records.add(item);
                    boolean updateOk = ProfileKvDatabase.getInstance() .saveRecords(records);
                    Log.d("TMF_Profile_CSReporter", "CustomTagQuickReporter update result = " + updateOk);
                    Logger2.log("update single custom tag");
                    break;
                case -1003:
                    // Forwards the first per-tag result code. If results is null, empty or starts
                    // with null, the callback gets -1003.
                    if(rsp.errors != null && rsp.errors.size()>0 && rsp.errors.get(0) != null){
                        notifyResult(iSetTagCallback, rsp.errors.get(0).errorCode);
                    } else {
                        notifyResult(iSetTagCallback, reportRetCode);
                    }
                    break;
                case -1002:
                case -1001:
                    notifyResult(iSetTagCallback, reportRetCode);
                    break;
                // Any unlisted server result reaches the caller as -1002.
                default:
                    Log.i("TMF_Profile_CSReporter", "---onSharkUnknown");
                    Log.w("TMF_Profile_CSReporter", "Unknown:" + retCode
                            + " reportRetCode:" + reportRetCode);
                    notifyResult(iSetTagCallback, -1002);// Unknown
                    break;
            }
        } else {
            // Positive transport codes map to -1001. Zero and negative codes are sorted by
            // ESharkCode.filterNormalCode below.
            if (retCode > 0) {
                notifyResult(iSetTagCallback, -1001); // SharkInner
            } else {
                if (ESharkCode.filterNormalCode(retCode) == -2) {  // 显示网络链接错误
                    notifyResult(iSetTagCallback, -999); // 没网
                } else {
                    notifyResult(iSetTagCallback, -1001); // SharkInner
                }
            }
        }
    }

    /**
     * Exceptions thrown by the caller's callback are caught and logged here, so they do not escape
     * into the IShark callback path or the early-exit code.
     */
    private void notifyResult(ISetTagCallback iSetTagCallback, int code) {
        if(iSetTagCallback != null){
            try {
                iSetTagCallback.onResult(code);
            }catch (Throwable t){
                Log.e("TMF_Profile_CSReporter","crash when mTagCallback.onError, ignore");
                t.printStackTrace();
            }
        }
    }
}
