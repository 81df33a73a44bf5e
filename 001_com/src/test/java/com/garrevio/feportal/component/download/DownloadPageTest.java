/*
 * Runs one long test against a page opened by PageTestBase, driving it through call and answer
 * pairs keyed by callback id while a loopback HttpServer serves the downloads. The steps depend on
 * their order. The video's path from the add answer is checked again by fileExist, by the player
 * intent and by the restored model. The picture must finish before the list is opened, so the
 * adapter has two rows. FeDownloadUtil holds the models across all steps; it is cleared, and the
 * server stopped, after the test.
 */
package com.garrevio.feportal.component.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garrevio.feportal.R;
import com.garrevio.feportal.TmfDelegaleApplication;
import com.garrevio.feportal.component.jsapi.PageTestBase;
import com.garrevio.feportal.component.video.FeVideoPlayActivity;
import com.garrevio.feportal.tools.UIContextHolder;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * feDownload from a page: a video downloads into the list and its DOWNLOAD_INFO row (the storage the app's start
 * opens), the download page lists it and a tap plays the local copy, a downloaded picture's row shows it, the next
 * start lists it again; a call without a category is refused.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadPageTest extends PageTestBase {
    /** The start of an mp4 file (its type is told by these bytes) and some more. */
    private static final byte[] CLIP = new byte[96 * 1024];

    static {
        // Only the first 12 bytes are set; the other 98,292 bytes of the 98,304-byte clip stay
        // zero.
        byte[] head = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        System.arraycopy(head, 0, CLIP, 0, head.length);
    }

    /**
     * Loopback server, bound to a free port inside the test and stopped after it.
     */
    private HttpServer files;

    @After
    public void stopFiles() {
        files.stop(0);
        // Clears the download models so a later test does not start with this test's rows.
        FeDownloadUtil.clear();
    }

    @Test
    public void pageDownloadsAVideoThatTheListOpensInThePlayer() throws Exception {
        // A 64 by 48 solid red JPEG; the preview check near the end looks for this red in the
        // screen's centre.
        Bitmap red = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Port 0 lets the system pick a free port, which is read back from getAddress when the
        // URLs are built.
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/", exchange -> {
            // Paths ending in .jpg get the red JPEG; every other path, including the video URL,
            // gets CLIP.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".jpg") ? jpeg.toByteArray() : CLIP;
            // Sends the exact length up front, so the downloaded file can be compared byte for
            // byte with body.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            exchange.close();
        });
        files.start();
        String url = "http://127.0.0.1:" + files.getAddress().getPort() + "/videos/intro.mp4";
        openPage();

        // An empty category is refused before any download starts, and it leaves no DOWNLOAD_INFO
        // row, as the count of one below shows.
        call("feDownload", "{\"actionType\":\"add\",\"url\":\"" + url + "\",\"category\":\"\"}", 51);
        JSONObject refused = answer(51);
        assertFalse(refused.getBoolean("isSuccess"));
        assertEquals("缺少必要参数", refused.getString("error"));

        // The same URL with category video is accepted, and the answer's path is where the file
        // lands.
        call("feDownload", "{\"actionType\":\"add\",\"url\":\"" + url + "\",\"category\":\"video\"}", 52);
        JSONObject added = answer(52);
        assertTrue(added.getBoolean("isSuccess"));
        String path = added.getString("path");
        DownloadModel model = FeDownloadUtil.getModelWithUrl(url);
        // Waits for either end status, the finished one or the failed one, so a failed download
        // shows up as the assert below failing rather than as a timeout.
        await("download", () -> "已完成".equals(model.status) || "下载失败".equals(model.status));
        assertEquals("已完成", model.status);
        assertArrayEquals(CLIP, Files.readAllBytes(new File(path).toPath()));
        // Read before the picture is added, so exactly one row, the video's, is expected.
        List<DownloadInfo> rows = DaoUtilsStore.getInstance().getmDownloadInfoDaoUtils().queryAll();
        assertEquals(1, rows.size());
        assertEquals("video", rows.get(0).category);
        assertEquals("已完成", rows.get(0).status);

        // fileExist for the finished URL answers with the same path that the add returned.
        call("feDownload", "{\"actionType\":\"fileExist\",\"url\":\"" + url + "\"}", 53);
        assertEquals(path, answer(53).getString("filePath"));
        String picture = "http://127.0.0.1:" + files.getAddress().getPort() + "/pictures/red.jpg";
        call("feDownload", "{\"actionType\":\"add\",\"url\":\"" + picture + "\",\"category\":\"image\"}", 55);
        // The list below is expected to count two rows, so the picture's download is awaited
        // first; its callback 55 is never read.
        await("picture", () -> "已完成".equals(FeDownloadUtil.getModelWithUrl(picture).status));

        // The container starts FeDownloadActivity for a result; the test takes that intent from
        // the page's shadow and builds the activity itself.
        call("feDownload", "{\"actionType\":\"openDownloadPage\"}", 54);
        Intent open = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(FeDownloadActivity.class.getName(), open.getComponent().getClassName());
        FeDownloadActivity list = Robolectric.buildActivity(FeDownloadActivity.class, open).setup().get();
        RecyclerView rows2 = list.findViewById(R.id.id_recycle_view);
        // Measuring and laying out at 1080 by 1920 makes the RecyclerView create its row views,
        // which getChildAt needs.
        rows2.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows2.layout(0, 0, 1080, 1920);
        assertEquals(2, rows2.getAdapter().getItemCount());
        // Row 0 is the video, which was added first; its text includes the finished status.
        assertTrue(texts(rows2.getChildAt(0)).contains("已完成"));

        // Tapping the video row starts FeVideoPlayActivity with the URL as data and the downloaded
        // path as localPath.
        rows2.getChildAt(0).performClick();
        Intent play = nextStarted(list, FeVideoPlayActivity.class);
        assertEquals(url, play.getStringExtra("data"));
        assertEquals(path, play.getStringExtra("localPath"));
        // the picture's row opens the preview, which shows the picture's pixels
        rows2.getChildAt(1).performClick();
        Intent preview = nextStarted(list, FeImagePreviewActivity.class);
        // The preview is built and its whole window is drawn into a 720 by 1280 bitmap, so its
        // pixels can be read.
        View screen = Robolectric.buildActivity(FeImagePreviewActivity.class, preview).setup().get().getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        Bitmap shot = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The centre pixel (360, 640) should fall on the picture. JPEG is lossy, so red is checked
        // as above 200 with green and blue under 60, not as an exact value.
        int pixel = shot.getPixel(360, 640);
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);

        // the app's next start: the list is read back from DOWNLOAD_INFO
        FeDownloadUtil.getInstance().dataSource.clear();
        // init is not public, so it is fetched with getDeclaredMethod and made accessible before
        // it runs on the delegate application.
        Method start = TmfDelegaleApplication.class.getDeclaredMethod("init");
        start.setAccessible(true);
        start.invoke(UIContextHolder.delegateApplication);
        // After the list was emptied, the model comes back from the table with the path and
        // category written at download time.
        DownloadModel restored = FeDownloadUtil.getModelWithUrl(url);
        assertEquals(path, restored.filePath);
        assertEquals("video", restored.category);
    }
}
