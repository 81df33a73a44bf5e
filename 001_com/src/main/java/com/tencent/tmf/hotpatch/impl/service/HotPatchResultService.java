/*
 * Logs the outcome of a hot-patch merge: an error when no result arrives, otherwise whether it
 * succeeded and the cost time it reports.
 */
package com.tencent.tmf.hotpatch.impl.service;

import android.util.Log;

import com.tencent.tinker.lib.service.AbstractResultService;
import com.tencent.tinker.lib.service.PatchResult;

/**
 * Receives the merge result from the hot-patch library.
 */
public class HotPatchResultService extends AbstractResultService {
    @Override
    public void onPatchResult(PatchResult result) {
        if (result == null) {
            Log.e("TMF-HOTPATCH", "补丁合并结果为空");
            return;
        }
        Log.i("TMF-HOTPATCH", "补丁合并结果 success=" + result.isSuccess + ", cost=" + result.costTime);
    }
}
