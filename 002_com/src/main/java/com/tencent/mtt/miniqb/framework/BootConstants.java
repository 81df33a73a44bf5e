/*
 * Boot status numbers and string keys for a MiniqbBootBundle; MiniqbBootManager starts its status
 * at -1 (BOOT_STATUS_UNKNOW) before any stage succeeds.
 */
package com.tencent.mtt.miniqb.framework;

public final class BootConstants {

    public static final int BOOT_STATUS_UNKNOW 						= -1;
    public static final int BOOT_STATUS_PREINIT 					= 0;//预初始阶段

    public static final String BUNDLE_TBS_INSTALL_LOCATION = "tbs_install_location";

    public static final String BUNDLE_DEX_CLASS_LOADER = "dex_class_loader";

    public static final String BUNDLE_HOST_CONTEXT = "host_context";
}
