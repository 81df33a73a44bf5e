/*
 * Plays videos through the player API as a web page would, printing each step instead of asserting
 * it. A PageProxy stands in for the page: it puts the player's view into a FrameLayout and prints
 * the callbacks it gets. play builds the video info, creates and links a player and starts it. run
 * calls play for a local file, a loopback URL and an M3U8 list, with a VideoView in between. Time
 * passes only through idle, which moves the main looper's clock, while the list's segments come
 * from a real server thread, so the end of run polls the cache folder with real sleeps.
 */
package com.tencent.mtt.video.internal.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evlabex.tencent.common.http.Apn;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.tbs.video.export.H5VideoInfo;
import com.tencent.tbs.video.export.IH5VideoPlayer;
import com.tencent.tbs.video.export.VideoProxyDefault;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Does the web core's part for the video player and prints what happens: sets the context and the
 * host, creates a player for a local file and one for a loopback URL, plays, pauses, seeks,
 * switches to full screen and exits; then a VideoView plays the URL, and a player plays an M3U8
 * list with two segments from a loopback server, whose files land in the cache. The device's part (the
 * decoder and the surface) is Robolectric's MediaPlayer and DeviceSurfaceView.
 * Run: mvn -q test -Dtest=VideoPlayerExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = DeviceSurfaceView.class)
public class VideoPlayerExample {

    /**
     * Receives one page's player events and view changes; page is the container the view is placed
     * in.
     */
    static class PageProxy extends VideoProxyDefault {
        final FrameLayout page;

        PageProxy(Context context, FrameLayout page) {
            super(context);
            this.page = page;
        }

        public int getProxyType() {
            return 1;
        }

        public void onPlayed() { System.out.println("  page: played"); }

        public void onPaused() { System.out.println("  page: paused"); }

        public void onCompletion() { System.out.println("  page: completion"); }

        public void onError(int what, int extra) { System.out.println("  page: error " + what + "/" + extra); }

        /**
         * Takes the view off the page first, then adds it back only for mode 101, the mode play
         * starts in, so any other mode leaves it off the page. Before adding, it is detached from
         * any other parent, since a view that has a parent cannot be added.
         */
        public void onAttachVideoView(View view, int toScreenMode, int fromScreenMode) {
            System.out.println("  page: video view for mode " + toScreenMode);
            if (view.getParent() == page) page.removeView(view);
            if (toScreenMode == 101) {
                if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
                page.addView(view);
            }
        }
    }

    static void idle(long ms) {
        // Runs main looper tasks due within ms of shadow time, so the shadow players' timers
        // advance that far.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    IH5VideoPlayer play(Activity activity, FrameLayout page, String url) {
        PageProxy proxy = new PageProxy(activity, page);
        H5VideoInfo info = new H5VideoInfo();
        info.mVideoUrl = url;
        info.mWebUrl = "http://127.0.0.1:8080/videos.html";
        info.mScreenMode = 101;
        info.mHasClicked = true;
        IH5VideoPlayer player = VideoManager.getInstance().createVideoPlayer(activity, proxy, info, null, null);
        // The proxy and the player refer to each other, so the proxy gets the player and the info
        // only after createVideoPlayer returns.
        proxy.setVideoPlayer(player);
        proxy.setVideoInfo(info);
        System.out.println("play " + url);
        player.play(info, 1);
        // 100 ms covers the local file, registered with no preparation delay, but not the 200 ms
        // delay registered for the loopback URL.
        idle(100);
        System.out.println("  playing=" + player.isPlaying() + " duration=" + player.getDuration());
        return player;
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Apn.setApplicationContext(activity);
        FrameLayout page = new FrameLayout(activity);
        activity.setContentView(page);

        // A 1024-byte file of zeros; the shadow player plays it from the MediaInfo registered
        // below, not from its content.
        File local = new File(activity.getFilesDir(), "clip.mp4");
        FileOutputStream out = new FileOutputStream(local);
        out.write(new byte[1024]);
        out.close();
        String url = "http://127.0.0.1:8080/clip.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getPath()), new ShadowMediaPlayer.MediaInfo(4000, 0));
        // MediaInfo takes a duration and a preparation delay: 4000 ms with none for the file, and
        // 6000 ms with 200 ms for the URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(6000, 200));

        VideoManager.getInstance().setContext(activity);
        VideoManager.getInstance().setVideoHost(null);

        IH5VideoPlayer localPlayer = play(activity, page, "file://" + local.getPath());
        // 5000 ms runs past the file's 4000 ms duration.
        idle(5000);
        System.out.println("  after 5 s playing=" + localPlayer.isPlaying());
        localPlayer.doExitPlay(true);

        IH5VideoPlayer player = play(activity, page, url);
        idle(1000);
        player.pause(1);
        idle(10);
        System.out.println("pause: playing=" + player.isPlaying() + " position=" + player.getCurrentPosition());
        // Seeks while paused; the printed position shows whether it moved to 3000.
        player.seek(3000);
        idle(10);
        System.out.println("seek 3000: position=" + player.getCurrentPosition());
        player.switchScreen(102);
        idle(10);
        System.out.println("full screen: mode=" + player.getScreenMode());
        player.doExitPlay(false);
        idle(10);
        System.out.println("exit: mode=" + player.getScreenMode() + " playing=" + player.isPlaying());

        VideoView view = new VideoView(activity);
        page.addView(view);
        view.setPlayUrl(url, false);
        view.start();
        idle(500);
        System.out.println("VideoView: children=" + view.getChildCount() + " playing=" + view.mPlayer.isPlaying());

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // Every .m3u8 path gets a list of a.ts and b.ts; other paths get zeros, 4000 bytes for
            // a.ts and 2000 for anything else.
            byte[] body = path.endsWith(".m3u8")
                    ? "#EXTM3U\n#EXT-X-TARGETDURATION:3\n#EXTINF:3.0,\na.ts\n#EXTINF:3.0,\nb.ts\n#EXT-X-ENDLIST\n".getBytes("UTF-8")
                    : new byte[path.endsWith("a.ts") ? 4000 : 2000];
            ex.getResponseHeaders().set("Content-Type", path.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "video/mp2t");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String list = "http://127.0.0.1:" + server.getAddress().getPort() + "/live/list.m3u8";
        // Plenty of free blocks for the cache folder, so the list passes the space check.
        ShadowStatFs.registerStats(VideoManager.getInstance().getVideoHost().getVideoCacheDir(), 1 << 20, 1 << 19, 1 << 19);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(list), new ShadowMediaPlayer.MediaInfo(6000, 0));
        play(activity, page, list);
        File dir = VideoManager.getInstance().getWonderCacheManager().getCacheDir(list);
        // Polls up to 100 times 50 ms, 5 s in all, for 1.ts, the second segment's file; the extra
        // 200 ms gives the last writes time before the server stops.
        for (int i = 0; i < 100 && !new File(dir, "1.ts").exists(); i++) Thread.sleep(50);
        Thread.sleep(200);
        server.stop(0);
        // Sorted so the printed listing is in name order.
        String[] cached = dir.list();
        java.util.Arrays.sort(cached);
        for (String name : cached) System.out.println("cache: " + name + " " + new File(dir, name).length() + " bytes");
    }
}
