/*
 * Dispatches messages to a subclass only while its target object is still reachable, holding the
 * target weakly so a pending message does not keep it alive; the subclass receives the live target
 * with each message.
 */
package com.tencent.tmf.keyboard.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Description : 以弱引用持有目标对象的Handler，目标对象被回收后不再分发消息
 */
public abstract class WeakReferenceHandler<T> extends Handler {

    private static final String TAG = "WeakReferenceHandler";
    private WeakReference<T> mReference;

    /**
     * Binds to the main looper, so messages run on the main thread.
     */
    public WeakReferenceHandler(T strongReference) {
        super(Looper.getMainLooper());
        mReference = new WeakReference<>(strongReference);
    }

    public WeakReferenceHandler(T strongReference, Looper looper) {
        super(looper);
        mReference = new WeakReference<>(strongReference);
    }

    @Override
    public final void handleMessage(Message msg) {
        T t = mReference.get();
        // A collected target makes the message silently dropped.
        if (null == t) {
            return;
        }
        handleMessage(t, msg);
    }

    protected abstract void handleMessage(T target, Message msg);
}
