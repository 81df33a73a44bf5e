/*
 * Reads the system screen brightness and brightness mode, and applies brightness overrides to a
 * single window, all through static methods. Brightness is read on the system's 0 to 255 scale and
 * reported to callers as a 0 to 100 percentage. saveScreenStatus caches the current mode and level
 * in the static fields.
 */
package com.tencent.mtt.video.internal.engine;

import android.content.ContentResolver;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.evlabex.tencent.common.utils.LogUtils;

public abstract class ScreenBrightnessManager {
    public static final int HALF_BRIGHTNESS_VALUE = 127;
    public static final int MAX_BRIGHTNESS_VALUE = 255;
    public static final int MIN_BRIGHTNESS_VALUE = 25;
    private static final String TAG = "ScreenBrightnessManager";
    /**
     * Both are set by saveScreenStatus and stay -1 until then; the level keeps its old value when
     * the mode is 1.
     */
    public static int mScreenBrightness = -1;
    public static int mScreenBrightnessMode = -1;

    /**
     * Returns the system level, or 127 when the mode is 1 (automatic brightness in Android's
     * settings) or when the setting can't be read.
     */
    public static int getScreenBrightness() {
        int defVal = 127;
        ContentResolver resolver = VideoManager.getInstance().getApplicationContext().getContentResolver();
        try {
            int brightness = Settings.System.getInt(resolver, "screen_brightness");
            if (getBrightnessMode() == 1) {
                return 127;
            }
            return brightness;
        } catch (Settings.SettingNotFoundException e) {
            LogUtils.d(TAG, "SettingNotFoundException = " + e.getMessage());
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NullPointerException e2) {
        }
        return defVal;
    }

    public static void setWindowBrightness(Window window, float brightness) {
        if (brightness != 0.0f) {
            if (brightness > 1.0f) {
                brightness = 1.0f;
            }
            LogUtils.d(TAG, "setWindowBrightness value = " + brightness);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.screenBrightness = brightness;
            window.setAttributes(lp);
        }
    }

    /**
     * Converts to a percentage. A window override between 0 and 1 is scaled directly, so 0.5 gives
     * 50. Otherwise the system level is used with integer division, so 127 gives 12700 / 255 = 49.
     */
    public static int getWindowBrightness(Window window) {
        float b;
        WindowManager.LayoutParams lp = window.getAttributes();
        if (lp.screenBrightness < 0.0f || lp.screenBrightness > 1.0f) {
            b = (float) ((getScreenBrightness() * 100) / MAX_BRIGHTNESS_VALUE);
        } else {
            b = 100.0f * lp.screenBrightness;
        }
        return Math.round(b);
    }

    /**
     * Falls back to mode 0 when the setting is missing or can't be read.
     */
    public static int getBrightnessMode() {
        ContentResolver resolver = VideoManager.getInstance().getApplicationContext().getContentResolver();
        int brightnessMode = 0;
        try {
            return Settings.System.getInt(resolver, "screen_brightness_mode");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return brightnessMode;
        } catch (SecurityException e2) {
            e2.printStackTrace();
            return brightnessMode;
        } catch (NullPointerException e3) {
            return brightnessMode;
        }
    }

    public static void saveScreenStatus() {
        mScreenBrightnessMode = getBrightnessMode();
        if (mScreenBrightnessMode != 1) {
            mScreenBrightness = getScreenBrightness();
        }
    }

    /**
     * Passes -1 to clear the window's override; the cached fields are not used here.
     */
    public static void restoreScreenStatus(Window w) {
        setWindowBrightness(w, -1.0f);
    }
}
