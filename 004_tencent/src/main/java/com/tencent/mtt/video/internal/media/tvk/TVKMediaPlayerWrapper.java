/*
 * Adapts a TVK player SDK instance to the browser's MediaPlayerBase interface. The constructor
 * initialises the SDK, registers this object as the SDK's log sink and creates one SDK player
 * through the proxy factory; setDataSource then attaches listeners and opens the video id taken
 * from an h5tenvideo URI. Many queries and commands go through the SDK player's getExtendMediaInfo
 * as a numeric code plus an optional Bundle, and returned values are type-checked and replaced by
 * a default when the type does not match. SDK extend events enter at OnExtendEvent, are moved onto
 * the main thread, and doOnEventNotify routes each one to the listener the caller stored. release
 * and reset set mIsDestroyed, after which every event type except 1 is dropped.
 */
package com.tencent.mtt.video.internal.media.tvk;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tencent.mtt.video.internal.media.ICallBackForReleaseUI;
import com.tencent.mtt.video.internal.media.IMediaPlayer;
import com.tencent.mtt.video.internal.media.IMediaPlayerInter;
import com.tencent.mtt.video.internal.media.MediaPlayerBase;
import com.tencent.qqlive.mediaplayer.api.TVK_ICacheMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_IMediaPlayer;
import com.tencent.qqlive.mediaplayer.api.TVK_IProxyFactory;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_SDKMgr;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;

import java.io.IOException;
import java.util.Map;

/**
 * Implements OnExtendEventListener so the SDK player can deliver extend events here, and
 * TVK_SDKMgr.OnLogListener so SDK log lines are written through android.util.Log by v, d, i, w and
 * e.
 */
public class TVKMediaPlayerWrapper extends MediaPlayerBase implements OnExtendEventListener, TVK_SDKMgr.OnLogListener {
    private final static String APPKEY = "YOUR_TVK_APP_KEY";

    /**
     * Used only by the preload log line in misCallMothed.
     */
    private final static String TAG = "QB_TVK";

    /**
     * Fixed at construction; setDataSource sends value() of both types to the SDK in the player
     * bundle.
     */
    private IMediaPlayer.PlayerType mPlayerType;
    private IMediaPlayer.DecodeType mDecodeType;
    /**
     * Caller listeners are only stored by the setters; doOnEventNotify invokes each one, and only
     * when it is non-null at the moment the event is handled.
     */
    private IMediaPlayerInter.OnPreparedListener mOnPreparedListener;
    private IMediaPlayerInter.OnCompletionListener mOnCompletionListener;
    private IMediaPlayerInter.OnErrorListener mOnErrorListener;
    private IMediaPlayerInter.OnVideoStartShowingListener mOnVideoStartShowingListener;
    private IMediaPlayerInter.PlayerListener mPlayerListener;
    private IMediaPlayerInter.OnUpdateSurfaceListener mOnUpdateSurfaceListener;
    private IMediaPlayerInter.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private IMediaPlayerInter.OnInfoListener mOnInfoListener;
    private IMediaPlayerInter.OnTimedTextListener mOnTimedTextListener;
    private IMediaPlayerInter.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private IMediaPlayerInter.OnDepInfoListener mOnDepInfoListener;
    private IMediaPlayerInter.IOnCacheStatusInfoListener mIOnCacheStatusInfoListener;
    private IMediaPlayerInter.IOnMediaPlayerCreatedListener mOnMediaPlayerCreatedListener;

    /**
     * Invoked for event type 9 with the player type and force flag taken from the event bundle.
     */
    private ICallBackForReleaseUI mCallBack;

    /**
     * Stays null when the proxy factory is unavailable at construction; the null-checked methods
     * then return their defaults of 0, false, null or an empty string.
     */
    private TVK_IMediaPlayer mTVKVideoPlayer = null;
    /**
     * Registered in setDataSource as the SDK's prepared, seek-complete, error and info listener;
     * the constructor links it back to this wrapper.
     */
    private TVKMediaListener mTVKMediaListener = new TVKMediaListener();
    private Context mContext;

    /**
     * The SDK log listener is process-wide, so this records the wrapper that registered last.
     * unregisterLogListener clears the SDK listener only when called by that same wrapper, so
     * releasing an older player does not remove a newer player's logging.
     */
    private static TVKMediaPlayerWrapper sLogListenerOwner = null;

    /**
     * Bound to the main looper; OnExtendEvent posts here whenever an event arrives on another
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Initialises the SDK and takes over its log listener before requesting the proxy factory.
     * When the factory is null, no player is created, mTVKVideoPlayer stays null and a centred
     * long toast reports it.
     */
    public TVKMediaPlayerWrapper(Context context, IMediaPlayer.DecodeType type, IMediaPlayer.PlayerType player_type, ICallBackForReleaseUI callback) {
        mContext = context;
        mCallBack = callback;
        mPlayerType = player_type;
        mDecodeType = type;

        // 初始化SDK
        TVK_SDKMgr.initSdk(mContext, APPKEY, "");
        TVK_SDKMgr.setOnLogListener(this);
        // Each new wrapper replaces the previous log owner, which then no longer clears the
        // listener on release.
        sLogListenerOwner = this;

        // 获取播放器工厂接口
        TVK_IProxyFactory mfactory = TVK_SDKMgr.getProxyFactory();
        if (mfactory != null) {
            // 创建播放器接口
            mTVKVideoPlayer = mfactory.createMediaPlayer(mContext);
            // Linked only when a player was created, so the listener's back-reference exists
            // exactly when there is an SDK player to call it.
            mTVKMediaListener.setTVKMediaPlayer(this);
        }else{
            Toast mmToast = new Toast(mContext);
            mmToast = Toast.makeText(mContext,
                    "mfactory == null", Toast.LENGTH_LONG);
            mmToast.setGravity(Gravity.CENTER, 0, 0);
            mmToast.show();
        }
    }

    @Override
    public IMediaPlayer.PlayerType getPlayerType() {
        // Extend-info code 36; any result that is not a PlayerType, null included, maps to UNKNOW.
        Object oType = mTVKVideoPlayer.getExtendMediaInfo(36, null);
        return (IMediaPlayer.PlayerType)(oType instanceof IMediaPlayer.PlayerType ? oType : IMediaPlayer.PlayerType.UNKNOW);
    }

    @Override
    public long getPlayTime() {
        if (mTVKVideoPlayer != null) {
            // Code 35; a null or non-Long result gives 0, as it does when there is no player.
            Object oPlayTime = mTVKVideoPlayer.getExtendMediaInfo(35, null);
            return (oPlayTime instanceof Long) ? (Long) oPlayTime : 0;
        }
        return 0;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        mTVKVideoPlayer.setDisplay(sh);
    }

    /**
     * A raw Surface goes to the same SDK setDisplay method as a SurfaceHolder, through its other
     * overload.
     */
    @Override
    public void setSurface(Surface surface) {
        mTVKVideoPlayer.setDisplay(surface);
    }

    @Override
    public void setWakeMode(Context context, int mode) {

    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        if (uri == null || !TextUtils.equals(uri.getScheme(), "h5tenvideo")) {
            throw new IOException("tvk_video_id is null");
        }
        String tvk_videoid = uri.getHost();
        if (TextUtils.isEmpty(tvk_videoid)) {
            throw new IOException("tvk_video_id is null");
        }
        // Listeners are attached before openMediaPlayer so that callbacks raised during opening
        // already have a receiver.
        mTVKVideoPlayer.setOnExtendEventListener(this);
        mTVKVideoPlayer.setOnVideoPreparedListener(mTVKMediaListener);
        mTVKVideoPlayer.setOnSeekCompleteListener(mTVKMediaListener);
        mTVKVideoPlayer.setOnErrorListener(mTVKMediaListener);
        mTVKVideoPlayer.setOnInfoListener(mTVKMediaListener);

        // One TVKAdvListener instance serves as both the ad-click and the pre-ad listener.
        mTVKVideoPlayer.setOnAdClickedListener(mOnAdClickedListener);
        mTVKVideoPlayer.setOnPreAdListener(mOnAdClickedListener);

        // Empty user info, and video info built from the id with the constant 2 and empty strings,
        // the same form the preload path in misCallMothed uses.
        TVK_UserInfo UserInfo = new TVK_UserInfo("", "");
        TVK_PlayerVideoInfo playerVideoInfo = new TVK_PlayerVideoInfo(2,
                tvk_videoid, "");

        // The decode and player types chosen at construction reach the SDK as ints under the keys
        // decodetype and playertype.
        Bundle bundle = new Bundle();
        bundle.putInt("decodetype", this.mDecodeType.value());
        bundle.putInt("playertype", this.mPlayerType.value());
        playerVideoInfo.setPlayerBundle(bundle);

        mTVKVideoPlayer.openMediaPlayer(mContext, UserInfo, playerVideoInfo, "",  0, 0);
    }

    @Override
    public void prepareAsync() throws IllegalStateException {

    }

    @Override
    public void prepareAsyncEx() throws IllegalStateException {

    }

    @Override
    public void getMetadata(boolean update_only, boolean apply_filter) {

    }

    @Override
    public void start() {
        if (mTVKVideoPlayer != null) {
            mTVKVideoPlayer.start();
            // After start, code 38 is sent with no bundle and its result is discarded.
            mTVKVideoPlayer.getExtendMediaInfo(38, null);
        }
    }

    @Override
    public void stop() {
        if (mTVKVideoPlayer != null) {
            mTVKVideoPlayer.stop();
        }
    }

    @Override
    public void pause() {
        if (mTVKVideoPlayer != null) {
            mTVKVideoPlayer.pause();
        }
    }

    @Override
    public void pause_player_and_download() {
        if (mTVKVideoPlayer != null) {
            // Uses extend code 11 instead of the SDK's pause method; the result is discarded.
            mTVKVideoPlayer.getExtendMediaInfo(11, null);
        }
    }

    @Override
    public void set_pause_when_back() {
        if (mTVKVideoPlayer != null) {
            mTVKVideoPlayer.getExtendMediaInfo(12, null);
        }
    }

    /**
     * Set by release and reset, and nothing here sets it back to false; once true, doOnEventNotify
     * returns before dispatching any event type other than 1.
     */
    boolean mIsDestroyed = false;

    private void unregisterLogListener() {
        if (sLogListenerOwner == this) {
            TVK_SDKMgr.setOnLogListener(null);
            sLogListenerOwner = null;
        }
    }

    @Override
    public void release() {
        // The flag is set first so that events already posted to mHandler are dropped when they
        // run. Logging is then detached, the SDK player is stopped and released, and the media
        // listener is destroyed.
        mIsDestroyed = true;
        unregisterLogListener();

        if (mTVKVideoPlayer != null) {
            mTVKVideoPlayer.stop();
            mTVKVideoPlayer.release();
        }
        mTVKMediaListener.destroy();
    }

    @Override
    public void reset() {
        // Same teardown as release; mIsDestroyed stays true afterwards, so later events other than
        // type 1 are dropped.
        mIsDestroyed = true;
        unregisterLogListener();
        if (mTVKVideoPlayer != null) {
            mTVKVideoPlayer.stop();
            mTVKVideoPlayer.release();
        }
        mTVKMediaListener.destroy();
    }

    @Override
    public boolean isPlaying() {
        return mTVKVideoPlayer != null ? mTVKVideoPlayer.isPlaying() : false;
    }

    @Override
    public boolean isLiveStreaming() {
        if (mTVKVideoPlayer != null) {
            Object oIsLiveStreaming = mTVKVideoPlayer.getExtendMediaInfo(13, null);
            return (oIsLiveStreaming instanceof Boolean) ? (Boolean) oIsLiveStreaming : false;
        }
        return false;
    }

    @Override
    public void seekTo(int msec) {
        if (mTVKVideoPlayer != null) {
            mTVKVideoPlayer.seekTo(msec);
        }
    }

    @Override
    public int getCurrentPosition() {
        // The SDK's long position is cast to int, which keeps the low 32 bits, so a position above
        // Integer.MAX_VALUE milliseconds would wrap to a negative value.
        return mTVKVideoPlayer != null ? (int)mTVKVideoPlayer.getCurrentPostion() : 0;
    }

    @Override
    public int getDuration() {
        return mTVKVideoPlayer != null ? (int)mTVKVideoPlayer.getDuration() : 0;
    }

    @Override
    public void setupDecode(int type, int bitwise) {

    }

    @Override
    public int getVideoWidth() {
        return mTVKVideoPlayer != null ? mTVKVideoPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return mTVKVideoPlayer != null ? mTVKVideoPlayer.getVideoHeight() : 0;
    }

    @Override
    public String getData(int dataType) {
        // Returns an empty string, not null, when there is no player.
        return mTVKVideoPlayer != null ? mTVKVideoPlayer.getData(dataType) : "";
    }

    @Override
    public byte[] getByteData(int dataType) {
        return mTVKVideoPlayer.getByteData(dataType);
    }

    @Override
    public boolean setSwitchStream(int type, int idx) {
        // type and idx go in a bundle to code 14; the result is true only when the SDK returns
        // Boolean true.
        Bundle data = new Bundle();
        data.putInt("type", type);
        data.putInt("idx", idx);

        if (mTVKVideoPlayer != null) {
            Object oSetSwitchStream = mTVKVideoPlayer.getExtendMediaInfo(14, data);
            return (oSetSwitchStream instanceof Boolean) ? (Boolean)oSetSwitchStream : false;
        }
        return false;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        Bundle data = new Bundle();
        data.putBoolean("screenOn", screenOn);
        if (mTVKVideoPlayer != null) {
            mTVKVideoPlayer.getExtendMediaInfo(15, data);
        }
    }

    @Override
    public void setOnPreparedListener(IMediaPlayerInter.OnPreparedListener listener) {
        // Kept for event type 101 in doOnEventNotify and also passed to mTVKMediaListener, the
        // object registered as the SDK's video-prepared listener.
        mOnPreparedListener = listener;
        mTVKMediaListener.setOnPreparedListener(listener);
    }

    @Override
    public void setOnCompletionListener(IMediaPlayerInter.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(IMediaPlayerInter.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(IMediaPlayerInter.OnSeekCompleteListener listener) {
        // Not stored in a field here; seek completion reaches the caller only through
        // mTVKMediaListener.
        mTVKMediaListener.setOnSeekCompleteListener(listener);
    }

    @Override
    public void setOnVideoSizeChangedListener(IMediaPlayerInter.OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnErrorListener(IMediaPlayerInter.OnErrorListener listener) {
        // Given to mTVKMediaListener and also stored, because doOnEventNotify uses it for event 21
        // and for any exception thrown while dispatching.
        mTVKMediaListener.setOnErrorListener(listener);
        mOnErrorListener = listener;
    }

    @Override
    public void setOnVideoStartShowingListener(IMediaPlayerInter.OnVideoStartShowingListener listener) {
        mOnVideoStartShowingListener = listener;
    }

    @Override
    public void setPlayerListener(IMediaPlayerInter.PlayerListener listener) {
        mPlayerListener = listener;
    }

    @Override
    public void setOnInfoListener(IMediaPlayerInter.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void setOnUpdateSurfaceListener(IMediaPlayerInter.OnUpdateSurfaceListener listener) {
        mOnUpdateSurfaceListener = listener;
    }

    @Override
    public void setOnTimedTextListener(IMediaPlayerInter.OnTimedTextListener listener) {
        mOnTimedTextListener = listener;
    }

    @Override
    public void setOnDepInfoListener(IMediaPlayerInter.OnDepInfoListener listener) {
        mOnDepInfoListener = listener;
    }

    @Override
    public void onActiveChanged(boolean isActive) {
        // The active state is sent to code 18 under the key isActive.
        Bundle d = new Bundle();
        d.putBoolean("isActive", isActive);
        if (mTVKVideoPlayer != null) {
            mTVKVideoPlayer.getExtendMediaInfo(18, d);
        }
    }

    @Override
    public void setOnCacheStatusInfoListener(IMediaPlayerInter.IOnCacheStatusInfoListener l) {
        mIOnCacheStatusInfoListener = l;
    }

    /**
     * Compares the main looper with the calling thread's looper; a thread without a looper gets
     * null from myLooper and so counts as not main, and any exception is printed and treated the
     * same way.
     */
    public static boolean checkIsMainThread() {
        try {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    public void OnExtendEvent(final int eventType, final Object eventData) {
        // On the main thread the dispatch runs inline; from any other thread it is posted to
        // mHandler, so listeners run on the main thread in both cases. A posted event runs later
        // and may find mIsDestroyed already set.
        if (checkIsMainThread()) {
            doOnEventNotify(eventType, eventData);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    doOnEventNotify(eventType, eventData);
                }
            });
        }
    }

    // Dispatches SDK extend events to the registered listeners on the main thread.
    private void doOnEventNotify(final int eventType, final Object eventData) {
        // Any Throwable during dispatch, for example a ClassCastException when eventData is not
        // the expected Bundle, is caught and reported to mOnErrorListener with what -22023 and
        // extra 0.
        try {
            // Type 1 is tested by a plain if before the destroyed check, so surface updates still
            // reach their listener after release or reset; its player type int is converted by
            // QBMediaPlayer.convertPlayerType.
            if (eventType == 1 && mOnUpdateSurfaceListener != null) {
                Bundle data = (Bundle)eventData;
                mOnUpdateSurfaceListener.onUpdateSurface(
                        QBMediaPlayer.convertPlayerType(data.getInt("playerType")),
                        data.getInt("decodeType"),
                        data.getInt("error_code"),
                        data.getInt("varIndex")
                );

            }
            if (mIsDestroyed) {
                return;
            }
            // The remaining types form one else-if chain; an unlisted type, or a listed type whose
            // listener is null, does nothing.
            if (eventType == 2 && mPlayerListener != null) {
                mPlayerListener.onNoVideoData(this);
            } else if (eventType == 3 && mPlayerListener != null) {
                mPlayerListener.onHaveVideoData(this);
            } else if (eventType == 4 && mOnBufferingUpdateListener != null) {
                // A null payload fails on unboxing, and the catch turns that into an onError call
                // with -22023.
                mOnBufferingUpdateListener.onBufferingUpdate(this, (Integer) eventData);
            } else if (eventType == 5 && mOnTimedTextListener != null) {
                // A non-String payload reaches the listener as null instead of failing the cast.
                String evt_data = eventData instanceof String ? (String)eventData : null;
                mOnTimedTextListener.onTimedText(this, evt_data);
            } else if (eventType == 6 && mOnDepInfoListener != null) {
                String evt_data = eventData instanceof String ? (String)eventData : null;
                mOnDepInfoListener.onDepInfo(this, evt_data);
            } else if (eventType == 7 && mIOnCacheStatusInfoListener != null) {
                Bundle data = (Bundle)eventData;
                // The extra value is read as a Parcelable and cast to Bundle, so a different
                // Parcelable type ends in the catch.
                mIOnCacheStatusInfoListener.onCacheStatusInfo(
                        data.getInt("cacheStatus"),
                        data.getString("errorDes"),
                        (Bundle) data.getParcelable("extra")
                );
            } else if (eventType == 8 && mOnVideoSizeChangedListener != null) {
                Bundle data = (Bundle)eventData;
                mOnVideoSizeChangedListener.onVideoSizeChanged(this, data.getInt("width"), data.getInt("height"));
            } else if (eventType == 9 && mCallBack != null) {
                Bundle d = (Bundle)eventData;
                mCallBack.releaseVideo(d.getInt("playerType"), d.getBoolean("force"));
            } else if (eventType == 10 && mOnVideoStartShowingListener != null) {
                mOnVideoStartShowingListener.onVideoStartShowing(this);
            } else if (eventType == 19 && mOnMediaPlayerCreatedListener != null) {
                mOnMediaPlayerCreatedListener.onMediaPlayerCreated();
            } else if (eventType == 20) {
                if (mOnInfoListener != null) {
                    Bundle data = (Bundle)eventData;
                    int what = data.getInt("what");
                    int extra = data.getInt("extra");
                    mOnInfoListener.onInfo(this, what, extra);
                }
            } else if (eventType == 21) {
                if (mOnErrorListener != null) {
                    // The payload is an Object array holding the what and extra bundle at index 0
                    // and an optional Throwable at index 1; an array shorter than two throws, and
                    // the catch reports it with -22023.
                    Object[] datas = (Object[])eventData;
                    Bundle data = (Bundle)datas[0];
                    Throwable tr = datas[1] instanceof Throwable ? (Throwable)datas[1] : null;
                    int what = data.getInt("what");
                    int extra = data.getInt("extra");
                    mOnErrorListener.onError(this, what, extra, tr);
                }
            } else if (eventType == 100) {
                // The completion listener is notified first, then the SDK player is paused even
                // when no completion listener is set.
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(this);
                }
                if (mTVKVideoPlayer != null) {
                    mTVKVideoPlayer.pause();
                }
            } else if (eventType == 101 && mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(this);
            }
        } catch (Throwable tr) {
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(this, -22023, 0, tr);
            }
        }
    }

    @Override
    public int v(String tag, String msg) {
        // Every SDK log level maps to the matching android.util.Log call with the SDK's own tag;
        // each of these methods returns 0.
        Log.v(tag, msg);
        return 0;
    }

    @Override
    public int d(String tag, String msg) {
        Log.d(tag, msg);
        return 0;
    }

    @Override
    public int i(String tag, String msg) {
        Log.i(tag, msg);
        return 0;
    }

    @Override
    public int w(String tag, String msg) {
        Log.w(tag, msg);
        return 0;
    }

    @Override
    public int e(String tag, String msg) {
        Log.e(tag, msg);
        return 0;
    }

    @Override
    public IMediaPlayer.DecodeType getCurPlayerDecodeType(){
        // Returns the decode type passed to the constructor; the SDK is not queried.
        return this.mDecodeType;
    }

    @Override
    public long getDownloadedSize() {
        if (mTVKVideoPlayer != null) {
            // Like the Long getters that follow, this reads one extend-info code and returns 0
            // when there is no player or the result is not a Long.
            Object oSize = mTVKVideoPlayer.getExtendMediaInfo(24, null);
            return (oSize instanceof Long) ? (Long) oSize : 0;
        }
        return 0;
    }

    @Override
    public long getDownloadCostTime() {
        if (mTVKVideoPlayer != null) {
            Object oTime = mTVKVideoPlayer.getExtendMediaInfo(25, null);
            return (oTime instanceof Long) ? (Long) oTime : 0;
        }
        return 0;
    }

    @Override
    public int getHttpStatus() {
        if (mTVKVideoPlayer != null) {
            Object oStatus = mTVKVideoPlayer.getExtendMediaInfo(26, null);
            // Same pattern, but the result must be an Integer.
            return (oStatus instanceof Integer) ? (Integer) oStatus : 0;
        }
        return 0;
    }

    @Override
    public long getRealTimeDownloadedLen() {
        if (mTVKVideoPlayer != null) {
            Object oSize = mTVKVideoPlayer.getExtendMediaInfo(27, null);
            return (oSize instanceof Long) ? (Long) oSize : 0;
        }
        return 0;
    }

    @Override
    public long getConnTime() {
        if (mTVKVideoPlayer != null) {
            Object oSize = mTVKVideoPlayer.getExtendMediaInfo(28, null);
            return (oSize instanceof Long) ? (Long) oSize : 0;
        }
        return 0;
    }

    @Override
    public int getCurAudioTrackIdxWrap() {
        if (mTVKVideoPlayer != null) {
            Object oIdx = mTVKVideoPlayer.getExtendMediaInfo(29, null);
            return (oIdx instanceof Integer ? (Integer) oIdx : 0);
        }
        return 0;
    }

    @Override
    public boolean setAudioTrack(int idx) {
        boolean result = false;
        if (mTVKVideoPlayer != null) {
            Bundle data = new Bundle();
            data.putInt("index", idx);
            // The track index goes to code 16 under the key index; false unless the SDK returns
            // Boolean true.
            Object oRet = mTVKVideoPlayer.getExtendMediaInfo(16, data);
            if (oRet instanceof Boolean) {
                result = (Boolean) oRet;
            }
        }
        return result;
    }

    @Override
    public Object[] getValidAudioTrackTitlesWrap() {
        if (mTVKVideoPlayer != null) {
            Object oTracks = mTVKVideoPlayer.getExtendMediaInfo(30, null);
            // Only an Object array is returned; any other result, or a missing player, gives null.
            return (oTracks instanceof Object[]) ? (Object[]) oTracks : null;
        }
        return null;
    }

    @Override
    public String getJumpUrl(Object obj) {
        if (mTVKVideoPlayer != null) {
            // The obj argument is not used; code 31 is queried with no bundle.
            Object oUrl = mTVKVideoPlayer.getExtendMediaInfo(31, null);
            return (oUrl instanceof String) ? (String) oUrl : null;
        }
        return null;
    }

    @Override
    public int getCurrentSpeed() {
        if (mTVKVideoPlayer != null) {
            Object oSpeed = mTVKVideoPlayer.getExtendMediaInfo(32, null);
            return (oSpeed instanceof Integer) ? (Integer) oSpeed : 0;
        }
        return 0;
    }

    @Override
    public long getFileSize() {
        if (mTVKVideoPlayer != null) {
            Object oSize = mTVKVideoPlayer.getExtendMediaInfo(33, null);
            return (oSize instanceof Long) ? (Long) oSize : 0;
        }
        return 0;
    }

    @Override
    public void pauseCacheTask(boolean bNetworkchanged) {
        if (mTVKVideoPlayer != null) {
            Bundle data = new Bundle();
            data.putBoolean("networkchanged", bNetworkchanged);

            // The flag is sent to code 22 under the key networkchanged; nothing is returned.
            mTVKVideoPlayer.getExtendMediaInfo(22, data);
        }
    }

    @Override
    public void resumeCacheTask(boolean bIgnoreNetworkChanged) {
        if (mTVKVideoPlayer != null) {
            Bundle data = new Bundle();
            data.putBoolean("ignorNetworkChanged", bIgnoreNetworkChanged);

            // The flag is sent to code 23 under the key ignorNetworkChanged.
            mTVKVideoPlayer.getExtendMediaInfo(23, data);
        }
    }

    @Override
    public long getCacheReadPosition() {
        if (mTVKVideoPlayer != null) {
            Object oByteArray = mTVKVideoPlayer.getExtendMediaInfo(34, null);
            return (oByteArray instanceof Long) ? (Long) oByteArray : 0;
        }
        return 0;
    }

    @Override
    public void setOnMediaPlayerCreatedListener(IMediaPlayerInter.IOnMediaPlayerCreatedListener l) {
        mOnMediaPlayerCreatedListener = l;
    }

    // 201: preload a video by id, 202: toggle ads, otherwise forwarded to the player.
    @Override
    public Object misCallMothed(int method, Bundle bundle){
        // Method 201 needs a non-null bundle whose url host is the video id, and any scheme is
        // accepted, unlike setDataSource. An empty url or empty host returns null without
        // preloading. A 201 call with a null bundle skips this branch and is forwarded to
        // getExtendMediaInfo instead.
        if(method == 201 && bundle != null) {
            String url = bundle.getString("url");
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            Uri uri = Uri.parse(url);
            if (uri == null) {
                return null;
            }
            String tvk_videoid = uri.getHost();
            if (TextUtils.isEmpty(tvk_videoid)) {
                return null;
            }
            // 获取播放器工厂接口
            TVK_IProxyFactory mfactory = TVK_SDKMgr.getProxyFactory();
            // The preload asks the factory directly, so it does not depend on mTVKVideoPlayer and
            // runs even when no player was created.
            if (mfactory != null) {
                // 获取缓存管理接口
                TVK_ICacheMgr mCacheMgr = mfactory.getCacheMgr(mContext);
                if (mCacheMgr != null) {
                    TVK_UserInfo userinfo = new TVK_UserInfo("", "");
                    TVK_PlayerVideoInfo playerVideoInfo = new TVK_PlayerVideoInfo(2,
                            tvk_videoid, "");
                    // The preload's outcome is not returned; this branch always ends with the null
                    // below.
                    mCacheMgr.preLoadVideoById(mContext,
                            userinfo,
                            playerVideoInfo,
                            "");
                    Log.d(TAG, "preloadVideoById:" + tvk_videoid);
                }
            }
        }else if(method == 202) {
            // Sets the SDK-wide ad flag from advOn; a null bundle turns ads off.
            TVK_SDKMgr.setAdOn(bundle != null ? bundle.getBoolean("advOn") : false);
        } else if(mTVKVideoPlayer!=null) {
            // Any other method code is passed straight through with its bundle, and the SDK's
            // result is returned; without a player the result is null.
            return mTVKVideoPlayer.getExtendMediaInfo(method, bundle);
        }
        return null;
    }

    @Override
    public void setVideoVolume(float leftVolume, float rightVolume) {
        if (mTVKVideoPlayer != null) {
            Bundle data = new Bundle();
            data.putFloat("leftVolume", leftVolume);
            data.putFloat("rightVolume", rightVolume);

            // Both channel volumes go to code 37 under leftVolume and rightVolume.
            mTVKVideoPlayer.getExtendMediaInfo(37, data);
        }
    }

    @Override
    public void setTvkAdvViewContainer(ViewGroup view){
        // Hands the ad container view to the SDK player.
        mTVKVideoPlayer.setView(view);
    }

    @Override
    public void setTvkAdvListener(IMediaPlayerInter.ITvkAdvListener l){
        // Sets the caller's ad listener on the same TVKAdvListener that setDataSource registers
        // for ad clicks and pre-ads.
        mOnAdClickedListener.setAdvListener(l);
    }

    /**
     * Created together with the wrapper, so setTvkAdvListener works before or after setDataSource
     * and always targets the instance the SDK receives.
     */
    TVKAdvListener mOnAdClickedListener = new TVKAdvListener();
}
