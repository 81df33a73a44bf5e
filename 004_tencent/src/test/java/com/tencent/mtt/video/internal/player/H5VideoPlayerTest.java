/*
 * Drives a real H5VideoPlayer from VideoManager against Robolectric's MediaPlayer and checks both
 * the decoder's state and the events that PageProxy records. setUp provides a resumed activity, a
 * connected Wi-Fi network and a 5-second clip at URL. Most tests then call play and use three
 * helpers: idle runs posted main-thread work, drainExecutor waits for the player's background
 * tasks, and mediaPlayerOf reaches the shadow MediaPlayer inside the player. Other tests build the
 * player's panels and dialogs directly, and one drives the video service across a simulated
 * process boundary.
 */
package com.tencent.mtt.video.internal.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evlabex.tencent.common.http.Apn;
import com.tencent.mtt.video.internal.engine.VideoAsyncExecutor;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.VideoOptAdvController;
import com.tencent.mtt.video.internal.player.ui.VideoProductDownloadObject;
import com.tencent.mtt.video.internal.player.ui.WonderVideoView;
import com.tencent.mtt.video.internal.player.ui.base.VideoDialogBase;
import com.tencent.tbs.video.browser.export.data.H5VideoEpisodeInfo;
import com.tencent.tbs.video.browser.export.player.IVideoWebViewClient;
import com.tencent.tbs.video.browser.export.player.IVideoWebViewProxy;
import com.tencent.tbs.video.export.H5VideoInfo;
import com.tencent.tbs.video.export.IH5VideoPlayer;
import com.tencent.tbs.video.export.ISdkVideoClient;
import com.tencent.tbs.video.export.ISdkVideoService;
import com.tencent.tbs.video.export.VideoProxyDefault;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * Plays a page video as the web core does: VideoManager.setContext/setVideoHost, createVideoPlayer
 * with the core's proxy, play. The decoder is android.media.MediaPlayer (Robolectric's), the
 * surface comes from DeviceSurfaceView. Native graphics: the windows report their visibility to
 * the video view as a device's do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = DeviceSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class H5VideoPlayerTest {
    /**
     * setUp registers this address as a 5000 ms clip, so the shadow player can prepare and play
     * it.
     */
    static final String URL = "http://127.0.0.1:8080/clip.mp4";

    /**
     * The web core's side of one page video: it records the player's events and shows the player's
     * view in the page while the video plays inline (101).
     */
    static class PageProxy extends VideoProxyDefault {
        /**
         * Events are kept in arrival order; several tests read the last entry.
         */
        final List<String> events = new ArrayList<String>();
        /**
         * Holds one "method url" entry for each DownloadTask call the player passes to the page.
         */
        final List<String> downloads = new ArrayList<String>();
        final FrameLayout page;
        View attached;
        int attachedMode;

        PageProxy(Context context, FrameLayout page) {
            super(context);
            this.page = page;
        }

        @Override
        public int getProxyType() {
            // Reports itself as a page video (1).
            return 1;
        }

        @Override
        public void onPlayed() {
            events.add("played");
        }

        @Override
        public void onPaused() {
            events.add("paused");
        }

        @Override
        public void onCompletion() {
            events.add("completion");
        }

        @Override
        public void onError(int what, int extra) {
            events.add("error");
        }

        @Override
        public Object invokeWebViewClientMiscCallBackMethod(String method, Bundle args) {
            // Records only methods whose names end in DownloadTask, with the bundle's task_url or
            // "" when it is absent; the call still falls through to the default, which returns
            // null.
            if (method.endsWith("DownloadTask")) {
                downloads.add(method + " " + args.getString("task_url", ""));
            }
            return super.invokeWebViewClientMiscCallBackMethod(method, args);
        }

        @Override
        public void onAttachVideoView(View view, int toScreenMode, int fromScreenMode) {
            attached = view;
            attachedMode = toScreenMode;
            // Every attach first takes the view off the page. Only mode 101 adds it back, after
            // removing it from any other parent, because addView throws if the child already has a
            // parent.
            if (view.getParent() == page) page.removeView(view);
            if (toScreenMode == 101) {
                if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
                page.addView(view);
            }
        }
    }

    Activity activity;
    FrameLayout page;
    PageProxy proxy;
    IH5VideoPlayer player;

    @Before
    public void setUp() {
        // setup() takes the activity through to resumed, so its window exists for the page.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the connectivity service report a connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Apn.setApplicationContext(activity);
        page = new FrameLayout(activity);
        activity.setContentView(page);
        // MediaInfo(5000, 0) gives a 5000 ms duration and a preparation delay of 0 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(5000, 0));
        VideoManager.getInstance().setContext(activity);
        VideoManager.getInstance().setVideoHost(null);
    }

    static void idle() {
        // Runs every task queued on the main looper, including DeviceSurfaceView's posted surface
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the core does for a clicked page video: create the player, play, show its view in the page. */
    void play(String url) {
        play(url, "http://127.0.0.1:8080/page.html");
    }

    void play(String url, String webUrl) {
        proxy = new PageProxy(activity, page);
        H5VideoInfo info = new H5VideoInfo();
        info.mVideoUrl = url;
        info.mWebUrl = webUrl;
        // Starts inline in mode 101, the mode in which PageProxy puts the view into the page, and
        // marks the video as clicked.
        info.mScreenMode = 101;
        info.mHasClicked = true;
        player = VideoManager.getInstance().createVideoPlayer(activity, proxy, info, null, null);
        assertNotNull(player);
        // Handing the player and info back to the proxy lets its dispatchPlay, dispatchPause and
        // dispatchSeek reach this player.
        proxy.setVideoPlayer(player);
        proxy.setVideoInfo(info);
        player.play(info, 1);
        // Idling lets the surface callbacks and the player's posted work run before the caller
        // asserts.
        idle();
    }

    /** Runs the player's background work (history, cache) to its end. */
    static void drainExecutor() throws Exception {
        // get() waits until this empty task has run; the tests rely on it finishing after the
        // tasks queued before it, and the final idle delivers any results posted back to the main
        // thread.
        FutureTask<Void> drained = new FutureTask<Void>(() -> null);
        VideoAsyncExecutor.getIntance().excuteFutureTask(drained);
        drained.get();
        idle();
    }

    static ShadowMediaPlayer mediaPlayerOf(IH5VideoPlayer player) {
        // Reads H5VideoPlayer's mPlayer and then its private mMediaPlayer by reflection; the cast
        // fails unless the player is an H5VideoPlayer.
        Object sys = ((H5VideoPlayer) player).mPlayer;
        MediaPlayer mp = ReflectionHelpers.getField(sys, "mMediaPlayer");
        // The shadow exposes the decoder's state, data source and position to the assertions.
        return Shadow.extract(mp);
    }

    @Test
    public void createVideoPlayerAndPlayReachesTheMediaPlayer() {
        play(URL);
        assertTrue(proxy.attached instanceof WonderVideoView);
        assertEquals(101, proxy.attachedMode);
        // The proxy placed the WonderVideoView in the page for the inline mode.
        assertEquals(page, proxy.attached.getParent());
        ShadowMediaPlayer smp = mediaPlayerOf(player);
        assertEquals(DataSource.toDataSource(URL), smp.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, smp.getState());
        assertTrue(player.isPlaying());
        assertTrue(proxy.events.contains("played"));
    }

    @Test
    public void pauseSeekAndCompletionReachTheMediaPlayerAndThePage() {
        play(URL);
        ShadowMediaPlayer smp = mediaPlayerOf(player);
        player.pause(1);
        idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, smp.getState());
        assertEquals("paused", proxy.events.get(proxy.events.size() - 1));
        // The player is paused, so the position stays at the 2000 ms the seek set.
        player.seek(2000);
        idle();
        assertEquals(2000, smp.getCurrentPositionRaw());
        // Resumes through the proxy, as the page would; dispatchPlay copies the player's screen
        // mode into the info unless it is 0 or 100.
        proxy.dispatchPlay(1);
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, smp.getState());
        // The seek left 5000 − 2000 = 3000 ms to play, so advancing the clock 4 s reaches the end
        // of the clip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, smp.getState());
        assertEquals("completion", proxy.events.get(proxy.events.size() - 1));
    }

    @Test
    public void aMissingFileEndsInAnError() {
        String path = activity.getFilesDir() + "/missing.mp4";
        // addException makes setting this path as the data source throw, so the page gets onError
        // and never onPlayed.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new FileNotFoundException(path));
        play("file://" + path);
        assertTrue(proxy.events.contains("error"));
        assertFalse(proxy.events.contains("played"));
        assertFalse(player.isPlaying());
    }

    @Test
    public void fullScreenLeavesThePageAndExitReturnsToIt() {
        play(URL);
        View video = proxy.attached;
        // Before full screen there is no view with id 32. Clicking view 45 then moves the player
        // to mode 102.
        assertEquals(null, video.findViewById(32));
        video.findViewById(45).performClick();
        // the page's play request on the new window keeps the player's mode
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the switch the player is in mode 102 and the view sits in a parent other than the
        // page.
        assertEquals(102, player.getScreenMode());
        assertTrue(video.getParent() != page && video.getParent() != null);
        // the full-screen panel's top bar, with its back button
        video.findViewById(32).performClick();
        idle();
        // The back button returns the player to 101 and the view to the page, and playback is no
        // longer running.
        assertEquals(101, player.getScreenMode());
        assertEquals(page, video.getParent());
        assertFalse(player.isPlaying());
    }

    @Test
    public void theLiteWindowPlaysInItsOwnWindowAndReturnsToThePage() {
        play(URL);
        View video = proxy.attached;
        // Mode 103 makes the video view the root of its own window, and the clip keeps playing
        // there.
        player.switchScreen(103);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(103, player.getScreenMode());
        assertSame(video, video.getRootView());
        assertTrue(player.isPlaying());
        // Switching back puts the same view into the page, still playing.
        player.switchScreen(101);
        idle();
        assertEquals(101, player.getScreenMode());
        assertEquals(page, video.getParent());
        assertTrue(player.isPlaying());
    }

    /** Plays a page's video, leaves it at a position, plays it again: where does it start? */
    int replayPosition(String video, int durationMs, String webUrl, int leftAt) throws Exception {
        // Registers this clip with the given duration, since only URL was registered in setUp.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        play(video, webUrl);
        // the page's video enters the history once it plays
        drainExecutor();
        player.seek(leftAt);
        idle();
        // Exits playback, and the second drain lets any background work the exit started finish
        // before the replay.
        player.doExitPlay(true);
        drainExecutor();
        // The second play builds a new proxy and player for the same page and video.
        play(video, webUrl);
        ShadowMediaPlayer smp = mediaPlayerOf(player);
        assertEquals(ShadowMediaPlayer.State.STARTED, smp.getState());
        // Returns the position at which the new decoder started.
        return smp.getCurrentPositionRaw();
    }

    @Test
    public void aLongPageVideoPlayedAgainStartsWhereItWasLeftAShortOneFromTheStart() throws Exception {
        // 20 minutes: the saved position (plus the few ms played since)
        int pos = replayPosition("http://127.0.0.1:8080/film.mp4", 1200000, "http://127.0.0.1:8080/film.html", 300000);
        // 1200000 ms is 20 minutes; left at 300000, the replay must start in [300000, 301000),
        // which allows up to one second played since.
        assertTrue(String.valueOf(pos), pos >= 300000 && pos < 301000);
        // under 10 minutes a page video keeps no position
        pos = replayPosition("http://127.0.0.1:8080/short.mp4", 300000, "http://127.0.0.1:8080/short.html", 60000);
        // 300000 ms is 5 minutes, so even though the clip was left at 60000 the replay must start
        // below 1000 ms.
        assertTrue(String.valueOf(pos), pos < 1000);
    }

    @Test
    public void theControlPanelsPlayButtonPausesAndPlays() {
        play(URL);
        ShadowMediaPlayer smp = mediaPlayerOf(player);
        // The control panel's play button (id 34) lives inside the attached video view.
        View button = proxy.attached.findViewById(34);
        assertNotNull(button);
        button.performClick();
        idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, smp.getState());
        assertEquals("paused", proxy.events.get(proxy.events.size() - 1));
        button.performClick();
        idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, smp.getState());
    }

    @Test
    public void theRetryButtonOfAnEpisodeWithoutAddressLeavesFullScreen() {
        play(URL);
        // The test first enters full screen and waits, because it checks that the retry button
        // leaves full screen.
        player.switchScreen(102);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // an episode with no web address shows the "video not found" error (type 6)
        ((H5VideoPlayer) player).playEpisode(new H5VideoEpisodeInfo());
        idle();
        // Clicking view 14 on the error takes the player back to inline mode 101.
        proxy.attached.findViewById(14).performClick();
        idle();
        assertEquals(101, player.getScreenMode());
    }

    @Test
    public void aDialogOverThePagesVideoShowsAgainAfterItWasDismissed() {
        play(URL);
        // Builds the dialog on the player's media controller; the test shows it, dismisses it,
        // then checks it can be shown again.
        VideoDialogBase dialog = new VideoDialogBase(((H5VideoPlayer) player).mMediaController, activity);
        dialog.setContentView(new View(activity), new FrameLayout.LayoutParams(100, 100));
        dialog.show();
        dialog.dismiss();
        // Idling lets work posted by the dismissal run before the second show.
        idle();
        assertFalse(dialog.isShowing());
        dialog.show();
        assertTrue(dialog.isShowing());
    }

    /** A web view lent to a panel, showing the given address. */
    static IVideoWebViewProxy webView(final String url) {
        // Only getUrl carries data; every other method does nothing or returns null.
        return new IVideoWebViewProxy() {
            public void addJavascriptInterface(Object object, String name) { }
            public void loadUrl(String u) { }
            public String getUrl() { return url; }
            public View getView() { return null; }
            public View getView(int style) { return null; }
            public void setVideoWebViewClient(IVideoWebViewClient client) { }
            public void destroy() { }
        };
    }

    @Test
    public void aPreloadedPanelTakesDownloadsOnlyFromThePageOnItsOwnHost() {
        play(URL);
        H5VideoMediaController controller = ((H5VideoPlayer) player).mMediaController;
        // The panel reports its own address. The two download objects below differ only in whether
        // their web view's address is on the panel's host.
        VideoOptAdvController panel = new VideoOptAdvController(controller) {
            public int getAbilityType() { return 0; }
            public String getUrl() { return "http://ads.example.com/panel.html"; }
            public void onWebDownloadClick() { }
            public void openNewUrl(String url, int openType, Bundle extraData) { }
        };
        VideoProductDownloadObject other = new VideoProductDownloadObject(controller, webView("http://news.example.org/list.html"), true);
        // Links the download object to the panel through its private field.
        ReflectionHelpers.setField(other, "mMyOpController", panel);
        // For a page on another host, addDownloadTask returns -1, cancelDownloadTask returns
        // false, and nothing reaches the proxy.
        assertEquals(-1, other.addDownloadTask("Reader", "http://news.example.org/reader.apk"));
        assertFalse(other.cancelDownloadTask(1));
        idle();
        assertEquals(0, proxy.downloads.size());

        VideoProductDownloadObject own = new VideoProductDownloadObject(controller, webView("http://ads.example.com/panel.html"), true);
        ReflectionHelpers.setField(own, "mMyOpController", panel);
        own.addDownloadTask("Reader", "http://ads.example.com/reader.apk");
        idle();
        // The same-host request reaches the page as exactly one addDownloadTask entry carrying the
        // apk address.
        assertEquals(Arrays.asList("addDownloadTask http://ads.example.com/reader.apk"), proxy.downloads);
    }

    @Test
    public void theVideoServiceReceivesTheCallsOfAClientInAnotherProcess() throws Exception {
        // The calls list records each call in the order the service receives it.
        final List<String> calls = new ArrayList<String>();
        final ISdkVideoService.Stub service = new ISdkVideoService.Stub() {
            public void registClient(ISdkVideoClient client, int flags) { calls.add("regist " + (client != null) + " " + flags); }
            public void unRegistClient() { calls.add("unregist"); }
            public void requestActive() { calls.add("active"); }
            public void switchServicePlay(H5VideoInfo info) { calls.add("play " + info.mVideoUrl); }
        };
        // the service's binder as another process holds it: no local interface, only transactions
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Forwarding the raw transaction makes each call go through Parcel marshalling
                // into the stub's onTransact.
                return service.transact(code, data, reply, flags);
            }
        };
        // This Binder has no local interface attached, so asInterface returns a proxy that sends
        // every call as a transaction.
        ISdkVideoService client = ISdkVideoService.Stub.asInterface(remote);
        client.registClient(new ISdkVideoClient.Stub() {
            public void deActivePlayer() { }
        }, 5);
        client.requestActive();
        H5VideoInfo info = new H5VideoInfo();
        info.mVideoUrl = URL;
        client.switchServicePlay(info);
        client.unRegistClient();
        // The calls arrive in order, with a non-null client, the flags value 5 and the info's URL
        // intact after crossing the parcel.
        assertEquals(Arrays.asList("regist true 5", "active", "play " + URL, "unregist"), calls);
    }
}
