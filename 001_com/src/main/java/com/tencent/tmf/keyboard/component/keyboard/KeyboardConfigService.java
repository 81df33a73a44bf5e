/*
 * Receives keyboard settings as Message objects through a Messenger bound to this service and
 * passes each one to the CustomConfigManager singleton. The Messenger is built in onCreate around
 * a Handler on the TaskThread work looper, so messages are handled on that thread rather than the
 * main thread. onBind hands out the Messenger's binder, and clients send messages whose what code
 * picks the setting and whose obj carries its value.
 */
package com.tencent.tmf.keyboard.component.keyboard;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import androidx.annotation.Nullable;

import com.tencent.tmf.keyboard.config.AbsKeyboardLayoutProvider;
import com.tencent.tmf.keyboard.config.AbstractKeyPositionProvider;
import com.tencent.tmf.keyboard.net.IGetKeyPositionDataNetHelper;
import com.tencent.tmf.keyboard.task.TaskThread;

public final class KeyboardConfigService extends Service {
    /**
     * Set once in onCreate; onBind reads it without a check, relying on Android calling onCreate
     * before onBind.
     */
    private Messenger mMessenger = null;

    @Override
    public final void onCreate() {
        super.onCreate();
        if (mMessenger == null) {
            // The handler is tied to the work looper, so each setter below runs there, one message
            // at a time, in the order sent.
            mMessenger = new Messenger(new Handler(TaskThread.getInstance().getWorkLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Codes 1 and 2 carry provider objects, codes 3 to 5 carry Integer values and
                    // code 6 carries a network helper; any other code is ignored.
                    switch (msg.what) {
                        case 1:
                            try {
                                AbstractKeyPositionProvider keyPositionProvider = (AbstractKeyPositionProvider) msg.obj;
                                CustomConfigManager.getInstance().customKeyPositionProvider(keyPositionProvider);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                            break;
                        case 2:
                            try {
                                AbsKeyboardLayoutProvider keyboardLayoutProvider = (AbsKeyboardLayoutProvider) msg.obj;
                                CustomConfigManager.getInstance().customKeyboardLayoutProvider(keyboardLayoutProvider);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                            break;
                        case 3:
                            try {
                                // The cast is followed by unboxing, so a null obj throws
                                // NullPointerException and a non-Integer throws
                                // ClassCastException; either is printed and the setter is not
                                // called.
                                CustomConfigManager.getInstance().setKeyboardDataConfigMode((Integer) msg.obj);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                            break;
                        case 4:
                            try {
                                CustomConfigManager.getInstance().setKeyboardLayoutConfigMode((Integer) msg.obj);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                            break;
                        case 5:
                            try {
                                CustomConfigManager.getInstance().setUpdateKeyPositionFrequency((Integer) msg.obj);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                            break;
                        case 6:
                            try {
                                CustomConfigManager.getInstance().setFetchRemoteConfigDataNetHelper((IGetKeyPositionDataNetHelper) msg.obj);
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    @Nullable
    @Override
    public final IBinder onBind(Intent intent) {
        // Clients wrap this binder in their own Messenger to send the coded messages handled
        // above.
        return mMessenger.getBinder();
    }
}
