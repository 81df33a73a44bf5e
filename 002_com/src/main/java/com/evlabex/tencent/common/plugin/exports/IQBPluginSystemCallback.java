package com.evlabex.tencent.common.plugin.exports;

/**
 * Hears a plugin's download and load.
 */
public interface IQBPluginSystemCallback {
}
