/*
 * Drives PreviewDocImpl's download path end to end under Robolectric. Before each test a loopback
 * HttpServer starts, serving a fixed two-line text at /docs/notes.txt and a 404 for every other
 * path. clickLink builds a preview on a bare activity and fires onDownloadStart. It grants storage
 * in the PermissionActivity that this starts, then launches the CustomDocShowActivity started next
 * and pumps the main looper until the progress bar hides. The tests then check either the text
 * shown through the nested reader views or the failure tip with an empty reader.
 */
package com.tencent.tmf.x5docpreview.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrevio.feportal.component.webview.CustomDocShowActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.tmf.base.api.TMFBase;
import com.tencent.tmf.base.api.TMFBaseConfig;
import com.tencent.tmf.x5docpreview.api.PreviewDocImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** A document link in the web view downloads from a loopback server with progress and opens in the document view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreviewDocTest {
    /**
     * Bytes served for notes.txt; the same length is also passed as the content length to
     * onDownloadStart.
     */
    private static final byte[] NOTES = "meeting notes\nsecond line".getBytes(StandardCharsets.UTF_8);
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the server's address
        // when base is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/docs/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().endsWith("/notes.txt");
            // For the 404 the length is -1, which HttpServer takes as no body, so only the found
            // path writes bytes before the exchange is closed.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? NOTES.length : -1);
            if (found) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(NOTES);
                }
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/docs/";
        // The base init runs only when no context is set yet, so a later test in the same runtime
        // does not repeat it.
        if (TMFBase.getContext() == null) {
            // what the app's start (TmfDelegaleApplication.initBase) does
            TMFBase.init(RuntimeEnvironment.getApplication(), new TMFBaseConfig.Builder().debug(true).build());
        }
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** The web view's download listener asks for storage, opens the document view and downloads into it. */
    private ShowContentActivity clickLink(String url) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        PreviewDocImpl preview = new PreviewDocImpl.Builder().with(page).setContentActivity(CustomDocShowActivity.class).create();
        preview.onDownloadStart(url, "test", "", "text/plain", NOTES.length);

        // Started activities are taken from the shadow's queue in order: first the permission
        // screen, then the document view.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        String[] wanted = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Passing a granted result for request code 0x10 is what lets PermissionActivity go on to
        // start the document view checked next.
        permission.onRequestPermissionsResult(0x10, wanted, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent show = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomDocShowActivity.class.getName(), show.getComponent().getClassName());
        // The document view is started without a file path extra; the file reaches it through the
        // download instead.
        assertNull(show.getStringExtra(PreviewConfig.PARAM_FILE_PATH));
        ShowContentActivity view = Robolectric.buildActivity(CustomDocShowActivity.class, show).setup().get();
        // Idling the main looper runs the posted progress updates. The loop sleeps 10 ms between
        // checks and fails once 20 seconds pass with the progress bar still visible.
        long end = System.currentTimeMillis() + 20000;
        while (view.mProgress.getVisibility() == View.VISIBLE) {
            if (System.currentTimeMillis() > end) {
                fail("download did not end");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return view;
    }

    @Test
    public void documentLinkDownloadsAndOpensInTheDocumentView() throws Exception {
        ShowContentActivity view = clickLink(base + "notes.txt");
        assertEquals(100, view.mProgress.getProgress());
        assertEquals(View.GONE, view.mLoadingTips.getVisibility());
        // document view (web SDK) -> the web core's reader (002) -> its text page
        ViewGroup sdkReader = (ViewGroup) view.mFileReadView.getChildAt(0);
        ViewGroup coreReader = (ViewGroup) sdkReader.getChildAt(0);
        TextView text = (TextView) ((ScrollView) coreReader.getChildAt(0)).getChildAt(0);
        assertEquals("meeting notes\nsecond line", text.getText().toString());
    }

    @Test
    public void failedDownloadSaysSoInTheDocumentView() throws Exception {
        // gone.txt gets a 404 from the server, so the download fails: the progress bar is hidden,
        // the tip shows the failure text and no reader view is added.
        ShowContentActivity view = clickLink(base + "gone.txt");
        assertEquals(View.GONE, view.mProgress.getVisibility());
        assertEquals("文档加载失败！", view.mLoadingTips.getText().toString());
        assertEquals(0, view.mFileReadView.getChildCount());
    }
}
