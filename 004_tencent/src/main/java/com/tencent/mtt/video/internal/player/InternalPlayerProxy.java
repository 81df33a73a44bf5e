/*
 * Collects page URL, video URL, start position, referer and extra string pairs through setters.
 * start turns them into an H5VideoInfo and passes it with action 3 to the inherited player.
 * VideoProxyDefault callbacks for completion, errors, destruction, view attach, play, panels and
 * start of showing are forwarded to the IPlayerListener given at construction, when it is
 * non-null.
 */
package com.tencent.mtt.video.internal.player;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tencent.tbs.video.export.H5VideoInfo;
import com.tencent.tbs.video.export.IH5VideoPlayer;
import com.tencent.tbs.video.export.VideoProxyDefault;

import java.util.HashMap;
import java.util.Map;

public class InternalPlayerProxy extends VideoProxyDefault {
    /**
     * Holds non-Referer pairs, plus any Referer with an empty value. Entries accumulate, and every
     * start copies them as strings into the info's extra bundle.
     */
    private Map<String, String> mExtraInfos;
    IPlayerListener mPlayerListener = null;
    private Context mContext;
    private String mReferer;
    private int mActionFrom;
    private String mWebUrl;
    private String mVideoUrl;
    private int mPosition;

    public InternalPlayerProxy(Context context, IPlayerListener iPlayerListener) {
        super(context);
        this.mActionFrom = 3;
        this.mVideoUrl = null;
        this.mPosition = 0;
        this.mExtraInfos = new HashMap();
        this.mPlayerListener = iPlayerListener;
    }

    public void start() {
        boolean isLaunchFullscreen = true;
        // canPagePlay returns true here, so the default is 101; a subclass returning false gets
        // 102 from getDefaultFullscreenMode.
        int screenMode = !canPagePlay() ? getDefaultFullscreenMode() : 101;

        // A player already in a mode other than 0 or 100 keeps it, so a player in 102 makes start
        // use 102.
        if ((this.mPlayer != null) && (this.mPlayer.getScreenMode() != 0) && (this.mPlayer.getScreenMode() != 100)) {
            screenMode = this.mPlayer.getScreenMode();
        }

        // A new info is built when none exists, when a web URL is set and differs from the info's,
        // or, with no web URL, when a set video URL differs. While the web URL matches, a new
        // video URL is not picked up.
        if (this.mVideoInfo == null)
            createNewVideoInfo();
        else if (!TextUtils.isEmpty(this.mWebUrl)) {
            if (!TextUtils.equals(this.mVideoInfo.mWebUrl, this.mWebUrl))
                createNewVideoInfo();

        } else if ((!TextUtils.isEmpty(this.mVideoUrl)) && (!TextUtils.equals(this.mVideoInfo.mVideoUrl, this.mVideoUrl))) {
            createNewVideoInfo();
        }
        // These fields are overwritten on every start, reused info included, so the latest
        // position, referer and screen mode apply.
        this.mVideoInfo.mPostion = this.mPosition;
        this.mVideoInfo.mFromWhere = 3;
        this.mVideoInfo.mScreenMode = screenMode;
        this.mVideoInfo.mSnifferReffer = this.mReferer;
        this.mVideoInfo.mHasClicked = true;
        // isLaunchFullscreen is true, so sniffPlay is true exactly when no video URL was set.
        this.mVideoInfo.mExtraData.putBoolean("sniffPlay", this.mVideoUrl != null ? false : isLaunchFullscreen);
        for (Map.Entry item : this.mExtraInfos.entrySet()) {
            String key = (String) item.getKey();
            String value = (String) item.getValue();
            this.mVideoInfo.mExtraData.putString(key, value);
        }

        if (this.mPlayer != null) {
            this.mPlayer.play(this.mVideoInfo, this.mActionFrom);
        }
    }

    private int getDefaultFullscreenMode() {
        return 102;
    }

    private void createNewVideoInfo() {
        this.mVideoInfo = new H5VideoInfo();
        this.mVideoInfo.mWebUrl = this.mWebUrl;
        this.mVideoInfo.mVideoUrl = this.mVideoUrl;
    }

    /**
     * A Referer with a non-empty value becomes mReferer, which start copies to mSnifferReffer and
     * VideoPlayerBase.getReferer prefers over the page URL. Any other key goes into mExtraInfos.
     */
    public void setExtraInfo(String key, String value) {
        if ((!TextUtils.isEmpty(value)) && (TextUtils.equals(key, "Referer")))
            this.mReferer = value;
        else
            this.mExtraInfos.put(key, value);
    }

    /**
     * Applies start's 0/100 screen-mode rule again before delegating, which needs mVideoInfo built
     * by start whenever the player is in another mode.
     */
    public void dispatchPlay(int actionFrom) {
        if ((this.mPlayer != null) && ((this.mPlayer.getScreenMode() != 0) && (this.mPlayer.getScreenMode() != 100)))
            this.mVideoInfo.mScreenMode = this.mPlayer.getScreenMode();
        super.dispatchPlay(actionFrom);
    }

    public void setVideoUrl(String url) {
        this.mVideoUrl = url;
    }

    public boolean canPagePlay() {
        return true;
    }

    public int getProxyType() {
        return 6;
    }

    public void setWebUrl(String url) {
        this.mWebUrl = url;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    public void onAttachVideoView(View view, int toScreenMode, int fromScreenMode) {
        if (this.mPlayerListener != null)
            this.mPlayerListener.onAttachVideoView(view, fromScreenMode, toScreenMode);
    }

    public void onCompletion() {
        if (this.mPlayerListener != null)
            this.mPlayerListener.onCompletion();
    }

    public void onPlayerDestroyed(IH5VideoPlayer player) {
        if (this.mPlayerListener != null)
            this.mPlayerListener.onPlayerDestroyed();
    }

    /**
     * The what and extra codes stop here, as the listener's onError takes no arguments.
     */
    public void onError(int what, int extra) {
        if (this.mPlayerListener != null)
            this.mPlayerListener.onError();
    }

    public void onPlayed() {
        if (this.mPlayerListener != null)
            this.mPlayerListener.onPlayed();
    }

    public void onPanelShow() {
        if (this.mPlayerListener != null)
            this.mPlayerListener.onPanelShow();
    }

    public void onPanelHide() {
        if (this.mPlayerListener != null)
            this.mPlayerListener.onPanelHide();
    }

    public void onVideoStartShowing() {
        if (this.mPlayerListener != null)
            this.mPlayerListener.onVideoStartShowing();
    }

    public Object invokeWebViewClientMiscCallBackMethod(String method, Bundle args) {
        return null;
    }
}
