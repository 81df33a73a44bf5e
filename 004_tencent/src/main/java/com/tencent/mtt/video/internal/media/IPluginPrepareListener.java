/*
 * Stages a plugin passes through: prepare start, download start with total size, download
 * progress, and finish with plugin info, state and error.
 */
package com.tencent.mtt.video.internal.media;

import com.evlabex.tencent.common.plugin.exports.QBPluginItemInfo;

public interface IPluginPrepareListener {
	void onPluginPrepareStart(String pkgName);

	void onPluginDownloadStart(String pkgName, int totalSize);

	void onPluginPrepareFinished(String pkgName, QBPluginItemInfo pluginInfo, int state, int progress, Throwable err);

	void onPluginDownloadProgress(String pkgName, int progress, int total);
}
