/*
 * Opens the screen that a tapped push points to. doPushJump starts from the app's launch intent.
 * When jumpType is 3, it swaps in an intent parsed from jumpParam, but only if that intent
 * resolves to an activity of this package. When jumpType is 2, it swaps in a URL intent, either
 * from the OpenUrl implementation registered in PushCenter or as a plain ACTION_VIEW. Whatever
 * intent results gets FLAG_ACTIVITY_NEW_TASK and a "source" extra before it is started.
 */
package com.tencent.tmf.push.impl;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tmf.push.api.PushCenter;

import java.net.URISyntaxException;
import java.util.List;

public class PushJumper {

    public static void doPushJump(Context context, int jumpType, String jumpParam) {
        Log.i("TMF_PUSH", "doPushJump jumpType=" + jumpType + ",jumpParam=" + jumpParam);
        //app启动页
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(
                context.getPackageName());
        // With an empty jumpParam, or any jumpType other than 2 or 3, the launch intent is started
        // unchanged.
        if (!TextUtils.isEmpty(jumpParam)) {
            if (jumpType == 3) {
                try {
                    // A malformed URI is only logged, and the launch intent stays in place.
                    Intent schemeIntent = Intent.parseUri(jumpParam, Intent.URI_INTENT_SCHEME);
                    //scheme跳转只允许解析到本应用的Activity
                    if (isIntentResolvable(context, schemeIntent)) {
                        intent = schemeIntent;
                    } else {
                        Log.w("TMF_PUSH", "URI_INTENT_SCHEME intent is illegal!! " + schemeIntent);
                    }
                } catch (URISyntaxException use) {
                    Log.w("TMF_PUSH", "push jump URISyntaxException:" + use.getMessage());
                    use.printStackTrace();
                }
            } else if (jumpType == 2) {
                // The registered implementation may return null, and then nothing is started.
                if (PushCenter.getOpenUrlImpl() != null) {
                    intent = PushCenter.getOpenUrlImpl().getIntent2OpenUrl(context, jumpParam);
                } else {
                    Uri uri = Uri.parse(jumpParam);
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                }
            }
        }
        if (intent != null) {
            //startActivity必须使用FLAG_ACTIVITY_NEW_TASK
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0) {
                Log.w("TMF_PUSH", "push jump intent has no new task flag, need to add flag.");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // 标记该intent来自TMF push
            intent.putExtra("source", "tmfpush");
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException anf) {
                Log.w("TMF_PUSH", "push jump ActivityNotFoundException:" + anf.getMessage());
                anf.printStackTrace();
            }
        }
    }

    /**
     * True only if at least one matching activity belongs to this app's package; no match, or any
     * exception during the query, gives false.
     */
    private static boolean isIntentResolvable(Context context, Intent intent) {
        boolean resolvable = false;
        try {
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);

            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); ++i) {
                    if (list.get(i).activityInfo != null && context.getPackageName().equals(list.get(i).activityInfo.applicationInfo.packageName)) {
                        resolvable = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("TMF_PUSH", e.toString());
        }

        return resolvable;
    }
}
