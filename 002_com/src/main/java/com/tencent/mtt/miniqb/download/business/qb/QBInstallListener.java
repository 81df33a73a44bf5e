/*
 * Callbacks a caller implements to hear about installing, install completion and uninstall.
 */
package com.tencent.mtt.miniqb.download.business.qb;

/**
 * 自下载文件安装的监听接口
 * 
 */
public interface QBInstallListener {
	/**
	 * 安装时回调
	 */
	boolean onInstalling();

	/**
	 * 安装结束后回调
	 */
	boolean onInstallFinished();

	boolean onUninstallFinished();

}
