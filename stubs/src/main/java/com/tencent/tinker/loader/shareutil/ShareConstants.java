/* Stand-in for the hot-patch library (Tinker): no patch can be loaded or merged on this runtime. */
package com.tencent.tinker.loader.shareutil;

/**
 * Holds only a few of the library's constants, so any other name the library defines will not
 * compile against this stub.
 */
public class ShareConstants {
    public static final String TINKER_VERSION = "1.9.14";
    public static final String TINKER_ID = "TINKER_ID";
    public static final String TINKER_SHARE_PREFERENCE_CONFIG = "tinker_share_config";
    public static final String TINKER_ENABLE_CONFIG_PREFIX = "tinker_enable_";
    public static final int TINKER_DISABLE = 0x00;
    public static final int TINKER_ENABLE_ALL = 0x0F;
    public static final int ERROR_LOAD_OK = 0;
    public static final int ERROR_LOAD_DISABLE = -1;
    public static final int ERROR_PATCH_OK = 0;
    public static final int ERROR_PATCH_DISABLE = -1;
    public static final int ERROR_PATCH_NOTEXIST = -2;
    public static final String INTENT_RETURN_CODE = "intent_return_code";
    public static final String INTENT_PATCH_PACKAGE_CONFIG = "intent_patch_package_config";
}
