/* Stand-in for the hot-patch library (Tinker): no patch can be loaded or merged on this runtime. */
package com.tencent.tinker.lib.patch;

import android.content.Context;

public abstract class AbstractPatch {
    public abstract boolean tryPatch(Context context, String tempPatchPath, Object patchResult);
}
