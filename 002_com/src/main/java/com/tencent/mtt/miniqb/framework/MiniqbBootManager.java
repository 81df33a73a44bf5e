/*
 * Process-wide singleton that runs boot stages and holds follow-up work until the browser window
 * first shows. boot asks the factory for the stage that matches a status number and runs it with
 * the bundle. It stores the stage's result, and on success it advances the status counter and
 * keeps that stage as the previous one. Tasks queued through addAfterBootTasks are released once
 * by onBrowserWindowShow, and each goes to the main thread or to RoutineDaemon as its
 * runOnUIThread says. reset allows that release to happen again.
 */
package com.tencent.mtt.miniqb.framework;

import android.os.Handler;
import android.os.Looper;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.miniqb.base.RoutineDaemon;
import com.tencent.mtt.miniqb.basemodule.utils.TimeCostLogUtils;

import java.util.ArrayList;
import java.util.List;

public class MiniqbBootManager {

    private final static String TAG = "MiniqbBootManager";

    /**
     * Rises by one for each successful boot rather than taking the requested number, so from -1
     * the first success gives 0 (BOOT_STATUS_PREINIT).
     */
    private volatile int mCurrStatus = BootConstants.BOOT_STATUS_UNKNOW;

    private MiniqbBootStatusFactory mBootStatusFactory = null;

    private IMiniqbBootStatus mPrevBootStatus = null;

    private List<BootTasks> mAfterBootTasks = null;

    private Handler mUIHandler = new Handler(Looper.getMainLooper());
    private boolean mHasNotifyWindowShow = false;

    public static MiniqbBootManager getInstance(){

        return MiniqbBootManagerHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first loads this class, and class
     * initialization makes that creation happen only once.
     */
    private static final class MiniqbBootManagerHolder {

        private static final MiniqbBootManager INSTANCE = new MiniqbBootManager();
    }

    private MiniqbBootManager() {

        mBootStatusFactory = new MiniqbBootStatusFactory(this);
        mAfterBootTasks = new ArrayList<BootTasks>();
    }

    public void boot(int bootStatus, MiniqbBootBundle bootBuddle) {

        LogUtils.d(TAG, "setBootStatus: bootStatus=" + bootStatus);

        IMiniqbBootStatus concretBootStatus = mBootStatusFactory.createBootStatus(bootStatus);

        // If the factory returns null, nothing runs and neither the status nor the previous stage
        // changes.
        if(concretBootStatus != null) {

            boolean ret = concretBootStatus.boot(bootBuddle);
            concretBootStatus.setBootResult(ret);

            // A failed stage leaves mCurrStatus and mPrevBootStatus as they were, so
            // prevBootSuccess still reports the last stage that succeeded.
            if(ret) {
                mCurrStatus++;
                mPrevBootStatus = concretBootStatus;
            }
        }
    }

    public int getCurrentBootStatus() {
        return mCurrStatus;
    }

    public void reset() {
        mHasNotifyWindowShow = false;
    }

    public IMiniqbBootStatus getPrevBootStatus() {
        return mPrevBootStatus;
    }

    public boolean prevBootSuccess() {

        if(mPrevBootStatus == null) {

            return false;
        }

        return mPrevBootStatus.bootSuccess();
    }

    public void onBrowserWindowShow() {

        if(!mHasNotifyWindowShow) {

            TimeCostLogUtils.stop();
            //窗口显示后再执行其他的初始化
            notifyAfterBootTasks();

            mHasNotifyWindowShow = true;
        }
    }

    private void notifyAfterBootTasks() {

        // Locks the same list that addAfterBootTasks locks, so a task cannot be added while the
        // list is being walked and cleared.
        synchronized (mAfterBootTasks) {

            LogUtils.d(TAG, "notifyAfterBootTasks: begins, size=" + mAfterBootTasks.size());

            for(BootTasks run : mAfterBootTasks) {

                if(run != null) {
                    if(run.runOnUIThread()) {

                        // The handler is bound to the main looper, so these tasks run on the UI
                        // thread.
                        mUIHandler.post(run);
                    } else {

                        RoutineDaemon.getInstance().post(run);
                    }

                }
            }

            // Cleared after posting, so a task added later waits until reset and the next
            // onBrowserWindowShow.
            mAfterBootTasks.clear();
        }
    }

    public void addAfterBootTasks(BootTasks task) {

        synchronized (mAfterBootTasks) {

            mAfterBootTasks.add(task);
        }
    }

    public interface BootTasks extends Runnable {
        boolean runOnUIThread();
    }
}
