package com.tencent.tbs.ad.plugin.net;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.tbs.bugly.TBSBuglyManager;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the web core's part for 005 and 006 (nothing in the app reaches them): inits the crash-report manager,
 * posts an exception, sets the ad download listener on a web view and starts a download of an APK from a
 * loopback server. Checks nothing; prints the report file, the downloaded file and the install intent.
 * Run: mvn -q test -Dtest=TbsCorePartsExample
 */
@RunWith(RobolectricTestRunner.class)
public class TbsCorePartsExample {

    @Test
    public void run() throws Exception {
        byte[] apk = "PK\3\4 example ad apk".getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            TBSBuglyManager.initBugly(app, app.getDir("tbs_core", 0).getPath(), "1", "1");
            TBSBuglyManager.postCathcedException(new IllegalStateException("example exception from the core"));

            WebView adView = new WebView(app);
            AdDownloadListener listener = new AdDownloadListener(app);
            adView.setDownloadListener(listener::onDownloadStart);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ad/example-game.apk";
            shadowOf((android.webkit.WebView) adView.getChildAt(0)).getDownloadListener()
                    .onDownloadStart(url, "example", null, "application/vnd.android.package-archive", apk.length);
            AdFileDownloader.EXECUTOR.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();

            System.out.println(new String(Files.readAllBytes(
                    new File(app.getFilesDir(), "crashreport/reports.txt").toPath()), StandardCharsets.UTF_8));
            File file = new File(app.getExternalFilesDir("ad"), "example-game.apk");
            System.out.println("downloaded " + file + " (" + file.length() + " bytes)");
            Intent install = shadowOf(app).getNextStartedActivity();
            System.out.println("install intent: " + install);
        } finally {
            server.stop(0);
        }
    }
}
