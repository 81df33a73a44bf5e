package com.garrevio.feportal.component.push;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Keeps the logged-in root activity (weakly), on which push notices can be shown while the app is
 * in front.
 */
public class PushDialogManager {
    private static final PushDialogManager INSTANCE = new PushDialogManager();
    private WeakReference<Activity> activity = new WeakReference<>(null);

    public static PushDialogManager getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }

    public Activity getActivity() {
        return activity.get();
    }
}
