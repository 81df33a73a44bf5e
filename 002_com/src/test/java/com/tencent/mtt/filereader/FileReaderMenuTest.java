/*
 * Robolectric tests that drive the file reader end to end. Documents are written into the app's
 * files directory, handed to MidPageManager.openMiniQB with a local flag, and checked through the
 * reader view held by MidPageController. Each test calls MidPage.init first, and closeReader shuts
 * the reader after each one. Between steps the main looper is idled so posted UI work runs, while
 * work on the reader's own threads is awaited by polling with short sleeps. Two recursive helpers
 * search view trees: showsText for a visible TextView with given text, and find for the first view
 * of a given type.
 */
package com.tencent.mtt.filereader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.MidPage;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MidPageManager;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.Zalratec.PdfReaderWidget;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileReaderMenuTest {
    /**
     * Values the core callback reports, in order; the first test expects both the open-success and
     * the opened messages here.
     */
    private final List<String> mResults = new ArrayList<String>();

    /**
     * Depth-first search for a TextView whose text equals text exactly and which is itself
     * VISIBLE. A group that is not VISIBLE is skipped with all its children, so text under a
     * hidden group counts as not shown; ancestors above v are not checked.
     */
    private static boolean showsText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v.getVisibility() == View.VISIBLE;
        }
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (showsText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The core hands a local document to the part; the reader shows it, its menu opens the recent files, which list it. */
    @Test
    public void coreOpensADocumentAndItsMenuListsItAsRecent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Must run before openMiniQB; the third argument here is the app's files directory.
        MidPage.init(app, null, app.getFilesDir().getPath());
        File f = new File(app.getFilesDir(), "notes.txt");
        FileOutputStream out = new FileOutputStream(f);
        out.write("quarterly notes, notes and notes".getBytes("UTF-8"));
        out.close();

        Map<String, String> args = new HashMap<String, String>();
        args.put("local", "true");
        int ret = MidPageManager.getInstance().openMiniQB(host, f.getAbsolutePath(), "app", args, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                mResults.add(value);
            }
        });
        // Runs the work the open posted to the main looper before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        // Return code 0 is what an accepted open request is expected to give.
        assertEquals(0, ret);
        assertTrue(mResults.contains("open success"));
        assertTrue(mResults.contains("fileReaderOpened"));
        FileReaderView reader = MidPageController.getInstance().mReaderView;
        View root = reader.getWindow().getDecorView();
        assertTrue(reader.isShowing());
        // Both the document body and the file name must appear in the reader window's view tree.
        assertTrue(showsText(root, "quarterly notes, notes and notes"));
        assertTrue(showsText(root, "notes.txt"));

        // the toolbar's search opens the find bar: a word typed counts its hits, forward steps to the next
        ReaderFindDialog.createInstance(reader.mContext, reader.createFindBarListener());
        // The find dialog is reached through a static instance built from the reader's context and
        // its find-bar listener, so text typed in the bar is searched in the open document.
        ReaderFindDialog.getInstance().show();
        ReaderFindBar bar = ReaderFindDialog.getInstance().getX5FindBar();
        bar.getInputView().setText("notes");
        shadowOf(Looper.getMainLooper()).idle();
        // The body holds "notes" three times: once in "quarterly notes", then twice more. The
        // first hit is current, so the count reads 1/3.
        assertTrue(showsText(bar, "1/3"));
        // The bar's child at index 3 is clicked as the forward control, which moves the count to
        // 2/3.
        bar.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(showsText(bar, "2/3"));

        // The right button of the top bar opens the menu; the check below makes sure it is a
        // separate dialog, not the reader itself.
        root.findViewById(ReaderTopBarWeChat.READER_MENU_TITLEBAR_RIGHT).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu != reader && menu.isShowing());
        // the reader records the document on its own thread
        for (int i = 0; i < 500 && !DocRecorder.getInstance().hasRecentReadDocRecord(); i++) {
            Thread.sleep(10);
        }
        // The menu item with this view id is clicked; the menu must close once it is chosen.
        menu.getWindow().getDecorView().findViewById(1048576).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.isShowing());
        // The recent list is looked up in the reader's window, not the menu's, and must name the
        // opened file.
        View recent = root.findViewById(104);
        assertTrue(recent instanceof ReaderRecentFileListView);
        assertTrue(showsText(recent, "notes.txt"));
    }

    /** An mp3 from the core plays below the reader's top bar, not over it. */
    @Test
    public void musicFileOpensBelowTheTopBar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MidPage.init(app, null, app.getFilesDir().getPath());
        File f = new File(app.getFilesDir(), "song.mp3");
        // An empty mp3 file is enough here: the test checks only where views are placed.
        new FileOutputStream(f).close();
        Map<String, String> args = new HashMap<String, String>();
        args.put("local", "true");
        assertEquals(0, MidPageManager.getInstance().openMiniQB(host, f.getAbsolutePath(), "app", args, null));
        shadowOf(Looper.getMainLooper()).idle();
        // mRootView is the reader's frame; each of its direct children other than the top bar is
        // compared with the bar.
        ViewGroup frame = MidPageController.getInstance().mReaderView.mRootView;
        View topBar = find(frame, ReaderTopBarWeChat.class);
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) != topBar) {
                // Each other child's top edge must sit at or below the bar's bottom edge, so
                // nothing overlaps the bar.
                assertTrue(frame.getChildAt(i).getTop() >= topBar.getBottom());
            }
        }
    }

    /** The find bar is as tall as its window, so the box of its field holds the 28dp field and count. */
    @Test
    public void findBarFieldBoxHoldsTheField() {
        Application app = RuntimeEnvironment.getApplication();
        MidPage.init(app, null, app.getFilesDir().getPath());
        // A processor that finds nothing is enough to build the bar without any document.
        ReaderFindBar bar = new ReaderFindBar(app, null, new ReaderFindDialog.ReaderFindProcesser() {
            public void onSetListener(ReaderFindBar listener) { }
            public void onClear() { }
            public int onFindStr(String text) { return 0; }
            public void onFindNext() { }
            public void onFindPrev() { }
            public void onCancel() { }
        });
        // The bar's child at index 1 is taken as the field's box; its layout height must be at
        // least 28dp in pixels.
        assertTrue(bar.getChildAt(1).getLayoutParams().height >= MidPageUtils.dp2px(28));
    }

    /** The find bar closed right after it is shown, before its window is laid out, leaves the screen. */
    @Test
    public void findBarClosedRightAfterShowLeavesTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MidPage.init(app, null, app.getFilesDir().getPath());
        ReaderFindDialog.createInstance(host, new ReaderFindDialog.ReaderFindProcesser() {
            public void onSetListener(ReaderFindBar listener) {}
            public void onClear() {}
            public int onFindStr(String text) { return 0; }
            public void onFindNext() {}
            public void onFindPrev() {}
            public void onCancel() {}
        });
        ReaderFindDialog find = ReaderFindDialog.getInstance();
        // show and dismiss run with no looper idle between them, so the dismissal happens before
        // the window is laid out.
        find.show();
        find.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(find.isShowing());
        // Beyond isShowing, the decor view must be detached, proving the window really left the
        // screen.
        assertFalse(find.getWindow().getDecorView().isAttachedToWindow());
    }

    /** Reading the recent list while a document is being recorded prunes a deleted file but keeps the new record. */
    @Test
    public void recentListPruneKeepsADocumentRecordedMeanwhile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MidPage.init(app, null, app.getFilesDir().getPath());
        File opened = new File(app.getFilesDir(), "opened.txt");
        assertTrue(opened.createNewFile());
        // Seeds the stored recent list with one record for a file that does not exist, plus a
        // matching times entry.
        FileOpenManager.getInstance().setString(DocRecorder.strKey_PATHS, new File(app.getFilesDir(), "deleted.txt").getPath());
        FileOpenManager.getInstance().setString(DocRecorder.strKey_TIMES, "1");
        DocRecorder recorder = DocRecorder.getInstance();
        final CountDownLatch busy = new CountDownLatch(1);
        // Blocks the recorder's background thread on busy, so the add below stays queued behind
        // this task.
        recorder.mBackGroudHandler.post(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        // The record is queued but not yet applied while the background thread waits.
        recorder.addRecentReadDocRecord(opened.getPath());
        // Reading now prunes the missing file, and the queued record is not in yet, so the list is
        // empty.
        assertEquals(0, recorder.getRecentDocFilePath().size());
        busy.countDown();
        CountDownLatch done = new CountDownLatch(1);
        // Once busy is released, a marker is posted; the handler runs these posts in order, so
        // when done counts down the queued add has already run.
        recorder.mBackGroudHandler.post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The read that pruned the list did not overwrite the record added in the meantime.
        assertEquals(opened.getPath(), recorder.getRecentDocFilePath().get(0).filePath);
    }

    /**
     * Depth-first search that returns v itself or the first descendant that is an instance of
     * type, or null when there is none.
     */
    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Writes a one-page blank PDF into the files directory; locked applies a standard protection
     * policy, so opening the file should ask for a password.
     */
    private static File pdf(String name, boolean locked) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            if (locked) {
                doc.protect(new StandardProtectionPolicy("owner", "secret", new AccessPermission()));
            }
            doc.save(f);
        }
        return f;
    }

    @After
    public void closeReader() {
        // Closes the file reader after each test, so the next test opens its own.
        MidPage.closeFileReader();
    }

    /** A PDF from the core shows its page and toolbar; a locked one asks for its password. */
    @Test
    public void coreOpensAPdfWithItsToolbarAndALockedOneAsksForThePassword() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MidPage.init(app, null, app.getFilesDir().getPath());
        Map<String, String> args = new HashMap<String, String>();
        args.put("local", "true");
        assertEquals(0, MidPageManager.getInstance().openMiniQB(host, pdf("plain.pdf", false).getAbsolutePath(), "app", args, null));
        View root = MidPageController.getInstance().mReaderView.getWindow().getDecorView();
        // The PDF page widget is found by type inside the reader's window.
        PdfReaderWidget page = (PdfReaderWidget) find(root, PdfReaderWidget.class);
        // the engine lays the page out on its own thread, then reports the document open
        for (int i = 0; i < 1000 && page.getContentHeight() <= 0; i++) {
            Thread.sleep(10);
        }
        // An extra pause after the page gets a height lets the engine post its open report before
        // the looper is idled.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getContentHeight() > 0);
        // The toolbar is recognized by this button text.
        assertTrue(showsText(root, "Get the full browser"));

        assertEquals(0, MidPageManager.getInstance().openMiniQB(host, pdf("locked.pdf", true).getAbsolutePath(), "app", args, null));
        // Keeps idling and sleeping, up to 1000 rounds, until the latest dialog is the text-input
        // one.
        for (int i = 0; i < 1000 && !(ShadowDialog.getLatestDialog() instanceof MttInputTextDialog); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Dialog password = ShadowDialog.getLatestDialog();
        assertTrue(password.isShowing());
        // The prompt must both be showing and carry the password message.
        assertTrue(showsText(password.getWindow().getDecorView(), "This PDF is protected by a password"));
    }
}
