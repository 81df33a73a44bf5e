/*
 * A process-wide singleton forwards keyboard configuration to KeyboardConfigService as Messenger
 * messages, one message code per setting. Every setter hands its value to sendConfigMessage, which
 * runs on the TaskThread worker. There it binds the service if no live messenger exists, then
 * sends. Binding goes through mSyncJob, and both connection callbacks call countDown on it, so the
 * worker can wait for a connection before checking the messenger. The connection flags are
 * volatile and changed under mLock. Disconnect, binder death and release all clear the messenger,
 * so the next setter rebinds. init must run before any setter, because the worker reads mContext.
 */
package com.tencent.tmf.keyboard.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.tencent.tmf.keyboard.common.IRelease;
import com.tencent.tmf.keyboard.component.keyboard.KeyboardConfigService;
import com.tencent.tmf.keyboard.config.AbsKeyboardLayoutProvider;
import com.tencent.tmf.keyboard.config.AbstractKeyPositionProvider;
import com.tencent.tmf.keyboard.config.ICustomHelper;
import com.tencent.tmf.keyboard.config.IRemoteConfigDataHelper;
import com.tencent.tmf.keyboard.net.IGetKeyPositionDataNetHelper;
import com.tencent.tmf.keyboard.task.SyncJob;
import com.tencent.tmf.keyboard.task.TaskThread;

import java.lang.ref.WeakReference;

public class KeyboardConfigApi implements IRelease, ICustomHelper, IRemoteConfigDataHelper {
    /**
     * Null until onServiceConnected; a null value makes the next send try to bind again.
     */
    private Messenger mServiceMessenger = null;
    private final Object mLock = new Object();
    private volatile boolean isConnected = false;
    private WeakReference<Context> mContext;
    /**
     * Both connection callbacks count this down, so a bind that runs through it has a point to
     * wait on.
     */
    private SyncJob mSyncJob = new SyncJob();
    /**
     * True from bindService until a connection callback or release, so a second bind is not
     * started while one is pending.
     */
    private volatile boolean isBinding = false;

    @Override
    public void setFetchRemoteConfigDataNetHelper(IGetKeyPositionDataNetHelper helper) {
        // Code 6 carries the net helper; the service must read the same code numbering.
        sendConfigMessage(6, helper);
    }

    public static void init(@NonNull Context context) {
        KeyboardConfigApi.getInstance().setContext(context);
    }

    private void setContext(@NonNull Context context) {
        // Only the application context is kept, weakly, so no Activity is held by the singleton.
        mContext = new WeakReference<>(context.getApplicationContext());
    }

    public static KeyboardConfigApi getInstance() {
        return HOLDER.API;
    }

    @Override
    public void customKeyPositionProvider(@NonNull AbstractKeyPositionProvider provider) {
        // Codes are 1 for the key position provider, 2 for the layout provider, 3 for the data
        // mode, 4 for the layout mode and 5 for the update frequency.
        sendConfigMessage(1, provider);
    }

    @Override
    public void setKeyboardDataConfigMode(int mode) {
        sendConfigMessage(3,
                mode);
    }

    @Override
    public void customKeyboardLayoutProvider(@NonNull AbsKeyboardLayoutProvider provider) {
        sendConfigMessage(2,
                provider);
    }

    @Override
    public void setKeyboardLayoutConfigMode(int mode) {
        sendConfigMessage(4,
                mode);
    }

    @Override
    public void setUpdateKeyPositionFrequency(@IntRange(from = 5 * 60 * 1000, to = Integer.MAX_VALUE) int frequency) {
        sendConfigMessage(5,
                frequency);
    }

    @Override
    public void release() {
        // Unbinding comes first; failures, such as a cleared context or not being bound, are
        // caught and printed inside unbindService.
        unbindService();
        synchronized (mLock) {
            isConnected = false;
            isBinding = false;
            mLock.notifyAll();
        }
        // With the flags and messenger cleared, a later setter binds from scratch.
        mServiceMessenger = null;
        try {
            mSyncJob.release();
        } catch (Throwable th) {
            //do nothing
        }
    }

    private void sendConfigMessage(final int what, final Object obj) {
        // Binding and any wait run on the worker thread, never on the caller's thread.
        TaskThread.getInstance().postToWorker(new Runnable() {
            @Override
            public void run() {
                if (!isConnected || mServiceMessenger == null) {
                    bindServiceIfNeeded(mContext.get());
                }

                // If binding failed or has not connected yet, this message is dropped without
                // retry.
                if (mServiceMessenger == null) {
                    return;
                }

                Message message = Message.obtain(null, what, obj);
                try {
                    mServiceMessenger.send(message);
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        });
    }

    private void bindServiceIfNeeded(Context context) {
        if (!isConnected && !isBinding) {
            mSyncJob.doAsSyncJob(1000, new Runnable() {
                @Override
                public void run() {
                    // This guard checks the stored reference, but the bind itself uses the context
                    // captured when the job was created.
                    if (mContext == null || mContext.get() == null) {
                        return;
                    }
                    bindService(context);
                }
            });
        }
    }

    private void bindService(Context context) {
        if (isBinding) {
            return;
        }
        // The flag is set before calling bindService, so a repeat call returns early at the check
        // above.
        isBinding = true;
        Intent intent = new Intent(context, KeyboardConfigService.class);
        // Restricting the intent to this app's own package keeps the bind from resolving to
        // another app.
        intent.setPackage(context.getPackageName());
        context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindService() {
        try {
            mContext.get().unbindService(mServiceConnection);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            // The flags flip before the messenger is assigned, which is why sendConfigMessage
            // checks the messenger for null separately.
            synchronized (mLock) {
                isConnected = true;
                isBinding = false;
                mLock.notifyAll();
            }

            try {
                // If linkToDeath throws, the messenger stays null even though isConnected is true,
                // and the next send rebinds.
                service.linkToDeath(mDeathRecipient, 0);
                mServiceMessenger = new Messenger(service);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Wakes the job started in bindServiceIfNeeded.
            mSyncJob.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (mLock) {
                isConnected = false;
                isBinding = false;
                mLock.notifyAll();
            }
            mServiceMessenger = null;
            mSyncJob.countDown();
        }
    };

    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {

        @Override
        public void binderDied() {
            if (mServiceConnection == null) {
                return;
            }
            synchronized (mLock) {
                // isBinding is left unchanged here; only isConnected and the messenger are
                // cleared.
                isConnected = false;
                mLock.notifyAll();
            }
            Messenger messenger = mServiceMessenger;
            if (messenger != null) {
                // Unlinks this recipient from the dead binder before dropping the reference.
                messenger.getBinder().unlinkToDeath(this, 0);
            }
            mServiceMessenger = null;
        }
    };

    /**
     * The field of this holder is static and final and is created on first access, so getInstance
     * always returns the same object.
     */
    public interface HOLDER {
        KeyboardConfigApi API = new KeyboardConfigApi();
    }
}
