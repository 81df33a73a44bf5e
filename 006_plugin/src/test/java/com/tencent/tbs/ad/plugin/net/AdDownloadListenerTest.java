/*
 * Drives AdDownloadListener against a loopback HTTP server that answers 200 with BODY for any path
 * under /files/ and 404 for everything else. Each test calls onDownloadStart and then
 * finishDownloads. That waits for the downloader's executor and idles the main looper, so file
 * writes and any started activity exist before the assertions run. Downloads are expected in the
 * app's external "ad" folder. APKs must also start an ACTION_VIEW activity carrying the APK type,
 * and other files must not.
 */
package com.tencent.tbs.ad.plugin.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.StrictMode;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdDownloadListenerTest {
    /**
     * The first test passes this type with different letter case and still expects an install, so
     * the listener's type match has to ignore case.
     */
    private static final String APK = "application/vnd.android.package-archive";
    private static final byte[] BODY = "PK\3\4 not really an apk".getBytes();

    private HttpServer server;
    private String base;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().startsWith("/files/");
            // A length of -1 tells HttpServer there is no response body, which is what the 404
            // sends.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? BODY.length : -1);
            if (found) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(BODY);
                }
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps each authority's roots in a static cache; every test has new app folders
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void finishDownloads() throws Exception {
        // Waiting on an empty task relies on earlier downloads on EXECUTOR finishing before it;
        // idling the main looper afterwards runs whatever they posted back, such as starting the
        // installer.
        AdFileDownloader.EXECUTOR.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void apkDownloadIsNamedFromTheUrlSavedAndHandedToTheInstaller() throws Exception {
        AdDownloadListener listener = new AdDownloadListener(app);
        listener.onDownloadStart(base + "/files/game.apk?from=ad", "ua", null, "Application/Vnd.Android.Package-Archive",
                BODY.length);
        finishDownloads();

        // The saved name is the URL path's last segment with the query string ?from=ad dropped.
        File file = new File(app.getExternalFilesDir("ad"), "game.apk");
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(APK, install.getType());
        assertEquals("game.apk", install.getData().getLastPathSegment());
    }

    @Test
    public void otherFilesAreNotInstalledAndFailedOrShortDownloadsLeaveNoFile() throws Exception {
        AdDownloadListener listener = new AdDownloadListener(app);
        // The path ends in "x", so the name must come from the Content-Disposition filename; a
        // content length of -1 means unknown and the download still has to succeed.
        listener.onDownloadStart(base + "/files/x", "ua", "attachment; filename=\"brochure.pdf\"", "application/pdf",
                -1);
        // The server answers 404 here, so no gone.apk may be left behind.
        listener.onDownloadStart(base + "/missing/gone.apk", "ua", null, APK, 10);
        // The announced length is one byte more than the server sends, so this download must count
        // as short: neither the final file nor its .part file may remain.
        listener.onDownloadStart(base + "/files/short.apk", "ua", null, APK, BODY.length + 1);
        finishDownloads();

        File dir = app.getExternalFilesDir("ad");
        assertArrayEquals(BODY, Files.readAllBytes(new File(dir, "brochure.pdf").toPath()));
        assertFalse(new File(dir, "gone.apk").exists());
        assertFalse(new File(dir, "short.apk").exists());
        assertFalse(new File(dir, "short.apk.part").exists());
        // None of the three downloads may start an install activity, not even the two announced as
        // APKs.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void apkInAHostWithoutTheFileProviderIsSavedWithoutCrashingTheApp() throws Exception {
        // With the provider removed, the listener has no FileProvider to turn the saved APK into a
        // content Uri, and it must still save the file.
        shadowOf(app.getPackageManager()).removeProvider(new ComponentName(app, "androidx.core.content.FileProvider"));
        // what Android does for apps that target SDK 24 or later
        StrictMode.enableDeathOnFileUriExposure();
        try {
            new AdDownloadListener(app).onDownloadStart(base + "/files/game.apk", "ua", null, APK, BODY.length);
            finishDownloads();
        } finally {
            // Death on file Uri exposure applies to the whole process, so it is turned off again
            // even when the download or the wait throws.
            StrictMode.disableDeathOnFileUriExposure();
        }

        // Reaching this line shows nothing threw under the stricter mode; the file must still be
        // saved in full.
        assertArrayEquals(BODY, Files.readAllBytes(new File(app.getExternalFilesDir("ad"), "game.apk").toPath()));
    }
}
