/*
 * Wraps platform calls that exist only on newer API levels so callers can use them on any device:
 * methods check the running SDK level and either call the platform method or fall back to
 * ClipBoundsInterface, to commit, to 0, or to doing nothing. @SuppressLint("NewApi") quiets lint
 * for the whole class, so these runtime checks are what keep older devices off methods they lack.
 */
package com.tencent.mtt.miniqb.uifw2.apicompat;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;

@SuppressLint("NewApi")
public class ApiCompat {

    /**
     * -1 means not yet read; getSdkVersion fills it on first call, and two threads racing on that
     * call just store the same parsed value twice.
     */
    private static int sSdkVersion = -1;

    @TargetApi(17)
    public static void setLayoutDirection(View view, int layoutDirection) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                view.setLayoutDirection(layoutDirection);
            }
        } catch (Exception e) {
        }

    }

    @TargetApi(19)
    public static int getAllocationByteCount(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        }
        return 0;
    }

    public static void setStatusbarColor(Window window, int color) {
    }

    public static int getStatusbarColor(Window window) {
        return 0;
    }

    public static Rect getClipBounds(View view) {
        Rect rect = null;
        // The result can be null: below API 18 it stays null unless the view implements
        // ClipBoundsInterface, so callers must accept null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            rect = view.getClipBounds();
        } else if (view instanceof ClipBoundsInterface) {
            rect = ((ClipBoundsInterface) view).getClipBoundsCompat();

        }
        return rect;
    }

    /**
     * On older devices a view that doesn't implement ClipBoundsInterface ignores the new bounds.
     */
    public static void setClipBounds(View view, Rect clipBounds) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            view.setClipBounds(clipBounds);
        } else if (view instanceof ClipBoundsInterface) {
            ((ClipBoundsInterface) view).setClipBoundsCompat(clipBounds);
        }
    }

    @TargetApi(19)
    public static void reConfigureBitmap(Bitmap bmp, int width, int height, Bitmap.Config config) {
        if (bmp != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            bmp.reconfigure(width, height, config);
        }
    }

    @TargetApi(19)
    public static void setUpdateListener(ViewPropertyAnimator animator, ValueAnimator.AnimatorUpdateListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            animator.setUpdateListener(listener);
        }
    }

    /**
     * 该方法的所用是使用Api9之后提供的SharedPreference.Editor.apply()方法
     *
     * @param editor 正在操作的Editor对象
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static final void editorApply(SharedPreferences.Editor editor) {
        // Throwable is caught, so a failed save is dropped without notice; apply writes to disk in
        // the background while commit blocks until written.
        try {
            if (getSdkVersion() >= 9) {
                editor.apply();
            } else {
                editor.commit();
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 获取当前的Sdkversion
     *
     * @return 当前Sdkversion
     */
    public static int getSdkVersion() {
        if (-1 == sSdkVersion) {
            // Build.VERSION.SDK is a string, so "19" is parsed to 19 once and cached.
            sSdkVersion = Integer.parseInt(Build.VERSION.SDK);
        }
        return sSdkVersion;
    }
}
