/*
 * Checks through ContextCompat whether the given context currently holds a permission, returning
 * true only when it is granted.
 */
package shark;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * 权限获取辅助类
 */
public final class PermissionUtil {

  /**
   * 检查是否已获得指定权限
   */
  public static boolean hasPermission(Context context, String permission) {
    return (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
  }

}
