/*
 * Holds the event and field key strings shared by the miniqb login and entry-URL statistics
 * reports.
 */
package com.tencent.mtt.miniqb.basemodule.stat;

public class BeaconConst {
    // 极速版登入相关
    public static final String MINIQB_LOGIN = "miniqb_login_new";
    public static final String MINIQB_ENTRY_ID = "miniqb_entry_id";

    // 极速版入口url上报用
    public static final String MINIQB_ENTRY_URL = "miniqb_entry_url";
}
