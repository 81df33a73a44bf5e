/* Stand-in for the hot-patch library (Tinker): no patch can be loaded or merged on this runtime. */
package com.tencent.tinker.lib.patch;

import android.content.Context;

public class UpgradePatch extends AbstractPatch {
    /** Merging needs the library's native dex/res diff engine, which this runtime does not have. */
    @Override
    public boolean tryPatch(Context context, String tempPatchPath, Object patchResult) {
        return false;
    }
}
