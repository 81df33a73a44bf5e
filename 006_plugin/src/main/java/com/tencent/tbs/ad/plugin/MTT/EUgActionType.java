/*
 * Integer codes for action kinds, numbered 0 through 17 with no gaps. The class holds only
 * constants and no instance state, so callers pass and compare the codes as plain ints.
 */
package com.tencent.tbs.ad.plugin.MTT;

import java.io.Serializable;

public final class EUgActionType implements Serializable {

  /**
   * Zero marks an unknown action and equals the default value of an int field that was never set.
   */
  public static final int _EUGACTIONTYPE_UNKNOW = 0;

  public static final int _EUGACTIONTYPE_GIVE = 1;

  public static final int _EUGACTIONTYPE_SHOW = 2;

  public static final int _EUGACTIONTYPE_CLICK = 3;

  public static final int _EUGACTIONTYPE_PAGE_SHOW = 4;

  public static final int _EUGACTIONTYPE_PAGE_STAYTIME = 5;

  public static final int _EUGACTIONTYPE_PAGE_SHOW_FINISH = 6;

  public static final int _EUGACTIONTYPE_APP_OPEN = 7;

  public static final int _EUGACTIONTYPE_APP_SHOW_DOWNLOAD = 8;

  public static final int _EUGACTIONTYPE_APP_CLICK_DOWNLOAD = 9;

  public static final int _EUGACTIONTYPE_APP_START_DOWNLOAD = 10;

  public static final int _EUGACTIONTYPE_APP_FINISH_DOWNLOAD = 11;

  public static final int _EUGACTIONTYPE_VIDEO_CLICK = 12;

  public static final int _EUGACTIONTYPE_VIDEO_SHOWTIME = 13;

  public static final int _EUGACTIONTYPE_CALLPLAYER = 14;

  public static final int _EUGACTIONTYPE_STAYTIME = 15;

  public static final int _EUGACTIONTYPE_PAGE_OPEN = 16;

  /**
   * Seventeen is the highest code here, so a new kind needs 18 or above to leave every existing
   * value with its current meaning.
   */
  public static final int _EUGACTIONTYPE_REQ = 17;
}
