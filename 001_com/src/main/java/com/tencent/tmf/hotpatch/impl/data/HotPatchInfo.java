/*
 * Holds one patch's base id, version, download URL, MD5, byte size, valid time and download mode
 * in public fields with no checks.
 */
package com.tencent.tmf.hotpatch.impl.data;

/**
 * 补丁信息
 */
public class HotPatchInfo {

    /** 补丁状态 */
    public enum STATE {
        STATE_ENABLED, STATE_DISABLED
    }

    public String  mPatchBaseID;                // 补丁基础ID
    public int     mPatchVer;                   // 补丁版本
    public String  mPatchUrl;                   // 补丁文件下载地址
    public String  mPatchFileMD5;               // 补丁文件MD5值
    public int     mPatchFileSize;              // 补丁文件大小(字节)
    public int 	   mValidTime;				//有效时间
    public int     mDownloadMode;	//下载方式

    public HotPatchInfo()
    {
    }

    /**
     * Download mode and valid time are set to 0 here. toString leaves out both fields.
     */
    public HotPatchInfo(String patchBaseID, int patchVer, String patchUrl, String patchFileMD5, int patchFileSize) {
        this.mPatchBaseID = patchBaseID;
        this.mPatchVer = patchVer;
        this.mPatchUrl = patchUrl;
        this.mPatchFileMD5 = patchFileMD5;
        this.mPatchFileSize = patchFileSize;
        this.mDownloadMode = 0;
        this.mValidTime = 0;
    }

    @Override
    public String toString()
    {
        return "[patchBaseID:"+mPatchBaseID+", patchVer:"+mPatchVer+", patchUrl:"+mPatchUrl+", patchFileMD5:"+mPatchFileMD5+", patchFileSize:"+mPatchFileSize+"]";
    }
}
