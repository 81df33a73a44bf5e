/*
 * Turns each connectivity broadcast into one network type, 0 for none, 1 for WiFi and 2 for mobile
 * data. It stores that type in a static field shared by every instance and then passes it to the
 * optional listener. Both checks use isConnectedOrConnecting, so a network that is still
 * connecting already counts as connected.
 */
package network.state;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStateReceiver extends BroadcastReceiver
{

    //当前网络连接类型：0 无网络，1 WiFi，2 移动数据
    public static int currentNetworkType;

    //监听回调
    public StateListener listener;

    public interface StateListener
    {
        void onNetworkTypeChanged(int networkType);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo currentNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, mobile is checked before WiFi, so when both report connecting
        // the result is 2.
        if (currentNetworkInfo == null)
        {//无当前活动网络
            if (mobNetInfo != null && (mobNetInfo.isConnected() || mobNetInfo.isConnectedOrConnecting()))
            {//移动数据已连接
                currentNetworkType = 2;
            }
            else if (wifiNetInfo != null && (wifiNetInfo.isConnected() || wifiNetInfo.isConnectedOrConnecting()))
            {//WiFi已连接
                currentNetworkType = 1;
            }
            else
            {//无网络连接
                currentNetworkType = 0;
            }
        }
        else
        {//有当前活动网络
            if (!currentNetworkInfo.isConnected() && !currentNetworkInfo.isConnectedOrConnecting())
            {//当前活动网络已断开
                currentNetworkType = 0;
            }
            else if (currentNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI && (mobNetInfo != null) && (mobNetInfo.isConnected() || mobNetInfo.isConnectedOrConnecting()))
            {//当前活动网络已连接
                currentNetworkType = 2;
            }
            else
            {
                currentNetworkType = 1;
            }
        }
        if (listener != null)
        {
            listener.onNetworkTypeChanged(currentNetworkType);
        }
    }
}
