/*
 * Runs the pre-checks before a patch is recovered, and gives small helpers around that step.
 * checkForPatchRecover runs a channel check, a memory floor and a free-space check on the data
 * partition in that order, and returns 0 or the first failing negative code. The other helpers
 * format the root cause of a throwable, tell whether the process's own package owns the top
 * activity, and register a one-shot screen-off receiver.
 */
package com.tencent.tmf.hotpatch.api;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.tencent.tinker.lib.util.TinkerLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import com.tencent.tmf.utils.ContextHolder;
import shark.TopActivityFinder;

public class Utils {
    private static final String TAG = "Utils";

    /**
     * checkForPatchRecover compares its minMemory argument against this floor, so any value below
     * 45 yields ERROR_PATCH_MEMORY_LIMIT.
     */
    public static final int MIN_MEMORY_HEAP_SIZE = 45;

    /**
     * These codes are negative so they can never be mistaken for the success value 0 that
     * checkForPatchRecover returns.
     */
    public static final int ERROR_PATCH_GOOGLEPLAY_CHANNEL = -20;
    public static final int ERROR_PATCH_ROM_SPACE = -21;
    public static final int ERROR_PATCH_MEMORY_LIMIT = -22;
    public static final int ERROR_PATCH_CRASH_LIMIT = -23;
    public static final int ERROR_PATCH_CONDITION_NOT_SATISFIED = -24;

    /**
     * ROM空间是否足够
     * @param size 补丁文件大小
     */
    @Deprecated
    public static boolean checkRomSpaceEnough(long size) {
        // Both sizes stay 0 if StatFs throws, and the zero total then makes the method report not
        // enough space.
        long skSize = 0;
        long size_total = 0;
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            // Each block count is cast to long before the multiply to avoid int overflow:
            // 1,000,000 blocks of 4096 bytes is 4,096,000,000, which is above the int maximum.
            skSize = stat.getAvailableBlocks() * (long) stat.getBlockSize();
            // 获取总的存储空间大小
            size_total = stat.getBlockCount() * (long) stat.getBlockSize();
        } catch (Exception e) {
        }

        // The comparison is strict, so free space exactly equal to size counts as not enough.
        return (size_total != 0 && skSize > size);
    }
    /**
     * Prints only the deepest cause's stack trace into memory and clips it at the first non-ASCII
     * character; a null ex throws from getCause.
     */
    public static String getExceptionCauseString(final Throwable ex) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(baos);
        try {
            Throwable e = ex;
            // For A caused by B caused by C, only C's trace is printed, not A's or B's.
            while (e.getCause() != null) {
                e = e.getCause();
            }
            // print directly
            e.printStackTrace(ps);

            return toVisualString(baos.toString());
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    private static String toVisualString(String src) {
        if (src == null) return null;
        char[] chars = src.toCharArray();
        if (chars == null) return null;
        boolean meetNonAsciiChar = false;
        int clampIndex;
        for (clampIndex = 0; clampIndex < chars.length; ++clampIndex) {
            final char ch = chars[clampIndex];
            if (ch > 127) {
                meetNonAsciiChar = true;
                // The '\0' falls at clampIndex, which the length passed to new String excludes, so
                // it never appears in the result.
                chars[clampIndex] = '\0';
                break;
            }
        }
        if (meetNonAsciiChar) {
            return new String(chars, 0, clampIndex);
        }
        return src;
    }

    /**
     * The checks run in order and the first failure wins: with minMemory 40 the result is -22 even
     * when ROM space is also short.
     */
    public static int checkForPatchRecover(long size, int minMemory) {
        if (isGooglePlay()) {
            return ERROR_PATCH_GOOGLEPLAY_CHANNEL;
        }

        if (minMemory < MIN_MEMORY_HEAP_SIZE) {
            return ERROR_PATCH_MEMORY_LIMIT;
        }

        if (!checkRomSpaceEnough(size)) {
            return ERROR_PATCH_ROM_SPACE;
        }

        return 0;
    }

    /**
     * The channel check always returns false here, so ERROR_PATCH_GOOGLEPLAY_CHANNEL is never
     * produced.
     */
    public static boolean isGooglePlay() {
        return false;
    }

    /**
     * 判断当前进程是前台还是后台；
     * @return false：前台，true：后台；
     * 另外，取不到顶层Activity或出错时返回后台；
     */
    public static boolean isBackground() {
        // Any failure counts as background: an exception, no top activity, or a top activity owned
        // by another package.
        try {
            ActivityManager.RunningTaskInfo topAct = TopActivityFinder.getTopActivity(ContextHolder.sContext);
            if (topAct == null) {
                return true;
            } else {
                String pkgName = topAct.topActivity.getPackageName();
                try {
                    // TextUtils.equals tolerates null on either side, so a null package name
                    // simply compares unequal.
                    if (TextUtils.equals(pkgName, ContextHolder.sContext.getPackageName())) {
                        return false;
                    }
                } catch (Throwable e) {
                    return true;
                }
                return true;
            }
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * The receiver is registered when the object is built and unregisters itself after its first
     * broadcast, so the callback fires at most once per instance.
     */
    public static class ScreenState {
        public interface IOnScreenOff {
            void onScreenOff();
        }

        public ScreenState(Context context, final IOnScreenOff onScreenOffInterface) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    // A null intent maps to an empty action, which fails the screen-off check
                    // below.
                    String action = (intent == null ? "" : intent.getAction());
                    TinkerLog.i(TAG, "ScreenReceiver action [%s] ", action);

                    if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                        if (onScreenOffInterface != null) {
                            onScreenOffInterface.onScreenOff();
                        }
                    }
                    // The receiver unregisters after any delivered broadcast, whether or not the
                    // callback ran.
                    ctx.unregisterReceiver(this);
                }
            }, filter);
        }
    }
}
