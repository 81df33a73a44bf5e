/*
 * Base for tests that need a signed-in session. After GatewayTestBase's setUp (which supplies app,
 * server and await), each test gets a task list naming MainActivity and a login done through
 * FeLoginActivity's real form. logIn waits until the backend holds a captcha for this device,
 * fills the three fields, taps the button and polls until the login screen starts MainActivity. It
 * then tears the login activity down and keeps the captured intent in mainIntent, which subclasses
 * use to start the home. nextStarted, texts and withText are static helpers over shadow state and
 * view trees.
 */
package com.garrevio.feportal.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;

import com.garrevio.feportal.R;
import com.garrevio.feportal.business.home.activity.MainActivity;
import com.garrevio.feportal.business.login.FeLoginActivity;
import com.garrevio.feportal.util.SystemUtil;
import com.tencent.tmf.GatewayTestBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * A user logged in through the login screen against the stand-in gateway and back end, as the
 * app's screens after login expect.
 */
public abstract class LoggedInTestBase extends GatewayTestBase {
    /**
     * Subclasses also send USER in request bodies, so the login and later calls refer to the same
     * account.
     */
    protected static final String USER = "zhangsan";
    protected static final String PASSWORD = "Portal@2026";

    /** The intent the login screen opened the home with. */
    protected Intent mainIntent;

    @Override
    @Before
    public void setUp() throws Exception {
        // super.setUp runs first so app and server exist before the task list and the login use
        // them.
        super.setUp();
        // What a device has: this app's task with one activity on top.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Unlike AppLauncher.oneTask, only topActivity and the count are set; baseActivity stays
        // unset.
        task.numActivities = 1;
        task.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // The login runs in setUp, so every test gets a fresh session and its own mainIntent.
        mainIntent = logIn(USER, PASSWORD);
    }

    private Intent logIn(String user, String password) throws Exception {
        // No intent is passed, so Robolectric supplies a default one for the class.
        ActivityController<FeLoginActivity> controller = Robolectric.buildActivity(FeLoginActivity.class).setup();
        FeLoginActivity login = controller.get();
        // Waiting until the backend records a captcha for this device id ensures there is a value
        // to read back and type into the code field.
        await("captcha", () -> server.backend().captchaFor(SystemUtil.getDeviceId()) != null);
        ((EditText) login.findViewById(R.id.id_edit_name)).setText(user);
        ((EditText) login.findViewById(R.id.id_edit_password)).setText(password);
        ((EditText) login.findViewById(R.id.id_edit_code)).setText(server.backend().captchaFor(SystemUtil.getDeviceId()));
        // The home is started only after the gateway answers, so the start is polled for below.
        login.findViewById(R.id.id_login_button).performClick();
        // A one-element array lets the lambda hand the intent out, since captured locals must be
        // effectively final.
        Intent[] next = new Intent[1];
        await("home opened", () -> {
            // getNextStartedActivity removes the intent it returns, so any other started screens
            // are dropped while polling until one targets MainActivity.
            next[0] = shadowOf(login).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null && MainActivity.class.getName().equals(next[0].getComponent().getClassName());
        });
        // The login activity is driven through pause, stop and destroy so it does not stay alive
        // under the screens the subclass builds next.
        controller.pause().stop().destroy();
        return next[0];
    }

    /** The next screen the activity opened, which must be of the given class. */
    protected static Intent nextStarted(Activity activity, Class<?> expected) {
        // Removes the intent from the queue. If nothing was started the intent is null, and the
        // next line throws instead of reporting an assertion.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Every text shown under the view. */
    protected static List<String> texts(View view) {
        // Pre-order: a view's own text comes before its children's. Visibility is not checked, so
        // hidden texts are listed too, and any TextView subclass counts.
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The first view under this one showing the text, or null. */
    protected static View withText(View view, String text) {
        // Exact match on the whole text; the first hit in depth-first pre-order wins, and hidden
        // views count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
