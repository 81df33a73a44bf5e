package com.evlabex.tencent.common.plugin.exports;

/**
 * What the plugin system knows of one plugin.
 */
public class QBPluginItemInfo {
}
