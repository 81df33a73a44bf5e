package com.tencent.tmf.tinyapp.api;

/**
 * BSDiff.
 *
 */
public interface IBsPatch {
    /**
     * 根据原始文件和差分文件生成新文件.
     *
     * @param oldApkPath 已下载文件
     * @param diffPath 差分文件
     * @param newApkPath 目标文件
     * @return boolean
     */
    boolean patch(String oldApkPath, String diffPath, String newApkPath);
}
