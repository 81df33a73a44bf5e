/*
 * Initializes the crash reporter twice with different core paths and ids, posts one caught
 * exception, and reads the report file written under files/crashreport to check that only the
 * first call's values were used.
 */
package com.tencent.smtt.tbs.bugly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TBSBuglyManagerTest {

    @Test
    public void initOnceThenPostedExceptionIsReportedWithTheWebCoresExtraMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TBSBuglyManager.initBugly(app, "/data/core", "44", "45");
        TBSBuglyManager.initBugly(app, "/data/other", "1", "2");
        TBSBuglyManager.postCathcedException(new IllegalStateException("boom"));

        String report = new String(Files.readAllBytes(
                new File(app.getFilesDir(), "crashreport/reports.txt").toPath()), StandardCharsets.UTF_8);
        // Splitting on the marker with limit -1 gives one more piece than there are markers, so
        // exactly one marker proves the second init wrote nothing.
        assertEquals(1, report.split("--- init ", -1).length - 1);
        assertTrue(report, report.contains("so=/data/core/libBugly-tbscore.so"));
        // The expected id joins the fourth argument and the third with a dot, 45.44.
        assertTrue(report, report.contains("YOUR_BUGLY_APP_ID=45.44"));
        assertTrue(report, report.contains("YOUR_BUGLY_CORE_APP_ID=45"));
        assertTrue(report, report.contains("--- caught "));
        assertTrue(report, report.contains("java.lang.IllegalStateException: boom"));
        assertTrue(report, report.contains("extraMessage=core=android.webkit.WebView"));
    }
}
