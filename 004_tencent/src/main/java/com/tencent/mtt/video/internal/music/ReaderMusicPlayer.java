/*
 * Plays a music file set by setMusicPath, through either SystemMediaPlayer or the plugin-backed
 * WonderPlayer, and relays player and plugin events to an IMusicEvent. preLoad(false) builds the
 * system player at once. preLoad(true) gets the plugin session and either asks the user through
 * onNeedDownloadWonderPlayer or starts preparing the plugin. After asking, loadOrDownlad continues
 * with loading or downloading. When plugin preparation reports result 0, initWonderPlayer builds
 * the player and the outcome goes to onPrepareFinished. setEvent and setMusicPath must come before
 * preLoad; release clears both the event and the session.
 */
package com.tencent.mtt.video.internal.music;

import android.content.Context;
import android.net.Uri;

import com.evlabex.tencent.common.http.Apn;
import com.evlabex.tencent.common.plugin.exports.QBPluginItemInfo;
import com.evlabex.tencent.common.utils.FileUtils;
import com.evlabex.tencent.common.utils.LogUtils;
import com.evlabex.tencent.common.utils.StringUtils;
import com.tencent.mtt.video.internal.media.IMediaPlayer;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.media.IPluginPrepareListener;
import com.tencent.mtt.video.internal.media.SystemMediaPlayer;
import com.tencent.mtt.video.internal.media.WonderPlayer;
import com.tencent.mtt.video.internal.media.WonderPlayerSoSession;
import com.tencent.tbs.video.browser.export.player.IMusicEvent;
import com.tencent.tbs.video.browser.export.player.IMusicPlayer;

import java.io.File;

public class ReaderMusicPlayer implements IMusicPlayer, IMediaPlayerInter.OnPreparedListener,
        IMediaPlayerInter.OnCompletionListener, IMediaPlayerInter.OnErrorListener,
        IMediaPlayerInter.OnBufferingUpdateListener, IMediaPlayerInter.OnSeekCompleteListener,
        IPluginPrepareListener {
    private static final String LOGTAG = "ReaderMusicPlayer";
    private IMediaPlayerInter mMediaPlayer = null;
    private IMusicEvent mMusicEvent = null;
    private Context mContext = null;
    private String mPath = null;
    private String mExt = null;
    /**
     * Created only by preLoad(true); loadWonderPlayer uses it without a null check, so
     * preLoad(true) must run first.
     */
    private WonderPlayerSoSession mSoSession = null;
    private boolean mIsSoUpdateMode = false;

    ReaderMusicPlayer(Context context) throws Exception {
        mContext = context;
        mExt = FileUtils.getFileExt(mPath);
    }

    /**
     * Returns null if the constructor throws, so callers must check the result.
     */
    public static ReaderMusicPlayer newInstance(Context context) {
        ReaderMusicPlayer musicPlayer = null;
        try {
            musicPlayer = new ReaderMusicPlayer(context);
        } catch (Exception e) {
        }
        return musicPlayer;
    }

    public void preLoad(boolean load) {
        if (load) {
            // Later calls with true do nothing once a session exists.
            if (mSoSession == null) {
                mSoSession = WonderPlayerSoSession.getInstance(mContext);
                int updateTaskType = mSoSession.getPluginUpdateType();
                // On mobile networks with update type 3, ask the user before downloading the plugin
                if ((Apn.is3GOr2GMode() || Apn.is4GMode()) && mMusicEvent != null
                        && updateTaskType == 3) {
                    String size = "";
                    int soSize = mSoSession.getPluginSize();
                    // The size string stays empty when the reported size is not positive.
                    if (soSize > 0) {
                        size = StringUtils.getSizeString(soSize);
                    }
                    mMusicEvent.onNeedDownloadWonderPlayer(mExt, size, mIsSoUpdateMode);
                } else {
                    mSoSession.prepareSoSessionIfNeed(this, false);
                }
            }
        } else {
            // A failure to build the system player is reported synchronously as
            // onPrepareFinished(-1, 0).
            if (!initSystemPlayer()) {
                if (mMusicEvent != null)
                    mMusicEvent.onPrepareFinished(-1, 0);
            }
        }
    }

    /**
     * Type 1 loads an already downloaded plugin, type 2 starts the download; any other value is
     * ignored.
     */
    public void loadOrDownlad(int type) {
        if (1 == type) {
            loadWonderPlayer();
        } else if (2 == type) {
            downloadSo();
        }
    }

    public void loadWonderPlayer() {
        // 使用下载好的so文件，创建WonderPlayer
        mSoSession.reqPreparePlugin(this, true);
    }

    private boolean initWonderPlayer() {
        try {
            // The old player is reset and released before a new one is built, so only one instance
            // exists at a time.
            if (mMediaPlayer != null) {
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            // Both decode arguments select software decoding.
            mMediaPlayer = WonderPlayer.newInstance(IMediaPlayer.DecodeType.SW_SW.value(),
                    IMediaPlayer.DecodeType.SW_SW.value());
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnSeekCompleteListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            // mPath is parsed as given, without the file-scheme fallback used in initSystemPlayer.
            mMediaPlayer.setDataSource(mContext, Uri.parse(mPath), null);
            mMediaPlayer.prepareAsync();
            return true;
        } catch (Throwable e) {
            LogUtils.d(LOGTAG, "initWonderPlayer:exception");
        }
        return false;

    }

    private boolean initSystemPlayer() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            mMediaPlayer = new SystemMediaPlayer();
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnSeekCompleteListener(this);
            mMediaPlayer.setOnBufferingUpdateListener(this);
            Uri uri = Uri.parse(mPath);
            // A plain path such as /sdcard/a.mp3 has no scheme, so it is turned into a file Uri.
            if (uri == null || uri.getScheme() == null) {
                uri = Uri.fromFile(new File(mPath));
            }
            mMediaPlayer.setDataSource(mContext, uri, null);
            mMediaPlayer.prepareAsync();
            return true;
        } catch (Exception e) {
            LogUtils.d(LOGTAG, "initSystemPlayer:exception");
            e.printStackTrace();
        }
        return false;
    }

    public void start() {
        if (mMediaPlayer != null)
            mMediaPlayer.start();
    }

    public void pause() {
        if (mMediaPlayer != null)
            mMediaPlayer.pause();
    }

    public void stop() {
        if (mMediaPlayer != null)
            mMediaPlayer.stop();
    }

    public boolean isPlaying() {
        return mMediaPlayer != null ? mMediaPlayer.isPlaying() : false;
    }

    public void release() {
        LogUtils.d(LOGTAG, "release");
        // The event is cleared first, so callbacks raised while the player and session shut down
        // reach no listener.
        mMusicEvent = null;
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mSoSession != null) {
            // Stops any plugin download started for this listener before the session is dropped.
            mSoSession.stopDownloadPlugin(this, false);
            mSoSession = null;
        }
    }

    public void seekTo(int msec) {
        if (mMediaPlayer != null)
            mMediaPlayer.seekTo(msec);
    }

    public int getCurrentPosition() {
        // Stays 0 when there is no player or the position call throws.
        int result = 0;

        if (mMediaPlayer != null) {
            try {
                result = mMediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public int getDuration() {
        return mMediaPlayer != null ? mMediaPlayer.getDuration() : 0;
    }

    public void startPrepareSo() {
        if (mSoSession != null) {
        }
    }

    public void downloadSo() {
        if (mSoSession != null) {
            mSoSession.prepareSoSessionIfNeed(this, false);
        }
    }

    @Override
    public void onCompletion(IMediaPlayerInter mp) {
        if (mMusicEvent != null)
            mMusicEvent.onMusicCompletion();
    }

    @Override
    public void onPrepared(IMediaPlayerInter mp) {
        if (mMusicEvent != null)
            mMusicEvent.onMusicPrepare();
    }

    @Override
    public void onBufferingUpdate(IMediaPlayerInter mp, int percent) {
        if (mMusicEvent != null)
            mMusicEvent.onMusicBufferingUpdate(percent);
    }

    @Override
    public boolean onError(IMediaPlayerInter mp, int what, int extra, Throwable tr) {
        LogUtils.d(LOGTAG, "onError,open result:", what);
        if (mMusicEvent != null)
            mMusicEvent.onMusicError(what, extra);

        // Returns false after reporting the error to the event.
        return false;
    }

    @Override
    public void onSeekComplete(IMediaPlayerInter mp) {
        LogUtils.d(LOGTAG, "onSeekComplete");
        if (mMusicEvent != null)
            try {
                // Reads the position from the player that reported completion; an exception only
                // skips the notification.
                mMusicEvent.onMusicSeekCompletion(mp.getCurrentPosition());
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    public void setEvent(IMusicEvent event) {
        mMusicEvent = event;
    }

    public void setMusicPath(String path) {
        mPath = path;
        // The extension is recomputed here and later passed to onNeedDownloadWonderPlayer.
        mExt = FileUtils.getFileExt(mPath);
    }

    public int getVersion() {
        return 0;
    }

    @Override
    public void onPluginDownloadProgress(String pkgName, int length, int total) {
        LogUtils.d(LOGTAG, "onDownloadProgress:" + length);
        if (mMusicEvent != null)
            mMusicEvent.onDownloadProgress(length);
    }

    @Override
    public void onPluginDownloadStart(String pkgName, int size) {
        LogUtils.d(LOGTAG, "onDownloadStart");
        if (mMusicEvent != null)
            mMusicEvent.onDownloadStart(size);
    }

    @Override
    public void onPluginPrepareFinished(String pkgName, QBPluginItemInfo so_info, int result, int errorCode,
                                        Throwable tr) {
        LogUtils.d(LOGTAG, "onPrepareFinished");
        // Result 0 means the plugin is ready; if the player then cannot be built, result becomes
        // -1 so the listener sees one failure, while errorCode is passed through unchanged.
        if (result == 0) {
            if (!initWonderPlayer()) {
                result = -1;
            }
        }

        if (mMusicEvent != null)
            mMusicEvent.onPrepareFinished(result, errorCode);
    }

    @Override
    public void onPluginPrepareStart(String pkgName) {
        LogUtils.d(LOGTAG, "onPrepareStart");
        // The start of plugin preparation is reported to the listener as the download being about
        // to start.
        if (mMusicEvent != null)
            mMusicEvent.onDownloadWillStart();
    }

}
