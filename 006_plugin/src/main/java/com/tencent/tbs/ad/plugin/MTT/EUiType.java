/*
 * Integer codes for UI types. They run from 1 to 25, with -1 as unknown and no code of 0, so an
 * int left at its default of 0 matches none of them. Codes 13 to 17 are the _APP forms of codes 3
 * to 7, each exactly 10 higher; for example, CROWN is 3 and CROWN_APP is 13. From 18 to 25, each
 * even code is followed by its _APP form.
 */
package com.tencent.tbs.ad.plugin.MTT;

import java.io.Serializable;

public final class EUiType implements Serializable {

  /**
   * Unknown is minus one rather than zero, so a test for the unknown type must compare against -1.
   */
  public static final int _EUITYPE_UNKNOWN = -1;

  public static final int _EUITYPE_BANNER = 1;

  public static final int _EUITYPE_VIDEO = 2;

  public static final int _EUITYPE_CROWN = 3;

  public static final int _EUITYPE_COMMODITY_BIG_MULTIPIC = 4;

  public static final int _EUITYPE_COMMODITY_SMALL_MULTIPIC = 5;

  public static final int _EUITYPE_HOT_WORD = 6;

  public static final int _EUITYPE_WEB_URL = 7;

  public static final int _EUITYPE_APP = 8;

  public static final int _EUITYPE_APP_BIG_PIC = 9;

  public static final int _EUITYPE_APP_THREE_PIC = 10;

  public static final int _EUITYPE_BIG_PIC = 11;

  public static final int _EUITYPE_THREE_PIC = 12;

  public static final int _EUITYPE_CROWN_APP = 13;

  public static final int _EUITYPE_COMMODITY_BIG_MULTIPIC_APP = 14;

  public static final int _EUITYPE_COMMODITY_SMALL_MULTIPIC_APP = 15;

  public static final int _EUITYPE_HOT_WORD_APP = 16;

  public static final int _EUITYPE_WEB_URL_APP = 17;

  public static final int _EUITYPE_SEARCH_THREE_PIC = 18;

  public static final int _EUITYPE_SEARCH_THREE_PIC_APP = 19;

  public static final int _EUITYPE_SUPER_BIG_PIC = 20;

  public static final int _EUITYPE_SUPER_BIG_PIC_APP = 21;

  public static final int _EUITYPE_REWARDED = 22;

  public static final int _EUITYPE_REWARDED_APP = 23;

  public static final int _EUITYPE_SMALL_PIC = 24;

  public static final int _EUITYPE_SMALL_PIC_APP = 25;
}
