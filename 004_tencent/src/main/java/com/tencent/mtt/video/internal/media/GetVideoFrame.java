/*
 * Reads frames and durations through WonderPlayer.getFrameAtTime, and guesses a video's type with
 * a VR proxy from VRPluginSession. Most entry points first call init, which succeeds only once
 * WonderPlayerSoSession reports its native library loaded. guessVideoType requests the proxy
 * asynchronously and blocks on mLockObj until the callback in createVRPrxoy stores it and calls
 * notifyAll, or until a timeout. mInitSuccess, mVRPrxoy and isLoadVRProxy are static, so all
 * callers share them.
 */
package com.tencent.mtt.video.internal.media;

import android.content.Context;
import android.graphics.Bitmap;

import com.evlabex.tencent.common.utils.FileUtils;
import com.evlabex.tencent.common.utils.LogUtils;
import com.evlabex.tencent.common.utils.bitmap.BitmapUtils;
import com.evlabex.tencent.common.utils.bitmap.QImageParams;
import com.tencent.mtt.video.internal.controller.vr.VRPluginSession;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.engine.VideoNetworkStatus;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.mtt.video.internal.vr.interfaces.IVideoVRProxy;

import java.io.IOException;
import java.nio.ByteBuffer;

public class GetVideoFrame {

    private static final String TAG = "GetVideoFrame";
    /**
     * Once true it stays true, so later calls skip the session check.
     */
    static private boolean mInitSuccess = false;
    private static Object mLockObj = new Object();
    private static IVideoVRProxy mVRPrxoy = null;
    /**
     * True while a proxy request is outstanding, so concurrent callers do not send a second
     * request.
     */
    private static boolean isLoadVRProxy = false;

    /**
     * Returns false while the library is not ready. Only on Wi-Fi does it also ask the session to
     * prepare, so callers simply retry on a later call.
     */
    static private boolean init(Context context) {
        if (mInitSuccess) {
            return true;
        }
        WonderPlayerSoSession wonderPlayerSoSession = WonderPlayerSoSession.getInstance(context);
        if (wonderPlayerSoSession.checkSoLoadOK()) {
            mInitSuccess = true;
        } else if (VideoNetworkStatus.getInstance().isWifiMode()) {
            LogUtils.d(TAG, "WonderPlayerSoSession not prepare");
            wonderPlayerSoSession.prepareSoSessionIfNeed(null, false);
            mInitSuccess = false;
        }
        return mInitSuccess;
    }

    /**
     * Decodes a copy at 1/8 size only to test the frame, e.g. 1280x720 is checked at 160x90. The
     * raw bytes are returned unless the frame is judged black; any exception gives null.
     */
    public static byte[] fetchFrameRawDataAtTime(Context context, String videoUrl, int currentPlayMs) {

        int[] frame_size = new int[2];
        try {
            // frame_size receives the frame's width in [0] and height in [1].
            byte[] frameData = WonderPlayer.getFrameAtTime(null, videoUrl, currentPlayMs, frame_size);
            QImageParams imageParams = new QImageParams(frame_size[0] / 8, frame_size[1] / 8, true, BitmapUtils.CROP_MODE_NORMAL);
            LogUtils.d(TAG, "imageParams.mWidth = " + imageParams.mWidth);
            LogUtils.d(TAG, "imageParams.mWidth = " + imageParams.mHeight);
            Bitmap bitmap = BitmapUtils.decodeBitmap(frameData, imageParams);
            boolean isBlackFrame = BitmapUtils.isBlackWhite(bitmap);
            if (!isBlackFrame) {
                return frameData;
            }
        } catch (Throwable e) {

        }
        return null;
    }

    /*
     * return null when fail
     */
    public static Bitmap getFrameAtTime(Context context, String fileUrl, int currentPlayMs, QImageParams qImageParams)
            throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        LogUtils.d(TAG, "getFrameAtTime() ");
        Bitmap bitmap = null;
        // The mInitSuccess test skips calling init once initialisation has succeeded.
        if ((!mInitSuccess) && (init(context) == false)) {
            LogUtils.d(TAG, "getFrameAtTime failed, have not init ");
            return null;
        }

        int[] frame_size = new int[2];
        byte[] frameData = WonderPlayer.getFrameAtTime(null, fileUrl, currentPlayMs, frame_size);
        if (frameData != null) {
            int width = frame_size[0];
            int height = frame_size[1];

            // Missing params or a zero dimension fall back to the frame size; a caller's params
            // object is changed in place.
            if (qImageParams == null) {
                qImageParams = new QImageParams(width, height, true, BitmapUtils.CROP_MODE_NORMAL);
            }

            if (qImageParams.mWidth == 0 || qImageParams.mHeight == 0) {
                qImageParams.mWidth = width;
                qImageParams.mHeight = height;
            }

            try {
                ByteBuffer rgbBuf = ByteBuffer.wrap(frameData);
                // RGB_565 uses 2 bytes per pixel, so copyPixelsFromBuffer throws if frameData is
                // shorter than width*height*2 (640x360 needs 460800 bytes). That case ends in the
                // catch and returns null.
                bitmap = Bitmap.createBitmap(qImageParams.mWidth, qImageParams.mHeight, Bitmap.Config.RGB_565);
                bitmap.copyPixelsFromBuffer(rgbBuf);
            } catch (Throwable e) {
                LogUtils.e(TAG, e);
                bitmap = null;
            }

        } else {
            LogUtils.d(TAG, "getFrameAtTime() return NULL bitmap");
        }
        return bitmap;
    }

    /**
     * Returns 0 if init fails or the path is null. Local M3U8 playlists are summed by CommonUtils;
     * other sources query the player.
     */
    public static long getVideoTotalDuration(Context context, String path) {
        if ((!mInitSuccess) && (init(context) == false)) {
            LogUtils.d(TAG, "getVideoTotalDuration failed, have not init ");
            return 0;
        }
        if (path != null) {
            if (FileUtils.isLocalFile(path) && CommonUtils.checkIsM3U8(path) == 1) {
                return CommonUtils.getM3U8TotalDuration(path);
            } else {
                // a time of -100 makes the player report the duration in frame_size[0]
                int[] frame_size = new int[2];
                try {
                    WonderPlayer.getFrameAtTime(null, path, -100, frame_size);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // If the native call throws, frame_size[0] is still 0, so 0 is returned.
                return frame_size[0];
            }
        }
        return 0;
    }

    /**
     * 返回视频类型
     */
    public static int guessVideoType(Context context, Bitmap bitmap, String videoPath) {

        // may block up to 5s waiting for the VR proxy, so it must not run on the UI thread
        if (CommonUtils.checkIsMainThread()) {
            throw new IllegalThreadStateException("Do not call guessVideoType on UI Thread!");
        }

        if (bitmap == null) {
            try {
                bitmap = getFrameAtTime(context, videoPath, -1, null);
            } catch (Throwable tr) {
                tr.printStackTrace();
            }
        }

        if (bitmap != null) {
            synchronized (mLockObj) {
                // Only a caller that finds no proxy and no outstanding request starts one and
                // waits; the others fall through and may get 0. wait releases mLockObj so the
                // callback can store the proxy. After a timeout isLoadVRProxy stays true until the
                // callback runs, so no new request is made meanwhile.
                if (mVRPrxoy == null && !isLoadVRProxy) {
                    isLoadVRProxy = true;
                    createVRPrxoy();
                    try {
                        mLockObj.wait(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (mVRPrxoy != null) {
                return mVRPrxoy.guessVideoType(bitmap);
            }
        }
        return 0;
    }

    /**
     * The callback runs for success and failure alike. It clears the flag and wakes waiters, so a
     * failed load allows a retry on the next call. Only getArgs3 supplies a value, the application
     * context.
     */
    private static void createVRPrxoy() {
        VRPluginSession mVRSession = VRPluginSession.getInstance();
        mVRSession.reqCreatePlayer(new ITVKCreatePlayerRequester() {

            @Override
            public void onTVKPlayerCreated(Object instance, Throwable error, int status, int errorCode) {
                synchronized (mLockObj) {
                    // The first valid proxy is kept; later instances and objects of other types
                    // are ignored.
                    if (mVRPrxoy == null && instance instanceof IVideoVRProxy) {
                        mVRPrxoy = (IVideoVRProxy) instance;
                    }
                    isLoadVRProxy = false;
                    mLockObj.notifyAll();
                }
            }

            @Override
            public Object getArgs1() {
                return null;
            }

            @Override
            public Object getArgs2() {
                return null;
            }

            @Override
            public Object getArgs3() {
                return VideoManager.getInstance().getApplicationContext();
            }

        });
    }
}
