package com.evlabex.tencent.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents that open an address in the browser app.
 */
public class MttLoader {
    public static final String BROWSER_PACKAGE = "com.tencent.mtt";

    public static Intent getIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(BROWSER_PACKAGE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
