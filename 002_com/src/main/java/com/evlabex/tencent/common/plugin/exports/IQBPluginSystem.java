package com.evlabex.tencent.common.plugin.exports;

/**
 * Plugin system stand-in: finds, downloads and loads plugins by package name.
 */
public interface IQBPluginSystem {
    QBPluginItemInfo getPluginInfo(String pkgName, int type);

    /** 0 when the plugin needs no download. */
    int isPluginNeedDownload(String pkgName, int flags, int type);

    void usePluginAsync(String pkgName, int flags, IQBPluginSystemCallback callback, Object owner, Object extra, int type);

    void LoadLocalPlugin(String pkgName, IQBPluginSystemCallback callback, Object owner, int type);

    void stopPluginTask(String pkgName, int type);

    void removePluginListener(String pkgName, int type, IQBPluginSystemCallback callback);
}
