package com.garrevio.feportal.component.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garrevio.feportal.R;
import com.garrevio.feportal.TmfDelegaleApplication;
import com.garrevio.feportal.component.jsapi.PageTestBase;
import com.garrevio.feportal.component.video.FeVideoPlayActivity;
import com.garrevio.feportal.tools.UIContextHolder;
import com.sun.net.httpserver.HttpServer;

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

/**
 * feDownload from a page: a video downloads into the list and its DOWNLOAD_INFO row (the storage the app's start
 * opens), the download page lists it and a tap plays the local copy, the next start lists it again; a call without a
 * category is refused.
 */
public class DownloadPageTest extends PageTestBase {
    /** The start of an mp4 file (its type is told by these bytes) and some more. */
    private static final byte[] CLIP = new byte[96 * 1024];

    static {
        byte[] head = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        System.arraycopy(head, 0, CLIP, 0, head.length);
    }

    private HttpServer files;

    @After
    public void stopFiles() {
        files.stop(0);
        FeDownloadUtil.clear();
    }

    @Test
    public void pageDownloadsAVideoThatTheListOpensInThePlayer() throws Exception {
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/videos/", exchange -> {
            exchange.sendResponseHeaders(200, CLIP.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(CLIP);
            }
            exchange.close();
        });
        files.start();
        String url = "http://127.0.0.1:" + files.getAddress().getPort() + "/videos/intro.mp4";
        openPage();

        call("feDownload", "{\"actionType\":\"add\",\"url\":\"" + url + "\",\"category\":\"\"}", 51);
        JSONObject refused = answer(51);
        assertFalse(refused.getBoolean("isSuccess"));
        assertEquals("缺少必要参数", refused.getString("error"));

        call("feDownload", "{\"actionType\":\"add\",\"url\":\"" + url + "\",\"category\":\"video\"}", 52);
        JSONObject added = answer(52);
        assertTrue(added.getBoolean("isSuccess"));
        String path = added.getString("path");
        DownloadModel model = FeDownloadUtil.getModelWithUrl(url);
        await("download", () -> "已完成".equals(model.status) || "下载失败".equals(model.status));
        assertEquals("已完成", model.status);
        assertArrayEquals(CLIP, Files.readAllBytes(new File(path).toPath()));
        List<DownloadInfo> rows = DaoUtilsStore.getInstance().getmDownloadInfoDaoUtils().queryAll();
        assertEquals(1, rows.size());
        assertEquals("video", rows.get(0).category);
        assertEquals("已完成", rows.get(0).status);

        call("feDownload", "{\"actionType\":\"fileExist\",\"url\":\"" + url + "\"}", 53);
        assertEquals(path, answer(53).getString("filePath"));

        call("feDownload", "{\"actionType\":\"openDownloadPage\"}", 54);
        Intent open = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(FeDownloadActivity.class.getName(), open.getComponent().getClassName());
        FeDownloadActivity list = Robolectric.buildActivity(FeDownloadActivity.class, open).setup().get();
        RecyclerView rows2 = list.findViewById(R.id.id_recycle_view);
        rows2.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows2.layout(0, 0, 1080, 1920);
        assertEquals(1, rows2.getAdapter().getItemCount());
        assertTrue(texts(rows2.getChildAt(0)).contains("已完成"));

        rows2.getChildAt(0).performClick();
        Intent play = nextStarted(list, FeVideoPlayActivity.class);
        assertEquals(url, play.getStringExtra("data"));
        assertEquals(path, play.getStringExtra("localPath"));

        // the app's next start: the list is read back from DOWNLOAD_INFO
        FeDownloadUtil.getInstance().dataSource.clear();
        Method start = TmfDelegaleApplication.class.getDeclaredMethod("init");
        start.setAccessible(true);
        start.invoke(UIContextHolder.delegateApplication);
        DownloadModel restored = FeDownloadUtil.getModelWithUrl(url);
        assertEquals(path, restored.filePath);
        assertEquals("video", restored.category);
    }
}
