/*
 * Starts the app's launcher activity, or one named by system properties, under Robolectric with
 * native graphics, then saves a 720x1280 screenshot and prints the visible texts. Class setup
 * starts a GatewayServer and publishes its URL, plus two paths under it, as system properties
 * before the test runs; class teardown stops it. launch() builds the intent, seeds the
 * ActivityManager task list with oneTask, sets up the activity and runs settle so replies from
 * other threads reach the main looper. It then measures, lays out and draws the decor view into a
 * bitmap. oneTask and settle are public static and AppStartTest reuses them.
 */
package com.garrevio.feportal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import stubserver.gateway.GatewayServer;

/**
 * The start command: {@code mvn -q test -Dtest=AppLauncher [-Dactivity=<class>] [-Dextras=k=v,k2=v2]}.
 * Does the device's part only: starts the stand-in gateway, lets Robolectric build the Application from the
 * manifest, gives the task list a device has, starts the launcher activity (or the one named), runs the main
 * looper until the screen settles, writes target/screens/&lt;Activity&gt;.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // a 720x1280 screen, as the screenshots
public class AppLauncher {
    /**
     * Set by startGateway and read by stopGateway; null until the class setup has run.
     */
    private static GatewayServer gateway;

    @BeforeClass
    public static void startGateway() throws Exception {
        // Routes android.util.Log output from the app to standard output, so it appears next to
        // the printed screen texts.
        ShadowLog.stream = System.out;
        gateway = GatewayServer.start(0);
        System.setProperty("feportal.gateway.url", gateway.url());
        // url() is joined to these paths with no separator, so they assume it ends in '/'.
        System.setProperty("feportal.news.url", gateway.url() + "Service/news/ImgUrl");
        System.setProperty("feportal.college.login.url", gateway.url() + "wxapi/login.ashx");
    }

    @AfterClass
    public static void stopGateway() {
        gateway.stop();
    }

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = launchIntent(app);
        // The task list is seeded before buildActivity, so it is already in place when the
        // activity's onCreate runs; 1 is the activity count in the task.
        oneTask(app, intent.getComponent(), 1);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() drives create, start, post-create, resume and visible in that order.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Three seconds of real time lets gateway replies arrive and their main-thread callbacks
        // run before the capture.
        settle(3000);

        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, cls.getSimpleName() + ".png");
        View decor = activity.getWindow().getDecorView();
        // These match the configured qualifiers: 360dp and 640dp at xhdpi (2x) give 720 and 1280
        // pixels.
        int w = 720, h = 1280;
        // EXACTLY specs force the decor to the full bitmap size whatever size it was laid out at
        // before, so the drawing fills the image.
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + cls.getName() + " -> " + png.getPath());
        printTexts(decor, "  ");
    }

    /** The activity named by -Dactivity (with string extras from -Dextras), else the manifest's launcher. */
    private static Intent launchIntent(Context app) {
        // The empty default means no property was given, and the manifest's launcher is used
        // instead.
        String name = System.getProperty("activity", "");
        Intent intent;
        if (!name.isEmpty()) {
            // A leading dot is relative to the package: with package p and -Dactivity=.Foo the
            // class becomes p.Foo.
            if (name.startsWith(".")) {
                name = app.getPackageName() + name;
            }
            intent = new Intent().setComponent(new ComponentName(app.getPackageName(), name));
        } else {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            // Resolution uses the manifest as Robolectric parsed it; when several activities
            // match, the first one returned is used.
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
            if (found.isEmpty()) {
                throw new IllegalStateException("the manifest names no launcher activity");
            }
            intent = main.setComponent(new ComponentName(app.getPackageName(), found.get(0).activityInfo.name));
        }
        String extras = System.getProperty("extras", "");
        // Only the first '=' splits a pair, so "a=1,b=x=y" gives a="1" and b="x=y". Pieces with no
        // key, such as "=v", "k" or the single empty piece from an empty property, are skipped.
        // Values cannot hold commas.
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return intent;
    }

    /** A device's running-task list holding the started activity (the app reads it to decide on a back button). */
    public static void oneTask(Context app, ComponentName top, int activities) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Base and top are the same component, so the list looks like a task holding just the
        // started screen.
        task.baseActivity = top;
        task.topActivity = top;
        task.numActivities = activities;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /** Runs the main looper (its clock moving with real time) while gateway replies come in on other threads. */
    public static void settle(long millis) throws InterruptedException {
        // With 3000 ms the loop runs about 60 rounds. Each round advances the paused looper clock
        // by 50 ms and then sleeps 50 ms, so other threads can post meanwhile.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // A last idle runs whatever was posted during the final sleep, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first dump of the texts; an invisible or gone view hides its whole subtree. The indent
     * is passed on unchanged, so the output is flat.
     */
    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is tested first because it is also a TextView. It prints in brackets, showing
        // its hint when its text is empty.
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            System.out.println(indent + "[" + (edit.getText().length() > 0 ? edit.getText() : edit.getHint()) + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
