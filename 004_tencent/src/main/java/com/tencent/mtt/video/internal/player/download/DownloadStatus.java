/*
 * Byte codes 0 to 10 for download and install states, with no gaps; the three FAKE states are
 * numbered after the regular ones, from 8 to 10.
 */
package com.tencent.mtt.video.internal.player.download;

public class DownloadStatus {
	public final static byte STATUS_UNKNOWN = 0;
	public final static byte STATUS_INSTALLED = 1;
	public final static byte STATUS_TO_DOWNLOAD = 2;
	public final static byte STATUS_TO_INSTALL = 3;
	public final static byte STATUS_DOWNLOADING = 4;
	public final static byte STATUS_PAUSED = 5;
	public final static byte STATUS_TASK_FAILD =6 ;
	public final static byte STATUS_INSTALLING =7 ;
	public final static byte STATUS_FAKE_TO_DOWNLOAD =8 ;
	public final static byte STATUS_FAKE_DOWNLOADING =9 ;
	public final static byte STATUS_FAKE_PAUSED =10 ;
}
