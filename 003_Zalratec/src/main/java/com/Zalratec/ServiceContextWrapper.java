/*
 * A context wrapper whose startService starts the service on the base context. On Android O and
 * later it calls startForegroundService by name through the reader's invokeMethod instead of
 * calling startService directly.
 */
package com.Zalratec;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

class ServiceContextWrapper extends ContextWrapper {
    final PDFReader reader;

    ServiceContextWrapper(PDFReader instance, Context baseContext) {
        super(baseContext);
        this.reader = instance;
    }

    @Override
    public ComponentName startService(Intent intent) {
        final ComponentName name;
        try {
            // Build.VERSION_CODES.O is API level 26.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                name = (ComponentName) reader.invokeMethod(getBaseContext().getClassLoader(),
                        (Object) getBaseContext(),
                        "android.content.Context", "startForegroundService",
                        new Class[]{Intent.class}, intent);
            } else {
                name = getBaseContext().startService(intent);
            }
            return name;
        } catch (Throwable e) {
        }
        // A failure in either path returns null instead of throwing.
        return null;
    }
}
