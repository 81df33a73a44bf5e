/*
 * Checks the cold start under Robolectric. The Application built from the manifest must be a
 * TmfApplication whose delegate is registered in UIContextHolder, has a background manager and
 * shares one location service object with the Application. The test then starts FeLoginActivity
 * with a main intent after seeding a one-activity task through AppLauncher.oneTask. It waits 1.5 s
 * with AppLauncher.settle and checks the login form's fields and the captcha image. The
 * GatewayServer is started once for the class, and its URL is set as a system property before the
 * test runs.
 */
package com.garrevio.feportal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.garrevio.feportal.business.login.FeLoginActivity;
import com.garrevio.feportal.tools.UIContextHolder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.gateway.GatewayServer;

/**
 * The app starts from its manifest: the hot-patch Application builds the delegate, the delegate's start-up
 * runs in the main process, and the launcher shows the login form with a captcha from the gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private static GatewayServer gateway;

    @BeforeClass
    public static void startGateway() throws Exception {
        gateway = GatewayServer.start(0);
        System.setProperty("feportal.gateway.url", gateway.url());
    }

    @AfterClass
    public static void stopGateway() {
        gateway.stop();
    }

    @Test
    public void startsFromManifestToLoginScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An instanceof check, so the TestTmfApplication subclass that Robolectric builds also
        // passes.
        assertTrue(app instanceof TmfApplication);
        // The cast throws ClassCastException if getApplicationLike returns any other type.
        TmfDelegaleApplication delegate = (TmfDelegaleApplication) ((TmfApplication) app).getApplicationLike();
        // assertSame checks identity: the static holder must point to this very delegate object.
        assertSame(delegate, UIContextHolder.delegateApplication);
        assertNotNull(delegate.getBackgroundManager());
        assertSame(delegate.locationService, ((TmfApplication) app).locationService);
        assertNotNull(delegate.locationService);

        ComponentName launcher = new ComponentName(app, FeLoginActivity.class);
        AppLauncher.oneTask(app, launcher, 1);
        // Starting FeLoginActivity directly with ACTION_MAIN mirrors how the launcher starts it.
        FeLoginActivity login = Robolectric.buildActivity(FeLoginActivity.class,
                new Intent(Intent.ACTION_MAIN).setComponent(launcher)).setup().get();
        // 1.5 s of real time for the captcha request to finish and its callback to run on the main
        // looper; a slower reply makes the image checks below fail.
        AppLauncher.settle(1500);

        assertEquals(View.VISIBLE, login.findViewById(R.id.id_edit_name).getVisibility());
        // The password field must start empty.
        assertEquals("", ((EditText) login.findViewById(R.id.id_edit_password)).getText().toString());
        assertNotNull(login.findViewById(R.id.id_edit_code));
        assertNotNull(login.findViewById(R.id.id_login_button));
        // the captcha image arrived from the gateway and replaced the spinner
        ImageView code = login.findViewById(R.id.id_code_image_view);
        assertEquals(View.VISIBLE, code.getVisibility());
        // A drawable on the view means the captcha bytes were decoded and applied.
        assertNotNull(code.getDrawable());
    }
}
