package com.evlabex.tencent.common.plugin.exports;

/**
 * Stat hook of the plugin system.
 */
public interface IQBPluginStatBehavior {
}
