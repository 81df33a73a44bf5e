/* Stand-in for the image picker library (Matisse), repackaged here: the picker's entry, holding the screen that opens it. */
package shark;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

public class baz {
    public final WeakReference<Activity> mContext;
    public final WeakReference<Fragment> arq;

    public baz(Activity activity) {
        mContext = new WeakReference<>(activity);
        arq = null;
    }
}
