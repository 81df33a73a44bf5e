/*
 * Merges one pushed patch entry into the stored patch list. It refuses the push when a stored
 * entry with the same patchType and patchName has a higher patchVer. The merged list is written
 * with savePatchInfo, and downloadAndInstallPatch starts only after that save returns 0. Each
 * outcome is reported through reportConchResult and reportFeature with its own result code: 3 for
 * a refused push, 4 for a failed save, 1 for success and 2 for an exception.
 */
package shark;

import android.util.Log;

import com.tencent.tmf.conch.api.IConchService;
import com.tencent.tmf.hotpatchsupport.Protocol.HotPatchPushInfo;
import com.tencent.tmf.hotpatchsupport.Protocol.HotPatchPushInfoVec;

import java.util.ArrayList;
import java.util.Iterator;

final class HotpatchPushSaveTask implements Runnable {
  final HotpatchUpgradeManager manager;
  final HotPatchPushInfo pushInfo;
  final IConchService.ConchPushInfo conchPushInfo;

  HotpatchPushSaveTask(HotpatchUpgradeManager manager, HotPatchPushInfo pushInfo,
      IConchService.ConchPushInfo conchPushInfo) {
    this.manager = manager;
    this.pushInfo = pushInfo;
    this.conchPushInfo = conchPushInfo;
  }

  @Override
  public final void run() {
    try {
      HotPatchPushInfoVec mergedVec = new HotPatchPushInfoVec();
      mergedVec.infoVec = new ArrayList<>();
      HotPatchPushInfoVec storedVec =
          this.manager.loadPatchInfo("[补丁推送][读取历史数据]");
      // Holds the conchTaskId of the last stored entry that outranks the push; zero means none was
      // found.
      long newerTaskId = 0L;
      if ((storedVec != null)
          && (storedVec.infoVec != null)
          && (storedVec.infoVec.size() > 0)) {
        Iterator<HotPatchPushInfo> iterator = storedVec.infoVec.iterator();
        while (iterator.hasNext()) {
          HotPatchPushInfo storedInfo = iterator.next();
          // Example: pushing version 3 over a stored version 5 keeps the stored entry and refuses
          // the push. Over a stored 3 or 2, the stored entry is dropped so that the pushed one
          // replaces it. Entries for other patches are copied unchanged.
          if ((this.pushInfo.patchType == storedInfo.patchType)
              && (this.pushInfo.patchName == storedInfo.patchName)) {
            // 同一补丁: 仅保留比推送版本更新的已有配置
            if (this.pushInfo.patchVer < storedInfo.patchVer) {
              newerTaskId = storedInfo.conchTaskId;
              mergedVec.infoVec.add(storedInfo);
            }
            continue;
          }
          mergedVec.infoVec.add(storedInfo);
        }
      }
      // The check reads the task id rather than a flag, so a newer stored entry whose conchTaskId
      // is not positive does not block the push.
      if (newerTaskId > 0L) {
        HotpatchUpgradeManager.log(
            "TmfHotPatch",
            "[补丁推送]上报云指令结果(" + this.conchPushInfo.mTaskId + "): 收到云指令-失败, 推送的补丁版本比当前版本旧");
        this.manager.reportConchResult(this.conchPushInfo, 3, 3);
        this.manager.reportFeature(500195, String.format("%d,%d,%d,%d", new Object[] {Long.valueOf(this.conchPushInfo.mTaskId), Integer.valueOf(3), Integer.valueOf(-3), Long.valueOf(newerTaskId)}));
        return;
      }
      // Appended after all kept entries, so it is always the last element saved.
      mergedVec.infoVec.add(this.pushInfo);
      int ret = this.manager.savePatchInfo(mergedVec);
      Log.i("TmfHotPatch", "[补丁推送]保存补丁配置文件" + (ret == 0 ? "成功" : "失败"));
      if (ret != 0) {
        HotpatchUpgradeManager.log(
            "TmfHotPatch",
            "[补丁推送]上报云指令结果(" + this.conchPushInfo.mTaskId + "): 执行云指令-失败, 写入配置到sdcard失败");
        this.manager.reportConchResult(this.conchPushInfo, 3, 4);
        this.manager.reportFeature(500196, String.format("%d,%d,%d", new Object[] {Long.valueOf(this.conchPushInfo.mTaskId), Integer.valueOf(4), Integer.valueOf(ret)}));
        return;
      }
      HotpatchUpgradeManager.log(
          "TmfHotPatch",
          "[补丁推送]上报云指令结果(" + this.conchPushInfo.mTaskId + "): 执行云指令-成功");
      this.manager.reportConchResult(this.conchPushInfo, 3, 1);
      this.manager.reportFeature(500196, String.format("%d,%d", new Object[] {Long.valueOf(this.conchPushInfo.mTaskId), Integer.valueOf(1)}));
      // Download and install begin only after success has been reported.
      this.manager.downloadAndInstallPatch(false, "[补丁推送]");
    } catch (Throwable t) {
      HotpatchUpgradeManager.log(
          "TmfHotPatch",
          "[补丁推送]上报云指令结果(" + this.conchPushInfo.mTaskId + "): 执行云指令-失败, 发生异常: " + Log.getStackTraceString(t));
      this.manager.reportConchResult(this.conchPushInfo, 3, 2);
      this.manager.reportFeature(500196, String.format("%d,%d,%s", new Object[] {Long.valueOf(this.conchPushInfo.mTaskId), Integer.valueOf(2), t.getMessage()}));
    }
  }
}
