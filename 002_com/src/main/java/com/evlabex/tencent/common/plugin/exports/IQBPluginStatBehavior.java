package com.evlabex.tencent.common.plugin.exports;

/**
 * Plugin system stand-in: stat hook that records a plugin's extra info.
 */
public interface IQBPluginStatBehavior {
    void setPluginExtInfo(String pkgName, int type, String extInfo);
}
