/*
 * Checks that FeVideoPlayView, inflated from the player layout, prepares and plays a local file
 * through JZMediaExo. Robolectric's ShadowMediaPlayer is given media info for the file so that it
 * can prepare it. The test supplies the texture view's surface itself and then pumps the main
 * looper until the view reaches the prepared state. All players are released after each test so no
 * playback carries into the next.
 */
package com.garrevio.feportal.component.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.view.LayoutInflater;
import android.view.View;

import com.garrevio.feportal.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.jzvd.Jzvd;

/** The app's player view (FeVideoPlayView on the player library) plays a file through JZMediaExo. */
@RunWith(RobolectricTestRunner.class)
public class FeVideoPlayViewTest {

    @After
    public void tearDown() {
        // releaseAllVideos is called on the class rather than on a player, and it runs after every
        // test whether it passed or failed.
        Jzvd.releaseAllVideos();
    }

    private static FeVideoPlayView playerIn(Activity activity) {
        // Inflated with no parent, set as the activity's content, and forced visible before the
        // player is looked up and returned.
        View root = LayoutInflater.from(activity).inflate(R.layout.view_playvideo, null);
        activity.setContentView(root);
        FeVideoPlayView player = root.findViewById(R.id.videoplayer);
        player.setVisibility(View.VISIBLE);
        return player;
    }

    /** The window hands the player its surface (the device's part), then the engine prepares and plays. */
    private static void await(FeVideoPlayView player, int state) throws Exception {
        // The 320x240 surface is delivered by calling the texture view's listener directly, since
        // nothing else in this setup does so.
        player.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        // At most 1500 rounds, each advancing the main looper by 10 ms and then sleeping 10 ms so
        // other threads can run, which is about 15 s. A timeout returns without error, leaving the
        // caller's state assertion to fail.
        for (int i = 0; i < 1500 && player.state != state; i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    @Test
    public void playsLocalFile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File video = new File(activity.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[64]);
        }
        // MediaInfo(3000, 0) gives the shadow player a 3000 ms duration and no preparation delay,
        // so 64 zero bytes are enough for the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        FeVideoPlayView player = playerIn(activity);
        assertEquals(View.GONE, player.backButton.getVisibility());

        // JZMediaExo is named as the engine class here, and the instanceof check below confirms
        // that the player actually used it.
        player.setUp(video.getAbsolutePath(), "", 0, JZMediaExo.class);
        player.startVideo();
        await(player, Jzvd.STATE_PREPARED);

        // Prepared and started; the view shows "playing" once the device renders the first frame.
        assertEquals(Jzvd.STATE_PREPARED, player.state);
        assertTrue(player.mediaInterface instanceof JZMediaExo);
        // the engine starts the media player on its own thread
        for (int i = 0; i < 1500 && !player.mediaInterface.isPlaying(); i++) {
            Thread.sleep(10);
        }
        assertTrue(player.mediaInterface.isPlaying());
        assertEquals(3000, player.mediaInterface.getDuration());
    }
}
