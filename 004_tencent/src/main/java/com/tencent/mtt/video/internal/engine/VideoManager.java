/*
 * Process-wide singleton that tracks every live H5VideoPlayer and relays lifecycle, screen, call,
 * network and audio-focus events to them. createVideoPlayer adds players to mPlayers and
 * destroyVideoPlayer removes them. The first player enables the broadcast receiver manager, and
 * emptying the list disables it, deactivates VideoConcurrentMgr and abandons audio focus.
 * setContext must run before anything that reaches getApplicationContext, because that method
 * dereferences mAppContext. setVideoHost then registers this object as the receiver observer so
 * onBroadcastReceived starts getting intents. Player-list methods lock the instance monitor, while
 * the WonderCacheManager is built lazily under its own lock.
 */
package com.tencent.mtt.video.internal.engine;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.evlabex.tencent.common.utils.CpuInfoUtils;
import com.evlabex.tencent.common.utils.IntentUtils;
import com.evlabex.tencent.common.utils.LogUtils;
import com.evlabex.tencent.common.utils.bitmap.QImageParams;
import com.tencent.mtt.video.internal.data.H5VideoDataManager;
import com.tencent.mtt.video.internal.media.GetVideoFrame;
import com.tencent.mtt.video.internal.media.WonderPlayer;
import com.tencent.mtt.video.internal.music.ReaderMusicPlayer;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.player.ui.floatelement.DownloadQbMiscManager;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.mtt.video.internal.utils.CommonUtils;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import com.tencent.mtt.video.internal.utils.SmallWindowFeature;
import com.tencent.mtt.video.internal.wc.WonderCacheManager;
import com.tencent.mtt.miniqb.basemodule.baseinfo.GUIDFactory;
import com.tencent.tbs.common.beacon.X5CoreBeaconUploader;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.tbs.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.tbs.video.browser.export.data.IVideoDataManager;
import com.tencent.tbs.video.browser.export.engine.IQbVideoManager;
import com.tencent.tbs.video.browser.export.player.IMusicPlayer;
import com.tencent.tbs.video.browser.export.wc.IWonderCacheTaskMgr;
import com.tencent.tbs.video.export.FeatureSupport;
import com.tencent.tbs.video.export.H5VideoInfo;
import com.tencent.tbs.video.export.IH5VideoPlayer;
import com.tencent.tbs.video.export.IMTTVideoPlayer;
import com.tencent.tbs.video.export.PlayerEnv;
import com.tencent.tbs.video.export.VideoEngine;
import com.tencent.tbs.video.export.VideoHost;
import com.tencent.tbs.video.export.VideoProxyDefault;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the broadcast observer through VideoReceiverObserver and as the listener handed to
 * AudioManager, so focus changes come back through onAudioFocusChange.
 */
public class VideoManager
    implements IQbVideoManager, VideoReceiverObserver, AudioManager.OnAudioFocusChangeListener {
    private static final String TAG = "VideoManager";
    /**
     * Created on the first getInstance call and never reset, so every caller in the process shares
     * one manager.
     */
    private static VideoManager sInstance = null;
    /**
     * Holds only players whose constructor succeeded. Several methods loop over a copy, so a
     * player callback that changes this list does not break the loop with a
     * ConcurrentModificationException.
     */
    private ArrayList<H5VideoPlayer> mPlayers = new ArrayList<H5VideoPlayer>();
    private Context mAppContext = null;
    /**
     * Built lazily by getWonderCacheManager; shutdown shuts it down and nulls it, and the next
     * getter call builds a fresh one.
     */
    private WonderCacheManager wonderCacheMgrPlugin = null;
    /**
     * Separate from the instance monitor, so creating the cache manager never waits on the
     * synchronized player-list methods.
     */
    private Object mCacheMgrLock = new Object();

    /**
     * setContext fills this with a host built on the application context; setVideoHost replaces it
     * only with a non-null value.
     */
    private VideoHost mVideoHost = null;

    /**
     * OnTrimMemoryListener calls this for trim levels above TRIM_MEMORY_UI_HIDDEN; the body is
     * empty, so those calls change nothing.
     */
    public synchronized void onTrimMemory() {
    }
    /**
     * createVideoPlayer and destroyVideoPlayer toggle this shared manager's receiver when the
     * player count moves between zero and one.
     */
    public VideoReceiverManager getBroadcastReceiverManager()
    {
        return VideoReceiverManager.getInstance();
    }

    private VideoManager() {
    }
    public static VideoManager getInstance() {
        if (sInstance == null) {
            sInstance = new VideoManager();

        }
        return sInstance;
    }

    /**
     * Any exception is swallowed, including the NullPointerException that getApplicationContext
     * throws before setContext has run.
     */
    public void reqeustAbandonAudioFocus(){
        try{
            AudioManager audioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(this);
        }catch(Exception e){

        }
    }
    /**
     * Returns the AudioManager result (granted or failed), or -1 when the call threw. mayduck asks
     * for transient focus that lets the previous holder keep playing at lower volume; without it
     * the request is plain transient focus. Later changes arrive through onAudioFocusChange.
     */
    public int requestAudioFocus(boolean mayduck)
    {
        int focusType = (mayduck) ? AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK : AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
        int result =-1;
        try
        {
            AudioManager audioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, focusType);
        }catch(Exception e){

        }
        return result;
    }

    /**
     * Treats the device as usable only when the screen is on and the keyguard is not restricting
     * input. If any lookup throws, it returns true, so a failed query counts as active.
     */
    public boolean isActivityActived()
    {
        boolean result;
        try {
            KeyguardManager kgMgr = (KeyguardManager)getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
            boolean isKeguardShowing = kgMgr.inKeyguardRestrictedInputMode();
            PowerManager pm = (PowerManager)getApplicationContext().getSystemService(Context.POWER_SERVICE);// 获取电源管理器对象
            LogUtils.d(TAG,"isActivityActived screenOn= " + pm.isScreenOn()
                    + ",isKeguardShowing = " +  isKeguardShowing);
            result = (pm.isScreenOn() && !isKeguardShowing);
            LogUtils.d(TAG,"isActivityActived = " + result);
            return result;
        } catch (Exception e) {
        }
        return true;
    }
    /** 判断本应用界面是否在前台显示 */
    private boolean isTopActivity(){
        Context ctx = getApplicationContext();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = IntentUtils.getRunningAppProcess(ctx);
        if (appProcesses == null || appProcesses.size() == 0)
        {
            return false;
        }else {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                // The name of the process that this object is associated with.
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.processName != null) {
                    if (appProcess.processName.contains(ctx.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * 释放其他视频的资源，和设置当前视频播放器为激活状态
     */
    public void requestActive(IH5VideoPlayer player) {
        LogUtils.d("H5VideoPlayer","requestActive");
        deActivePlayers(player);
        if (player != null) {
            ((H5VideoPlayer)player).activePlayer();
        }
    }
    /*
     * 把除了某一个播放器外的其他的播放器都反激活
     */
    public synchronized void deActivePlayers(IH5VideoPlayer excludePlayer) {
        if (excludePlayer != null && excludePlayer instanceof H5VideoPlayer) {
            if (((H5VideoPlayer) excludePlayer).isLiteWndDialogVideo())
                return;
            if (((H5VideoPlayer) excludePlayer).getProxyType() == 2) {
            }
        }

        ArrayList<H5VideoPlayer> temps = new ArrayList<H5VideoPlayer>(mPlayers);

        for (H5VideoPlayer p : temps) {
            if (p == excludePlayer)
                continue;
            if (p.isLiteWndDialogVideo()) continue;
            // With no player to keep, screen-mode-103 players are exited through
            // destroyLitePlayers before each deactivation. That call takes its own copy of
            // mPlayers.
            if (excludePlayer == null) {
                destroyLitePlayers();
                p.deActivePlayer();
            } else {
                p.deActivePlayer();
                // Example: another player preloading "b.mp4" while the kept player shows "a.mp4"
                // has its preload stopped; one preloading "a.mp4" keeps it.
                if (p.getPreloadUrl() != null && !p.getPreloadUrl().equals(excludePlayer.getVideoUrl()))
                    p.stopPreloadVideo();
            }
        }

    }
    /**
     * Holds the last exception thrown while constructing a player; getExtraInfo appends its
     * description.
     */
    private Exception mCreatePlayerException;
    /**
     * Set only when setContext fails. After that, createVideoPlayer returns null and setVideoHost
     * does nothing.
     */
    private boolean mErrorOccured;
    /**
     * Adjusts featureSupport flags by environment type, then constructs the player. It returns
     * null when the error flag is set or construction threw. A missing PlayerEnv is replaced by
     * one reporting type 0, which matches none of the special cases below.
     */
    public synchronized IH5VideoPlayer createVideoPlayer(
            Context ctx,
            VideoProxyDefault proxy,
            H5VideoInfo videoInfo,
            FeatureSupport featureSupport,
            PlayerEnv playerEnv) {
        if (mErrorOccured) return null;
        if (featureSupport == null)
            featureSupport = new FeatureSupport();
        
        if (playerEnv == null) {
            playerEnv = new PlayerEnv(ctx) {
                @Override
                public int getPlayerEnvType() {
                    return 0;
                }
            } ;
        }
        // Environment type 3 gains flag 1 and loses flag 256 unless VideoSettingManager allows
        // lite windows in the SDK. Both flags are cleared when
        // CommonUtils.isWeinXinButNotToolsProcess() is true.
        if (playerEnv.getPlayerEnvType() == 3) {
            if (!VideoSettingManager.getInstance().canLiteWndInSdk())
                featureSupport.clearFeatrueFlag(256L);
            featureSupport.addFeatureFlag(1L);
            if (CommonUtils.isWeinXinButNotToolsProcess()) {
                featureSupport.clearFeatrueFlag(256L);
                featureSupport.clearFeatrueFlag(1L);
            }

        }
        // Environment type 5 loses flag 256 when the desk lite window is disabled or the
        // alert-window permission is missing.
        if (playerEnv.getPlayerEnvType() == 5) {
            if (SmallWindowFeature.isDisableDeskLiteWnd(ctx)
                    || !SmallWindowFeature.hasAlertWndPermission(ctx))
                featureSupport.clearFeatrueFlag(256L);
        }
        // Flag 4 is added for every environment type after the type-specific adjustments.
        featureSupport.addFeatureFlag(4L);
        H5VideoPlayer videoPlayer = null;
        try {
            videoPlayer = new H5VideoPlayer(ctx, proxy, playerEnv,featureSupport);
            mPlayers.add(videoPlayer);
        } catch (Exception e) {
            mCreatePlayerException = e;
            String crashMsg = CommonUtils.getErrorDes(e);
            if (!TextUtils.isEmpty(crashMsg)) {
                // The beacon upload happens only when CommonUtils yields a non-empty error
                // description; the map sent is built by getReportMapErrorDes.
                X5CoreBeaconUploader.getInstance(mAppContext).upLoadToBeacon("H5VideoLoadCrash", getReportMapErrorDes(e));

            }
        }

        // This runs after the try block, so it fires whenever the list holds exactly one player.
        // That includes a failed construction while one older player remains.
        if (mPlayers.size() == 1) {
            getBroadcastReceiverManager().enableReceiver();
        }

        return videoPlayer;
    }
    /**
     * Builds a report map for beacon uploads. Key line_0 holds the throwable's toString, and
     * line_1 onward hold stack frames in order, capped at line_50. Example: 80 frames give keys
     * line_0 to line_50, 51 entries in all. If building the map throws, it returns null.
     */
    public static HashMap<String, String> getReportMapErrorDes(Throwable e) {
        HashMap<String, String> map = null;
        try {
            map = new HashMap<String, String>();
            int i = 0;
            map.put("line_" + i, e.toString());
            i ++;
            StackTraceElement[] elemsArray = e.getStackTrace();
            for(StackTraceElement elems : elemsArray){
                // The check comes before each put, so once i reaches 51 the map is returned
                // without that frame.
                if (i > 50) {
                    return map;
                }
                map.put("line_"+i, elems.toString());
                i++;
            }
        } catch (Throwable e1) {
            map = null;
        }
        return map;

    }

    /**
     * Each call returns a new music player, and it is not added to mPlayers, so none of the relays
     * here reach it.
     */
    public synchronized IMusicPlayer createMusicPlayer(Context context)
    {
        return ReaderMusicPlayer.newInstance(context);
    }

    /**
     * Removing the last player disables the receiver, deactivates VideoConcurrentMgr, unregisters
     * DownloadQbMiscManager's receiver if that singleton exists, and abandons audio focus.
     */
    public synchronized void destroyVideoPlayer(IH5VideoPlayer player) {
        mPlayers.remove(player);
        if (mPlayers.size() == 0) {
            getBroadcastReceiverManager().disableReceiver();
            VideoConcurrentMgr.getIntance().deActive();
            if (DownloadQbMiscManager.hasInstance()) {
                DownloadQbMiscManager.getInstance().unRegistReceiver();
            }
            abandonAudioFocus();
        }
    }
    private void abandonAudioFocus()
    {
        try{
            AudioManager audioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(this);
        }catch(Exception e){

        }
    }
    /**
     * Resume from an Activity always counts as foreground, so every player may resume when the
     * screen is on and unlocked.
     */
    public void onResume(final Activity activity) {
        resumePlayers(activity, true);
    }

    /**
     * Loops over the live list rather than a copy, so a player must not add or remove players from
     * inside onActivityPause.
     */
    public synchronized void onPause(final Activity activity) {
        for (H5VideoPlayer player : mPlayers) {
            if (player != null) {
                player.onActivityPause(activity);
            }
        }
    }

    public synchronized void onScreenOff() {
        for (H5VideoPlayer player : mPlayers) {
            if (player != null) {
                player.onScreenOff();
            }
        }
    }

    /**
     * Any exception from a player stops the loop, so later players miss the event, but the
     * exception does not reach the receiver.
     */
    public synchronized void onScreenOn() {
        try {
            for (H5VideoPlayer player : mPlayers) {
                if (player != null) {
                    player.onScreenOn();
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Calls release(false) on every player in the list, active or not.
     */
    public synchronized void releasePlayerWhenBarCodeStart() {
        for (H5VideoPlayer player : mPlayers) {
            if (player != null) {
                player.release(false);
            }
        }
    }

    /**
     * Affects only full-screen players whose view is in the window manager. VR players exit
     * playback, and the rest switch to screen mode 103, the mode that pauseLiteWndVideo and
     * destroyLitePlayers select.
     */
    public synchronized void exitFullScreenPlayers(byte fromWhere) {
        ArrayList<H5VideoPlayer> copyPlayers = new ArrayList<H5VideoPlayer>(mPlayers);
        for (H5VideoPlayer player : copyPlayers) {
            if (player != null) {
                if (player.isVideoViewInWm() && player.isFullScreen()) {
                    if (player.isVRMode()) {
                        player.doExitPlay(true);
                    } else {
                        player.switchScreen(103);
                    }
                }
            }
        }
    }

    /**
     * Exits only the players that report curActivity as their video activity.
     */
    public synchronized void doOnActivityDestroy(Activity curActivity) {
        ArrayList<H5VideoPlayer> copyPlayers = new ArrayList<H5VideoPlayer>(mPlayers);
        for (H5VideoPlayer player : copyPlayers) {
            if (player.isVideoActivity(curActivity)) {
                player.doExitPlay(false);
            }
        }
    }

    public synchronized boolean isVideoInFullScreen() {
        for (H5VideoPlayer player : mPlayers) {
            if (player != null) {
                if (player.isFullScreen()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Iterates a copy, so doExitPlay may change mPlayers while every player snapshotted at the
     * start is still visited.
     */
    public synchronized void destroyPlayers() {
        ArrayList<H5VideoPlayer> temps = new ArrayList<H5VideoPlayer>(mPlayers);
        for (H5VideoPlayer p : temps) {
            if (p != null) {
                p.doExitPlay(false);
            }
        }
    }
    /**
     * Matches unreleased WonderPlayer-backed players by URL, and the first active match wins. With
     * no active match it returns the last inactive match. Example: matches [A inactive, B active]
     * give B, and [A inactive, B inactive] give B.
     */
    public synchronized H5VideoPlayer getActiveVideoPlayer(String url) {
        H5VideoPlayer bakPlayer = null;
        LogUtils.d(TAG,"VideoDownloadTask task.url = " + url);
        for (H5VideoPlayer player : mPlayers) {
            if (player != null && player.isWonderPlayer() &&
                    !player.isReleased() && TextUtils.equals(player.mVideoUrl, url)) {
                LogUtils.d(TAG,"getActiveVideoPlayerByUrl return player url = " + player.mVideoUrl);
               if (player.mIsActive)
                   return player;
               else
                   bakPlayer = player;
            }
        }
        return bakPlayer;
    }
    /**
     * Returns the first active player in creation order, or null when none is active.
     */
    public synchronized H5VideoPlayer getCurrentPlayer() {
        for (H5VideoPlayer player : mPlayers) {
            if (player != null && player.mIsActive) {
                return player;
            }
        }
        return null;
    }

    /**
     * Skips players in screen mode 103, so it only returns the URL of an active player in another
     * mode whose web page equals curWebUrl.
     */
    public synchronized String getCurrentVideoUrl(String curWebUrl) {
        for (H5VideoPlayer player : mPlayers) {
            if (player != null && player.mIsActive && (player.getScreenMode() != 103)){
                if (TextUtils.equals(player.getWebUrl(), curWebUrl)) {
                    return player.mVideoUrl;
                }
            }
        }
        return null;
    }


    /**
     * Returns a new list, so callers can change it without touching mPlayers.
     */
    public synchronized ArrayList<IMTTVideoPlayer> getVideoPlayerList() {
        ArrayList<IMTTVideoPlayer> playersList = new ArrayList<IMTTVideoPlayer>();
        for (IMTTVideoPlayer player : mPlayers) {
            if (player != null) {
                playersList.add(player);
            }
        }
        return playersList;
    }
 
    /**
     * Does nothing unless isActivityActived reports screen on and keyguard clear. Mode-103 players
     * resume every time, while other players resume only when isActivityForground is true. ctx is
     * null on the USER_PRESENT path.
     */
    private synchronized void resumePlayers(final Context ctx, final boolean isActivityForground) {


            if (isActivityActived()) {
                ArrayList<H5VideoPlayer> copyPlayers = new ArrayList<H5VideoPlayer>(mPlayers);
                for (H5VideoPlayer player : copyPlayers) {
                    if (player != null) {
                        if (player.getScreenMode() == 103) {
                            player.onActivityResume(ctx,isActivityForground);
                        } else {
                            if (isActivityForground)
                                player.onActivityResume(ctx,isActivityForground);
                        }
                    }
                }
            }

    }
     
    /**
     * Loops over the live list, not a copy, so player callbacks here must not change mPlayers.
     */
    public synchronized void onApplicationStop() {
        ArrayList<H5VideoPlayer> playerList = mPlayers;
        for (H5VideoPlayer player : playerList) {
            if (player != null) {
                player.onApplicationStop();
            }
        }
    }
     
    private synchronized void saveVideoStatData() {
        ArrayList<H5VideoPlayer> playerList = mPlayers;
        for (H5VideoPlayer player : playerList) {
            if (player != null) {
                player.saveVideoStatData();
            }
        }
    }

    /**
     * Saves stats first, while the players still exist, then shuts down and drops the cache
     * manager. This method itself is not synchronized; only saveVideoStatData is.
     */
    public void shutdown() {
        saveVideoStatData();
        if (wonderCacheMgrPlugin != null) {
            wonderCacheMgrPlugin.shutdown();
            wonderCacheMgrPlugin = null;
        }
    }
    /**
     * Driven by the phone-state broadcast for any non-idle call state.
     */
    protected synchronized void onCallRingPause() {
        for (H5VideoPlayer player : mPlayers) {
            if (player != null) {
                player.onCallRingPause();
            }
        }
    }
    /**
     * Returns true as soon as any player reports isVideoPlaying, regardless of its mIsActive flag.
     */
    public synchronized boolean hasPlayerActive () {
        for (H5VideoPlayer player : mPlayers) {
            if (player.isVideoPlaying()) {
                return true;
            }
        }
        return false;
    }

    /**
     * USER_PRESENT resumes players, passing the isTopActivity result as the foreground flag.
     * SCREEN_ON is acted on only when the keyguard is clear and the app is in the foreground;
     * otherwise the later USER_PRESENT handles the resume. A phone state of ringing or off-hook
     * pauses players. A connectivity change refreshes VideoNetworkStatus before the players and
     * the cache manager hear of it.
     */
    @Override
    public void onBroadcastReceived(Intent intent) {
        if (intent == null) return;
        LogUtils.d("VideoManager", "[onBroadcastReceived] getAction:" + intent.getAction());
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_USER_PRESENT)) {
            resumePlayers(null, isTopActivity());
        } else if (TextUtils.equals(intent.getAction(), Intent.ACTION_SCREEN_OFF)) {
            onScreenOff();
        } else if (TextUtils.equals(intent.getAction(), Intent.ACTION_SCREEN_ON)) {
            KeyguardManager kgMgr = (KeyguardManager)getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
            boolean isKeguardShowing = kgMgr.inKeyguardRestrictedInputMode();
            if (!isKeguardShowing && isTopActivity())
                onScreenOn();
        } else if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            LogUtils.d("VideoManager", "[onReceive] getAction:" + intent.getAction());
            try {
                TelephonyManager tm = (TelephonyManager) getApplicationContext()
                        .getSystemService(Context.TELEPHONY_SERVICE);
                int callState = tm.getCallState();
                LogUtils.d("VideoManager", "[onReceive] callState:" + callState);
                if (callState != TelephonyManager.CALL_STATE_IDLE) {
                    onCallRingPause();
                }
            } catch (SecurityException se) {
                se.printStackTrace();
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            VideoNetworkStatus.getInstance().onNetworkChanged();
            doNetWorkChanged();
        }
    }
    /**
     * Players are told first, then the cache manager if one exists. The loop has no null check, so
     * mPlayers is expected to hold no nulls.
     */
    synchronized void doNetWorkChanged() {
        ArrayList<H5VideoPlayer> temps = new ArrayList<H5VideoPlayer>(mPlayers);

        for (H5VideoPlayer p : temps) {
            p.onNetWorkChanged();
        }
        if (wonderCacheMgrPlugin != null) {
            wonderCacheMgrPlugin.networkChanged();
        }
    }
    /**
     * Returns true only if some player with proxy type 2 is also active.
     */
    public synchronized boolean isMttproxyActive() {

        ArrayList<H5VideoPlayer> temps = new ArrayList<H5VideoPlayer>(mPlayers);

        for (H5VideoPlayer p : temps) {
            if (p.getProxyType() == 2) {
                if (p.mIsActive)
                    return true;
            }
        }
        return false;
    }
    public static final String PLAYER_REQUEST_ACTIVE_ACTION = "player_request_active_action";
    public static final String VIDEO_PID = "video_pid";
    /**
     * Calls dispatchPause(1) only on players in screen mode 103.
     */
    public synchronized void pauseLiteWndVideo() {
        ArrayList<H5VideoPlayer> temps = new ArrayList<H5VideoPlayer>(mPlayers);
        for (H5VideoPlayer p : temps) {
            if (p.getScreenMode() == 103) {
                p.dispatchPause(1);
            }
        }
    }
    public synchronized void onChaseVideoChanged(String videoId) {
        ArrayList<H5VideoPlayer> temps = new ArrayList<H5VideoPlayer>(mPlayers);
        for (H5VideoPlayer p : temps) {
            p.onChaseVideoChanged(videoId);
        }
    }
    /**
     * Calls doExitPlay(false) on every player in screen mode 103, using a copy so exits may change
     * the list.
     */
    public synchronized void destroyLitePlayers() {
        ArrayList<H5VideoPlayer> temps = new ArrayList<H5VideoPlayer>(mPlayers);
        for (H5VideoPlayer p : temps) {
            if (p.getScreenMode() == 103) {
                p.doExitPlay(false);
            }
        }
    }


    /**
     * The timestamp is kept in VideoSettingManager, not in this object.
     */
    private long getCheck2g3gConfirmTime() {
        return VideoSettingManager.getInstance().getVideo2g3gConfirmTime();
    }

    public  void setCheck2g3gConfirmTime(long time) {
        VideoSettingManager.getInstance().setVideo2g3gConfirmTime(time);
    }

    /**
     * Storing 0 makes is2g3gConfirmExpired return true on its next call, since the elapsed time
     * becomes the whole current epoch time.
     */
    public void clearCheck2g3gConfirmTime() {
        VideoSettingManager.getInstance().setVideo2g3gConfirmTime(0);
    }

    /**
     * The window is 12 hours, 43,200,000 ms. Example: a confirmation stored at T gives false at
     * T+11h and true at T+13h.
     */
    public boolean is2g3gConfirmExpired() {
        return (System.currentTimeMillis() - getCheck2g3gConfirmTime()) > (1000 * 60 * 60 * 12L); // 设置12个小时
    }

    /**
     * Does nothing once setContext has failed. A null videoHost keeps the current host, but init
     * and the statistics event still run.
     */
    public void setVideoHost(VideoHost videoHost) {
        if (mErrorOccured) return;
        if (videoHost != null)
            mVideoHost = videoHost;
        init();
        TBSStatManager.getInstance().userBehaviorStatistics("ADNT93_" + VideoSettingManager.getInstance().getCurrentVideoVersion());
    }

    /**
     * Registering as an observer is what routes broadcasts into onBroadcastReceived. The
     * data-manager call is made only to create its singleton early.
     */
    private void init() {
        VideoReceiverManager.getInstance().addObserver(this);
        H5VideoDataManager.getInstance();
    }

    public static H5VideoInfo initH5VideoFromEpisodeInfo(H5VideoEpisodeInfo episodeInfo, H5VideoInfo videoInfo) {
        if (episodeInfo != null) {
            if (videoInfo == null)
                videoInfo = new H5VideoInfo();
            videoInfo.mWebUrl = episodeInfo.mWebUrl;
            videoInfo.mWebTitle = episodeInfo.mTitle;
            if ((episodeInfo.mVideoUrl != null && episodeInfo.mVideoUrl.startsWith("qvod://"))
                    || (6 == episodeInfo.mDramaType)) {
                videoInfo.mMimeType = "application/qvod-plugin";
            } else if ((episodeInfo.mVideoUrl != null && episodeInfo.mVideoUrl.startsWith("bdhd://"))
                    || (7 == episodeInfo.mDramaType)) {
                videoInfo.mMimeType = "application/player-activex";
            }
	    if (episodeInfo.mDramaType == 4 ||
	        episodeInfo.mDramaType == 3)
                videoInfo.mFromWhere = 2;

	    if (episodeInfo.mDramaType == 1 ||
	        episodeInfo.mDramaType == 2)
                videoInfo.mFromWhere = 1;
	 }
        return videoInfo;
    }
    public VideoHost getVideoHost() {
        return mVideoHost;
    }

    public WakeLockManager getWakeLockManager() {
        return WakeLockManager.getInstance(mAppContext);
    }

    /**
     * Any Throwable sets mErrorOccured, which permanently blocks createVideoPlayer and
     * setVideoHost. ComponentCallbacks2 exists only from API 14, hence the SDK check around the
     * trim listener.
     */
    public void setContext(Context ctx) {
        LogUtils.d(TAG,"setContext() called with: ctx = [" + ctx + "]");
        try {
            mAppContext = ctx.getApplicationContext();
            mVideoHost = new VideoHost(mAppContext);
            if (DeviceUtils.getSdkVersion() >= 14)
                OnTrimMemoryListener.init(mAppContext);
            VideoResources.init(mAppContext,VideoEngine.sResApkPath);

        } catch (Throwable t) {
            Log.e(TAG, "setContext() error = " + Log.getStackTraceString(t));
            X5CoreBeaconUploader.getInstance(mAppContext).upLoadToBeacon("H5VideoLoadCrash", getReportMapErrorDes(t));
            mErrorOccured = true;
        }
    }

    /**
     * Throws NullPointerException until setContext has stored a context.
     */
    public Context getApplicationContext() {
       return mAppContext.getApplicationContext();
    }

    public H5VideoDataManager getH5VideoDataManager() {
        return H5VideoDataManager.getInstance();
    }

    public void onScreenChange(boolean landscape, boolean isMultWindowShowing) {
    }


    /**
     * Reads the default display's current width in pixels, so the value changes with rotation.
     */
    public int getWidth() {
        WindowManager manager = (WindowManager) getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        return manager.getDefaultDisplay().getWidth();
    }

    public int getHeight() {
        WindowManager manager = (WindowManager) getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        return manager.getDefaultDisplay().getHeight();
    }

    public void onPushMsgArrived(Object jsonObject) {
    }

    public IVideoDataManager getDataManager() {
        return H5VideoDataManager.getInstance();
    }

    public Bitmap getFrameAtTime(String videoUrl, int timeUs, QImageParams params) throws IOException,
            IllegalArgumentException, SecurityException, IllegalStateException {
        return GetVideoFrame.getFrameAtTime(mAppContext, videoUrl, timeUs, params);
    }

    public long getVideoTotalDuration(String url) {
        return GetVideoFrame.getVideoTotalDuration(mAppContext, url);
    }

    public IWonderCacheTaskMgr getWonderCacheMgr() {
        return getWonderCacheManager();
    }
    /**
     * The null check and creation share one lock, so concurrent first calls still build only one
     * manager.
     */
    public WonderCacheManager getWonderCacheManager() {
        synchronized (mCacheMgrLock) {
            if (wonderCacheMgrPlugin != null) {
                return wonderCacheMgrPlugin;
            }


            if (wonderCacheMgrPlugin == null) {
                wonderCacheMgrPlugin = new WonderCacheManager();
            }
            return wonderCacheMgrPlugin;
        }
    }
    /**
     * Reads the field without taking mCacheMgrLock and never creates the manager.
     */
    public boolean isWonderCacheMgrExists() {


        return (wonderCacheMgrPlugin != null);
    }

    public int getVideoHostType() {
       return getVideoHost().getVideoHostType();
    }

    public void quitQvodService() {
    }

    /**
     * Builds a semicolon-separated key=value string that starts with ";". wdpversion and romname
     * appear only when WonderPlayer.getVersion() is not -1. Only the first active player's extra
     * info is appended. Example: with version -1, no stored exception and no active player, the
     * result holds cpuversion, guid, model and videoVersion only.
     */
    public String getExtraInfo() {
        String info = ";";
        if (WonderPlayer.getVersion() != -1) {
            info += "wdpversion=" + String.valueOf(WonderPlayer.getVersion()) + ";";
            info += "romname=" + DeviceUtils.getSysVersion() + ";";
        }
        info += "cpuversion=" + String.valueOf(CpuInfoUtils.getCPUType()) + ";";
        info += "guid=" + GUIDFactory.getInstance().getStrGuid() + ";";
        info += "model=" + DeviceUtils.getDeviceName() + ";";
        info += "videoVersion=" + VideoSettingManager.getInstance().getCurrentVideoVersion() + ";";

        if (mCreatePlayerException != null) {
            info += "videocrashmsg=" + CommonUtils.getErrorDes(mCreatePlayerException) + ";";;
        }
        LogUtils.d(TAG,"getExtraInfo:" + info);
        for (H5VideoPlayer player : mPlayers) {
            if (player != null && player.isActive()) {
                info += player.getExtraInfo();
                break;
            }
        }
        return info;
    }
    
    /**
     * Handles only "set2g3gConfirmExpireTime". A missing "value" stores 0, which marks the
     * confirmation as expired.
     */
    public void putSettingValues(String methodName, Bundle bundle)
    {
        if(bundle == null || TextUtils.isEmpty(methodName))
            return;
        
        if("set2g3gConfirmExpireTime".equals(methodName))
        {
            long value = bundle.getLong("value",0);
            setCheck2g3gConfirmTime(value);
        }
    }
    /**
     * Resets the confirmation time to 0, so the next 2G/3G check reports it expired.
     */
    public void onAppExit() {
        setCheck2g3gConfirmTime(0);
        VideoConcurrentMgr.getIntance().deActive();
    }
    /**
     * Returns null for an empty or unknown key. Each known key returns a Bundle with its result
     * under "value".
     */
    public Bundle getSettingValues(String key) { 
        Bundle data = null;
        
        if (!TextUtils.isEmpty(key)) {
            if ("getCheck2g3gConfirmTime".equals(key)) {
                data = new Bundle();
                data.putLong("value", getCheck2g3gConfirmTime());
            } else if ("key_wdp_decode_type".equals(key)) {
                data = new Bundle();
                int type = VideoSettingManager.getInstance().getVideoCurWDPDecodeType();
                data.putInt("value", type);
            }
        }
        
        return data;
    }
    public Object invokeMiscMethod(String methodName, Object obj) {
        return null;
    }

    /**
     * AudioManager may call back off the main thread, so the change is then posted to the main
     * looper, and players always get focus events on the main thread.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        LogUtils.d(TAG, "onAudioFocusChange focusChange = " + focusChange);
        if (checkThread()) {
            LogUtils.d(TAG, "onAudioFocusChange focusChange = mainThread");
            doAudioFocusChange(focusChange);
        } else {
            LogUtils.d(TAG, "onAudioFocusChange focusChange = subThread");
            final int focusChanged = focusChange;
            Runnable run = new Runnable() {

                @Override
                public void run() {
                    doAudioFocusChange(focusChanged);
                }

            };

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(run);
        }
    }

    /**
     * Only full gain and permanent loss reach the players; transient loss and duck codes fall into
     * the default branch and are ignored.
     */
    public void doAudioFocusChange(int focusChanged) {
        LogUtils.d(TAG, "doAudioFocusChange focusChange = " + focusChanged);
        switch (focusChanged) {
            case AudioManager.AUDIOFOCUS_GAIN:
                onAudioFocusGain();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                onAudioFocusLost();
                break;
            default:
        }
    }

    protected synchronized void onAudioFocusGain() {
        for (H5VideoPlayer player : mPlayers) {
            if (player != null) {
                player.onAudioFocusGain();
            }
        }
    }

    protected synchronized void onAudioFocusLost() {
        for (H5VideoPlayer player : mPlayers) {
            if (player != null) {
                player.onAudioFocusLost();
            }
        }
    }

    /**
     * Returns true only on the main thread. A thread without a looper gets null from myLooper,
     * which is not equal, so false.
     */
    public boolean checkThread() {
        try {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Returns false when there is no context, when the setting is off, or when the host returns no
     * Bundle. Otherwise it returns the "ret" boolean, false if absent.
     */
    public boolean oPenUrlByMiniQb(Context activityContext, String url) {
        if (activityContext != null && VideoSettingManager.getInstance().isOpenUrlByMiniQb()) {
             Bundle bundle = new Bundle();
             bundle.putString("url", url);
            Bundle retData = getVideoHost().callMiscMethod("openUrlByMiniQb", bundle, activityContext);
            boolean result = false;
            if (null != retData) {
                result = retData.getBoolean("ret");
            }
            return result;
        }
        return false;
    }
    /**
     * Sends the same "openUrlByMiniQb" request to the host as oPenUrlByMiniQb; only the gating
     * setting differs.
     */
    public boolean openAdvUrlByMiniQb(Context activityContext, String url) {
        if (activityContext != null && VideoSettingManager.getInstance().isOpenAdvUrlByMiniQb()) {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            Bundle retData = getVideoHost().callMiscMethod("openUrlByMiniQb", bundle, activityContext);
            boolean result = false;
            if (null != retData) {
                result = retData.getBoolean("ret");
            }
            return result;

        }
        return false;
    }

    /**
     * Registers itself with the application context in its constructor. init creates it at most
     * once, so it is registered a single time for the process.
     */
    private static class OnTrimMemoryListener implements ComponentCallbacks2 {
        static private OnTrimMemoryListener sInstance = null;

        static void init(Context c) {
            if (sInstance == null) {
                sInstance = new OnTrimMemoryListener(c.getApplicationContext());
            }
        }

        private OnTrimMemoryListener(Context c) {
            c.registerComponentCallbacks(this);
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
        }

        @Override
        public void onLowMemory() {
        }

        @Override
        public void onTrimMemory(int level) {
            // Levels above TRIM_MEMORY_UI_HIDDEN are the background ones: BACKGROUND, MODERATE and
            // COMPLETE. UI_HIDDEN itself and the lower RUNNING_* levels are ignored.
            if (level > ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                VideoManager.getInstance().onTrimMemory();
            }
        }

    }

}
