/*
 * Integer codes for kinds of extended data info, numbered 0 to 11 with no gaps. The class holds
 * only these constants and no instance state, so the codes are passed and compared as plain ints.
 */
package com.tencent.tbs.ad.plugin.MTT;

import java.io.Serializable;

public final class EDataInfoExType implements Serializable {

  /**
   * Zero marks the unknown kind and equals the default of an int field that was never set.
   */
  public static final int _EDATAINFOEXTYPE_UNKNOW = 0;

  public static final int _EDATAINFOEXTYPE_DSPREQINFO = 1;

  public static final int _EDATAINFOEXTYPE_DSPRSPINFO = 2;

  public static final int _EDATAINFOEXTYPE_SEARCHREQINFO = 3;

  public static final int _EDATAINFOEXTYPE_SEARCHRSPINFO = 4;

  public static final int _EDATAINFOEXTYPE_NOVELREQINFO = 5;

  public static final int _EDATAINFOEXTYPE_DSPRSPITEMINFO = 6;

  public static final int _EDATAINFOEXTYPE_DSPRANKITEMINFO = 7;

  public static final int _EDATAINFOEXTYPE_SEMREQINFO = 8;

  public static final int _EDATAINFOEXTYPE_SEMRSPINFO = 9;

  public static final int _EDATAINFOEXTYPE_TBSREQINFO = 10;

  public static final int _EDATAINFOEXTYPE_TBSRSPINFO = 11;
}
