/*
 * Gives a do-nothing implementation of every IMediaPlayerInter method. Methods that return a value
 * give a fixed default: null for object results, false for boolean results, 0 for most numeric
 * results, and -1 for a few size, index and speed queries. Listener setters keep nothing, so no
 * event is ever reported to a caller of this class by itself. A subclass can override just the
 * methods it needs and inherit these defaults for the rest.
 */
package com.tencent.mtt.video.internal.media;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.Map;

public class MediaPlayerBase implements IMediaPlayerInter {

    @Override
    public IMediaPlayer.PlayerType getPlayerType() {
        // Returns null rather than a PlayerType, so callers that switch on the type must handle
        // null.
        return null;
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {

    }

    @Override
    public void setSurface(Surface surface) {

    }

    @Override
    public void setWakeMode(Context context, int mode) {

    }

    /**
     * Accepts any source without touching it or throwing any of the declared exceptions.
     */
    @Override
    public void setDataSource(Context context, Uri uri,
                              Map<String, String> headers) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {

    }

    @Override
    public void prepareAsync() throws IllegalStateException {

    }

    @Override
    public void prepareAsyncEx() throws IllegalStateException {

    }

    @Override
    public void getMetadata(final boolean update_only, final boolean apply_filter) {
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void pause_player_and_download() {

    }

    @Override
    public void set_pause_when_back() {

    }

    @Override
    public void release() {

    }

    @Override
    public void reset() {

    }

    @Override
    public boolean isPlaying() {
        // Always false. isLiveStreaming below is also always false.
        return false;
    }

    @Override
    public boolean isLiveStreaming() {
        return false;
    }


    @Override
    public void seekTo(int msec) {

    }

    @Override
    public int getCurrentPosition() {
        // Position, duration and video size all report 0 here. A caller sizing a view from
        // getVideoWidth and getVideoHeight would get 0 by 0.
        return 0;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public void setupDecode(int type, int pkt_info) {

    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public String getData(int type) {
        return null;
    }

    @Override
    public byte[] getByteData(int type) {
        return null;
    }

    @Override
    public boolean setSwitchStream(int new_bit_rate, int idx) {
        // Always reports that the stream switch was not made.
        return false;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {

    }

    /**
     * Every listener setter below discards its argument. No field holds it, so none of these
     * callbacks can ever fire from this class.
     */
    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {

    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {

    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {

    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {

    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {

    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {

    }

    @Override
    public void setOnVideoStartShowingListener(OnVideoStartShowingListener listener) {

    }

    @Override
    public void setPlayerListener(PlayerListener listener) {

    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {

    }

    @Override
    public void setOnUpdateSurfaceListener(OnUpdateSurfaceListener listener) {

    }

    @Override
    public void setOnTimedTextListener(OnTimedTextListener listener) {

    }

    @Override
    public void setOnDepInfoListener(OnDepInfoListener listener) {

    }

    @Override
    public void onActiveChanged(boolean isActive) {

    }

    @Override
    public void setOnCacheStatusInfoListener(IOnCacheStatusInfoListener l) {

    }

    @Override
    public IMediaPlayer.DecodeType getCurPlayerDecodeType() {
        return null;
    }

    @Override
    public long getCacheReadPosition() {
        // The -1 group is getCacheReadPosition, getCurAudioTrackIdxWrap, getFileSize,
        // getCurrentSpeed and getConnTime. The download counters further down return 0 instead, so
        // a caller cannot treat the two kinds of default the same way.
        return -1;
    }

    @Override
    public int getCurAudioTrackIdxWrap() {
        return -1;
    }

    @Override
    public long getFileSize() {
        return -1;
    }

    @Override
    public int getCurrentSpeed() {
        return -1;
    }

    @Override
    public String getJumpUrl(Object trackinfo) {
        return null;
    }

    @Override
    public Object[] getValidAudioTrackTitlesWrap() {
        return null;
    }

    @Override
    public long getConnTime() {
        return -1;
    }

    @Override
    public void pauseCacheTask(boolean networkchanged) {

    }

    @Override
    public long getDownloadedSize() {
        // getDownloadedSize, getDownloadCostTime, getHttpStatus, getRealTimeDownloadedLen and
        // getPlayTime all return 0.
        return 0;
    }

    @Override
    public long getDownloadCostTime() {
        return 0;
    }

    @Override
    public int getHttpStatus() {
        return 0;
    }

    @Override
    public long getRealTimeDownloadedLen() {
        return 0;
    }

    @Override
    public boolean setAudioTrack(int index) {
        // Always reports that the audio track was not changed.
        return false;
    }

    @Override
    public void resumeCacheTask(boolean ignorNetworkChanged) {

    }

    @Override
    public void setOnMediaPlayerCreatedListener(IOnMediaPlayerCreatedListener l) {

    }

    @Override
    public long getPlayTime() {
        return 0;
    }

    @Override
    public void setVideoVolume(float leftVolume, float rightVolume) {

    }

    @Override
    public void setPlaySpeed(float speedRatio) {

    }

    @Override
    public Object misCallMothed(int method, Bundle data) {
        // Returns null for every method id and ignores the Bundle.
        return null;
    }

    @Override
    public void setTvkAdvViewContainer(ViewGroup container) {

    }

    @Override
    public void setTvkAdvListener(ITvkAdvListener l) {

    }
}
