/*
 * Builds an FePhotoView over three image addresses inside an activity's content frame and checks
 * its counter text, its page count, a page change and closing on tap. The test runs under a plain
 * Application. The main looper is idled after creation and after the page change so queued view
 * updates land before the checks.
 */
package com.garrevio.feportal.component.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.garrevio.feportal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The photo browser pages through the pictures with "n/count" and closes when a picture is tapped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FePhotoViewTest {

    @Test
    public void pagesThroughPicturesAndClosesOnTap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = activity.findViewById(android.R.id.content);
        // Only the constructor is called and the object is not kept. Root's child count going from
        // 1 to 0 is what shows the browser closed.
        new FePhotoView(activity, Arrays.asList("file:///sdcard/a.jpg", "file:///sdcard/b.jpg", "https://portal.example/c.png"), root);
        shadowOf(Looper.getMainLooper()).idle();
        TextView counter = activity.findViewById(R.id.id_photo_bottom_text);
        ViewPager pager = activity.findViewById(R.id.id_view_pager);
        assertEquals("1/3", counter.getText().toString());
        assertEquals(3, pager.getAdapter().getCount());

        // Moving to index 1 without animation must show "2/3", because the counter is one-based.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/3", counter.getText().toString());

        assertEquals(1, root.getChildCount());
        // No looper idle runs between the click and the check, so the browser must be removed from
        // root at once.
        pager.getChildAt(0).performClick();
        assertEquals(0, root.getChildCount());
    }
}
