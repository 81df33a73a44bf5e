package com.evlabex.tencent.common.plugin.exports;

/**
 * Plugin system stand-in: what the plugin system knows of one plugin (package, version, size,
 * folders, checksum, extra info).
 */
public class QBPluginItemInfo {
    public String mPackageName;
    public String mVersion;
    public String mPackageSize;
    public String mInstallDir;
    public String mUnzipDir;
    public String mMd5;
    public String mExt;
}
