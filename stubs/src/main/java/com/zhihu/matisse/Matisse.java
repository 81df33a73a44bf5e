/* Stand-in for the image picker library's entry (Matisse): holds the screen that opens the picker. */
package com.zhihu.matisse;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

public class Matisse {
    public final WeakReference<Activity> mContext;
    public final WeakReference<Fragment> mFragment;

    public Matisse(Activity activity) {
        mContext = new WeakReference<>(activity);
        mFragment = null;
    }
}
