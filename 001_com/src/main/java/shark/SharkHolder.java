package shark;

import com.tencent.tmf.shark.api.IShark;

/**
 * 全局共享的 IShark 实例
 */
public final class SharkHolder {
  /**
   * Null until assigned; every reader has to check before calling it.
   */
  public static IShark shark;
}
