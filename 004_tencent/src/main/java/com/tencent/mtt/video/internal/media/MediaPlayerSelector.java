package com.tencent.mtt.video.internal.media;

import android.content.Context;

/**
 * Picks the decoder for a video. The native decoder is absent here, so every video gets the
 * system player (android.media.MediaPlayer).
 */
public class MediaPlayerSelector {
    public static IMediaPlayerInter createPlayer(Context context, IMediaPlayer.DecodeType decodeType,
                                                 IMediaPlayer.PlayerType playerType, int flags, int extra,
                                                 String webUrl, ICallBackForReleaseUI releaseUI) {
        return new SystemMediaPlayer();
    }
}
