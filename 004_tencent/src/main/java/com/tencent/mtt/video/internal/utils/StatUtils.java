/*
 * Builds stat keys for the browser-app abilities and reports them through TBSStatManager, and
 * opens URLs in the browser app with an intent from PackageUtils. The open call records its stat
 * only after the activity starts.
 */
package com.tencent.mtt.video.internal.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;

/**
 * Stat keys of the browser-app abilities and the calls that open a video in the browser app.
 */
public class StatUtils {

    /** The position id the browser app's download page reports for an ability type. */
    public static String getPosId(int abilityType) {
        // Example: ability type 2 gives "3002".
        return String.valueOf(3000 + abilityType);
    }

    public static String statInstallingKey(int abilityType, int screenMode) {
        // Example: ability 2 and screen mode 1 give "AWNVD_2_1_installing". The key is reported
        // and also returned to the caller.
        String key = "AWNVD_" + abilityType + "_" + screenMode + "_installing";
        TBSStatManager.getInstance().userBehaviorStatistics(key);
        return key;
    }

    public static String statInstalledKey(int abilityType, int screenMode) {
        String key = "AWNVD_" + abilityType + "_" + screenMode + "_installed";
        TBSStatManager.getInstance().userBehaviorStatistics(key);
        return key;
    }

    public static void statOpenInQB(int requestType, String screenType) {
        TBSStatManager.getInstance().userBehaviorStatistics("AWNVO_" + requestType + "_" + screenType);
    }

    public static String getFeedsOpenUrl(long videoId, int from, String pageUrl, String webUrl, boolean download) {
        // Uses pageUrl, then webUrl, then an empty string, URI-encoded. Example: video id 5, from
        // 1, download true give "...vid=5&from=1&download=1&url=...".
        return "qb://home/feeds?tabId=6&vid=" + videoId + "&from=" + from + "&download=" + (download ? 1 : 0)
                + "&url=" + Uri.encode(pageUrl != null ? pageUrl : (webUrl != null ? webUrl : ""));
    }

    public static boolean openUrlByQB(String url, String mimeType, String title, Context context, int abilityType,
                                      int screenMode) {
        // -1 means no explicit position id, so the one derived from the ability type is used.
        return openUrlByQB(url, mimeType, title, context, abilityType, screenMode, -1);
    }

    public static boolean openUrlByQB(String url, String mimeType, String title, Context context, int abilityType,
                                      int screenMode, int posId) {
        // A non-negative posId overrides the id derived from the ability type.
        Intent intent = PackageUtils.getExcuteIntent(url, mimeType, title, context,
                posId >= 0 ? String.valueOf(posId) : getPosId(abilityType));
        try {
            context.startActivity(intent);
            // abilityType is passed as the request type of the open stat.
            statOpenInQB(abilityType, String.valueOf(screenMode));
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
