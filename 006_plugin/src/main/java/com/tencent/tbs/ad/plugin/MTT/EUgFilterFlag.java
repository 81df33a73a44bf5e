/*
 * Integer codes for filter flags: 0 means no filter and 1 to 10 each name a distinct filter. The
 * values are consecutive numbers, not bit masks, so they cannot be combined with OR; for example,
 * 1 | 2 gives 3, which is already the code of another flag.
 */
package com.tencent.tbs.ad.plugin.MTT;

import java.io.Serializable;

public final class EUgFilterFlag implements Serializable {

  public static final int _EUGFILTERFLAG_NO_FILTER = 0;

  public static final int _EUGFILTERFLAG_10_MIN_GIVE_FREQUENCY_FILTER = 1;

  public static final int _EUGFILTERFLAG_SHOW_FREQUENCY_FILTER = 2;

  public static final int _EUGFILTERFLAG_NBF_FILTER = 3;

  public static final int _EUGFILTERFLAG_ROUGH_SORT_FILTER = 4;

  public static final int _EUGFILTERFLAG_LOW_CTR_FILTER = 5;

  public static final int _EUGFILTERFLAG_LOW_CORRELATION_FILTER = 6;

  public static final int _EUGFILTERFLAG_APP_RULE_FILTER = 7;

  public static final int _EUGFILTERFLAG_SORT_FILTER = 8;

  public static final int _EUGFILTERFLAG_LOW_CVR_FILTER = 9;

  public static final int _EUGFILTERFLAG_LOW_ECPM_FILTER = 10;
}
