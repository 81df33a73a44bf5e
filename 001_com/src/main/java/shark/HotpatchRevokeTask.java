/*
 * Handles a revoke command by marking each stored patch entry whose conchCmdId and conchCmdSeqno
 * match the revoke info with a valid end time of 1. It then saves the list and registers the
 * background receiver. One result is reported at the end: 1 when saved, 4 when the save failed, 5
 * when there was nothing to revoke, or 2 on an exception.
 */
package shark;

import android.util.Log;

import com.tencent.tmf.conch.api.IConchService;
import com.tencent.tmf.hotpatchsupport.Protocol.HotPatchPushInfo;
import com.tencent.tmf.hotpatchsupport.Protocol.HotPatchPushInfoVec;

import java.util.Iterator;

final class HotpatchRevokeTask implements Runnable {
  final HotpatchUpgradeManager manager;
  final IConchService.ConchPushInfo conchPushInfo;

  HotpatchRevokeTask(HotpatchUpgradeManager manager, IConchService.ConchPushInfo conchPushInfo) {
    this.manager = manager;
    this.conchPushInfo = conchPushInfo;
  }

  @Override
  public final void run() {
    try {
      HotPatchPushInfoVec patchInfoVec =
          this.manager.loadPatchInfo("[云指令回滚][读取历史数据]");
      // Stays 5 when there is no stored list or no entry matches.
      int result = 5;
      if ((patchInfoVec != null)
          && (patchInfoVec.infoVec != null)
          && (patchInfoVec.infoVec.size() > 0)) {
        boolean found = false;
        Iterator<HotPatchPushInfo> iterator = patchInfoVec.infoVec.iterator();
        while (iterator.hasNext()) {
          HotPatchPushInfo patchInfo = iterator.next();
          // Both ids must match, and every matching entry is marked, not only the first.
          if ((patchInfo.conchCmdId == this.conchPushInfo.mRevokeInfo.mRevokeCmdId)
              && (patchInfo.conchCmdSeqno == this.conchPushInfo.mRevokeInfo.mRevokeConchSeqno)) {
            patchInfo.patchValidEndTime = 1;
            found = true;
          }
        }
        if (found) {
          int ret = this.manager.savePatchInfo(patchInfoVec);
          Log.i("TmfHotPatch", "[云指令回滚]修改补丁配置信息" + (ret == 0 ? "成功" : "失败"));
          if (ret == 0) {
            this.manager.registerBackgroundReceiver("[云指令回滚]");
            result = 1;
          } else {
            result = 4;
          }
        } else {
          Log.i("TmfHotPatch", "[云指令回滚]没找到对应的补丁配置信息");
        }
      } else {
        Log.i("TmfHotPatch", "[云指令回滚]没找到补丁配置信息");
      }
      this.manager.reportConchResult(this.conchPushInfo, 3, result);
    } catch (Throwable t) {
      this.manager.reportConchResult(this.conchPushInfo, 3, 2);
      Log.i("TmfHotPatch", "[云指令回滚]回滚补丁/插件异常: " + Log.getStackTraceString(t));
    }
  }
}
