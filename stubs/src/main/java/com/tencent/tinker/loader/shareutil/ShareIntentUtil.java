/* Stand-in for the hot-patch library (Tinker): no patch can be loaded or merged on this runtime. */
package com.tencent.tinker.loader.shareutil;

import android.content.Intent;

import java.util.HashMap;

public class ShareIntentUtil {
    public static int getIntentReturnCode(Intent intent) {
        return intent == null ? ShareConstants.ERROR_LOAD_DISABLE
                : intent.getIntExtra(ShareConstants.INTENT_RETURN_CODE, ShareConstants.ERROR_LOAD_DISABLE);
    }

    @SuppressWarnings("unchecked")
    public static HashMap<String, String> getIntentPackageConfig(Intent intent) {
        if (intent == null) {
            return null;
        }
        Object config = intent.getSerializableExtra(ShareConstants.INTENT_PATCH_PACKAGE_CONFIG);
        return config instanceof HashMap ? (HashMap<String, String>) config : null;
    }
}
