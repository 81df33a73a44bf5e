package com.tencent.tbs.video.export;

/**
 * Paths the web core sets before it creates players: the video resource apk, its install and dex
 * output folders, and the class loader of the core's dex.
 */
public class VideoEngine {
    public static String sResApkPath;
    public static String sTbsInstallDir;
    public static String sTbsDexOutPutDir;
    public static ClassLoader mInternalDexLoader;
}
