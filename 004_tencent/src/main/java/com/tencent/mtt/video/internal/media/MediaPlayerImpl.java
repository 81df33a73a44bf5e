package com.tencent.mtt.video.internal.media;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A player that wraps the decoder it created, plus the hardware decode helpers: which decode type
 * the device gets and who waits for the hardware decoder to come back after a reset.
 */
public class MediaPlayerImpl extends MediaPlayerBase {
    private static final List<IHWDecodeAvailableListenter> sHwListeners = new ArrayList<IHWDecodeAvailableListenter>();
    private static boolean sResetingHw = false;

    private final IMediaPlayerInter mMediaPlayer;
    private final long mCreateTime = System.currentTimeMillis();

    public MediaPlayerImpl(IMediaPlayerInter player) {
        mMediaPlayer = player;
    }

    public IMediaPlayerInter getMediaPlayer() {
        return mMediaPlayer;
    }

    @Override
    public long getPlayTime() {
        return System.currentTimeMillis() - mCreateTime;
    }

    /** Software decoding: the hardware path of the native decoder is not available. */
    public static IMediaPlayer.DecodeType getPlayerDecodeType(Context context) {
        return IMediaPlayer.DecodeType.SW_SW;
    }

    public static boolean isResetingHw() {
        return sResetingHw;
    }

    public static void registHwDecodeAvailableListener(IHWDecodeAvailableListenter l) {
        synchronized (sHwListeners) {
            if (!sHwListeners.contains(l)) sHwListeners.add(l);
        }
    }

    public static void unRegistHwDecodeAvailableListener(IHWDecodeAvailableListenter l) {
        synchronized (sHwListeners) {
            sHwListeners.remove(l);
        }
    }
}
