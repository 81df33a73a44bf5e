/*
 * Builds a two-page PDF with PDFBox, opens it in a TbsReaderView, and checks the actions the view
 * reports through its callback. It first checks that the file opened, then runs a find across both
 * pages. waitFor alternates idling the main looper with scanning the recorded actions, because the
 * engine works off the main thread and reports back through the callback.
 */
package com.tencent.mtt.filereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The reader view opens a PDF through the PDF engine and finds in it, as the file reader drives it. */
@RunWith(RobolectricTestRunner.class)
public class ReaderPdfEngineTest {
    /**
     * Synchronized because callbacks may arrive from another thread; waitFor also holds the list's
     * lock while it iterates, as a synchronized list requires.
     */
    private final List<Object[]> mActions = Collections.synchronizedList(new ArrayList<Object[]>());

    /**
     * Polls for up to 30 seconds and returns the first recorded action of the given type; on
     * timeout the test fails instead of going on with null.
     */
    private Object[] waitFor(int action) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (mActions) {
                for (Object[] a : mActions) if ((Integer) a[0] == action) return a;
            }
            Thread.sleep(10);
        }
        fail("no action " + action);
        return null;
    }

    @Test
    public void opensAPdfAndFindsInIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(activity.getFilesDir(), "two.pdf");
        try (PDDocument doc = new PDDocument()) {
            for (String text : new String[]{"alpha beta", "beta gamma"}) {
                // Each page is A6 with one line of text drawn at offset (20, 300).
                PDPage page = new PDPage(PDRectangle.A6);
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    cs.setFont(PDType1Font.HELVETICA, 14);
                    cs.newLineAtOffset(20, 300);
                    cs.showText(text);
                    cs.endText();
                }
            }
            doc.save(file);
        }
        TbsReaderView reader = new TbsReaderView(activity, new TbsReaderView.ReaderCallback() {
            @Override
            public void onCallBackAction(Integer actionType, Object args, Object result) {
                mActions.add(new Object[]{actionType, args, result});
            }
        });
        assertTrue(ReaderWizard.isSupportExt("pdf"));
        assertTrue(reader.preOpen("pdf", false));
        // An explicit layout gives the view and its first child a 540 by 600 size, since neither
        // is attached to a window.
        reader.layout(0, 0, 540, 600);
        reader.getChildAt(0).layout(0, 0, 540, 600);
        Bundle b = new Bundle();
        b.putString("filePath", file.getAbsolutePath());
        reader.openFile(b, null);
        // The opened action carries the file's path as its args.
        assertEquals(file.getAbsolutePath(), waitFor(TbsReaderView.ACTION_OPENED)[1]);

        Bundle find = new Bundle();
        // An upper-case query against lower-case text: "beta" is on both pages, so a total of 2
        // shows that matching ignores case and spans pages, with the first hit at index 0.
        find.putString("find_text", "BETA");
        reader.doCommand(TbsReaderView.CMD_FIND, find, null);
        Bundle found = (Bundle) waitFor(TbsReaderView.ACTION_FIND_RESULT)[1];
        assertEquals(2, found.getInt("total"));
        assertEquals(0, found.getInt("curIdx"));
        // Stops the reader once the assertions are done.
        reader.onStop();
    }
}
