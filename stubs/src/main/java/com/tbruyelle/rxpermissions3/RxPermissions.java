/* Stand-in for the runtime-permission helper library (RxPermissions 3): asks nothing, answers with whether the
 * permissions are already granted to the app. */
package com.tbruyelle.rxpermissions3;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import shark.bcm;
import shark.bcr;
import shark.bcw;

public class RxPermissions {
    private final Context context;

    public RxPermissions(FragmentActivity activity) {
        context = activity;
    }

    public RxPermissions(Fragment fragment) {
        context = fragment.requireContext();
    }

    public boolean isGranted(String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Emits once: true when every permission is granted. */
    public bcm<Boolean> request(String... permissions) {
        return new bcm<Boolean>() {
            @Override
            public void a(bcr<? super Boolean> observer) {
                boolean all = true;
                for (String permission : permissions) {
                    all &= isGranted(permission);
                }
                observer.a(new bcw() {
                    @Override
                    public void dispose() {
                    }

                    @Override
                    public boolean isDisposed() {
                        return true;
                    }
                });
                observer.P(all);
            }
        };
    }
}
