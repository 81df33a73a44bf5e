/*
 * Renders the popup secure keyboard off-screen with Robolectric's native graphics and saves it as
 * a PNG. The test builds an activity holding one password field and opens the popup keyboard on
 * it. It then runs the main looper so the popup exists, and measures, lays out and draws the
 * popup's content view into a bitmap 720 pixels wide.
 */
package com.tencent.tmf.keyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.tencent.tmf.keyboard.api.IInputCompleteListener;
import com.tencent.tmf.keyboard.api.KeyboardWrapperApi;
import com.tencent.tmf.keyboard.component.text.PasswordEditText;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Shows the secure keyboard on a password field (nothing in the app opens it) and writes
 * target/screens/SecureKeyboard.png. Run: mvn -q test -Dtest=KeyboardExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardExample {
    @Test
    public void showKeyboard() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        PasswordEditText field = new PasswordEditText(activity);
        root.addView(field, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
        activity.setContentView(root);
        KeyboardWrapperApi.doInputWithPopupKeyboard(activity, field, new IInputCompleteListener() {
            @Override
            public void onComplete(byte[] context, String magic) {
                // Only prints the magic string; this test makes no taps, so nothing here is
                // asserted.
                System.out.println("complete: " + magic);
            }
        });
        // Runs queued main-looper work so the popup has been created before getLatestPopupWindow
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        View keyboard = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        int width = 720;
        // The width is exact and the height unspecified, so the keyboard picks its own height,
        // which then sizes both the layout and the bitmap.
        keyboard.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        keyboard.layout(0, 0, width, keyboard.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, keyboard.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        keyboard.draw(new Canvas(bitmap));
        keyboard.draw(new Canvas(bitmap)); // the key rects are taken on the first draw
        // The mkdirs result is ignored; if the folder cannot be made, the FileOutputStream below
        // throws FileNotFoundException.
        new File("target/screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screens/SecureKeyboard.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("secure keyboard shown on " + field.getClass().getSimpleName());
    }
}
