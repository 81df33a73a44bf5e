package com.tencent.tmf.x5docpreview.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.garrevio.feportal.component.jsapi.PageTestBase;
import com.sun.net.httpserver.HttpServer;
import com.tencent.smtt.sdk.WebView;
import com.garrevio.feportal.component.webview.CustomDocShowActivity;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.Zalratec.PdfReaderWidget;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * A document link in a page of the app's web container: the container's download listener (PreviewDocImpl, set by
 * H5ContainerBuilder) asks for storage, downloads the PDF with progress into the app's document view, which shows
 * it through the web core's reader and the PDF engine; a link of a type no reader takes opens nothing.
 */
public class DocPreviewPageTest extends PageTestBase {
    private HttpServer files;

    @After
    public void stopFiles() {
        files.stop(0);
    }

    @Test
    public void pdfLinkDownloadsIntoTheDocumentViewAndAnUnknownTypeOpensNothing() throws Exception {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage(PDRectangle.A6));
            doc.addPage(new PDPage(PDRectangle.A6));
            doc.save(pdf);
        }
        byte[] body = pdf.toByteArray();
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/docs/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            exchange.close();
        });
        files.start();
        String base = "http://127.0.0.1:" + files.getAddress().getPort() + "/docs/";
        openPage();
        android.webkit.WebView system = (android.webkit.WebView) ((WebView) web.getWebViewHolder().getWebView()).getChildAt(0);

        // what the engine does when the user taps a link to a file
        shadowOf(system).getDownloadListener().onDownloadStart(base + "plan.pdf", "ua", "", "application/pdf", body.length);
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        permission.onRequestPermissionsResult(0x10, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent show = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomDocShowActivity.class.getName(), show.getComponent().getClassName());
        ShowContentActivity view = Robolectric.buildActivity(CustomDocShowActivity.class, show).setup().get();
        await("download", () -> view.mProgress.getVisibility() != View.VISIBLE);
        assertEquals(100, view.mProgress.getProgress());
        // document view (web SDK) -> the web core's reader (002) -> the PDF engine's page widget (003), pages laid out
        ViewGroup coreReader = (ViewGroup) ((ViewGroup) view.mFileReadView.getChildAt(0)).getChildAt(0);
        PdfReaderWidget pages = (PdfReaderWidget) coreReader.getChildAt(0);
        await("pages laid out", () -> pages.getContentHeight() > 0);

        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the permission screen asked of the system
        }
        shadowOf(system).getDownloadListener().onDownloadStart(base + "tool.exe", "ua", "", "application/octet-stream", 10);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
