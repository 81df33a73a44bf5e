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

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * feDocumentReader from a page: a PDF opens in the app's PDF screen under the watermark with the page's collection
 * flag, whose button answers the page; a missing PDF says it failed, and other documents go to the document view.
 */
public class DocumentReaderPageTest extends PageTestBase {

    private YDPDFReader read(String path, int callbackId) throws Exception {
        call("feDocumentReader", new JSONObject().put("action", "read").put("path", path).put("isCollection", true)
                .put("message", "已收藏").put("collectionCallBack", "{\"sessionId\":\"s\",\"funcId\":77}")
                .put("extras", new JSONObject()).toString(), callbackId);
        Intent open = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(YDPDFReader.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("isColl", 0));
        YDPDFReader reader = Robolectric.buildActivity(YDPDFReader.class, open).setup().get();
        await("pdf loaded", () -> reader.loadingBuilder != null && !reader.loadingBuilder.isShowing());
        return reader;
    }

    @Test
    public void pdfOpensWithWatermarkAndCollectionFlagAndOthersGoWhereTheyBelong() throws Exception {
        openPage();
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
        assertEquals(View.VISIBLE, reader.pdfView.getChildAt(1).getVisibility());
        assertEquals(PDFWaterMarkView.class, reader.pdfView.getChildAt(1).getClass());
        assertEquals(R.drawable.shoucangs, shadowOf(reader.collectionButton.getDrawable()).getCreatedFromResId());

        // half a second later the page's collection state and callback reach the PDF screen; its button answers
        await("collection state", () -> reader.pdfCallBack != null);
        assertTrue(reader.isCollection);
        reader.findViewById(R.id.right_btn).performClick();
        await("collection answer", () -> lastScript().contains("\"funcId\":77"));
        JSONObject answer = new JSONObject(lastScript().substring(lastScript().indexOf('{'), lastScript().length() - 1));
        assertTrue(answer.getBoolean("status"));

        // a PDF that is not there: the screen says it failed
        read(new File(app.getFilesDir(), "none.pdf").getAbsolutePath(), 62);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("加载失败"));

        // a web address goes to the web container, another document to the document view
        call("feDocumentReader", "{\"action\":\"read\",\"path\":\"http://a.portal-app.example/doc/guide\"}", 63);
        assertEquals("http://a.portal-app.example/doc/guide",
                nextStarted(page, com.garrevio.feportal.business.base.FeWebViewActivity.class).getStringExtra("data"));
        call("feDocumentReader", "{\"action\":\"read\",\"path\":\"/sdcard/notes.txt\"}", 64);
        assertEquals("/sdcard/notes.txt", nextStarted(page, CustomDocShowActivity.class).getStringExtra("file_path"));
    }
}
