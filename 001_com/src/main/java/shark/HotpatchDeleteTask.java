/*
 * Handles a pushed delete command by parsing its two string parameters as a delete type and a
 * patch name. It marks matching stored patch entries with a valid end time of 1 and saves the
 * list. Only when saving returns 0 does it register the manager's background receiver. Storage and
 * reporting all go through HotpatchUpgradeManager, with loadPatchInfo called before savePatchInfo.
 * Any exception, including too few or non-numeric parameters, is caught and reported with result
 * 2.
 */
package shark;

import Protocol.MConch.NewCommonConchArgs;

import android.util.Log;

import com.tencent.tmf.conch.api.IConchService;
import com.tencent.tmf.shark.api.JceStructUtil;
import com.tencent.tmf.hotpatchsupport.Protocol.HotPatchPushInfo;
import com.tencent.tmf.hotpatchsupport.Protocol.HotPatchPushInfoVec;

import java.util.ArrayList;
import java.util.Iterator;

final class HotpatchDeleteTask implements Runnable {
  final HotpatchUpgradeManager manager;
  final IConchService.ConchPushInfo conchPushInfo;

  HotpatchDeleteTask(HotpatchUpgradeManager manager, IConchService.ConchPushInfo conchPushInfo) {
    this.manager = manager;
    this.conchPushInfo = conchPushInfo;
  }

  @Override
  public final void run() {
    try {
      NewCommonConchArgs conchArgs = JceStructUtil.getJceStruct(this.conchPushInfo.mConch.params, new NewCommonConchArgs(), false);
      ArrayList params = conchArgs.newParam;
      Log.i("TmfHotPatch", "---------------------------");
      for (int i = 0; i < params.size(); i++) {
        Log.i("TmfHotPatch", "云指令参数[" + i + "] = " + ((String) params.get(i)));
      }
      Log.i("TmfHotPatch", "---------------------------");
      // Both parameters must be integer strings: fewer than two, or a non-number, throws into the
      // catch below. Type 99 selects every patchType 1 entry and type 1 a single name; any other
      // type matches nothing.
      int deleteType = Integer.valueOf((String) params.get(0));
      int deleteName = Integer.valueOf((String) params.get(1));
      Log.i("TmfHotPatch", "[推送删除]删除类型 = "
          + (deleteType == 99 ? "删除所有" : deleteType == 1 ? "删除补丁" : "未知" + deleteType));
      Log.i("TmfHotPatch", "[推送删除]删除名称 = " + deleteName);
      Log.i("TmfHotPatch", "[推送删除]上报云指令结果(" + this.conchPushInfo.mTaskId + "): 执行云指令-成功");
      // Result 1 is reported as soon as both parameters parse, before the stored list is read.
      this.manager.reportConchResult(this.conchPushInfo, 3, 1);
      this.manager.reportFeature(500196, String.format("%d,%d", new Object[] {Long.valueOf(this.conchPushInfo.mTaskId), Integer.valueOf(1)}));
      HotPatchPushInfoVec patchInfoVec = this.manager.loadPatchInfo("[推送删除][读取历史数据]");
      if ((patchInfoVec == null) || (patchInfoVec.infoVec == null) || (patchInfoVec.infoVec.size() <= 0)) {
        Log.i("TmfHotPatch", "[推送删除]没找到补丁配置信息");
        return;
      }
      Iterator<HotPatchPushInfo> iterator = patchInfoVec.infoVec.iterator();
      boolean found = false;
      while (iterator.hasNext()) {
        HotPatchPushInfo patchInfo = iterator.next();
        // Only entries with patchType 1 are marked: for delete type 1 those whose patchName is the
        // given name, for delete type 99 all of them.
        if ((patchInfo.patchType == 1) && (((deleteType == 1) && (patchInfo.patchName == deleteName)) || (deleteType == 99))) {
          // The same marker the revoke task sets; marked entries stay in the list and are saved
          // back with it.
          patchInfo.patchValidEndTime = 1;
          found = true;
        }
      }
      if (!found) {
        Log.i("TmfHotPatch", "[推送删除]没找到对应的补丁配置信息");
        return;
      }
      int ret = this.manager.savePatchInfo(patchInfoVec);
      Log.i("TmfHotPatch", "[推送删除]修改补丁配置信息" + (ret == 0 ? "成功" : "失败"));
      if (ret == 0) {
        this.manager.registerBackgroundReceiver("[推送删除]");
      }
    } catch (Throwable t) {
      Log.e("TmfHotPatch", "[推送删除]上报推送结果(" + this.conchPushInfo.mTaskId + "): 执行推送-失败, 发生异常: " + Log.getStackTraceString(t));
      this.manager.reportConchResult(this.conchPushInfo, 3, 2);
      this.manager.reportFeature(500196, String.format("%d,%d,%s", new Object[] {Long.valueOf(this.conchPushInfo.mTaskId), Integer.valueOf(2), t.getMessage()}));
    }
  }
}
