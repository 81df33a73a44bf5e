/*
 * Tracks the best known device location from two listener classes and reports each update through
 * a static callback. Both listeners share the helper's lastLocation. Each non-null fix replaces it
 * only when isBetterLocation accepts it, and then the current best is reported. On an
 * out-of-service or unavailable status, GpsLocationListener creates a NetworkLocationListener once
 * and registers it with locationManager. locationManager and the static callback must therefore be
 * set before events arrive.
 */
package shark;

import android.annotation.SuppressLint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

/**
 * 定位管理类
 */
public final class LocationHelper {

  /**
   * 定位类型
   */
  public enum LocationType {
    /**
     * 基站定位
     */
    NETWORK,

    /**
     * GPS定位
     */
    GPS,

    /**
     * 高精度
     */
    AUTO
  }

  public interface LocationCallback {

    /**
     * 定位成功回调
     *
     * @param latitude 纬度
     * @param longitude 经度
     * @param radius 精度
     */
    void onSuccessResponse(double latitude, double longitude, float radius, float altitude);

    /**
     * 定位失败回调
     *
     * @param error 错误码
     */
    void onErrorResponse(String mode, int error);

  }

  /**
   * 定位服务的客户端
   */
  public LocationManager locationManager;

  /**
   * 定位监听器: 网络
   */
  public NetworkLocationListener networkListener;

  /**
   * 定位监听器：自动选择合适的方式
   */
  public GpsLocationListener gpsListener;

  /**
   * 上一个有效地理位置
   */
  Location lastLocation;
  public long startTime;

  /**
   * Static and shared by every helper; listeners call it without a null check.
   */
  public static LocationCallback callback;

  public static LocationHelper instance;

  /**
   * 自动选择合适的mode
   */
  public final class GpsLocationListener implements LocationListener {

    public GpsLocationListener() {
    }

    @Override
    public void onLocationChanged(Location location) {
      if (location == null) {
        return;
      }

      if (isBetterLocation(location, lastLocation)) {
        lastLocation = location;
      }

      // Reports lastLocation rather than the incoming fix, so a rejected fix repeats the previous
      // best position.
      double latitude = lastLocation.getLatitude();
      double longitude = lastLocation.getLongitude();
      float radius = lastLocation.getAccuracy();
      // The value sent in the altitude slot is the fix's speed in metres per second.
      float altitude = lastLocation.getSpeed();
      callback.onSuccessResponse(latitude, longitude, radius, altitude);
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onStatusChanged(String provider, int status, Bundle extras) {
      if (status == LocationProvider.OUT_OF_SERVICE
          || status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
        // The null check means repeated outage statuses register the network listener only once.
        if (networkListener == null) {
          networkListener = new NetworkLocationListener();
          // Zero minimum time and distance request every update the network provider delivers; the
          // call needs a location permission, hence the lint suppression.
          locationManager
              .requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
        }
      }
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
  }

  /**
   * 基站定位监听器
   */
  public final class NetworkLocationListener implements LocationListener {

    public NetworkLocationListener() {
    }

    @Override
    public void onLocationChanged(Location location) {
      if (location == null) {
        return;
      }
      if (isBetterLocation(location, lastLocation)) {
        lastLocation = location;
      }

      double latitude = lastLocation.getLatitude();
      double longitude = lastLocation.getLongitude();
      float radius = lastLocation.getAccuracy();
      float altitude = lastLocation.getSpeed();
      callback.onSuccessResponse(latitude, longitude, radius, altitude);

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
      if (status == LocationProvider.OUT_OF_SERVICE
          || status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
        // Network outages end in an error with mode "network" and code 3; there is no further
        // fallback.
        callback.onErrorResponse("network", 3);
      }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }
  }

  /**
   * 判断当前location 是不是更好的location估计
   */
  private static boolean isBetterLocation(Location location, Location currentBestLocation) {
    if (currentBestLocation == null) {
      // 没有上次位置可比较时，新位置总是更好的
      return true;
    }

    // 检查新location是不是比最近的location更新
    long timeDelta = location.getTime() - currentBestLocation.getTime();
    // Two minutes in milliseconds, matching getTime. Example: a fix 150000 ms newer wins outright,
    // and one 150000 ms older is rejected whatever its accuracy.
    final int TWO_MINUTES = 1000 * 60 * 2;
    boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
    boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
    boolean isNewer = timeDelta > 0;

    // 比上次位置新很多时直接采用，旧很多时直接放弃
    if (isSignificantlyNewer) {
      return true;
    } else if (isSignificantlyOlder) {
      return false;
    }

    // 检查当前地理位置的精度
    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
    // Accuracy is a radius in metres, so larger is worse; the int cast truncates, so a difference
    // under one metre counts as equal.
    boolean isLessAccurate = accuracyDelta > 0;
    boolean isMoreAccurate = accuracyDelta < 0;
    boolean isAccuracyMuchWorse = accuracyDelta > 200;

    // 检查判断与 previous location 是不是同一个 provider
    boolean isFromSameProvider = false;
    String provider1 = location.getProvider();
    String provider2 = currentBestLocation.getProvider();
    // Two null providers count as the same provider, and equals is never called on null.
    if (provider1 == null) {
      isFromSameProvider = provider2 == null;
    } else {
      isFromSameProvider = provider1.equals(provider2);
    }

    // 根据信息，决定location是否是最好的估计
    if (isMoreAccurate) {
      // Within the two-minute window, a more accurate fix wins even if it is older, and a newer
      // fix wins when it is no less accurate.
      return true;
    } else if (isNewer && !isLessAccurate) {
      return true;
    }
    // Example: after a 30 m fix, a newer 150 m fix (120 m worse) is kept from the same provider
    // but rejected from another.
    return isNewer && !isAccuracyMuchWorse && isFromSameProvider;
  }
}
