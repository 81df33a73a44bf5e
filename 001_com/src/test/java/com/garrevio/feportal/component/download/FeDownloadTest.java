/*
 * Drives FeDownloadUtil, the download models and the DOWNLOAD_INFO table directly, without a page,
 * against a loopback server whose handler can stall halfway through a body. Each test adds a model
 * through the add helper. It then polls with runUntil, or with a loop that idles the main looper,
 * so work posted to the main thread takes effect while the download runs. The list row is checked
 * through a FeDownloadAdapter bound to the same dataSource, and the table through row, which looks
 * a model up by its key. tearDown stops the server and clears FeDownloadUtil between tests.
 */
package com.garrevio.feportal.component.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevio.feportal.R;
import com.qmuiteam.qmui.widget.QMUIProgressBar;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A download added the way feDownload's "add" does it (model, startTask, FeDownloadUtil.addModel, a DOWNLOAD_INFO
 * row) runs over HTTP from a loopback server, and the list row bound by FeDownloadAdapter follows it.
 */
@RunWith(RobolectricTestRunner.class)
public class FeDownloadTest {
    /**
     * 300 * 1024 = 307,200 bytes, which the list and the table show as 307.2 kB, that is, divided
     * by 1000.
     */
    private static final byte[] BODY = new byte[300 * 1024];

    static {
        for (int i = 0; i < BODY.length; i++) {
            // Fills each byte from its index; for example i = 9 gives 279, stored as 23 after the
            // byte cast, so a shifted or cut-short copy would not match.
            BODY[i] = (byte) (i * 31);
        }
    }

    private HttpServer server;
    /**
     * URL prefix for the /files/ context; it ends in a slash, so file names are appended directly.
     */
    private String base;
    /**
     * Download folder under the app's external cache dir, passed to every DownloadModel.
     */
    private String path;
    /** While set, the server sends half the body and waits for the latch before the rest. */
    private volatile CountDownLatch hold;
    /**
     * A plain activity that hosts the list in showList.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/", exchange -> {
            // Only .bin paths are served; anything else, such as missing.pdf, gets a 404, where -1
            // means no response body.
            if (!exchange.getRequestURI().getPath().endsWith(".bin")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.sendResponseHeaders(200, BODY.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // Reads hold once, so the decision to send half and wait and the later write use
                // the same latch even if the field changes meanwhile.
                CountDownLatch latch = hold;
                // With a latch, half is 153,600 bytes; without one it is 0, so the first write
                // sends nothing and the second sends everything.
                int half = latch == null ? 0 : BODY.length / 2;
                out.write(BODY, 0, half);
                // Flushes so the client receives the first half while the handler waits.
                out.flush();
                if (latch != null) {
                    // The wait is capped at 10 seconds, so a test that never counts down does not
                    // hold the handler for good.
                    latch.await(10, TimeUnit.SECONDS);
                }
                out.write(BODY, half, BODY.length - half);
            } catch (Exception e) {
                // the client went away (cancelled)
            }
            exchange.close();
        });
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
        Application app = RuntimeEnvironment.getApplication();
        // The DAO layer is set up with the application before add inserts rows or row queries the
        // table.
        DaoManager.getInstance().init(app);
        path = app.getExternalCacheDir().getAbsolutePath() + "/download";
    }

    @After
    public void tearDown() {
        server.stop(0);
        // FeDownloadUtil keeps its models between tests, so they are cleared here.
        FeDownloadUtil.clear();
    }

    /** What feDownload's "add" does. */
    private DownloadModel add(String url, String fileName) {
        DownloadModel model = new DownloadModel(null, url, path, fileName, "", "");
        // The task is started before addModel, in the same order as the page's add. addModel must
        // accept the model; the end of the first test shows it refuses a URL whose file is already
        // there.
        model.startTask();
        assertTrue(FeDownloadUtil.addModel(model));
        // The row copies the model's fields, with category doc and the model's current status.
        DownloadInfo info = new DownloadInfo(model.id, model.url, model.key, model.filePath, model.name,
                model.parentFile.getPath(), "doc", model.startTime, model.fileSize, model.status);
        DaoUtilsStore.getInstance().getmDownloadInfoDaoUtils().insert(info);
        // The model takes the row's id, so both refer to the same DOWNLOAD_INFO row.
        model.id = info.id;
        return model;
    }

    /** The download list as FeDownloadActivity builds it, laid out with its first row bound. */
    private View showList() {
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter wraps the live dataSource, so the bound row follows the models as they
        // change.
        recyclerView.setAdapter(new FeDownloadAdapter(R.layout.item_download, FeDownloadUtil.getInstance().dataSource));
        activity.setContentView(recyclerView);
        // Measuring and laying out at 1080 by 1920 creates the row views; child 0 is the first
        // model's row.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 1920);
        return recyclerView.getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void runUntil(DownloadModel model, String... statuses) throws InterruptedException {
        // Gives up after 20 seconds and puts the last status in the error.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Runs pending main-thread work on each pass, so whatever the download posts there
            // takes effect before the status is checked.
            shadowOf(Looper.getMainLooper()).idle();
            for (String s : statuses) {
                if (s.equals(model.status)) {
                    return;
                }
            }
            // Sleeps 10 ms between passes to give the download time.
            Thread.sleep(10);
        }
        throw new AssertionError("status stayed " + model.status);
    }

    private static DownloadInfo row(DownloadModel model) {
        List<DownloadInfo> rows = DaoUtilsStore.getInstance().getmDownloadInfoDaoUtils()
                .queryByNativeSql("WHERE T.\"KEY\" = ?", new String[]{model.key});
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    @Test
    public void downloadCompletesWithProgressIntoTheTableAndTheList() throws Exception {
        DownloadModel model = add(base + "a1b2.bin", "report.bin");
        View item = showList();
        // The name label is filled when the row is bound, before any bytes arrive.
        assertEquals("文件名：report.bin", text(item, R.id.id_text_tv));

        runUntil(model, "已完成", "下载失败");

        assertEquals("已完成", model.status);
        // The final file sits in path under the given name.
        assertEquals(new File(path, "report.bin").getPath(), model.filePath);
        assertArrayEquals(BODY, Files.readAllBytes(new File(model.filePath).toPath()));
        // Progress reads 100 once the download is finished, and the size label shows 307,200 bytes
        // as 307.2 kB.
        assertEquals(100, ((QMUIProgressBar) item.findViewById(R.id.id_progress)).getProgress());
        assertEquals("已完成", text(item, R.id.id_progress_status));
        assertEquals("文件大小：307.2 kB", text(item, R.id.id_progress_percent));
        DownloadInfo info = row(model);
        assertEquals("已完成", info.status);
        assertEquals("307.2 kB", info.fileSize);
        assertEquals(model.filePath, info.filePath);

        // A second add of the same url is refused while its file is there.
        DownloadModel again = new DownloadModel(null, base + "a1b2.bin", path, "report.bin", "", "");
        assertFalse(FeDownloadUtil.addModel(again));
    }

    @Test
    public void missingFileEndsAsFailed() throws Exception {
        // missing.pdf does not end in .bin, so the server answers 404; the empty file name leaves
        // the model to choose the file's name.
        DownloadModel model = add(base + "missing.pdf", "");
        View item = showList();

        runUntil(model, "已完成", "下载失败");

        assertEquals("下载失败", model.status);
        // A failed download leaves no file at filePath.
        assertFalse(new File(model.filePath).exists());
        assertEquals("下载失败", text(item, R.id.id_progress_status));
        assertEquals("下载失败", row(model).status);
    }

    @Test
    public void deletingARunningDownloadStopsItAndDropsItsRow() throws Exception {
        // Set before add, so the first request stalls after half the body.
        hold = new CountDownLatch(1);
        DownloadModel model = add(base + "c3d4.bin", "");
        // While the download runs it writes to filePath plus .part; the loop below watches that
        // file's length.
        File part = new File(model.filePath + ".part");
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 seconds until the part file holds the 153,600 bytes sent before the
        // stall.
        while (part.length() < BODY.length / 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(shark.StatusUtil.Status.RUNNING, FeDownloadManager.getInstance().getTaskStatus(model.task));

        // What the list's delete does.
        model.removeTask();
        // Removing the model after its task drops it from the list and removes its DOWNLOAD_INFO
        // row, as the checks at the end show.
        FeDownloadUtil.removeModel(model);
        // Releases the handler only after removal, so the stall lasts until the delete has
        // happened.
        hold.countDown();
        end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 seconds until the task leaves RUNNING.
        while (FeDownloadManager.getInstance().getTaskStatus(model.task) == shark.StatusUtil.Status.RUNNING
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // One more idle runs any main-thread work posted while the task stopped.
        shadowOf(Looper.getMainLooper()).idle();

        // The stopped task is IDLE; no final file, no model and no table row remain.
        assertEquals(shark.StatusUtil.Status.IDLE, FeDownloadManager.getInstance().getTaskStatus(model.task));
        assertFalse(new File(model.filePath).exists());
        assertTrue(FeDownloadUtil.getAllModels().isEmpty());
        assertTrue(DaoUtilsStore.getInstance().getmDownloadInfoDaoUtils().queryAll().isEmpty());
    }
}
