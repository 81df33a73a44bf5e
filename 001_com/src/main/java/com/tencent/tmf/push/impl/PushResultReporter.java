/*
 * Turns push lifecycle events into PhaseResult records and sends them in one CSReportPushResult
 * request through the IShark service held in PushGlobals. Single events come from reportPhase or
 * reportNCEvent. reportTmfKv parses the tmf_kv JSON carried by vendor pushes and may add an extra
 * record. All paths end in sendReport, which does nothing when the shark service is unset or the
 * list is null or empty.
 */
package com.tencent.tmf.push.impl;

import Protocol.MMGR.CSReportPushResult;
import Protocol.MMGR.PhaseResult;
import Protocol.MMGR.SCReportPushResult;

import android.text.TextUtils;
import android.util.Log;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.push.api.ICustomNCReporter;
import com.tencent.tmf.push.api.TMFPushMessage;
import com.tencent.tmf.shark.api.IShark;
import com.tencent.tmf.shark.api.ISharkCallBack;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PushResultReporter implements ICustomNCReporter {

  private PushResultReporter() {
  }

  static class InstanceHolder {
    private static PushResultReporter instance = new PushResultReporter();
  }

  public static PushResultReporter getInstance() {
    return InstanceHolder.instance;
  }

  /**
   * Wraps one record in a list so it goes through the same send path as batches.
   */
  public void reportPhase(PhaseResult phaseResult) {
    if (phaseResult == null) {
      return;
    }
    ArrayList<PhaseResult> resultArrayList = new ArrayList<PhaseResult>();
    resultArrayList.add(phaseResult);
    sendReport(resultArrayList);
  }

  public void sendReport(final ArrayList<PhaseResult> phaseResults) {
    IShark shark = PushGlobals.shark;
    if (shark == null || phaseResults == null || phaseResults.size() == 0) {
      Log.e("TMF_PUSH", "shark service or phaseResult is null");
      return;
    }
    for (PhaseResult pr : phaseResults) {
      Log.i("TMF_PUSH", "source:" + pr.source + ",phase:" + pr.phase + ",taskId:" + pr.id);
    }
    CSReportPushResult csReportPushResult = new CSReportPushResult();
    csReportPushResult.resultList = phaseResults;
    // The callback only logs the outcome; nothing is retried or passed back to the caller.
    shark.sendShark(23, csReportPushResult, new SCReportPushResult(), 0, new ISharkCallBack() {
      @Override
      public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct jceStruct) {
        Log.d("TMF_PUSH", "shark report push onFinish");
        Log.i("TMF_PUSH", "seqNo:" + seqNo + "  cmdId:" + cmdId + "  retCode:" + retCode + "  dataRetCode:" + dataRetCode);
      }
    });
  }

  @Override
  public void reportNCEvent(TMFPushMessage pushMessage, int phase) {
    // source=1表示自建通道，0表示第三方通道
    if (pushMessage == null) {
      return;
    }
    // Records built here carry source 1, while reportTmfKv uses 0.
    PhaseResult phaseResult = new PhaseResult();
    phaseResult.id = String.valueOf(pushMessage.getTid());
    phaseResult.seqno = pushMessage.getSno();
    phaseResult.busiType = pushMessage.getBiz();
    phaseResult.phase = phase;
    phaseResult.time = System.currentTimeMillis();
    phaseResult.source = 1;
    reportPhase(phaseResult);
  }

  public void reportTmfKv(String tmfKv, int currentPhase) {
    // A null or empty tmfKv sends nothing.
    if (!TextUtils.isEmpty(tmfKv)) {
      Log.d("TMF_PUSH", "tmfKv=" + tmfKv);
      ArrayList<PhaseResult> phaseArray = new ArrayList<>();
      PhaseResult phase3 = new PhaseResult();
      // If parsing fails part way, the fields read so far are kept, the rest keep the values of a
      // new PhaseResult, and the record is still sent.
      try {
        final JSONObject tmfJsonObject = new JSONObject(tmfKv);
        phase3.id = tmfJsonObject.getString("t_tid");
        phase3.seqno = tmfJsonObject.getLong("t_sno");
        phase3.busiType = tmfJsonObject.getInt("t_biz");
        Log.i("TMF_PUSH", "tmf extra: t_tid=" + phase3.id + ",t_sno=" + phase3.seqno + ",t_biz=" + phase3.busiType);
      } catch (JSONException je) {
        Log.w("TMF_PUSH", "JSONException:" + je.getMessage());
        je.printStackTrace();
      }
      phase3.phase = currentPhase;
      phase3.time = System.currentTimeMillis();
      phase3.source = 0;
      //推送到达并打开的时候，上报到达事件
      if (currentPhase == 3) {
        PhaseResult phase12 = new PhaseResult();
        phase12.id = phase3.id;
        phase12.seqno = phase3.seqno;
        phase12.busiType = phase3.busiType;
        phase12.phase = 1;
        phase12.time = System.currentTimeMillis();
        phase12.source = 0;
        phaseArray.add(phase12);
      }
      phaseArray.add(phase3);
      sendReport(phaseArray);
    }
  }
}
