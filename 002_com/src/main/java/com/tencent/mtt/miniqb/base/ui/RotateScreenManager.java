/*
 * Settles competing screen-orientation requests for each Activity and applies the winner. Each
 * tracked activity holds a current and a pending request, each a request code plus a priority
 * level. request() prunes finished activities, places the new request against the current one by
 * level, and calls rotate(); cancel() removes a matching request and promotes the pending one.
 * rotate() maps the current code to an ActivityInfo orientation, and the change is posted through
 * a Handler and applied in handleMessage. A single shared instance is created lazily and dropped
 * by releaseMemory.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class RotateScreenManager implements Handler.Callback {

    /**
     * Created on first getInstance call and set back to null by releaseMemory.
     */
    private static RotateScreenManager mInstance;

    /**
     * A HIGH_LEVEL current request refuses other HIGH_LEVEL requests and sends lower ones to the
     * pending slot.
     */
    public static final int HIGH_LEVEL = 2;
    public static final int LOW_LEVEL = 1;
    public static final int AUTO_SCREEN = 6;
    public static final int LANDSCAPE_SCREEN = 4;
    public static final int PORTRAIT_SCREEN = 3;
    public static final int CURRENT_SCREEN = 5;

    public static final int AUTO_SCREEN_IGNORE_SETTING = 10;
    public static final int LANDSCAPE_SCREEN_NORMAL = 8;
    public static final int LANDSCAPE_SCREEN_REVERT = 7;
    public static final int PORTRAIT_SCREEN_NORMAL = 9;

    /**
     * Zero in both the code and the level marks an empty request slot.
     */
    private static final int NO_REQUEST = 0;

    private Handler mHandler;

    /**
     * While true, forceRotateScreen posts nothing, so no orientation is changed.
     */
    private boolean mIsBreakSetting = false;

    private ArrayList<ActivityRotateInfo> rotateActivities = new ArrayList<ActivityRotateInfo>();

    private RotateScreenManager() {
    }

    public static RotateScreenManager getInstance() {
        if (mInstance == null) {
            mInstance = new RotateScreenManager();
        }
        return mInstance;
    }

    public boolean request(Activity activity, int request, int level) {
        boolean isRotatePossible = false;

        // Entries whose activity is null or finishing are dropped, but the activity being
        // requested is kept even if it is finishing.
        Iterator<ActivityRotateInfo> iterator = rotateActivities.iterator();
        while (iterator.hasNext()) {
            Activity tracked = iterator.next().mActivity;
            if (tracked != activity && (tracked == null || tracked.isFinishing())) {
                iterator.remove();
            }
        }

        // For an untracked activity getActivityInfo returns a new detached entry, which is why it
        // is added to the list here.
        ActivityRotateInfo activityInfo = getActivityInfo(activity);
        if (activityInfo != null) {
            if (!rotateActivities.contains(activityInfo)) {
                rotateActivities.add(activityInfo);
            }

            RotateRequest curRequest = activityInfo.mCurRequest;
            RotateRequest pendingRequest = activityInfo.mPendingRequest;

            // For example, with portrait/LOW current, a landscape/HIGH request moves portrait/LOW
            // to pending and makes landscape/HIGH current. A later portrait/LOW request then only
            // overwrites pending, and a second HIGH request is refused.
            if (curRequest.mCurRequest == NO_REQUEST) {
                curRequest.set(request, level);
            }
            else if (curRequest.mCurLevel == HIGH_LEVEL) {
                if (level == HIGH_LEVEL) {
                    // Returns false without rotating; the refused request is not remembered.
                    return isRotatePossible;
                }

                pendingRequest.set(request, level);
            } else {
                pendingRequest.sync(curRequest);
                curRequest.set(request, level);
            }

            // Runs even when only the pending slot changed, which re-applies the current
            // orientation.
            rotate(activity);
            isRotatePossible = true;
        }

        return isRotatePossible;
    }

    /**
     * A cancel matches only the same request code at a level at least as high as the stored one.
     * For example, cancelling landscape at LOW does not remove landscape stored at HIGH. Removing
     * the current request promotes the pending one; removing a pending one just clears it.
     */
    public void cancel(Activity activity, int request, int level) {
        ActivityRotateInfo activityInfo = getActivityInfo(activity);
        if (activityInfo != null) {
            RotateRequest curRequest = activityInfo.mCurRequest;
            RotateRequest pendingRequest = activityInfo.mPendingRequest;

            if (curRequest.mCurRequest != NO_REQUEST) {
                if (curRequest.mCurRequest == request && level >= curRequest.mCurLevel) {
                    curRequest.sync(pendingRequest);
                    pendingRequest.clear();
                }
                else if (pendingRequest.mCurRequest == request && level >= pendingRequest.mCurLevel) {
                    pendingRequest.clear();
                }

                rotate(activity);
            }
        }
    }

    /**
     * The plain PORTRAIT and LANDSCAPE codes pass through adaptDeviceRotation, while the NORMAL
     * and REVERT codes give fixed orientations. An empty current request releases the lock with
     * UNSPECIFIED, and an unknown non-zero code changes nothing.
     */
    private void rotate(Activity activity) {
        ActivityRotateInfo info = getActivityInfo(activity);
        if (info != null) {
            RotateRequest curRequest = info.mCurRequest;
            if (curRequest.mCurRequest != NO_REQUEST) {
                if (curRequest.mCurRequest == AUTO_SCREEN) {
                    forceRotateScreen(info.mActivity, adaptDeviceRotation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
                } else if (curRequest.mCurRequest == PORTRAIT_SCREEN) {
                    forceRotateScreen(info.mActivity, adaptDeviceRotation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
                } else if (curRequest.mCurRequest == LANDSCAPE_SCREEN) {
                    forceRotateScreen(info.mActivity, adaptDeviceRotation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
                } else if (curRequest.mCurRequest == LANDSCAPE_SCREEN_NORMAL) {
                    forceRotateScreen(info.mActivity, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (curRequest.mCurRequest == LANDSCAPE_SCREEN_REVERT) {
                    forceRotateScreen(info.mActivity, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                } else if (curRequest.mCurRequest == PORTRAIT_SCREEN_NORMAL) {
                    forceRotateScreen(info.mActivity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else if (curRequest.mCurRequest == AUTO_SCREEN_IGNORE_SETTING) {
                    forceRotateScreen(info.mActivity, ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                } else if (curRequest.mCurRequest == CURRENT_SCREEN) {
                    // Locks to whichever orientation the device reports now.
                    if (DeviceUtils.isLandscape(activity.getApplicationContext())) {
                        forceRotateScreen(info.mActivity, adaptDeviceRotation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE));
                    } else {
                        forceRotateScreen(info.mActivity, adaptDeviceRotation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
                    }
                }
            } else {
                forceRotateScreen(info.mActivity, adaptDeviceRotation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
            }
        }
    }

    /**
     * Returns null for a null activity and finds entries by identity. Otherwise the caller gets a
     * new entry that is not stored in the list.
     */
    public ActivityRotateInfo getActivityInfo(Activity activity) {
        ActivityRotateInfo activityInfo = null;

        if (activity != null) {
            for (ActivityRotateInfo info : rotateActivities) {
                if (info.mActivity == activity) {
                    activityInfo = info;
                    break;
                }
            }

            if (activityInfo == null) {
                activityInfo = new ActivityRotateInfo(activity);
            }
        }

        return activityInfo;
    }

    private int adaptDeviceRotation(int orientation) {
        // From API 9 the sensor variants let the screen turn 180 degrees within the requested
        // orientation.
        if (Build.VERSION.SDK_INT >= 9) {
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            }
        }
        return orientation;
    }

    private void forceRotateScreen(Activity activity, int orientation) {
        if (activity == null) {
            return;
        }

        if (mIsBreakSetting) {
            return;
        }

        if (activity.isFinishing()) {
            return;
        }

        // Handler(this) binds to the Looper of the thread that first reaches this point, so
        // handleMessage runs on that thread.
        Message msg = new Message();
        msg.arg1 = orientation;
        msg.obj = activity;

        if (mHandler == null) {
            initUIHandler();
        }

        mHandler.sendMessage(msg);
    }

    private void initUIHandler() {
        mHandler = new Handler(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        int orientation = msg.arg1;
        Activity activity = (Activity) msg.obj;
        boolean result = false;

        try {
            // Setting the orientation only when it differs avoids a redundant request. Any
            // Throwable is caught, and the method then returns false.
            int currentOrientation = activity.getRequestedOrientation();
            if (currentOrientation != orientation) {
                activity.setRequestedOrientation(orientation);
            }
            result = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    public class ActivityRotateInfo {
        public Activity mActivity;
        public RotateRequest mCurRequest;
        public RotateRequest mPendingRequest;

        public ActivityRotateInfo(Activity activity) {
            mActivity = activity;
            mCurRequest = new RotateRequest();
            mPendingRequest = new RotateRequest();
        }
    }

    /**
     * mCurRequest holds a request code (0 when empty) and mCurLevel its level; sync copies both
     * fields from another request.
     */
    public class RotateRequest {
        public int mCurRequest = NO_REQUEST;
        public int mCurLevel = NO_REQUEST;

        public void set(int request, int level) {
            mCurRequest = request;
            mCurLevel = level;
        }

        public void sync(RotateRequest request) {
            mCurRequest = request.mCurRequest;
            mCurLevel = request.mCurLevel;
        }

        public void clear() {
            mCurRequest = NO_REQUEST;
            mCurLevel = NO_REQUEST;
        }
    }
    
    /**
     * The next getInstance builds a fresh manager with no tracked activities and no handler.
     */
    public static void releaseMemory() {
        mInstance = null;
    }
}
