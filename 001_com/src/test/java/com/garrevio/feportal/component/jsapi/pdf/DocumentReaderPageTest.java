/*
 * Drives the feDocumentReader page call end to end, using PDFBox to write real PDF files so the
 * reader screen opens actual documents. The read helper sends a read request with the collection
 * flag set and checks that the started activity is YDPDFReader with isColl 1. It then builds that
 * activity from the same intent and waits for its loading dialog to close. The first test checks
 * the page count, the watermark child and the collection button, then the collection answer and
 * where missing PDFs, web addresses and other files are routed. The second test draws a QR code
 * into a PDF and follows the link that is offered.
 */
package com.garrevio.feportal.component.jsapi.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.garrevio.feportal.R;
import com.garrevio.feportal.component.jsapi.PageTestBase;
import com.garrevio.feportal.component.webview.CustomDocShowActivity;

import java.io.File;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * feDocumentReader from a page: a PDF opens in the app's PDF screen under the watermark with the page's collection
 * flag, whose button answers the page; a missing PDF says it failed, and other documents go to the document view.
 * A QR code printed in a PDF is offered as a link that opens in its own screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentReaderPageTest extends PageTestBase {

    /**
     * Returns the reader only once its loading dialog exists and is no longer showing, so callers
     * can inspect the page count or a failure dialog. Each call in a test passes its own callback
     * id.
     */
    private YDPDFReader read(String path, int callbackId) throws Exception {
        // The isCollection value of true is what the isColl extra of 1 checked below reflects. The
        // collectionCallBack carries funcId 77, which the later collection answer is searched for.
        call("feDocumentReader", new JSONObject().put("action", "read").put("path", path).put("isCollection", true)
                .put("message", "已收藏").put("collectionCallBack", "{\"sessionId\":\"s\",\"funcId\":77}")
                .put("extras", new JSONObject()).toString(), callbackId);
        // The page starts the reader for a result, so the intent is taken from the next activity
        // started for a result, not from a plain start.
        Intent open = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(YDPDFReader.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("isColl", 0));
        // Robolectric does not launch a started activity by itself. Building the reader from the
        // captured intent runs it with exactly the extras the page sent.
        YDPDFReader reader = Robolectric.buildActivity(YDPDFReader.class, open).setup().get();
        // loadingBuilder is null until the reader creates its dialog. The null check guards the
        // isShowing call and keeps the wait going until the dialog exists.
        await("pdf loaded", () -> reader.loadingBuilder != null && !reader.loadingBuilder.isShowing());
        return reader;
    }

    @Test
    public void pdfOpensWithWatermarkAndCollectionFlagAndOthersGoWhereTheyBelong() throws Exception {
        openPage();
        // Three A6 pages give the page count of 3 and the page text 1/3 that are asserted below.
        File pdf = new File(app.getFilesDir(), "contract.pdf");
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < 3; i++) {
                doc.addPage(new PDPage(PDRectangle.A6));
            }
            doc.save(pdf);
        }
        YDPDFReader reader = read(pdf.getAbsolutePath(), 61);
        assertEquals(3, reader.pdfView.getPageCount());
        assertEquals("1/3", reader.pdfView.getPageText());
        // Child 1 of the PDF view is the watermark overlay. It must be a visible PDFWaterMarkView.
        assertEquals(View.VISIBLE, reader.pdfView.getChildAt(1).getVisibility());
        assertEquals(PDFWaterMarkView.class, reader.pdfView.getChildAt(1).getClass());
        // Drawables cannot be compared directly, so the button's image is checked through the
        // resource id its shadow was created from.
        assertEquals(R.drawable.shoucangs, shadowOf(reader.collectionButton.getDrawable()).getCreatedFromResId());

        // half a second later the page's collection state and callback reach the PDF screen; its button answers
        await("collection state", () -> reader.pdfCallBack != null);
        assertTrue(reader.isCollection);
        // Clicking right_btn makes the reader answer through the callback it received. The test
        // then waits for a script that mentions funcId 77.
        reader.findViewById(R.id.right_btn).performClick();
        await("collection answer", () -> lastScript().contains("\"funcId\":77"));
        // The JSON argument is cut from the first brace to one character before the end of the
        // script. The script is therefore expected to end with exactly one character after the
        // object.
        JSONObject answer = new JSONObject(lastScript().substring(lastScript().indexOf('{'), lastScript().length() - 1));
        assertTrue(answer.getBoolean("status"));

        // a page that gives no extras opens the PDF all the same
        call("feDocumentReader", "{\"action\":\"read\",\"path\":\"" + pdf.getAbsolutePath() + "\"}", 65);
        // With no isCollection, message or extras in the request, the read still starts
        // YDPDFReader.
        assertEquals(YDPDFReader.class.getName(), shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // a PDF that is not there: the screen says it failed
        read(new File(app.getFilesDir(), "none.pdf").getAbsolutePath(), 62);
        // read still returns for a missing file because the loading dialog closes. The failure
        // text is collected from the decor view of the latest dialog.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("加载失败"));

        // a web address goes to the web container, another document to the document view
        call("feDocumentReader", "{\"action\":\"read\",\"path\":\"http://a.portal-app.example/doc/guide\"}", 63);
        // A path that starts with http goes to FeWebViewActivity, with the address in the data
        // extra.
        assertEquals("http://a.portal-app.example/doc/guide",
                nextStarted(page, com.garrevio.feportal.business.base.FeWebViewActivity.class).getStringExtra("data"));
        call("feDocumentReader", "{\"action\":\"read\",\"path\":\"/sdcard/notes.txt\"}", 64);
        // A local path that is not a PDF goes to CustomDocShowActivity under the file_path extra.
        assertEquals("/sdcard/notes.txt", nextStarted(page, CustomDocShowActivity.class).getStringExtra("file_path"));
    }

    @Test
    public void qrCodeInAPdfIsOfferedAndOpensItsLink() throws Exception {
        openPage();
        String link = "https://a.portal-app.example/forms/leave";
        // The 200 by 200 bit matrix is copied pixel by pixel into an AWT RGB image, black for set
        // modules and white elsewhere, because LosslessFactory takes a BufferedImage.
        BitMatrix matrix = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage code = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                code.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File pdf = new File(app.getFilesDir(), "notice.pdf");
        try (PDDocument doc = new PDDocument()) {
            PDPage first = new PDPage(PDRectangle.A4);
            doc.addPage(first);
            try (PDPageContentStream content = new PDPageContentStream(doc, first)) {
                // The code is drawn 300 points square on the A4 page, which scales the 200 pixel
                // image up by 1.5 so the code is large on the page.
                content.drawImage(LosslessFactory.createFromImage(doc, code), 150, 400, 300, 300);
            }
            doc.save(pdf);
        }
        read(pdf.getAbsolutePath(), 65);
        // The links are offered in an alert dialog that appears after loading, so the test waits
        // until one exists.
        await("links offered", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog offer = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(link, offer.getItems()[0].toString());
        offer.clickOnItem(0);
        Intent open = shadowOf(app).getNextStartedActivity();
        // Other activities may have been started on the application first, so started intents are
        // skipped until one targets PDFWebView.
        while (!PDFWebView.class.getName().equals(open.getComponent().getClassName())) {
            open = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(link, open.getCharSequenceExtra("url").toString());
        // The link screen also receives a watermark extra, which is asserted against a fixed text.
        assertEquals("示例公司", open.getStringExtra("waterMark"));
    }
}
