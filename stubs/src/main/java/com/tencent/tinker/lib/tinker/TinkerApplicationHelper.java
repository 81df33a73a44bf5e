/* Stand-in for the hot-patch library (Tinker): no patch can be loaded or merged on this runtime. */
package com.tencent.tinker.lib.tinker;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.loader.shareutil.ShareIntentUtil;

public class TinkerApplicationHelper {
    public static boolean isTinkerLoadSuccess(ApplicationLike applicationLike) {
        return applicationLike != null && ShareIntentUtil.getIntentReturnCode(applicationLike.getTinkerResultIntent()) == 0;
    }

    /** The loaded patch's version (md5), or null when none is loaded. */
    public static String getCurrentVersion(ApplicationLike applicationLike) {
        if (!isTinkerLoadSuccess(applicationLike)) {
            return null;
        }
        return applicationLike.getTinkerResultIntent().getStringExtra("intent_patch_new_version");
    }

    /** No patch directory exists on this runtime, so there is nothing to remove. */
    public static void cleanPatch(ApplicationLike applicationLike) {
    }
}
