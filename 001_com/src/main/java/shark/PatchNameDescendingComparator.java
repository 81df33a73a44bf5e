/*
 * Orders HotPatchPushInfo entries by patchName, highest first.
 */
package shark;

import com.tencent.tmf.hotpatchsupport.Protocol.HotPatchPushInfo;

import java.util.Comparator;

// 按 patchName 降序排列补丁.
final class PatchNameDescendingComparator implements Comparator {
  final HotpatchUpgradeManager manager;

  PatchNameDescendingComparator(HotpatchUpgradeManager manager) {
    this.manager = manager;
  }

  @Override
  public final int compare(Object left, Object right) {
    HotPatchPushInfo patchInfo1 = (HotPatchPushInfo) left;
    HotPatchPushInfo patchInfo2 = (HotPatchPushInfo) right;
    // Example: names 3 and 5 give -(3 - 5) = 2, so 5 sorts before 3.
    return -(patchInfo1.patchName - patchInfo2.patchName);
  }
}
