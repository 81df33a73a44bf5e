/*
 * Runs the app's upgrade check against the gateway of GatewayTestBase and checks the offer dialog,
 * the download, the installer hand-off and the stage reports. Each test builds an activity,
 * creates a VersionDownload on it and waits for a showing dialog, then finds buttons by walking
 * the dialog's view tree for a label. A test that needs a different offer replaces the version
 * served for 100002 before the check runs, so setting the version must come before
 * checkAndAwaitDialog. Reports recorded by the gateway are compared as one sorted string of result
 * codes.
 */
package com.garrevio.feportal.component.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Protocol.MUpgrade.CSUpgradeReport;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garrevio.feportal.R;
import com.garrevio.feportal.component.upgrade.UpgradeUtils.VersionDownload;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.tmf.GatewayTestBase;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's manual upgrade check (VersionDownload) against the stand-in gateway's versions. */
@RunWith(RobolectricTestRunner.class)
public class VersionDownloadTest extends GatewayTestBase {

    /**
     * Constructing VersionDownload is the only call made on it. The dialog shows asynchronously,
     * so this polls until ShadowDialog's latest dialog exists and is showing, then returns that
     * dialog.
     */
    private Dialog checkAndAwaitDialog() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new VersionDownload(activity);
        await("upgrade dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search for the first Button whose text equals the label exactly. It returns null
     * when nothing matches, which the forced-upgrade test relies on to show that the 取消 button is
     * absent.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = button(((ViewGroup) view).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        Dialog dialog = checkAndAwaitDialog();
        View root = dialog.getWindow().getDecorView();
        assertNotNull(button(root, "取消"));

        // After 确认 is clicked, the wait peeks at the started activities without removing them, so
        // getNextStartedActivity below can still take the ACTION_VIEW intent.
        button(root, "确认").performClick();
        await("installer asked", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(app).peekNextStartedActivity();
                return next != null && Intent.ACTION_VIEW.equals(next.getAction());
            }
        });
        Intent install = shadowOf(app).getNextStartedActivity();
        // the progress dialog, which cannot be cancelled, closes when the installer is asked
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is expected under files/upgrade, named after the offered file, and must hold the
        // same bytes as the copy in the test resources.
        File apk = new File(app.getFilesDir(), "upgrade/feportal-1.1.0.apk");
        InputStream shipped = getClass().getResourceAsStream("/gateway/files/feportal-1.1.0.apk");
        // The buffer is sized from the downloaded file, so the resource's single read must fill
        // exactly that many bytes before the two arrays are compared.
        byte[] expected = new byte[(int) apk.length()];
        assertEquals(expected.length, shipped.read(expected));
        assertArrayEquals(expected, Files.readAllBytes(apk.toPath()));
        // shown (4), confirmed (6), download started (8), downloaded (3), install started (2);
        // each is its own call, so they may arrive in any order
        try {
            // Reports may arrive after the installer intent, so this waits for them. If the wait
            // times out, its AssertionError is replaced by a direct equality check whose failure
            // shows the codes actually received.
            await("stages reported", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return results().equals("23468");
                }
            });
        } catch (AssertionError e) {
            assertEquals("23468", results());
        }
    }

    @Test
    public void failedDownloadClosesTheProgressDialogAndSaysSo() throws Exception {
        // The offer names feportal-2.0.0.apk, while the success test reads only feportal-1.1.0.apk
        // from the resources, so after 确认 the download fails.
        JsonObject missing = JsonParser.parseString("{\"buildNo\": 3, \"versionName\": \"2.0.0\", \"title\": \"Portal 2.0\","
            + " \"content\": \"Update\", \"type\": 1, \"apk\": \"feportal-2.0.0.apk\"}").getAsJsonObject();
        server.services().setVersion(100002, missing);

        Dialog dialog = checkAndAwaitDialog();
        button(dialog.getWindow().getDecorView(), "确认").performClick();
        // the server answers 404: the progress dialog, which cannot be cancelled, must not wait forever
        await("download failure shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Failure is detected by the latest toast equalling the app's download-failed
                // string, and only then is the dialog checked as closed.
                return app.getString(R.string.upgrade_apk_download_failed).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The reported results, sorted. */
    private String results() {
        // Iterates a copy of upgradeReports, since reports may still be arriving on other threads.
        // Sorting removes arrival order: arrivals 6, 4, 2, 8, 3 give "23468".
        List<Integer> sorted = new ArrayList<Integer>();
        for (CSUpgradeReport r : new ArrayList<CSUpgradeReport>(server.services().upgradeReports())) {
            sorted.add(r.result);
        }
        Collections.sort(sorted);
        StringBuilder sb = new StringBuilder();
        for (int r : sorted) {
            sb.append(r);
        }
        return sb.toString();
    }

    @Test
    public void forcedUpgradeCannotBeDismissed() throws Exception {
        // Same shape as the failing offer but with type 2 and an existing APK, so only the type
        // decides that the dialog offers 确认 alone and cannot be cancelled.
        JsonObject forced = JsonParser.parseString("{\"buildNo\": 3, \"versionName\": \"2.0.0\", \"title\": \"Portal 2.0\","
            + " \"content\": \"Required update\", \"type\": 2, \"apk\": \"feportal-1.1.0.apk\"}").getAsJsonObject();
        server.services().setVersion(100002, forced);

        Dialog dialog = checkAndAwaitDialog();

        assertTrue(button(dialog.getWindow().getDecorView(), "确认") != null);
        assertEquals(null, button(dialog.getWindow().getDecorView(), "取消"));
        assertFalse(shadowOf(dialog).isCancelable());
    }
}
