package com.evlabex.tencent.common.plugin.exports;

/**
 * Plugin system stand-in: no plugin can be had here, every request answers unavailable.
 */
public class QBPlugin {
}
