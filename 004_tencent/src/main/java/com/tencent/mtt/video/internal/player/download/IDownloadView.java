/*
 * Callbacks for a view that tracks download and install states; onDownloading gets a percent, and
 * onDownloadPause gets a progress value.
 */
package com.tencent.mtt.video.internal.player.download;

public interface IDownloadView {
	public void onInstalled();
	public void onToDownload();
	public void onToInstall();
	public void onDownloading(int percent);
	public void onDelayToInstall();
	public void onDownloadPause(int progress);
	public void onDelayFailed();
	public void onDownloadFailed();	
}
