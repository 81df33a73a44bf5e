package com.tencent.mtt.video.internal.media;

/**
 * The native decoder that the decode plugin's library holds. That library cannot be loaded here
 * (no native code), so the decoder reports no version, newInstance fails, and no frame is grabbed;
 * the players fall back to the system player.
 */
public class WonderPlayer extends MediaPlayerBase {
    private static String sMachineModel;
    private static int sSdkVersion;
    private static int sCpuType;

    private WonderPlayer() {
    }

    /** -1: the decoder is not loaded. */
    public static int getVersion() {
        return -1;
    }

    public static IMediaPlayerInter newInstance(int decodeType, int h265DecodeType) {
        throw new UnsupportedOperationException("video decoder plugin not loaded");
    }

    public static byte[] getFrameAtTime(Object owner, String url, int timeMs, int[] frameSize) {
        return null;
    }

    public static void setMachineModel(String model) {
        sMachineModel = model;
    }

    public static void setAndroidSDKVersion(int version) {
        sSdkVersion = version;
    }

    public static void setCPUType(int type) {
        sCpuType = type;
    }

    public int startDownload(String url, String fileName, String path, int isM3u8) {
        return -1;
    }

    public void reqStopCacheTask(String url, int fromDownload, Object owner) {
    }

    public long seek(int segment, long offset, int whence) {
        return -1;
    }

    public int fillBuffer(byte[] buffer, int len) {
        return -1;
    }

    public long seekForPic(int segment, long offset, int whence) {
        return -1;
    }

    public int fillBufferForPic(byte[] buffer, int len) {
        return -1;
    }

    public String getInfo(String url, int type) {
        return null;
    }

    public String getConnException() {
        return "";
    }

    public String getCurrentVideoFrameUrl() {
        return null;
    }
}
