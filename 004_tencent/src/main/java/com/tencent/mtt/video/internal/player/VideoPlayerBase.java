/*
 * Wraps an IMediaPlayerInter and relays its callbacks to the VideoProxyDefault held in mCurProxy.
 * prepareDataAndDisplayMode gives the player the surface manager's surface and registers this
 * object for completion, prepared, error, info and seek events. It then sets the data source with
 * mHeaders and starts asynchronous preparation, so headers from generateHeaders are sent only if
 * that method runs first. onPrepared sizes the WonderVideoView from the player and reports
 * duration and dimensions to the proxy. mSurfaceManager and mCurProxy are used without null checks
 * and must be set beforehand.
 */
package com.tencent.mtt.video.internal.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.media.ICallBackForReleaseUI;
import com.tencent.mtt.video.internal.media.IMediaPlayer;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.player.ui.WonderVideoView;
import com.tencent.tbs.video.export.H5VideoInfo;
import com.tencent.tbs.video.export.VideoProxyDefault;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The basic class of Video Player,
 * the specific player implements should extend it.
 *
 */

public abstract class VideoPlayerBase implements IMediaPlayerInter.OnPreparedListener,
        IMediaPlayerInter.OnCompletionListener, IMediaPlayerInter.OnErrorListener, IMediaPlayerInter.OnInfoListener,
        IMediaPlayerInter.OnVideoStartShowingListener, IMediaPlayerInter.OnSeekCompleteListener, ICallBackForReleaseUI,
        IMediaPlayerInter.IOnMediaPlayerCreatedListener {

    private static final String LOGTAG = "H5VideoPlayer";

    static final int STATE_INITIALIZE = 0;
    static final int STATE_PREPARING = 1;
    static final int STATE_PREPARED = 2;
    static final int STATE_RELEASED = -1;
    static final int STATE_RESETTED = -2;

    protected static final String USER_AGENT = "User-Agent";
    protected static final String COOKIE = "Cookie";
    public static final String WEB_URL = "WebUrl";
    public static final String VAR_INDEX = "varIndex";
    protected static final String HIDE_URL_LOGS = "x-hide-urls-from-log";

    /**
     * Starts at STATE_RELEASED. This class moves it only to STATE_PREPARING in prepareDataCommon
     * and to STATE_PREPARED in onPrepared.
     */
    protected int mCurrentState = STATE_RELEASED;

    protected WonderVideoView mVideoView; // video view
    protected IMediaPlayerInter mPlayer = null; // biz player's implements

    IMediaPlayer.PlayerType mPlayerType = IMediaPlayer.PlayerType.WONDER_PLAYER;

    protected Map<String, String> mHeaders;
    /**
     * Filled from the video host by the first generateHeaders call that finds it null, then
     * reused. An empty value adds no User-Agent header.
     */
    protected String mUserAgent;
    boolean mPrivateBrowsingEnabled = false;

    protected IMediaPlayer.DecodeType mDecodeType;

    /**
     * When non-empty, getVideoURI plays this instead of mVideoUrl.
     */
    protected String mCachedFile;

    protected boolean mIsX5CoreVR = false;
    protected boolean mIsHardwareMode = false;
    /**
     * Set by decideDisplayMode once a non-null surface reaches the player; nothing in this class
     * clears it.
     */
    public boolean mIsOnSurfaceAvailable = false;
    public VideoProxyDefault mCurProxy;

    protected int mVideoWidth;
    protected int mVideoHeight;

    protected String mWebUrl = "";//page url

    protected boolean mAttachToGLContext = false;

    final Handler mHandler = new Handler(Looper.getMainLooper());

    // media property
    public String mVideoUrl = ""; // video url
    /**
     * Sent as the varIndex header only when 0 or more, so the default of -1 leaves it out.
     */
    protected int mVarIndex = -1;

    H5VideoInfo mVideoInfo;
    VideoSurfaceManager mSurfaceManager = null;

    protected Context mAppContext;

    /**
     * When true, prepareDataCommon skips the URI and data source and only calls prepareAsync.
     */
    protected boolean mClientSelfProvidePlayer = false;

    public VideoPlayerBase(Context context, VideoProxyDefault proxy) {
        this.mAppContext = context.getApplicationContext();
    }

    // video url
    public Uri getVideoURI() {
        LogUtils.d(LOGTAG, "H5VideoIsolateView::setVideoURI()");

        // The result is null only when the cached file is empty and the video URL is null. An
        // empty URI string still parses, and prepareDataCommon filters it out.
        String url = mCachedFile;
        if (TextUtils.isEmpty(url))
            url = mVideoUrl;

        return url != null ? Uri.parse(url) : null;
    }

    /**
     * The parameter shadows the field of the same name, so headers come from the info passed in;
     * the map is rebuilt on every call.
     */
    protected void generateHeaders(H5VideoInfo mVideoInfo) {
        mHeaders = new HashMap();
        if (mVarIndex >= 0) {
            mHeaders.put(VAR_INDEX, "" + mVarIndex);
        }
        String url = null;
        if (mVideoInfo != null) url = mVideoInfo.mVideoUrl;
        if (url != null) {
            String cookies = VideoManager.getInstance().getVideoHost().getCookie(url, mPrivateBrowsingEnabled);
            if (cookies != null)
                mHeaders.put(COOKIE, cookies);
        }
        if (mUserAgent == null) {
            mUserAgent = VideoManager.getInstance().getVideoHost().getUa();
        }

        if (!TextUtils.isEmpty(mUserAgent))
            mHeaders.put(USER_AGENT, mUserAgent);
        if (mVideoInfo != null && mVideoInfo.mWebUrl != null)
            mHeaders.put(WEB_URL, mVideoInfo.mWebUrl);

        String mReferer = getReferer(mVideoInfo);
        // An https referer is dropped when the video URL is non-empty and not https. For example,
        // an https page with an http stream gets no Referer or forceRefer, while the headers added
        // above stay. mVideoInfo is non-null here because getReferer returns null for a null info.
        if (!TextUtils.isEmpty(mReferer)) {
            if (mReferer.toLowerCase().startsWith("https://") && !TextUtils.isEmpty(mVideoInfo.mVideoUrl)
                    && !mVideoInfo.mVideoUrl.toLowerCase().startsWith("https://")) {
                return;
            }
            mHeaders.put("forceRefer", "1");
            mHeaders.put("Referer", mReferer);
        }
    }

    /**
     * The sniffed referer wins over the page URL; a null info, or neither field set, gives null.
     */
    public static String getReferer(H5VideoInfo videoInfo) {
        if (videoInfo != null) {
            if (videoInfo.mSnifferReffer != null)
                return videoInfo.mSnifferReffer;
            if (videoInfo.mWebUrl != null) {
                return videoInfo.mWebUrl;
            }
        }
        return null;
    }

    static boolean isFromH5(H5VideoInfo videoInfo) {
        // Only mFromWhere 1 counts; InternalPlayerProxy.start sets 3, so its infos fail this test.
        return videoInfo != null ? videoInfo.mFromWhere == 1 : false;
    }

    public boolean isWonderPlayer() {
        // Checks the live player's type, not the mPlayerType field.
        return (mPlayer != null) && (mPlayer.getPlayerType() == IMediaPlayer.PlayerType.WONDER_PLAYER);
    }

    @Override
    public void onPrepared(IMediaPlayerInter mp) {
        mCurrentState = STATE_PREPARED;

        LogUtils.d(LOGTAG, "onPrepared,width:" + mp.getVideoWidth() + ",height:" + mp.getVideoHeight() + ",duration:" + mp.getDuration());

        // The view's video size is set before the proxy is notified, so proxy code run from
        // onPrepared already finds it set.
        setVideoSize(mp);

        mCurProxy.onPrepared(mp.getDuration(), mp.getVideoWidth(), mp.getVideoHeight());

    }

    @Override
    public boolean onError(IMediaPlayerInter mp, int what, int extra, Throwable e) {
        // Every error reaches the proxy twice: onError with the codes, then onError2 with the
        // throwable as well.
        mCurProxy.onError(what, extra);
        mCurProxy.onError2(what, extra, e);
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayerInter mp, int what, int extra) {
        return false;
    }

    @Override
    public void onVideoStartShowing(IMediaPlayerInter iMediaPlayer) {
        if (this.mVideoView != null)
            this.mVideoView.hidePoster();
    }

    @Override
    public void onSeekComplete(IMediaPlayerInter iMediaPlayer) {
        mCurProxy.onSeekComplete(iMediaPlayer.getCurrentPosition());
    }

    public View getInlinePanel() {
        return null;
    }

    /**
     * @note hands the surface from the surface manager to the player
     */
    public void decideDisplayMode() {
        // Any exception, including one from a null surface manager or player, becomes onError with
        // what -22002 and extra 0 instead of propagating. A null surface leaves the player and
        // mIsOnSurfaceAvailable untouched.
        try {
            Surface s = mSurfaceManager.getSurface();
            if (s != null) {
                mPlayer.setSurface(s);
                mIsOnSurfaceAvailable = true;
            }
        } catch (Exception ex) {
            onError(mPlayer, -22002, 0, ex);
        }
    }

    public boolean isCurrentHardwareMode() {
        return mIsHardwareMode;
    }

    /**
     * @note sets up the surface, the player listeners and the data source
     */
    public void prepareDataAndDisplayMode() throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
        LogUtils.d(LOGTAG, "H5VideoIsolateView::prepareDataAndDisplayMode()");

        // A surface failure is reported but does not stop the listeners and data source from being
        // set; with no player, only this step runs.
        decideDisplayMode();
        if (mPlayer != null) {
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setOnInfoListener(this);
            mPlayer.setOnSeekCompleteListener(this);
            prepareDataCommon();
        }
    }

    public void prepareDataCommon() throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
        // Exceptions from setDataSource propagate and leave mCurrentState unchanged.
        if (!mClientSelfProvidePlayer) {
            Uri mUri = getVideoURI();

            // A null or empty URI returns before prepareAsync, so the state stays as it was and no
            // preparation starts.
            if ((mUri == null) || (TextUtils.isEmpty(mUri.toString()))) {
                return;
            }
            mPlayer.setDataSource(VideoManager.getInstance().getApplicationContext(), mUri, this.mHeaders);
        }

        mPlayer.prepareAsync();
        mCurrentState = STATE_PREPARING;

    }

    private void setVideoSize(IMediaPlayerInter mp) {
        if (mVideoView != null) {
            int sar_x = 0;
            int sar_y = 0;
            // Only the wonder player supplies a sample aspect ratio; other players pass 0 and 0.
            if (isWonderPlayer()) {
                // sample aspect ratio as "x:y"
                String videoInfo = mp.getData(7);
                if (!TextUtils.isEmpty(videoInfo)) {
                    int index = videoInfo.indexOf(":");
                    if (index != -1) {
                        String sar_xStr = videoInfo.substring(0, index);
                        String sar_yStr = videoInfo.substring(index + 1);
                        // Parsing stops at the first failure and keeps what was already parsed:
                        // "4:3" gives 4 and 3, "4:x" gives 4 and 0, and text without a colon gives
                        // 0 and 0.
                        try {
                            sar_x = Integer.parseInt(sar_xStr);
                            sar_y = Integer.parseInt(sar_yStr);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            mVideoView.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight(), sar_x, sar_y);
        }
    }
}
