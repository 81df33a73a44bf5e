/*
 * Checks the codes openMiniQB answers with when it refuses input, and which files canOpenFile
 * accepts. Before each test the part is booted with a null class loader and a fresh host activity.
 * write puts a small file in the app's files directory. local() builds the args map that, in these
 * tests, sends openMiniQB down the file-reader path.
 */
package com.tencent.mtt.miniqb.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/** What the part's entry refuses, and the code it answers the core with. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MiniQBEntryRulesTest {
    private Application mApp;
    private Activity mHost;

    @Before
    public void boot() {
        mApp = RuntimeEnvironment.getApplication();
        mHost = Robolectric.buildActivity(Activity.class).setup().get();
        MidPage.init(mApp, null, mApp.getFilesDir().getPath());
    }

    /**
     * Writes the four bytes of "data" so the file exists; the tests vary only its name and
     * extension.
     */
    private File write(String name) throws Exception {
        File f = new File(mApp.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        out.write("data".getBytes("UTF-8"));
        out.close();
        return f;
    }

    private static Map<String, String> local() {
        Map<String, String> args = new HashMap<String, String>();
        args.put("local", "true");
        return args;
    }

    @Test
    public void browserNeedsAnActivityAndAUrlWithAProtocol() {
        MidPageManager core = MidPageManager.getInstance();
        // An application context in place of an activity answers 1001, and so does a URL without a
        // protocol. After idle no mid page may exist.
        assertEquals(1001, core.openMiniQB(mApp, "http://127.0.0.1/a.html", "app", new HashMap<String, String>(), null));
        assertEquals(1001, core.openMiniQB(mHost, "127.0.0.1/a.html", "app", new HashMap<String, String>(), null));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MidPageController.getInstance().isMidPageExist());
    }

    @Test
    public void readerAnswersMissingPathAndUnsupportedType() throws Exception {
        MidPageManager core = MidPageManager.getInstance();
        // An empty path with the local flag answers 2002. An .xyz file is rejected by canOpenFile,
        // answers 2003 and creates no reader view, while a .txt file is accepted.
        assertEquals(2002, core.openMiniQB(mHost, "", "app", local(), null));
        File odd = write("archive.xyz");
        assertFalse(MidPage.canOpenFile(mHost, odd.getAbsolutePath()));
        assertEquals(2003, core.openMiniQB(mHost, odd.getAbsolutePath(), "app", local(), null));
        assertNull(MidPageController.getInstance().mReaderView);

        File txt = write("plain.txt");
        assertTrue(MidPage.canOpenFile(mHost, txt.getAbsolutePath()));
    }
}
