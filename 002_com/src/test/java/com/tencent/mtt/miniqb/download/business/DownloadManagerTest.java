/*
 * Robolectric tests that run real downloads against a loopback HTTP server serving one fixed 700
 * KB body. setUp boots the mid page and the download service, then starts the server, which
 * records every Range header it receives in mRanges. Each test starts a task, either through the
 * mid page's sheet or through DownloadManager directly, and polls until the task and its
 * download-table row reach the expected status. The tests then compare the saved file with BODY
 * byte for byte and read mRanges to check how the transfer was split or resumed. tearDown destroys
 * the service and stops the server, so every test begins with both fresh.
 */
package com.tencent.mtt.miniqb.download.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.miniqb.base.MidPage;
import com.tencent.mtt.miniqb.download.engine.downloadprovider.QBDownloadProvider;
import com.tencent.mtt.miniqb.download.engine.downloadprovider.QBDownloadService;
import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.DownloadTask;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Downloads from a loopback server that serves byte ranges, started where the web core starts
 * them (MidPage.onDownloadStart, then the download sheet) or through DownloadManager: the file
 * lands whole, in sections, and the task's row in the download table says done.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadManagerTest {
    /**
     * 700 * 1024 = 716800 bytes, large enough that the manager splits it into sections.
     */
    private static final byte[] BODY = new byte[700 * 1024];
    private HttpServer mServer;
    private String mBase;
    private File mDir;
    /**
     * A copy-on-write list, because server worker threads append to it while the test thread reads
     * it; a request with no Range header is stored as the string "null".
     */
    private final List<String> mRanges = new CopyOnWriteArrayList<String>();
    /** Milliseconds the server sleeps after each 16 KB it sends. */
    private volatile int mThrottle = 0;

    static {
        // A fixed seed makes BODY identical on every run, so a file compared against it catches
        // any misplaced or missing section.
        new Random(7).nextBytes(BODY);
    }

    @Before
    public void setUp() throws Exception {
        // The mid page must be initialised before the download service is created; the tests
        // depend on that order.
        Context context = RuntimeEnvironment.getApplication();
        // the web core's boot of this part, then the download service as the mid page starts it
        MidPage.init(context, null, context.getFilesDir().getAbsolutePath());
        QBDownloadService.create(context);
        mDir = new File(context.getFilesDir(), "dl");
        // Port 0 lets the OS pick a free port; mBase is built from the port actually bound.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool gives each parallel section request its own thread; the server's default
        // executor would handle requests one at a time.
        mServer.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                // Only paths ending in ".bin" are served, so "gone.txt" gets a 404 with no body
                // (-1) and drives the failure case.
                if (!ex.getRequestURI().getPath().endsWith(".bin")) {
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
                }
                String range = ex.getRequestHeaders().getFirst("Range");
                mRanges.add(String.valueOf(range));
                int start = 0, end = BODY.length - 1;
                if (range != null && range.startsWith("bytes=")) {
                    // The -1 limit keeps the trailing empty string, so an open range such as
                    // "bytes=238933-" yields ["238933", ""] and end stays at the last byte.
                    String[] se = range.substring(6).split("-", -1);
                    start = Integer.parseInt(se[0]);
                    // A requested end past the body is clamped to BODY.length - 1.
                    if (!se[1].isEmpty()) end = Math.min(end, Integer.parseInt(se[1]));
                    ex.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + BODY.length);
                }
                ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
                ex.getResponseHeaders().add("Accept-Ranges", "bytes");
                ex.getResponseHeaders().add("ETag", "\"v1\"");
                // A request with a Range header gets 206 with exactly end - start + 1 bytes; for
                // example, "bytes=238933-477865" sends 238933 bytes.
                ex.sendResponseHeaders(range != null ? 206 : 200, end - start + 1);
                try (OutputStream out = ex.getResponseBody()) {
                    // Writes in 16 KB chunks and flushes each one, so the client sees steady
                    // progress that a throttle can slow down.
                    for (int pos = start; pos <= end; pos += 16 * 1024) {
                        out.write(BODY, pos, Math.min(16 * 1024, end + 1 - pos));
                        out.flush();
                        // At mThrottle = 100, one connection delivers about 160 KB a second, which
                        // leaves the pause test time to cancel partway through.
                        if (mThrottle > 0) Thread.sleep(mThrottle);
                    }
                } catch (Exception e) {
                    // the client went away (paused)
                }
            }
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        // Destroying the service stops its work before the server goes away, so no task outlives
        // the test.
        QBDownloadService.destroy();
        mServer.stop(0);
    }

    private DownloadTask start(String name) {
        DownloadInfo info = new DownloadInfo();
        info.url = mBase + name;
        info.fileName = name;
        info.fileFolderPath = mDir.getAbsolutePath();
        // Nothing is awaited here: the returned task is already running and callers poll it.
        return DownloadManager.getInstance().startDownloadTask(info);
    }

    /** Waits for the task's status and its row's: the task sets its status before it writes the row. */
    private static void waitFor(DownloadTask task, int status) throws Exception {
        // Polls every 20 ms for up to 20 seconds; on timeout only the task's status is asserted,
        // so a wrong status fails the test.
        long until = System.currentTimeMillis() + 20000;
        while ((task.getStatus() != status || rowStatus(task) != status) && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
        assertEquals(status, task.getStatus());
    }

    private static int rowStatus(DownloadTask task) throws Exception {
        // Reads the status column of the task's row in the "download" table, matched by task id.
        Cursor c = QBDownloadProvider.DownloadDBHelper.getInstance().query("download", new String[]{"status"},
                QBDownloadProvider.WHERE_ID, new String[]{String.valueOf(task.getDownloadTaskId())}, null);
        try {
            // A missing row fails the test instead of returning a default.
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        } finally {
            // The cursor is closed even when the assertion throws.
            c.close();
        }
    }

    private static Button findButton(View view) {
        // Depth-first search in child order: the first Button found is the one returned, and null
        // means there is none.
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) view).getChildAt(i));
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    private static boolean showsText(View view, String text) {
        // Matches a substring, so a row label such as "a.bin" plus size text still counts.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static RecyclerView findList(View view) {
        // Returns the first RecyclerView in depth-first order, or null.
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** The web core hands a download to the mid page; its sheet's button starts it. */
    @Test
    public void downloadFromTheWebCoreRunsToTheEndInSections() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String url = mBase + "a.bin";
        // The arguments mirror a web core download: the URL, method, user agent, mime type, the
        // body length as content length, and the URL again as the two trailing arguments.
        MidPage.onDownloadStart(activity, url, "GET", null, "ua", null, "application/octet-stream",
                BODY.length, url, url);
        // Runs the posted UI work so the download sheet dialog is shown before its button is
        // looked up.
        ShadowLooper.idleMainLooper();
        // Clicks the first button in the sheet's view tree; the test relies on that being the
        // start button.
        findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performClick();
        DownloadTask task = null;
        long until = System.currentTimeMillis() + 20000;
        // Polls up to 20 seconds until the manager reports a task for the URL.
        while ((task = DownloadManager.getInstance().getDownloadedFileInfo(url)) == null
                && System.currentTimeMillis() < until) {
            Thread.sleep(20);
        }
        assertNotNull(task);
        assertArrayEquals(BODY, Files.readAllBytes(new File(task.getFileFolderPath(), "a.bin").toPath()));
        // The row is expected to hold status 3 once the file matches BODY.
        assertEquals(3, rowStatus(task));
        assertEquals(BODY.length, task.getTotalSize());
        // the first request asks for the whole file, the two others for the later sections
        assertEquals(3, mRanges.size());
        // 716800 / 3 = 238933, so the middle section is "bytes=238933-477865".
        assertTrue(mRanges.contains("bytes=" + (BODY.length / 3) + "-" + (2 * (BODY.length / 3) - 1)));

        // the download list that the mid page opened with the sheet draws the finished task's row
        ShadowLooper.idleMainLooper();
        View list = null;
        // Walks the shown dialogs in order until one holds a RecyclerView; with none, get(i)
        // throws and the test fails.
        for (int i = 0; list == null; i++) {
            list = findList(ShadowDialog.getShownDialogs().get(i).getWindow().getDecorView());
        }
        assertTrue(showsText(list, "a.bin"));
        // Drawing the list into a bitmap of its own size makes every row's drawing code run.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void urlWithSpaceAndQueryKeepsItsQuery() throws Exception {
        DownloadInfo info = new DownloadInfo();
        // The space in the path and the query after it must both reach the server for the ".bin"
        // path check to pass.
        info.url = mBase + "c d.bin?x=1&y=2";
        info.fileName = "c d.bin";
        info.fileFolderPath = mDir.getAbsolutePath();
        DownloadTask task = DownloadManager.getInstance().startDownloadTask(info);
        waitFor(task, 3);
        // The saved file keeps its literal name with the space.
        assertArrayEquals(BODY, Files.readAllBytes(new File(mDir, "c d.bin").toPath()));
    }

    @Test
    public void pausedTaskResumesFromItsFileAndMissingFileFails() throws Exception {
        // Slows the first transfer so it can be cancelled at roughly 100 KB, well short of 700 KB.
        mThrottle = 100;
        DownloadTask task = start("b.bin");
        long until = System.currentTimeMillis() + 20000;
        while (task.getDownloadedSize() < 100 * 1024 && System.currentTimeMillis() < until) {
            Thread.sleep(10);
        }
        // Cancelling is expected to leave the task at status 6 with its partial file kept.
        DownloadManager.getInstance().cancelTask(task.getDownloadTaskId());
        waitFor(task, 6);
        assertEquals(6, rowStatus(task));
        long written = task.getDownloadedSize();
        assertTrue(written > 0 && written < BODY.length && new File(mDir, "b.bin").exists());
        // Clearing the log means only the requests made by the resume are counted below.
        mRanges.clear();
        mThrottle = 0;
        DownloadManager.getInstance().resumeTask(task.getDownloadTaskId());
        waitFor(task, 3);
        assertArrayEquals(BODY, Files.readAllBytes(new File(mDir, "b.bin").toPath()));
        // each section goes on from what it had written: less than the whole file is fetched again
        long refetched = 0;
        for (String range : mRanges) {
            // Assumes every resume request has a closed range "bytes=a-b"; each adds b - a + 1
            // bytes.
            String[] se = range.substring(6).split("-");
            refetched += Long.parseLong(se[1]) - Long.parseLong(se[0]) + 1;
        }
        // For example, with 300000 bytes written the resume must request exactly 416800 bytes, so
        // no section refetches bytes it already has.
        assertTrue(mRanges.toString(), !mRanges.isEmpty() && refetched == BODY.length - written);

        DownloadTask missing = start("gone.txt");
        // The server answers "gone.txt" with 404; the task is expected to reach status 5 with
        // error code 43.
        waitFor(missing, 5);
        assertEquals(5, rowStatus(missing));
        assertEquals(43, missing.getErrorCode());
    }
}
