/*
 * Runs the IMusicPlayer that VideoManager creates against Robolectric's MediaPlayer and records
 * each IMusicEvent callback as a string in events. A test then checks which events arrived and in
 * what order. The settings test writes a time through one key, reads it back through another, and
 * checks that onAppExit resets it to 0 and that an unknown key yields null.
 */
package com.tencent.mtt.video.internal.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.tbs.video.browser.export.player.IMusicEvent;
import com.tencent.tbs.video.browser.export.player.IMusicPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The reader's music player (VideoManager.createMusicPlayer) and the settings the core reads and
 * writes (put/getSettingValues).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MusicPlayerAndSettingsTest {
    /**
     * JUnit creates a new test instance for each test, so this list starts empty every time.
     */
    final List<String> events = new ArrayList<String>();
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // VideoManager is a shared instance, so each test points it at the application and clears
        // the host again.
        VideoManager.getInstance().setContext(app);
        VideoManager.getInstance().setVideoHost(null);
    }

    IMusicPlayer musicPlayer(String path) {
        IMusicPlayer player = VideoManager.getInstance().createMusicPlayer(app);
        player.setEvent(new IMusicEvent() {
            public void onMusicPrepare() { events.add("prepared"); }
            // Records the result code, which the plugin test expects to be -1.
            public void onPrepareFinished(int result, int errorCode) { events.add("prepareFinished " + result); }
            public void onMusicBufferingUpdate(int percent) { }
            public void onMusicCompletion() { events.add("completion"); }
            public void onMusicError(int what, int extra) { events.add("error"); }
            public void onMusicSeekCompletion(int position) { events.add("seek " + position); }
            // Records a request to download the player plugin.
            public void onNeedDownloadWonderPlayer(String ext, String size, boolean isUpdate) { events.add("needDownload"); }
            public void onDownloadWillStart() { }
            public void onDownloadStart(int size) { }
            public void onDownloadProgress(int progress) { }
        });
        // The path is set before the player is returned, so preLoad has a source to open.
        player.setMusicPath(path);
        return player;
    }

    @Test
    public void theSystemPlayerPlaysAFileToItsEnd() {
        String path = app.getFilesDir() + "/song.mp3";
        // The media info is keyed on this DataSource, a file Uri with the app context, so it
        // applies only if the player opens the file the same way; the clip is 2000 ms long with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(new File(path)), null),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        IMusicPlayer player = musicPlayer(path);
        // preLoad(false) takes the system player path, and after idling the first event must be
        // prepared.
        player.preLoad(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("prepared", events.get(0));
        player.start();
        assertTrue(player.isPlaying());
        // Seeking to 1500 of 2000 ms leaves 500 ms, so one second of looper time delivers both the
        // seek completion and the end of playback.
        player.seekTo(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(events.contains("seek 1500"));
        assertTrue(events.contains("completion"));
        assertFalse(player.isPlaying());
    }

    @Test
    public void withoutTheDecoderPluginThePluginPathReportsFailure() {
        IMusicPlayer player = musicPlayer(app.getFilesDir() + "/song.mp3");
        // preLoad(true) takes the plugin path; with no plugin present, the only event is
        // prepareFinished with result -1.
        player.preLoad(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[prepareFinished -1]", events.toString());
    }

    @Test
    public void the2g3gConfirmationTimeIsWrittenAndReadBack() {
        VideoManager manager = VideoManager.getInstance();
        Bundle in = new Bundle();
        // The current time is stored under set2g3gConfirmExpireTime and read back under the
        // differently named key getCheck2g3gConfirmTime.
        long now = System.currentTimeMillis();
        in.putLong("value", now);
        manager.putSettingValues("set2g3gConfirmExpireTime", in);
        assertEquals(now, manager.getSettingValues("getCheck2g3gConfirmTime").getLong("value"));
        // A time stored just now does not count as expired.
        assertFalse(manager.is2g3gConfirmExpired());
        // onAppExit resets the stored time to 0, after which the confirmation counts as expired.
        manager.onAppExit();
        assertEquals(0L, manager.getSettingValues("getCheck2g3gConfirmTime").getLong("value"));
        assertTrue(manager.is2g3gConfirmExpired());
        // A key the manager does not handle returns null rather than an empty Bundle.
        assertEquals(null, manager.getSettingValues("unknown"));
    }
}
