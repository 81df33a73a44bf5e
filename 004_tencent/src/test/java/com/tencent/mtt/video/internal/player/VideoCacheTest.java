/*
 * Drives the video cache end to end under Robolectric. Each test fakes a Wi-Fi connection, sets up
 * the video manager and a fake cache volume, and serves fixed lists and segments from a loopback
 * HttpServer. It then either plays a URL through a VideoView or starts a cache task directly. The
 * server handler counts requests per path in hits, which the tests read to prove how often a list
 * or segment was fetched. awaitPreloadEnd must follow play, because the cache folder is only
 * checked once the preload has stopped. Some tests add their own server contexts or a raw socket
 * to serve redirects, byte ranges and reset connections.
 */
package com.tencent.mtt.video.internal.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.evlabex.tencent.common.http.Apn;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.video.internal.engine.VideoAsyncExecutor;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.wc.M3U8WonderCacheTask;
import com.tencent.mtt.video.internal.wc.MemoryWonderCacheTask;
import com.tencent.mtt.video.internal.wc.PreloadManager;
import com.tencent.mtt.video.internal.wc.WonderCacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The cache of a page video on Wi-Fi: playing an http URL preloads it, so its M3U8 list and the
 * list's segments are fetched from a loopback server into the URL's cache folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = DeviceSurfaceView.class)
public class VideoCacheTest {
    /**
     * Segment bodies whose byte i is i times the seed, cut to a byte: SEG0 counts up and repeats
     * every 256 bytes, while SEG1 at i = 40 holds (byte) 280, which is 24. Their lengths add up to
     * the downloadedSize of 8000 checked in the config.
     */
    static final byte[] SEG0 = bytes(5000, 1);
    static final byte[] SEG1 = bytes(3000, 7);

    Activity activity;
    HttpServer server;
    String base;
    /**
     * Bodies served by path; the handler looks a path up on each request, so entries added before
     * a URL is played are served.
     */
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /**
     * Request counts per path, kept in a concurrent map because the server's thread writes it
     * while the test thread reads it. A path never requested has no entry, so hits.get returns
     * null rather than zero.
     */
    final Map<String, AtomicInteger> hits = new ConcurrentHashMap<String, AtomicInteger>();

    static byte[] bytes(int n, int seed) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (i * seed);
        return b;
    }

    @Before
    public void setUp() throws IOException {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Apn.setApplicationContext(activity);
        VideoManager.getInstance().setContext(activity);
        VideoManager.getInstance().setVideoHost(null);
        // Registers the cache folder with 1 << 20 blocks, of which 1 << 19 are free and available,
        // so the space check before a preload passes; a later test lowers this to 1000.
        ShadowStatFs.registerStats(VideoManager.getInstance().getVideoHost().getVideoCacheDir(), 1 << 20, 1 << 19, 1 << 19);
        // Port 0 lets the system pick a free port, read back into base; a backlog of 0 leaves the
        // system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String path = ex.getRequestURI().getPath();
                hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
                byte[] body = files.get(path);
                ex.getResponseHeaders().set("Content-Type", path.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "video/mp2t");
                // A missing path gets 404 with length -1, meaning no body; the stream must still
                // be closed to end the exchange.
                ex.sendResponseHeaders(body != null ? 200 : 404, body != null ? body.length : -1);
                OutputStream out = ex.getResponseBody();
                if (body != null) out.write(body);
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        files.put("/v/seg0.ts", SEG0);
        files.put("/v/seg1.ts", SEG1);
        // The first segment is relative, so it has to be resolved against the list's URL, while
        // the second is absolute; the tests find them as 0.ts and 1.ts in list order.
        files.put("/v/list.m3u8", ("#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXTINF:4.0,\nseg0.ts\n"
                + "#EXTINF:2.5,\n" + base + "/v/seg1.ts\n#EXT-X-ENDLIST\n").getBytes("UTF-8"));
        // A body without the list header, for the test of repeated failed attempts.
        files.put("/v/bad.m3u8", "not a list".getBytes("UTF-8"));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** What a page does: a VideoView playing the URL. */
    void play(String url) {
        // The shadow player can only prepare a data source that has MediaInfo registered; here it
        // is 6500 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(6500, 0));
        VideoView view = new VideoView(activity);
        activity.setContentView(view);
        view.setPlayUrl(url, false);
        view.start();
        // Runs the main looper's queued tasks so the start, and the preload it triggers, get going
        // before the caller waits.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the preload of the URL has ended and its task is stopped. */
    static void awaitPreloadEnd(String url) throws Exception {
        WonderCacheManager cache = VideoManager.getInstance().getWonderCacheManager();
        // Gives up after 20 s; the asserts after the loop then fail instead of the test hanging.
        long deadline = System.currentTimeMillis() + 20000;
        do {
            Thread.sleep(20);
            // A no-op task sent through VideoAsyncExecutor; waiting up to 5 s for it makes each
            // check run only after the executor has reached it.
            FutureTask<Void> drained = new FutureTask<Void>(() -> null);
            VideoAsyncExecutor.getIntance().excuteFutureTask(drained);
            drained.get(5, TimeUnit.SECONDS);
        } while ((PreloadManager.getInstance().getPreloadStat(url) != null || cache.findWonderCacheTask(url) != null)
                && System.currentTimeMillis() < deadline);
        // Both the preload record and the cache task must be gone; either one left means the
        // preload did not end in time.
        assertNull(PreloadManager.getInstance().getPreloadStat(url));
        assertNull(cache.findWonderCacheTask(url));
    }

    @Test
    public void playingAnM3u8ListFetchesItsSegmentsIntoTheCache() throws Exception {
        String url = base + "/v/list.m3u8";
        play(url);
        awaitPreloadEnd(url);
        WonderCacheManager cache = VideoManager.getInstance().getWonderCacheManager();
        File dir = cache.getCacheDir(url);
        assertArrayEquals(SEG0, Files.readAllBytes(new File(dir, "0.ts").toPath()));
        assertArrayEquals(SEG1, Files.readAllBytes(new File(dir, "1.ts").toPath()));
        // The list is kept byte for byte in the folder, under the folder's name without its first
        // character.
        assertArrayEquals(files.get("/v/list.m3u8"), Files.readAllBytes(new File(dir, dir.getName().substring(1) + ".m3u8").toPath()));
        String config = new String(Files.readAllBytes(new File(dir, "config.dat").toPath()), "UTF-8");
        // 8000 is SEG0's 5000 bytes plus SEG1's 3000; config is the assert message, so a failure
        // shows the whole file.
        assertTrue(config, config.contains("downloadedSegments=2") && config.contains("downloadedSize=8000"));
        assertEquals(WonderCacheManager.VIDEO_TYPE_M3U8, cache.getVideoType(url));
        // a cached URL is not fetched again
        assertNull(PreloadManager.getInstance().preloadVideo(url, null));
        // Exactly one request also shows that the first preload fetched the segment only once.
        assertEquals(1, hits.get("/v/seg0.ts").get());
    }

    @Test
    public void aListThatIsNotM3u8IsTriedFourTimesThenTheCacheGivesUp() throws Exception {
        String url = base + "/v/bad.m3u8";
        play(url);
        awaitPreloadEnd(url);
        // one look at its type, then the list itself: the first try and three retries
        assertEquals(5, hits.get("/v/bad.m3u8").get());
        File dir = VideoManager.getInstance().getWonderCacheManager().getCacheDir(url);
        // A list that failed to parse leaves no kept copy in the folder.
        assertFalse(new File(dir, dir.getName().substring(1) + ".m3u8").exists());
        assertEquals(-1, VideoManager.getInstance().getWonderCacheManager().getVideoType(url));
    }

    @Test
    public void nothingIsCachedForAMissingUrlOrWithoutFreeSpace() throws Exception {
        String missing = base + "/v/missing.m3u8";
        play(missing);
        awaitPreloadEnd(missing);
        // The 404 list leaves no cache folder at all.
        assertFalse(VideoManager.getInstance().getWonderCacheManager().getCacheDir(missing).exists());

        // With only 1000 free blocks, preloadVideo refuses at once. The list is never requested,
        // which hits shows by having no entry for it.
        ShadowStatFs.registerStats(VideoManager.getInstance().getVideoHost().getVideoCacheDir(), 1 << 20, 1000, 1000);
        assertNull(PreloadManager.getInstance().preloadVideo(base + "/v/list.m3u8", null));
        assertEquals(null, hits.get("/v/list.m3u8"));
    }

    @Test
    public void aListKeptAfterARedirectResolvesItsSegmentsAgainstTheRedirectTarget() throws Exception {
        // A separate context for /moved/list.m3u8 wins over "/" for that path and answers 302 to
        // the real list. It counts its own hits because the shared handler never sees the request.
        server.createContext("/moved/list.m3u8", ex -> {
            hits.computeIfAbsent("/moved/list.m3u8", k -> new AtomicInteger()).incrementAndGet();
            ex.getResponseHeaders().set("Location", base + "/v/list.m3u8");
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        String url = base + "/moved/list.m3u8";
        WonderCacheManager cache = VideoManager.getInstance().getWonderCacheManager();
        // Waiting on this file shows a segment landed; seg0 is deleted before each start, so the
        // second start must fetch it anew.
        File seg0 = new File(cache.getCacheDir(url), "0.ts");
        // the first start fetches the list through the redirect; the second reads the kept copy
        for (int start = 0; start < 2; start++) {
            seg0.delete();
            // The task is built directly, with no player, passing the manager's media path.
            M3U8WonderCacheTask task = new M3U8WonderCacheTask(cache, url, null, cache.getMediaDirPath());
            task.start();
            long deadline = System.currentTimeMillis() + 10000;
            while (!seg0.isFile() && System.currentTimeMillis() < deadline) Thread.sleep(10);
            task.stop();
        }
        // No request went to /moved/seg0.ts, so the relative seg0.ts was resolved against the
        // redirect target /v/ and not the first URL.
        assertNull(hits.get("/moved/seg0.ts"));
        // Only the first start requested the list, so the second used the copy kept in the folder.
        assertEquals(1, hits.get("/moved/list.m3u8").get());
        assertArrayEquals(SEG0, Files.readAllBytes(seg0.toPath()));
    }

    /** What the player reads from the task up to its end; at `pauseAt` bytes the task is paused and resumed. */
    static byte[] readToEnd(MemoryWonderCacheTask task, int limit, int... pauseAt) throws Exception {
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // With full 300-byte reads, a pause at 600 comes right after the second read.
        byte[] b = new byte[300];
        int next = 0;
        long deadline = System.currentTimeMillis() + 20000;
        // Ends on the byte limit, the deadline or a negative count from fillBuffer, which marks
        // the end of the data; a limit above the data size leaves only the end or the deadline.
        while (got.size() < limit && System.currentTimeMillis() < deadline) {
            int n = task.fillBuffer(b, 0, b.length);
            if (n < 0) break;
            got.write(b, 0, n);
            // Zero bytes means nothing is buffered yet, so the loop waits briefly instead of
            // spinning.
            if (n == 0) Thread.sleep(10);
            // Each threshold is used once: next moves on, so later reads past the same value do
            // not pause again.
            if (next < pauseAt.length && got.size() >= pauseAt[next]) {
                next++;
                task.pause(false);
                task.resume(false);
            }
        }
        return got.toByteArray();
    }

    @Test
    public void aVideoCachedInMemoryGoesOnWhereItWasPausedAndFromWhereItIsSought() throws Exception {
        byte[] file = bytes(5000, 3);
        server.createContext("/f/", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            // Keeps only the digits of the Range header, so "bytes=600-" gives 600; without a
            // header the file is sent from 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            ex.getResponseHeaders().set("Content-Type", "video/mp4");
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
            // Always 206 with the bytes from the start offset to the end, e.g. 3800 bytes for a
            // start of 1200.
            ex.sendResponseHeaders(206, file.length - from);
            OutputStream out = ex.getResponseBody();
            out.write(file, from, file.length - from);
            out.close();
        });
        WonderCacheManager cache = VideoManager.getInstance().getWonderCacheManager();
        // a ring of 1000 bytes: each pause leaves unread bytes in it, and the next connection goes on after them
        MemoryWonderCacheTask task = new MemoryWonderCacheTask(cache, base + "/f/clip.mp4", 1000);
        task.start();
        // The reads must match the whole file even though the task was paused twice with unread
        // bytes still in its 1000-byte ring.
        assertArrayEquals(file, readToEnd(task, file.length + 1, 600, 2400));

        // a seek after the whole video has been fetched reads from the new offset, not what is left of the old data
        task = new MemoryWonderCacheTask(cache, base + "/f/clip.mp4", 8000);
        task.start();
        long deadline = System.currentTimeMillis() + 20000;
        while (!task.isComplete() && System.currentTimeMillis() < deadline) Thread.sleep(10);
        // Reading stops at 1200 bytes, leaving 3800 fetched but unread when the seek comes.
        assertArrayEquals(Arrays.copyOf(file, 1200), readToEnd(task, 1200));
        // seek returns the new offset, 3000, and the next read must start at file byte 3000.
        assertEquals(3000, task.seek(0, 3000, 0));
        assertArrayEquals(Arrays.copyOfRange(file, 3000, 5000), readToEnd(task, file.length));
    }

    @Test
    public void aListWhoseReadsAreResetIsGivenUpAfterItsRetries() throws Exception {
        // the look at its type gets the list; every later connection gets the head, then a reset
        final ServerSocket resetting = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        final AtomicInteger connections = new AtomicInteger();
        new Thread(() -> {
            try {
                while (true) {
                    Socket s = resetting.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
                    while (!in.readLine().isEmpty()) ;
                    boolean first = connections.incrementAndGet() == 1;
                    byte[] list = files.get("/v/list.m3u8");
                    // Every answer announces the full list length, so a connection closed before
                    // the body is a short read, not an empty list.
                    s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/vnd.apple.mpegurl\r\n"
                            + "Connection: close\r\nContent-Length: " + list.length + "\r\n\r\n").getBytes("ISO-8859-1"));
                    if (first) {
                        s.getOutputStream().write(list);
                    } else {
                        Thread.sleep(100);
                        // Linger on with a timeout of 0 makes close send a reset instead of a
                        // normal close; the 100 ms pause lets the headers arrive first.
                        s.setSoLinger(true, 0);
                    }
                    s.close();
                }
            } catch (Exception e) {
                // closed by the test
            }
        }).start();
        String url = "http://127.0.0.1:" + resetting.getLocalPort() + "/r/list.m3u8";
        try {
            play(url);
            awaitPreloadEnd(url);
        } finally {
            // Closing the socket makes accept throw, which ends the serving thread through its
            // catch.
            resetting.close();
        }
        // After the retries fail, the URL has no known type.
        assertEquals(-1, VideoManager.getInstance().getWonderCacheManager().getVideoType(url));
    }
}
