/*
 * Connects this app to a separate video service over a bound-service link, registers this object
 * as its client callback, and forwards play-switch and activation requests to it. A request made
 * before the link is up is held (one video info, one activation flag) and replayed in
 * onServiceConnected. mSdkVideoService and mAbnormalUnbindServices decide together whether
 * bindServiceIfNeed starts a bind. deActive tears the link down and re-arms binding. Calls the
 * service makes back into deActivePlayer are moved onto the main thread.
 */
package com.tencent.mtt.video.internal.engine;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.tencent.mtt.video.internal.utils.DeviceUtils;
import com.tencent.tbs.video.export.H5VideoInfo;
import com.tencent.tbs.video.export.ISdkVideoClient;
import com.tencent.tbs.video.export.ISdkVideoService;

public class VideoConcurrentMgr extends ISdkVideoClient.Stub {
    /**
     * Created lazily in getIntance; this single object is also the client callback that
     * onServiceConnected registers with the service.
     */
    private static VideoConcurrentMgr instance = null;

    // 用于 SdkVideoService中建立链接时的intent action
    private static final String ACTION = "com.tencent.mtt.video.ACTION_REGIST_SDK_CLIENT";

    ISdkVideoService mSdkVideoService = null;

    /**
     * True at start, after a disconnect and after unbindService, and set false once connected;
     * bindServiceIfNeed binds only while it is true and the proxy is null.
     */
    private boolean mAbnormalUnbindServices = true;

    // True from a successful bindService until unbindService, whether or not connected.
    private boolean mBound = false;

    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds only the latest request made while unbound, so a second call before connection
     * overwrites the first.
     */
    private H5VideoInfo mPendingPlayVideoInfo;
    private boolean mReqActivePending;

    private VideoConcurrentMgr() {
    }

    public static VideoConcurrentMgr getIntance() {
        if (instance == null) {
            instance = new VideoConcurrentMgr();
        }
        return instance;
    }

    public void switchServicePlay(H5VideoInfo vi) {
        bindServiceIfNeed();
        if (mSdkVideoService != null) {
            try {
                mSdkVideoService.switchServicePlay(vi);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            // Replayed and cleared by onServiceConnected once the bind completes.
            mPendingPlayVideoInfo = vi;
        }
    }

    void unbindService() {
        if (mSdkVideoService != null) {
            try {
                // Sent while the proxy is still set; the proxy is nulled only after this and the
                // unbind.
                mSdkVideoService.unRegistClient();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mBound) {
            mBound = false;
            VideoManager.getInstance().getApplicationContext().unbindService(mVideoServiceConnection);
        }
        mSdkVideoService = null;
        // Re-arms bindServiceIfNeed so a later active(), switchServicePlay or requestActive binds
        // again.
        mAbnormalUnbindServices = true;
    }

    public void requestActive() {
        bindServiceIfNeed();
        if (mSdkVideoService != null) {
            try {
                mSdkVideoService.requestActive();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            mReqActivePending = true;
        }
    }

    private ServiceConnection mVideoServiceConnection = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            mSdkVideoService = null;
            mAbnormalUnbindServices = true;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            mAbnormalUnbindServices = false;
            mSdkVideoService = ISdkVideoService.Stub.asInterface(service);
            if (mSdkVideoService != null) {
                try {
                    // Lets the service call deActivePlayer on this object. A failure here is only
                    // logged, and the pending requests below are still replayed.
                    mSdkVideoService.registClient(VideoConcurrentMgr.this, 0);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if (mSdkVideoService != null) {
                if (mPendingPlayVideoInfo != null) {
                    // The proxy is now non-null, so switchServicePlay forwards at once and does
                    // not bind again; the pending slot is cleared afterwards.
                    switchServicePlay(mPendingPlayVideoInfo);
                    mPendingPlayVideoInfo = null;
                }
                if (mReqActivePending) {
                    mReqActivePending = false;
                    requestActive();
                }
            }
        }
    };

    private void bindServiceIfNeed() {
        if (mSdkVideoService == null && mAbnormalUnbindServices) {
            try {
                Intent i = new Intent(ACTION);
                // From API 21 on, binding with an implicit service intent is rejected, so the
                // intent is tied to a package.
                if (DeviceUtils.getSdkVersion() >= 21) {
                    i.setPackage("com.tencent.mtt");
                }
                // The data Uri holds this app's package name as host and this instance's hash code
                // as path.
                Uri data = Uri.parse("x5sdkvideo://" + VideoManager.getInstance().getApplicationContext().getPackageName() + "/" + this.hashCode());
                i.setData(data);
                try {
                    // Starting the service as well as binding keeps it running after unbindService
                    // until it is stopped. A start failure is only logged, and the bind below is
                    // still tried.
                    VideoManager.getInstance().getApplicationContext().getApplicationContext().startService(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (VideoManager.getInstance().getApplicationContext().bindService(i, mVideoServiceConnection, Context.BIND_AUTO_CREATE)) {
                    // Recorded only on a successful bindService, so unbindService calls
                    // Context.unbindService only for a bind that took effect.
                    mBound = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void deActivePlayer() throws RemoteException {
        // Calls from the service arrive on a binder thread, so the deactivation is posted to the
        // main looper.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                VideoManager.getInstance().deActivePlayers(null);
            }
        });
    }

    public void active() {
        bindServiceIfNeed();
    }

    public void deActive() {
        unbindService();
    }
}
