/* Stand-in for the hot-patch library (Tinker): no patch can be loaded or merged on this runtime. */
package com.tencent.tinker.lib.listener;

import android.content.Context;

import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.loader.shareutil.ShareConstants;

import java.io.File;

public class DefaultPatchListener implements PatchListener {
    protected final Context context;

    public DefaultPatchListener(Context context) {
        this.context = context;
    }

    /** A missing file, or the library being off on this runtime, refuses the patch; nothing is merged. */
    @Override
    public int onPatchReceived(String path) {
        int code = patchCheck(path, null);
        Tinker tinker = Tinker.with(context);
        if (tinker.getPatchReporter() != null) {
            tinker.getPatchReporter().onPatchPackageCheckFail(new File(path), code);
        }
        return code;
    }

    protected int patchCheck(String path, String patchMd5) {
        if (path == null || !new File(path).isFile()) {
            return ShareConstants.ERROR_PATCH_NOTEXIST;
        }
        return ShareConstants.ERROR_PATCH_DISABLE;
    }
}
