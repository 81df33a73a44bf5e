/*
 * Receives connectivity broadcasts, asks the connectivity service for the active network, and
 * calls the listener's onConnected only when that network is connected.
 */
package conch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells its listener when the device is connected again, so failed reports are retried.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    public interface Listener {
        void onConnected();
    }

    /**
     * While this is null, broadcasts are received but ignored.
     */
    public Listener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network counts as not connected, so no callback is made.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected() && listener != null) {
            listener.onConnected();
        }
    }
}
