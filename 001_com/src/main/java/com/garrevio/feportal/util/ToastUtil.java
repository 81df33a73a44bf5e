/*
 * Shows a short toast from any thread. Empty messages are dropped, as are all messages while no
 * application context is set.
 */
package com.garrevio.feportal.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.garrevio.feportal.tools.UIContextHolder;

/**
 * Short toasts from any thread, shown on the main thread with the application context.
 */
public class ToastUtil {

    public static void showToast(String message) {
        if (TextUtils.isEmpty(message) || UIContextHolder.sContext == null) {
            return;
        }
        // On the main thread the toast is shown at once. Elsewhere it is posted to the main
        // looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(UIContextHolder.sContext, message, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(
                    () -> Toast.makeText(UIContextHolder.sContext, message, Toast.LENGTH_SHORT).show());
        }
    }
}
