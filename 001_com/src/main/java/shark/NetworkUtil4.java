/*
 * Reports whether the device's active network is connected and treats any failure to query as no
 * connection. getActiveNetworkInfo looks up the ConnectivityManager, logs the active network's
 * type, catches every Throwable and returns null. isNetworkConnected maps that null to false.
 */
package shark;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * 网络管理工具
 */
public final class NetworkUtil4 {
  /**
   * @return 返回当前激活状态的网络信息
   */
  private static NetworkInfo getActiveNetworkInfo(Context context) {
    NetworkInfo info = null;
    try {
      final ConnectivityManager cm = (ConnectivityManager) context.
          getSystemService(Context.CONNECTIVITY_SERVICE);
      if (cm != null) {
        info = cm.getActiveNetworkInfo();
        if (info != null) {
          Log.d("getActiveNetworkInfo",
              "network type:" + info.getType());
        }
      }

    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
    return info;
  }

  /**
   * 是否可上网
   *
   * @return true - 有网络情况
   */
  public static boolean isNetworkConnected(Context context) {
    NetworkInfo info;
    try {
      info = getActiveNetworkInfo(context);
    } catch (NullPointerException e) {
      Log.w("getActiveNetworkInfo", " getActiveNetworkInfo NullPointerException--- \n" + e
          .getMessage());
      info = null;
    }
    // A null info, whether from no active network or from a failed lookup, gives false.
    return info == null ? false : info.isConnected();
  }
}
