/*
 * Tests the reader view on text files. Each test builds a reader whose callback appends every
 * action to mActions, then opens a file written into the app's files directory. It reads the
 * result from the shown TextView or from the last recorded action. One test goes through the web
 * SDK's reader view instead, which holds this reader as its first child.
 */
package com.tencent.mtt.filereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ScrollView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TbsReaderViewTest {
    /**
     * The newest action is last; the tests read mActions.get(size - 1) after each call.
     */
    private final List<Object[]> mActions = new ArrayList<Object[]>();

    private TbsReaderView newReader() {
        Context ctx = RuntimeEnvironment.getApplication();
        return new TbsReaderView(ctx, new TbsReaderView.ReaderCallback() {
            @Override
            public void onCallBackAction(Integer actionType, Object args, Object result) {
                mActions.add(new Object[]{actionType, args, result});
            }
        });
    }

    private static File write(String name, byte[] data) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        File f = new File(ctx.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        return f;
    }

    /**
     * Relies on the layout of an opened text file: a ScrollView as the reader's first child,
     * holding the TextView.
     */
    private static String shownText(TbsReaderView reader) {
        return ((TextView) ((ScrollView) reader.getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void documentViewOfTheWebSdkShowsATextFile() throws Exception {
        File f = write("readme.txt", "hello reader".getBytes("UTF-8"));
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The SDK view is given a null callback; the opened text is read from the inner reader
        // instead.
        com.tencent.smtt.sdk.TbsReaderView view = new com.tencent.smtt.sdk.TbsReaderView(activity, null);
        assertTrue(com.tencent.smtt.sdk.TbsReaderView.isSupportExt(activity, "txt"));
        assertTrue(view.preOpen("txt", false));
        Bundle b = new Bundle();
        b.putString("filePath", f.getAbsolutePath());
        view.openFile(b);
        TbsReaderView reader = (TbsReaderView) view.getChildAt(0);
        assertEquals("hello reader", shownText(reader));
        // An unknown extension is refused at preOpen, before any file is opened.
        assertFalse(view.preOpen("xyz", false));
    }

    @Test
    public void opensTextFileAndFindsInIt() throws Exception {
        // "beta" occurs three times when case is ignored: "beta", "Beta" and "beta".
        File f = write("notes.txt", "alpha beta\nBeta gamma beta".getBytes("UTF-8"));
        TbsReaderView reader = newReader();
        assertTrue(reader.preOpen("txt", false));
        Bundle b = new Bundle();
        b.putString("filePath", f.getAbsolutePath());
        reader.openFile(b, null);
        assertEquals("alpha beta\nBeta gamma beta", shownText(reader));
        assertEquals(TbsReaderView.ACTION_OPENED, mActions.get(mActions.size() - 1)[0]);

        Bundle find = new Bundle();
        find.putString("find_text", "beta");
        Bundle result = new Bundle();
        reader.doCommand(TbsReaderView.CMD_FIND, find, result);
        assertEquals(3, result.getInt("find_count"));
        // Stepping back from the first hit wraps around to the last one, index 2 of 0..2.
        reader.doCommand(TbsReaderView.CMD_FIND_PREV, null, result);
        assertEquals(2, result.getInt("find_index"));
        // The find-result action is posted, so the looper is idled before its bundle's curIdx and
        // total are read.
        shadowOf(Looper.getMainLooper()).idle();
        Bundle info = (Bundle) mActions.get(mActions.size() - 1)[1];
        assertEquals(2, info.getInt("curIdx"));
        assertEquals(3, info.getInt("total"));
    }

    @Test
    public void readsGbkTextAndRejectsUnsupportedTypes() throws Exception {
        // GBK-encoded Chinese text under an upper-case LOG extension; the text reads back only if
        // the extension check ignores case and the text is decoded as GBK.
        File f = write("gbk.log", "中文内容".getBytes("GBK"));
        TbsReaderView reader = newReader();
        assertTrue(reader.preOpen("LOG", false));
        Bundle b = new Bundle();
        b.putString("filePath", f.getAbsolutePath());
        reader.openFile(b, null);
        assertEquals("中文内容", shownText(reader));

        assertFalse(ReaderWizard.isSupportExt("docx"));
        // docx is refused both by the static extension check and by preOpen on a new reader.
        assertFalse(newReader().preOpen("docx", false));
    }

    @Test
    public void missingFileIsReportedAsOpenFailure() {
        TbsReaderView reader = newReader();
        assertTrue(reader.preOpen("txt", false));
        Bundle b = new Bundle();
        // A path under a directory that does not exist; the failure must arrive through the
        // callback as an action with an error code.
        b.putString("filePath", "/nonexistent/none.txt");
        reader.openFile(b, null);
        Object[] last = mActions.get(mActions.size() - 1);
        assertEquals(TbsReaderView.ACTION_OPEN_FAILED, last[0]);
        assertEquals(TbsReaderView.ERR_OPEN_FAILED, last[1]);
    }
}
