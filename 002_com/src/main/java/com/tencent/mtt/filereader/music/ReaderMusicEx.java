/*
 * Wraps a ReaderMusicPlayer for one audio file, forwarding playback controls and exposing tag
 * metadata and cover art. The constructor starts a background tag parse whose result goes to the
 * loader's updateMusicInfo, while mMusicInfo changes only through this class's updateMusicInfo, so
 * title, author, album and image stay empty or null until the caller passes the parsed info back.
 * release detaches the loader and player; afterwards start, pause, stop, seekTo and the queries do
 * nothing or return false or 0.
 */
package com.tencent.mtt.filereader.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evlabex.tencent.common.utils.FileUtils;
import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.filereader.DexLoader;
import com.tencent.mtt.filereader.FileReaderView;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.basemodule.media.ReaderMusicPlayer;
import com.tencent.mtt.miniqb.utils.MidPageUtils;

import java.io.FileOutputStream;
import java.io.OutputStream;

public class ReaderMusicEx {

    private static final String LOGTAG = "ReaderMusicEx";
    private static final String TBS_VIDEO_CLASS_NAME = "com.tencent.tbs.player.TbsVideoManager";
    private static final String TBS_VIDEO_CLASS_NAME_DECOUPLE = "com.tencent.tbs.tbsshell.partner.player.TbsVideoManager";


    private ReaderMusicLoader mMusicEvent = null;
    private MusicInfo mMusicInfo = null;

    private Context mContext = null;
    private String mPath = null;
    private String mExt = null;

    private ReaderMusicPlayer mMusicPlayer = null;

    /**
     * Tag parsing starts before the player exists. A null from createMusicPlayer throws
     * RuntimeException, so construction fails rather than yielding a playerless instance.
     */
    ReaderMusicEx(Context context, String strPath, ReaderMusicLoader musicEvent) throws Exception {
        mMusicEvent = musicEvent;
        mContext = context;
        mPath = strPath;

        LogUtils.d(LOGTAG, "ReaderMusicEx:into");

        parseMusicInfo();

        mExt = FileUtils.getFileExt(mPath);

        // Package-visible so a subclass in this package can supply a different player.
        mMusicPlayer = createMusicPlayer(context);

        if (mMusicPlayer == null) {
            throw new RuntimeException("failed to load music player");
        }
        mMusicPlayer.setMusicPath(strPath);
        mMusicPlayer.setEvent(mMusicEvent);

        // For extensions accepted by isWonderPlayerSupportMusicExt, the loader is told at once
        // that preparation finished with code 3013, logged as ERROR_CPU_NOT_SUPPORT.
        if (FileConsts.Uitls.isWonderPlayerSupportMusicExt(mExt)) {
            LogUtils.d(LOGTAG, "ReaderMusicEx:into ERROR_CPU_NOT_SUPPORT");
            if (mMusicEvent != null) {
                mMusicEvent.onPrepareFinished(3013, 0);
            }
        }

    }

    ReaderMusicPlayer createMusicPlayer(Context context) {
        return ReaderMusicPlayer.newInstance(context);
    }


    /**
     * Builds a new DexLoader around the mid-page wrapper's loader on every call.
     */
    private static DexLoader getDexLoader() {
        return new DexLoader(MidPageController.getInstance().getMidPageWrapper().getDexLoader());
    }

    /**
     * 预加载
     */
    public void preLoad() {
        LogUtils.d(LOGTAG, "ReaderMusicEx:preLoad");
        // The flag passed to preLoad is true exactly for extensions accepted by
        // isWonderPlayerSupportMusicExt.
        if (FileConsts.Uitls.isWonderPlayerSupportMusicExt(mExt)) {
            mMusicPlayer.preLoad(true);
        } else {
            mMusicPlayer.preLoad(false);
        }
    }

    public void downloadSo() {

    }

    public void loadWonderPlayer() {


    }

    public void updateMusicInfo(MusicInfo info) {
        mMusicInfo = info;
    }

    /**
     * Parsing runs on a new thread so the constructor does not block on file reading. Any failure
     * is swallowed, and then no info is ever delivered. The loader field is read when parsing
     * ends, so a release that ran first suppresses the callback.
     */
    private void parseMusicInfo() {
        try {
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        MusicInfo info = new MusicInfo(mPath);
                        info.parseMusic();
                        if (mMusicEvent != null) {
                            mMusicEvent.updateMusicInfo(info);
                        }
                    } catch (Throwable t) {

                    }
                }
            });
            thread.start();
        } catch (Throwable t) {

        }
    }

    /**
     * 开始播放
     */
    public void start() {
        if (mMusicPlayer != null)
            mMusicPlayer.start();
    }

    /**
     * 暂停播放
     */
    public void pause() {
        if (mMusicPlayer != null)
            mMusicPlayer.pause();
    }

    /**
     * 停止播放
     */
    public void stop() {
        if (mMusicPlayer != null)
            mMusicPlayer.stop();
    }

    /**
     * 播放状态
     *
     * @return 播放状态
     */
    public boolean isPlaying() {
        boolean result;
        if (mMusicPlayer != null) {
            result = mMusicPlayer.isPlaying();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 获取音乐标题
     */
    public String getMusicTitle() {

        // Reads the TIT2 tag as UTF-8, or returns an empty string while no info is set.
        return mMusicInfo != null ? mMusicInfo.getString("TIT2", "UTF-8") : "";
    }

    /**
     * 获取音乐绘图
     */
    public Bitmap getMusicImage() {
        Bitmap bitmapMusicImage;
        if (mMusicInfo == null) {
            return null;
        }
        byte[] imageByte = mMusicInfo.getImageByte();
        // The condition amounts to a non-null array of at least 20 bytes; shorter data yields
        // null. Exceptions and Errors such as OutOfMemoryError during decoding also yield null.
        if (imageByte != null && (imageByte == null || imageByte.length >= 20)) {
            bitmapMusicImage = null;
            try {
                bitmapMusicImage = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        } else {
            bitmapMusicImage = null;
        }
        return bitmapMusicImage;

    }

    /**
     * 获取音乐绘图的缩略图路径
     */
    public String getMusicImageThumbPath() {
        OutputStream outputStream = null;
        String path = null;
        if (mMusicInfo == null) {
            return null;
        }
        byte[] imageByte = mMusicInfo.getImageByte();
        if (imageByte != null && (imageByte == null || imageByte.length >= 20)) {
            try {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // A bounds-only pass reads the image size without allocating pixels.
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length, opt);
                float outWidth = (float) opt.outWidth;
                float outHeight = (float) opt.outHeight;
                // A zero or negative size means the bytes could not be decoded, so null is
                // returned.
                if (outWidth <= 0.0f || outHeight <= 0.0f)
                    return path;
                // The sample size is the larger side divided by 12dp in pixels. For example, a
                // 600x300 cover with texSize 36 gives ratios 16.7 and 8.3, so inSampleSize is 16.
                // Covers smaller than texSize give 0, which BitmapFactory treats as 1.
                float texSize = MidPageUtils.dp2px(12.0f);
                float widthRadio = outWidth / texSize;
                float heightRadio = outHeight / texSize;
                if (widthRadio >= heightRadio) {
                    float inSampleSizeF = (float) opt.outWidth / texSize;
                    opt.inSampleSize = (int) inSampleSizeF;
                } else {
                    float inSampleSizeF = (float) opt.outHeight / texSize;
                    opt.inSampleSize = (int) inSampleSizeF;
                }
                opt.inJustDecodeBounds = false;
                Bitmap bitmapMusicImage = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length, opt);
                // A fixed file name means each call overwrites the same temp file.
                path = FileReaderView.getReaderTemp(mContext) + "MusicAlbumCoverTemp.jpg";
                outputStream = new FileOutputStream(path);
                try {
                    // Writes JPEG at quality 90. On failure the path becomes null, and the stream
                    // is closed in either case.
                    bitmapMusicImage.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);

                } catch (Exception e) {
                    e.printStackTrace();
                    path = null;
                } finally {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                path = null;
            } catch (Error e) {
                e.printStackTrace();
                path = null;
            }
        } else {
            return null;
        }
        return path;
    }

    /**
     * 获取音频作者
     */
    public String getMusicAuthor() {
        // Reads the TPE1 tag as UTF-8, or returns an empty string while no info is set.
        return mMusicInfo != null ? mMusicInfo.getString("TPE1", "UTF-8") : "";
    }

    /**
     * 获取音乐专辑
     */
    public String getMusicAlbum() {
        // Reads the TALB tag as UTF-8, or returns an empty string while no info is set.
        return mMusicInfo != null ? mMusicInfo.getString("TALB", "UTF-8") : "";
    }

    /**
     * 释放资源
     */
    public void release() {
        LogUtils.d(LOGTAG, "release");
        // The loader and the player's event are cleared before release, so no callbacks reach the
        // loader during or after teardown.
        mMusicEvent = null;
        if (mMusicPlayer != null) {
            mMusicPlayer.setEvent(null);
            mMusicPlayer.release();
            mMusicPlayer = null;
        }
        mMusicInfo = null;
    }

    /**
     * 快速定位时间
     *
     * @param msec 时间
     */
    public void seekTo(int msec) {
        if (mMusicPlayer != null)
            mMusicPlayer.seekTo(msec);
    }

    /**
     * 获取当前播放时间
     *
     * @return 播放时间
     */
    public int getCurrentPosition() {
        if (mMusicPlayer != null) {
            try {
                // Exceptions from the player are printed and reported as position 0.
                return mMusicPlayer.getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 获取总时长
     *
     * @return 总时长
     */
    public int getDuration() {
        // Unlike getCurrentPosition, exceptions here are not caught; only a released or missing
        // player gives 0.
        return mMusicPlayer != null ? mMusicPlayer.getDuration() : 0;
    }

}
