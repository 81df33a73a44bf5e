/*
 * Tracks which video players hold fullscreen or rotation requests on each Activity, so the screen
 * is restored only when the last holder leaves. Each map links an Activity to the player
 * identifiers currently using it. Request methods look up the player's mounted Activity, register
 * the identifier and forward the request through PlayerEnv. Exit methods search the maps for the
 * identifier and remove it; they act on the Activity only when no holder is left, and for rotation
 * a remaining holder gets its orientation requested again. Codes returned by requestScreen are
 * kept per Activity and passed back on the final rotation exit.
 */
package com.tencent.mtt.video.internal.engine;

import android.app.Activity;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.tbs.video.export.PlayerEnv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RotateManager {
    private static RotateManager sInstance = null;
    /**
     * Code returned by requestScreen for the latest rotation on each Activity; exitLandRotate
     * passes it back to requestScreen and removes it.
     */
    public HashMap<Activity, Integer> mActivityQbRotateReqCodes = new HashMap<>();
    /**
     * Players currently in fullscreen, per Activity; exitFullScreen drops an Activity once its
     * list becomes empty.
     */
    public HashMap<Activity, ArrayList<String>> mH5VideoPlayerFullscreenUsers = new HashMap<>();
    /**
     * Players holding a rotation on each Activity. For one Activity, a player sits in at most one
     * of the landscape and portrait lists, because adding it to one list removes it from the
     * other.
     */
    public HashMap<Activity, ArrayList<String>> mH5VideoPlayerLandRotateUsers = new HashMap<>();
    public HashMap<Activity, ArrayList<String>> mH5VideoPlayerPortraitRotateUsers = new HashMap<>();

    private RotateManager() {
    }

    /**
     * Lazily creates the single shared instance on the first call.
     */
    public static synchronized RotateManager getInstance() {
        RotateManager rotateManager;
        synchronized (RotateManager.class) {
            if (sInstance == null) {
                sInstance = new RotateManager();
            }
            rotateManager = sInstance;
        }
        return rotateManager;
    }

    /**
     * Registers the player on its mounted Activity and asks PlayerEnv for status-bar mode 2;
     * anything thrown by PlayerEnv is ignored.
     */
    public void requestFullscreen(String mH5VideoPlayer, PlayerEnv mOwnerPlayer) {
        Activity activity = getActvityToExcute(this.mH5VideoPlayerFullscreenUsers, mH5VideoPlayer, mOwnerPlayer);
        LogUtils.d("Bubble", "requestFullscreen activity = " + activity);
        if (activity != null) {
            try {
                mOwnerPlayer.reqStatusBar(activity, 2);
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Adds the player to the mounted Activity's list, which is created on demand and never holds
     * duplicates, and returns that Activity. Returns null when nothing is mounted, or when the
     * player is null and the list is still empty.
     */
    private Activity getActvityToExcute(HashMap<Activity, ArrayList<String>> mUsers, String mH5VideoPlayer, PlayerEnv mOwnerPlayer) {
        Activity activity = mOwnerPlayer.getVideoMountedActivity();
        Activity needReturnNull = activity;
        if (needReturnNull != null) {
            ArrayList<String> fullScreenUsers = mUsers.get(needReturnNull);
            if (fullScreenUsers == null) {
                fullScreenUsers = new ArrayList<>();
                mUsers.put(needReturnNull, fullScreenUsers);
            }
            if (!(mH5VideoPlayer == null || fullScreenUsers.contains(mH5VideoPlayer))) {
                fullScreenUsers.add(mH5VideoPlayer);
            }
            if (fullScreenUsers.size() < 1) {
                needReturnNull = null;
            }
        }
        return needReturnNull;
    }

    /**
     * Returns the mounted Activity, or null when there is none.
     */
    public Activity getActivity(PlayerEnv mOwnerPlayer) {
        Context currentActivity = mOwnerPlayer.getVideoMountedActivity();
        Activity activity = null;
        if (currentActivity instanceof Activity) {
            activity = (Activity) currentActivity;
        }
        return activity;
    }

    /**
     * Rotation form of the lookup above: code 3 puts the player in the portrait list and removes
     * it from the landscape list, and any other code does the reverse. Only the list that receives
     * the player is stored in its map; a newly made opposite list is discarded. Returns null when
     * both lists are empty, for example for a null player on an Activity with no holders.
     */
    private Activity getActvityToExcute(HashMap<Activity, ArrayList<String>> mUsersPortrait, HashMap<Activity, ArrayList<String>> mUsersLand, String mH5VideoPlayer, PlayerEnv mOwnerPlayer, int requesCode) {
        boolean needPutPortriat;
        boolean needPutLand;
        Activity currentActivity = mOwnerPlayer.getVideoMountedActivity();
        Activity needReturnNull = currentActivity;
        if (needReturnNull != null) {
            ArrayList<String> usersPortrait = mUsersPortrait.get(needReturnNull);
            ArrayList<String> usersLand = mUsersLand.get(needReturnNull);
            if (usersPortrait == null) {
                usersPortrait = new ArrayList<>();
                needPutPortriat = true;
            } else {
                needPutPortriat = false;
            }
            if (usersLand == null) {
                needPutLand = true;
                usersLand = new ArrayList<>();
            } else {
                needPutLand = false;
            }
            if (requesCode == 3) {
                if (needPutPortriat) {
                    mUsersPortrait.put(needReturnNull, usersPortrait);
                }
                if (!(mH5VideoPlayer == null || usersPortrait.contains(mH5VideoPlayer))) {
                    usersPortrait.add(mH5VideoPlayer);
                }
                if (mH5VideoPlayer != null && usersLand.contains(mH5VideoPlayer)) {
                    usersLand.remove(mH5VideoPlayer);
                }
            } else {
                if (needPutLand) {
                    mUsersLand.put(needReturnNull, usersLand);
                }
                if (!(mH5VideoPlayer == null || usersLand.contains(mH5VideoPlayer))) {
                    usersLand.add(mH5VideoPlayer);
                }
                if (mH5VideoPlayer != null && usersPortrait.contains(mH5VideoPlayer)) {
                    usersPortrait.remove(mH5VideoPlayer);
                }
            }
            if (usersLand.size() < 1 && usersPortrait.size() < 1) {
                needReturnNull = null;
            }
        }
        return needReturnNull;
    }

    /**
     * The orientation code drives both the bookkeeping and requestScreen. A returned code other
     * than -1 is saved for exitLandRotate and replaces any earlier code for that Activity.
     */
    public void requestRotate(String mH5VideoPlayer, int requestOrientation, PlayerEnv mOwnerPlayer) {
        Activity needReturnNull = getActvityToExcute(this.mH5VideoPlayerPortraitRotateUsers, this.mH5VideoPlayerLandRotateUsers, mH5VideoPlayer, mOwnerPlayer, requestOrientation);
        if (needReturnNull != null) {
            try {
                int reqCodeExcuteByQbRotateMgr = mOwnerPlayer.requestScreen(needReturnNull, requestOrientation, -1);
                if (reqCodeExcuteByQbRotateMgr != -1) {
                    this.mActivityQbRotateReqCodes.put(needReturnNull, Integer.valueOf(reqCodeExcuteByQbRotateMgr));
                }
            } catch (Throwable th) {
            }
        }
    }

    /**
     * The Activity comes back only when the last fullscreen player on it exits; only then is the
     * brightness override cleared and status-bar mode -1 requested.
     */
    public void exitFullScreen(String videoinfo, PlayerEnv mOwnerPlayer) {
        Activity findActionInUse = findActvityInUse(this.mH5VideoPlayerFullscreenUsers, videoinfo);
        if (findActionInUse instanceof Activity) {
            try {
                restoreScreenBrightless(findActionInUse);
                mOwnerPlayer.reqStatusBar(findActionInUse, -1);
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Finds the first Activity whose list contains the identifier and removes the identifier from
     * it. Returns that Activity only if its list became empty, and then also drops it from the
     * map. Example: with the list [a, b], exiting a leaves [b] and returns null; a later exit of b
     * returns the Activity.
     */
    private Activity findActvityInUse(HashMap<Activity, ArrayList<String>> mUsers, String videoinfo) {
        Activity activity = null;
        Activity key = null;
        ArrayList<String> value = null;
        for (Map.Entry<Activity, ArrayList<String>> entry : mUsers.entrySet()) {
            key = entry.getKey();
            value = entry.getValue();
            if (value != null && value.contains(videoinfo)) {
                activity = key;
                break;
            }
        }
        Activity needReturnNull = activity;
        // When no entry matched, value is the last list scanned and does not contain the
        // identifier, so the method returns null here.
        if (videoinfo == null || value == null || !value.contains(videoinfo)) {
            return null;
        }
        value.remove(videoinfo);
        if (value.size() != 0) {
            return null;
        }
        mUsers.remove(key);
        return needReturnNull;
    }

    /**
     * Searches the portrait map first, then the landscape map, and removes the player from the
     * first list that holds it. If players remain on that Activity, the other orientation's
     * holders take precedence: it requests code 2 when landscape holders remain or code 3 when
     * portrait holders remain, and returns null. An Activity whose list emptied is dropped from
     * its map after the loop. Returns the Activity only when no holder is left, and null when the
     * player is not found.
     */
    private Activity findActvityInUse(HashMap<Activity, ArrayList<String>> mUsersPortrait, HashMap<Activity, ArrayList<String>> mUsersLand, String mH5VideoPlayer, PlayerEnv mOwnerPlayer) {
        Activity activity = null;
        Activity needRemoveActivity = null;
        boolean needReturnNull = false;
        for (Map.Entry<Activity, ArrayList<String>> entry : mUsersPortrait.entrySet()) {
            ArrayList<String> value = entry.getValue();
            if (value == null || !value.contains(mH5VideoPlayer)) {
                continue;
            }
            activity = entry.getKey();
            value.remove(mH5VideoPlayer);
            if (value.size() < 1) {
                needRemoveActivity = activity;
            }
            // another player still holds a rotation on this activity, so hand the screen back to it
            if (mUsersLand.get(activity) != null && mUsersLand.get(activity).size() >= 1) {
                mOwnerPlayer.requestScreen(activity, 2, -1);
                needReturnNull = true;
            } else if (mUsersPortrait.get(activity) != null && mUsersPortrait.get(activity).size() >= 1) {
                mOwnerPlayer.requestScreen(activity, 3, -1);
                needReturnNull = true;
            }
            break;
        }
        if (needRemoveActivity != null) {
            mUsersPortrait.remove(needRemoveActivity);
        }
        if (needReturnNull) {
            return null;
        }
        for (Map.Entry<Activity, ArrayList<String>> entry2 : mUsersLand.entrySet()) {
            ArrayList<String> value = entry2.getValue();
            if (value == null || !value.contains(mH5VideoPlayer)) {
                continue;
            }
            activity = entry2.getKey();
            value.remove(mH5VideoPlayer);
            if (value.size() < 1) {
                needRemoveActivity = activity;
            }
            if (mUsersPortrait.get(activity) != null && mUsersPortrait.get(activity).size() >= 1) {
                mOwnerPlayer.requestScreen(activity, 3, -1);
                needReturnNull = true;
            } else if (mUsersLand.get(activity) != null && mUsersLand.get(activity).size() >= 1) {
                mOwnerPlayer.requestScreen(activity, 2, -1);
                needReturnNull = true;
            }
            break;
        }
        if (needRemoveActivity != null) {
            mUsersLand.remove(needRemoveActivity);
        }
        return needReturnNull ? null : activity;
    }

    /**
     * Ends a player's rotation. When it was the last holder on the Activity, requestScreen gets
     * code 1 with the saved request code, or -1 if none was saved.
     */
    public void exitLandRotate(String videoinfo, PlayerEnv mOwnerPlayer) {
        Activity findActionInUse = findActvityInUse(this.mH5VideoPlayerPortraitRotateUsers, this.mH5VideoPlayerLandRotateUsers, videoinfo, mOwnerPlayer);
        if (findActionInUse != null) {
            try {
                Integer requestCodeqbqr = this.mActivityQbRotateReqCodes.remove(findActionInUse);
                mOwnerPlayer.requestScreen(findActionInUse, 1, requestCodeqbqr != null ? requestCodeqbqr.intValue() : -1);
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Passing -1 clears the window's brightness override, so the window follows the system setting
     * again; non-Activity contexts are ignored.
     */
    public void restoreScreenBrightless(Context context) {
        if (context instanceof Activity) {
            setWindowBrightness(((Activity) context).getWindow(), -1.0f);
        }
    }

    /**
     * Values above 1 are clamped to 1, a value of 0 is ignored entirely, and negative values pass
     * through unchanged.
     */
    public static void setWindowBrightness(Window window, float brightness) {
        if (brightness != 0.0f) {
            if (brightness > 1.0f) {
                brightness = 1.0f;
            }
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.screenBrightness = brightness;
            window.setAttributes(lp);
        }
    }
}
