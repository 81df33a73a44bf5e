/*
 * Opens the login screen as LoginJobsTest's open helper does (permission grant,
 * AppLauncher.oneTask, then build), clicks the privacy link and follows the started intent into
 * YDPDFReader. The reader is built from that same intent, so the "path" extra checked here is what
 * it loads. The test waits until the PDF view reports pages before checking that it has one page
 * labelled "1/1".
 */
package com.garrevio.feportal.business.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.garrevio.feportal.AppLauncher;
import com.garrevio.feportal.R;
import com.garrevio.feportal.component.jsapi.pdf.YDPDFReader;
import com.tencent.tmf.GatewayTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The login screen's privacy link opens the shipped privacy PDF (asset 1.pdf) in the app's PDF screen. */
public class PrivacyLinkTest extends GatewayTestBase {

    @Test
    public void privacyLinkShowsThePolicyPdf() throws Exception {
        ComponentName component = new ComponentName(app, FeLoginActivity.class);
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        AppLauncher.oneTask(app, component, 1);
        FeLoginActivity login = Robolectric.buildActivity(FeLoginActivity.class, new Intent().setComponent(component)).setup().get();

        login.findViewById(R.id.id_yinsi).performClick();
        // Taken off the queue once and reused both for the checks and to build the reader.
        Intent open = shadowOf(login).getNextStartedActivity();
        assertEquals(YDPDFReader.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getStringExtra("path").endsWith("1.pdf"));
        YDPDFReader reader = Robolectric.buildActivity(YDPDFReader.class, open).setup().get();
        // The view can be null or have no pages right after setup, because loading finishes later,
        // so both are checked.
        await("policy loaded", () -> reader.pdfView != null && reader.pdfView.getPageCount() > 0);
        assertEquals(1, reader.pdfView.getPageCount());
        assertEquals("1/1", reader.pdfView.getPageText());
    }
}
