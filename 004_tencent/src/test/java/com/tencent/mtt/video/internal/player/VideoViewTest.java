/*
 * Checks that a VideoView shows a WonderVideoView inside itself and drives a shadow MediaPlayer
 * for its URL through start, pause, completion and looping. setUp fakes a Wi-Fi connection and
 * registers a 3000 ms MediaInfo for URL before the manager gets its context. start records the
 * listener's callbacks in events, and mediaPlayerOf reaches the MediaPlayer behind the view so the
 * tests can check its shadow's state.
 */
package com.tencent.mtt.video.internal.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.evlabex.tencent.common.http.Apn;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.ui.WonderVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The ready player view: VideoView with its InternalPlayerProxy plays a URL inside the view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = DeviceSurfaceView.class)
public class VideoViewTest {
    static final String URL = "http://127.0.0.1:8080/loop.mp4";

    Activity activity;
    /**
     * Names of the listener callbacks in call order; the tests only check that a name is present.
     */
    final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Apn.setApplicationContext(activity);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(3000, 0));
        VideoManager.getInstance().setContext(activity);
        VideoManager.getInstance().setVideoHost(null);
    }

    VideoView start(boolean loop) {
        VideoView view = new VideoView(activity, loop);
        activity.setContentView(view);
        view.setMediaListener(new VideoView.IMediaListener() {
            public void onCompletion() { events.add("completion"); }
            public void onError() { events.add("error"); }
            public void onPlayed() { events.add("played"); }
            public void onPanelShow() { }
            public void onPanelHide() { }
            public void onVideoStartShowing() { events.add("showing"); }
            public void onPlayerDestroyed() { events.add("destroyed"); }
        });
        view.setPlayUrl(URL, false);
        view.setExtraInfo("Referer", "http://127.0.0.1:8080/page.html");
        view.start();
        // Runs queued main looper tasks so the player is started before the caller checks its
        // state.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    static ShadowMediaPlayer mediaPlayerOf(VideoView view) {
        // The H5VideoPlayer's mPlayer holds an object with a private mMediaPlayer field, read by
        // reflection.
        Object sys = ((H5VideoPlayer) view.mPlayer).mPlayer;
        MediaPlayer mp = ReflectionHelpers.getField(sys, "mMediaPlayer");
        return Shadow.extract(mp);
    }

    @Test
    public void videoViewPlaysItsUrlInsideItself() {
        VideoView view = start(false);
        assertTrue(view.getChildAt(0) instanceof WonderVideoView);
        ShadowMediaPlayer smp = mediaPlayerOf(view);
        assertEquals(DataSource.toDataSource(URL), smp.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, smp.getState());
        assertTrue(events.contains("played"));
        view.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, smp.getState());
        view.start();
        // 4 s of shadow time passes the 3000 ms duration, so playback completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, smp.getState());
        assertTrue(events.contains("completion"));
    }

    @Test
    public void aLoopingVideoViewStartsAgainAfterCompletion() {
        VideoView view = start(true);
        ShadowMediaPlayer smp = mediaPlayerOf(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(events.contains("completion"));
        // A looping view is back in STARTED after its completion event.
        assertEquals(ShadowMediaPlayer.State.STARTED, smp.getState());
    }
}
