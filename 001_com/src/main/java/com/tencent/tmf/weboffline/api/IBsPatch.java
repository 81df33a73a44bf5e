/*
 * Applies a binary patch to a file, writing a new file and returning whether it succeeded.
 */
package com.tencent.tmf.weboffline.api;

public interface IBsPatch {
    boolean patch(String apkPath, String patchPath, String destApkPath);
}
