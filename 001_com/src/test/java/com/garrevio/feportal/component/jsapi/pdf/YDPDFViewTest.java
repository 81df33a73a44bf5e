/*
 * Tests YDPDFView on its own inside a bare Robolectric activity, without the page bridge. show
 * builds the view from a JSON parameter object and registers a callback that records every
 * loadComplete value in the shared loaded list. It then attaches the view to the activity's
 * content and pumps the main looper until a new value arrives or 20 seconds pass. An empty string
 * in loaded marks a successful load and LOAD_FAILED marks a failure.
 */
package com.garrevio.feportal.component.jsapi.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The PDF view opens a document through the PDF engine, shows its page count under the watermark, or says it failed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YDPDFViewTest {
    /**
     * Shared across the show calls of one test, in call order: index 0 holds the first view's
     * result and index 1 the second's.
     */
    private final List<String> loaded = new ArrayList<>();

    private YDPDFView show(Activity activity, String path) throws Exception {
        JSONObject params = new JSONObject();
        params.put("url", path);
        params.put("waterMark", "示例公司");
        params.put("isColl", 0);
        // Taking the size before building lets show wait for this view's own result even when
        // earlier views have already reported.
        int before = loaded.size();
        YDPDFView view = new YDPDFView(activity, params);
        // Only loadComplete is recorded; the other two callbacks are left empty.
        view.setCallBack(new YDPDFView.Callbackinterface() {
            @Override
            public void callbackfun(ArrayList ids) {
            }

            @Override
            public void loadComplete(String e) {
                loaded.add(e);
            }

            @Override
            public void callbackGetPath(String result) {
            }
        });
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(view);
        // Checks every 10 ms for up to 20 seconds. Idling the main looper runs posted results, and
        // the sleep gives work on other threads time to finish.
        long end = System.currentTimeMillis() + 20000;
        while (loaded.size() == before) {
            if (System.currentTimeMillis() > end) {
                fail("PDF view did not load");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return view;
    }

    @Test
    public void showsPageCountUnderTheWatermark() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(activity.getFilesDir(), "three.pdf");
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < 3; i++) {
                doc.addPage(new PDPage(PDRectangle.A6));
            }
            doc.save(file);
        }
        YDPDFView view = show(activity, file.getAbsolutePath());
        // A successful load reports an empty string.
        assertEquals("", loaded.get(0));
        assertEquals(3, view.getPageCount());
        assertEquals("1/3", view.getPageText());
        View waterMark = view.getChildAt(1);
        assertEquals(PDFWaterMarkView.class, waterMark.getClass());
        assertEquals(View.VISIBLE, waterMark.getVisibility());
    }

    @Test
    public void missingOrBrokenFileIsReportedAsFailed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        show(activity, new File(activity.getFilesDir(), "none.pdf").getAbsolutePath());
        File broken = new File(activity.getFilesDir(), "broken.pdf");
        // These bytes make a file that exists but is not a PDF, the second failure case next to
        // the missing file above.
        java.nio.file.Files.write(broken.toPath(), "not a pdf".getBytes("UTF-8"));
        show(activity, broken.getAbsolutePath());
        assertEquals(YDPDFView.LOAD_FAILED, loaded.get(0));
        assertEquals(YDPDFView.LOAD_FAILED, loaded.get(1));
    }
}
