/* Stand-in for the hot-patch library (Tinker): no patch can be loaded or merged on this runtime. */
package com.tencent.tinker.lib.tinker;

import android.content.Context;

import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.lib.listener.PatchListener;
import com.tencent.tinker.lib.reporter.LoadReporter;
import com.tencent.tinker.lib.reporter.PatchReporter;

public class Tinker {
    private static Tinker sInstance;

    final Context context;
    LoadReporter loadReporter;
    PatchReporter patchReporter;
    PatchListener patchListener;
    boolean loaded;

    Tinker(Context context) {
        this.context = context;
    }

    public static synchronized Tinker with(Context context) {
        if (sInstance == null) {
            sInstance = new Tinker(context.getApplicationContext() != null ? context.getApplicationContext() : context);
            // Only the listener gets a default here; the load and patch reporters stay null until
            // install sets them, whereas the library gives each a default.
            sInstance.patchListener = new DefaultPatchListener(sInstance.context);
        }
        return sInstance;
    }

    public PatchListener getPatchListener() {
        return patchListener;
    }

    public LoadReporter getLoadReporter() {
        return loadReporter;
    }

    public PatchReporter getPatchReporter() {
        return patchReporter;
    }

    public boolean isTinkerLoaded() {
        return loaded;
    }
}
