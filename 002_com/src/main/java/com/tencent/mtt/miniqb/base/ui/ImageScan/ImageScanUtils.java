/*
 * Helpers for sharing images from the viewer and for reporting its usage. shareImage sends an
 * image file one of two ways: to a specific installed package through a custom share URI, or, when
 * that package is absent, to the system share chooser as a JPEG content URI. The two stat methods
 * turn counters into string maps keyed by short codes and send them as beacon events through
 * TBSStatManager, using one event name for viewing and another for editing. Menu labels, share
 * types and error codes are exposed as constants for callers.
 */
package com.tencent.mtt.miniqb.base.ui.ImageScan;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;

import java.io.File;
import java.util.HashMap;

public class ImageScanUtils {

    private static final String TAG = "ImageScanUtils";
    public static String IMAGE_SAVE_PATH = null;

    public static final String SEND_TO_FRIEND = "发送给朋友";
    public static final String FAVORITES = "收藏";
    public static final String EDIT = "编辑";
    public static final String SAVE_PICTURE = "保存图片";
    public static final String SHARE_TO = "分享";

    /**
     * Share types accepted by shareImage; only the first two add a target-app extra.
     */
    public static final int SHARE_TO_FRIEND = 0x01;
    public static final int SHARE_TO_FAVORITES = 0x02;
    public static final int SHARE_TO_SYSTEM = 0x03;

    public static final int CODE_USER_CANCEL = 0x01;
    public static final int CODE_SAVE_BITMAP_ERROR = 0x02;
    public static final int CODE_SAVE_IMAGE_ERROR = 0x03;

    /**
     * Keys of the viewing event sent by statScanEvent. Some share values with the edit keys below,
     * but those go into a separate event, so they never collide within one map.
     */
    public static final String SAVE_SHOW_KEY = "2_1";
    public static final String SAVE_CLICK_KEY = "2_2";
    public static final String SHARE_SHOW_KEY = "3_1";
    public static final String SHARE_CLICK_KEY = "3_2";
    public static final String IMAGE_COUNT_KEY = "4_1";
    public static final String READER_KEY = "4_2";
    public static final String USER_HANDLE_KEY = "5_1";
    public static final String USER_USER_TIME = "5_2";

    private static final String GRAFFITI_EDIT_KEY = "1_1";
    private static final String TEXT_EDIT_KEY = "1_2";
    private static final String CROP_EDIT_KEY = "1_3";
    private static final String EDIT_CANCEL_CODE = "3_1";

    private static final String EDIT_SHATE_TO_FRIEND = "2_1";
    private static final String EDIT_SHATE_TO_FAVORITES = "2_2";
    private static final String EDIT_SHATE_TO_SYSTEM = "2_3";
    private static final String EDIT_SAVE = "2_4";

    public static final String MTT_UPLOAD_IMAGE = "TBSTP";
    public static final String MTT_UPLOAD_IMAGE_EDIT = "TBSTPEDIT";

    /*
    是否已安装QQ浏览器
     */
    public static boolean isQbInstalled (Context ctx) {
        // A null context counts as not installed.
        if (ctx == null) {
            return false;
        }

        PackageManager packageManager = ctx.getPackageManager();
        PackageInfo pkgInfo = null;
        // getPackageInfo throws when the package is absent; the catch leaves pkgInfo null, so the
        // method returns false.
        try {
            pkgInfo = packageManager.getPackageInfo("com.tencent.mtt", PackageManager.GET_META_DATA);
        } catch (Exception e) {

        }

        return pkgInfo != null;
    }

    public static void shareImage(Context context, int type, String srcPath) {

        // When the package is present, the image path travels as an extra of an explicit VIEW
        // intent aimed at that package.
        if (isQbInstalled(context)) {
            Intent intent = new Intent();
            intent.setData(Uri.parse("qb://share"));
            intent.setAction(Intent.ACTION_VIEW);
            intent.setPackage("com.tencent.mtt");
            intent.putExtra("type", 1);
            // Type 1 sets the toApp extra to 1 and type 2 sets it to 14. Any other type, including
            // SHARE_TO_SYSTEM, sends no toApp extra at all.
            if (type == 0x1) {
                intent.putExtra("toApp", 1);
            } else if (type == 0x2) {
                intent.putExtra("toApp", 14);
            }
            intent.putExtra("des", "我看到一张很赞的图片，分享给你，快来看！");
            intent.putExtra("srcPath", srcPath);
            // Launch failures are caught and printed, so the method returns normally and nothing
            // is shown.
            try {
                context.startActivity(intent);
            } catch (Throwable e) {
                e.printStackTrace();
            }

        } else {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);

            final File file = new File(srcPath);
            // MidPageController.getContentUri builds the stream URI from the file and is given the
            // intent as well.
            shareIntent.putExtra(Intent.EXTRA_STREAM, MidPageController.getContentUri(context, file, shareIntent));

            shareIntent.setType("image/jpeg");
            // Wrapping the intent in a chooser lets the user pick the receiving app; the chooser
            // is what gets started.
            shareIntent = Intent.createChooser(shareIntent, "请选择");

            try {
                context.startActivity(shareIntent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every call sends the same eight keys, with each count written as a decimal string.
     */
    public static void statScanEvent(int savemenushow, int savemenuclick, int sharemenushow, int sharemenuclick, int imagecount, int scanimagecount, long duration, boolean userHandle) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put(SAVE_SHOW_KEY, ""+ savemenushow);
        data.put(SAVE_CLICK_KEY, ""+ savemenuclick);
        data.put(SHARE_SHOW_KEY, ""+ sharemenushow);
        data.put(SHARE_CLICK_KEY, ""+ sharemenuclick);
        data.put(IMAGE_COUNT_KEY, ""+ imagecount);
        data.put(READER_KEY, ""+ scanimagecount);
        // Negative durations are clamped, so -30 is reported as "0".
        if (duration < 0) {
            duration = 0;
        }
        data.put(USER_USER_TIME , String.valueOf(duration));
        if (userHandle) {
            data.put(USER_HANDLE_KEY, "1");
        } else {
            data.put(USER_HANDLE_KEY, "0");
        }
        TBSStatManager.getInstance().statWithBeacon(MTT_UPLOAD_IMAGE, data);
        Log.d(TAG, "statScanEvent duration:" + duration + "scan image count:" + scanimagecount);
    }

    /**
     * A zero cancel_code reports each positive counter as a "1" flag and omits the rest, so
     * graffiti 2, crop 0 and save 1 yield only keys 1_1 and 2_4. Any other cancel_code reports
     * only that code and ignores the counters.
     */
    public static void statScanEdit(int cancel_code, int graffiti, int text, int crop, int sharetofriend, int sharetofavorites, int sharetosys, int save) {
        HashMap<String, String> data = new HashMap<String, String>();
        if (cancel_code == 0) {
            if (graffiti > 0) {
                data.put(GRAFFITI_EDIT_KEY, "1");
            }
            if (text > 0) {
                data.put(TEXT_EDIT_KEY, "1");
            }
            if (crop > 0) {
                data.put(CROP_EDIT_KEY, "1");
            }
            if (sharetofriend > 0) {
                data.put(EDIT_SHATE_TO_FRIEND, "1");
            }
            if (sharetofavorites > 0) {
                data.put(EDIT_SHATE_TO_FAVORITES, "1");
            }
            if (sharetosys > 0) {
                data.put(EDIT_SHATE_TO_SYSTEM, "1");
            }
            if (save > 0) {
                data.put(EDIT_SAVE, "1");
            }
        } else {
            data.put(EDIT_CANCEL_CODE, cancel_code + "");
        }
        // With cancel_code 0 and every counter at zero or below, the map is empty and no event is
        // sent.
        if (data.size() >= 1) {
            TBSStatManager.getInstance().statWithBeacon(MTT_UPLOAD_IMAGE_EDIT, data);
            Log.d(TAG, "statScanEdit");
        }
    }

}
