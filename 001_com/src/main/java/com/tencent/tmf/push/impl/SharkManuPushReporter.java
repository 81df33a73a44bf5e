/*
 * Reports a vendor-delivered push that was ignored, in two independent steps. First it sends a
 * shark request with command 160 through the IShark held in PushGlobals. Then it builds a phase 1
 * PhaseResult from the t_tid, t_sno and t_biz fields of sharkBody and sends it through
 * PushResultReporter. Without a prior PushManager.init, the method logs an error and reports
 * nothing.
 */
package com.tencent.tmf.push.impl;

import Protocol.MMGR.PhaseResult;

import android.util.Log;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.shark.api.IShark;
import com.tencent.tmf.shark.api.ISharkCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class SharkManuPushReporter {
    private SharkManuPushReporter() {
    }

    public static SharkManuPushReporter getInstance() {
        //调用内部holder
        return SharkReporterHolder.instance;
    }

    static class SharkReporterHolder {
        private static SharkManuPushReporter instance = new SharkManuPushReporter();
    }

    /**
     * shark上报推送被忽略的推送
     */
    public void reportIgnoredManuPush(String sharkBody) {
        IShark shark = PushGlobals.shark;
        if (shark == null) {
            Log.e("TMF_PUSH", "shark service is null");
            return;
        }

        Log.d("TMF_PUSH", "start shark,guid:" + shark.getGuid() + "，ignore manu push msg:" + sharkBody);
        final int cmdId = 160;
        // The request carries no payload, since sharkBody is only logged, and the callback only
        // logs the outcome.
        shark.sendShark(cmdId, null, null, 0x400, new ISharkCallBack() {

            @Override
            public void onFinish(int taskId, int cmdId, int retCode, int datRetCode, JceStruct respData) {
                Log.d("TMF_PUSH", "manu push notice server push onFinish");
                Log.i("TMF_PUSH", "seqNo:" + taskId + "  cmdId:" + cmdId + "  retCode:" + retCode
                        + "  dataRetCode:" + datRetCode);
            }
        });

        PhaseResult phaseResult = new PhaseResult();
        try {
            // Fields read before a JSON error keep their values: if t_sno is missing, id is set
            // but seqno and busiType stay at their defaults, and the phase is reported anyway.
            JSONObject extraRootObj = new JSONObject(sharkBody);
            phaseResult.id = extraRootObj.getString("t_tid");
            phaseResult.seqno = extraRootObj.getLong("t_sno");
            phaseResult.busiType = extraRootObj.getInt("t_biz");
            Log.i("TMF_PUSH", "tmf extra: t_tid=" + phaseResult.id + ",t_sno=" + phaseResult.seqno + ",t_biz=" + phaseResult.busiType);
        } catch (JSONException e) {
            Log.w("TMF_PUSH", "JSONException:" + e.getMessage());
            e.printStackTrace();
        }
        phaseResult.phase = 1;
        phaseResult.time = System.currentTimeMillis();
        phaseResult.source = 1;

        PushResultReporter.getInstance().reportPhase(phaseResult);
    }
}
