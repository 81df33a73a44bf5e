package com.evlabex.tencent.common.plugin.exports;

/**
 * The plugin system.
 */
public interface IQBPluginSystem {
}
