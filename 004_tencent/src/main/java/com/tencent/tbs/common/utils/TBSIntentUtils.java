/*
 * Builds a VIEW intent for a page, aimed at a single app package, with the download details put in
 * named extras.
 */
package com.tencent.tbs.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents that hand a page (and optionally a download) to the browser app.
 */
public class TBSIntentUtils {
    public static final String BROWSER_PACKAGE = "com.tencent.mtt";

    public static Intent getOpenUrlAndDownloadInQQBrowserWithReport(Context context, boolean newTask, String openUrl,
            String downloadUrl, String refer, String fileName, String mimeType, String from, String channel,
            String posId, String action) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
        // Because the intent names its package, only that app can receive it; if the app is not
        // installed, starting the intent throws ActivityNotFoundException.
        intent.setPackage(BROWSER_PACKAGE);
        // NEW_TASK is needed when the caller starts the intent from a context that is not an
        // activity.
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The extra keys, including the mixed-case ChannelID and PosID, must match what the
        // receiving app reads; null values are put as they are.
        intent.putExtra("downloadUrl", downloadUrl);
        intent.putExtra("refer", refer);
        intent.putExtra("fileName", fileName);
        intent.putExtra("mimeType", mimeType);
        intent.putExtra("from", from);
        intent.putExtra("ChannelID", channel);
        intent.putExtra("PosID", posId);
        intent.putExtra("action", action);
        return intent;
    }
}
