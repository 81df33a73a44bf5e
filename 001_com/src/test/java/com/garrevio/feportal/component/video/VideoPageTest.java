/*
 * Calls the page's feVideo bridge with a local file and checks that the FeVideoPlayActivity it
 * starts prepares and plays that file. It then starts the activity directly with a localPath that
 * does not exist and checks which URL the player takes. PageTestBase supplies the page, the
 * server, the call helper and await. All players are released after each test.
 */
package com.garrevio.feportal.component.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.view.View;

import com.garrevio.feportal.R;
import com.garrevio.feportal.component.jsapi.PageTestBase;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cn.jzvd.Jzvd;

/** feVideo from a page opens the player screen, which plays the video with the system media player. */
public class VideoPageTest extends PageTestBase {

    @After
    public void release() {
        Jzvd.releaseAllVideos();
    }

    /**
     * Builds the player activity from the intent and waits until its player and mediaInterface
     * both exist. It then delivers the surface by hand and waits for the prepared state. The first
     * wait comes before the surface call so the media interface is set by then.
     */
    private FeVideoPlayView play(Intent intent) throws Exception {
        FeVideoPlayActivity player = Robolectric.buildActivity(FeVideoPlayActivity.class, intent).setup().get();
        await("player set up", () -> player.jzVideoPlayerStandard != null && player.jzVideoPlayerStandard.mediaInterface != null);
        FeVideoPlayView view = player.findViewById(R.id.videoplayer);
        // the window hands the player its surface (the device's part)
        view.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        await("prepared", () -> view.state == Jzvd.STATE_PREPARED);
        return view;
    }

    @Test
    public void pageVideoPlaysAndAMissingLocalCopyFallsBackToTheAddress() throws Exception {
        openPage();
        File clip = new File(app.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[64]);
        }
        // Registering 3000 ms of media info, with no preparation delay, for this exact path lets
        // the shadow media player prepare the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        call("feVideo", new JSONObject().put("data", clip.getAbsolutePath()).toString(), 41);
        // The page must start FeVideoPlayActivity for a result, carrying the same path in its data
        // extra.
        Intent intent = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(FeVideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(clip.getAbsolutePath(), intent.getStringExtra("data"));

        FeVideoPlayView view = play(intent);
        assertEquals(Jzvd.STATE_PREPARED, view.state);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(view.mediaInterface.isPlaying());
        assertEquals(3000, view.mediaInterface.getDuration());

        // a local copy that is not there: the player takes the remote address instead
        String url = server.url() + "videos/clip.mp4";
        // gone.mp4 is never written, and this activity is only set up and never prepared, because
        // the check reads only the URL held in jzDataSource.
        FeVideoPlayActivity remote = Robolectric.buildActivity(FeVideoPlayActivity.class, new Intent(app, FeVideoPlayActivity.class)
                .putExtra("data", url).putExtra("localPath", new File(app.getCacheDir(), "gone.mp4").getPath())).setup().get();
        // Waits on jzDataSource rather than mediaInterface, because the chosen source is all that
        // is checked.
        await("player set up", () -> remote.jzVideoPlayerStandard != null && remote.jzVideoPlayerStandard.jzDataSource != null);
        assertEquals(url, remote.jzVideoPlayerStandard.jzDataSource.getCurrentUrl().toString());
    }
}
