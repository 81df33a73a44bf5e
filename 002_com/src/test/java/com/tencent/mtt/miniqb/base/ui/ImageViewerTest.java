/*
 * Tests the image viewer and editor that MidPage.startMiniQBWithImages opens in a dialog. Native
 * graphics mode makes bitmaps hold real pixels. Tests pass in solid 40x20 bitmaps, find views in
 * the dialog's decor by type and drive swipes with synthetic touch events. They press controls by
 * their numeric ids and read the editor's result through IMGView.saveBitmap. The menu is opened
 * through the static MidPageController.mImageScanView, so each test must open the images first.
 */
package com.tencent.mtt.miniqb.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.miniqb.base.MidPage;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.IMGView;
import com.tencent.mtt.miniqb.base.ui.ImageScan.ZoomImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.viewpager.QBViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewerTest {
    /**
     * Depth-first, preorder search that returns the first view of the given type, or null when
     * there is none.
     */
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Every image is 40 wide and 20 high, so (20, 10) is its centre and a quarter turn must give
     * 20 by 40.
     */
    private static Bitmap solid(int color) {
        Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** A horizontal finger movement from fromX to toX at height y, ended by a lift. */
    private static void drag(View v, int fromX, int toX, int y) {
        // The gesture sends 12 moves spaced 20 ms apart, with x stepped linearly by integer
        // division. From 300 to 20, the first move is at 300 + (-280 * 1) / 12 = 277. The lift
        // follows at 260 ms, at toX.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        int steps = 12;
        for (int i = 1; i <= steps; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / steps, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + steps * 20 + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /**
     * Advances the main looper one second so posted and delayed tasks run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The core shows two images; a swipe moves to the second, which is edited: a stroke drawn on it, then turned by the crop. */
    @Test
    public void coreShowsImagesAndTheSecondIsEdited() {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MidPage.init(app, null, app.getFilesDir().getPath());
        // LinkedHashMap keeps insertion order, so index 0 is the red image and index 1 the blue
        // one.
        Map<String, Bitmap> images = new LinkedHashMap<String, Bitmap>();
        images.put("http://127.0.0.1/a.png", solid(Color.RED));
        images.put("http://127.0.0.1/b.png", solid(Color.BLUE));
        Map<String, Boolean> animated = new HashMap<String, Boolean>();
        animated.put("http://127.0.0.1/a.png", false);
        animated.put("http://127.0.0.1/b.png", false);
        assertEquals(0, MidPage.startMiniQBWithImages(host, images, animated, 0, "http://127.0.0.1/page.html"));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        QBViewPager pager = find(root, QBViewPager.class);
        assertEquals(0, pager.getCurrentItem());

        // A right-to-left swipe must land on item 1. scrollX equal to the pager width shows the
        // page has fully settled.
        drag(pager, 300, 20, 200);
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(pager.getWidth(), pager.getScrollX());

        MidPageController.mImageScanView.onShowMenuEvent();
        idle();
        root.findViewById(-64499).performClick(); // menu: edit
        idle();
        IMGView canvas = find(root, IMGView.class);
        assertNotNull(canvas);
        // The blue centre pixel confirms the editor opened the second image, not the first.
        assertEquals(Color.BLUE, canvas.saveBitmap().getPixel(20, 10));

        root.findViewById(-2803).performClick(); // doodle
        // The stroke runs across the canvas at half its height. In the saved bitmap the centre
        // pixel must change while row 1 stays blue, so the stroke lies across the middle and not
        // over the whole image.
        drag(canvas, 40, 280, canvas.getHeight() / 2);
        Bitmap drawn = canvas.saveBitmap();
        assertNotEquals(Color.BLUE, drawn.getPixel(20, 10));
        assertEquals(Color.BLUE, drawn.getPixel(20, 1));

        root.findViewById(-2801).performClick(); // crop
        idle();
        root.findViewById(-2303).performClick(); // rotate
        root.findViewById(-2300).performClick(); // done
        Bitmap turned = canvas.saveBitmap();
        // After rotate and done, the 40x20 image must come out 20 wide and 40 high.
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
    }

    /** A text typed on the editor's text panel lands on the image. */
    @Test
    public void textIsWrittenOnTheImage() {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MidPage.init(app, null, app.getFilesDir().getPath());
        Map<String, Bitmap> images = new LinkedHashMap<String, Bitmap>();
        images.put("http://127.0.0.1/a.png", solid(Color.BLUE));
        Map<String, Boolean> animated = new HashMap<String, Boolean>();
        animated.put("http://127.0.0.1/a.png", false);
        assertEquals(0, MidPage.startMiniQBWithImages(host, images, animated, 0, "http://127.0.0.1/page.html"));
        idle();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        MidPageController.mImageScanView.onShowMenuEvent();
        idle();
        root.findViewById(-64499).performClick(); // menu: edit
        idle();
        IMGView canvas = find(root, IMGView.class);

        root.findViewById(-2802).performClick(); // text
        idle();
        android.widget.EditText input = find(root, android.widget.EditText.class);
        assertNotNull(input);
        input.setText("WWWW");
        root.findViewById(-2549).performClick(); // finish typing
        idle();
        // The text field must disappear once typing is finished.
        assertEquals(null, find(root, android.widget.EditText.class));
        Bitmap written = canvas.saveBitmap();
        // Counts every pixel that is not blue; any nonzero count passes, with no position or
        // colour checked.
        int changed = 0;
        for (int x = 0; x < written.getWidth(); x++) {
            for (int y = 0; y < written.getHeight(); y++) {
                if (written.getPixel(x, y) != Color.BLUE) {
                    changed++;
                }
            }
        }
        assertTrue("no text drawn", changed > 0);
    }

    /** An image the core hands over as bytes, and leaves out of the animation map, is shown as a still image. */
    @Test
    public void stillImageFromBytesIsShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MidPage.init(app, null, app.getFilesDir().getPath());
        Map<String, Bitmap> images = new LinkedHashMap<String, Bitmap>();
        // The bitmap slot is null, so the viewer must use the PNG bytes, and the animation map is
        // left empty. Polling sleeps in real time as well as idling, for up to 100 rounds, until a
        // ZoomImageView appears.
        images.put("http://127.0.0.1/a.png", null);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        solid(Color.RED).compress(Bitmap.CompressFormat.PNG, 100, png);
        Map<String, byte[]> bytes = new HashMap<String, byte[]>();
        bytes.put("http://127.0.0.1/a.png", png.toByteArray());
        assertEquals(0, MidPage.startMiniQBWithImages(host, images, new HashMap<String, Boolean>(), bytes, 0, "http://127.0.0.1/page.html"));
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ZoomImageView shown = null;
        for (int i = 0; i < 100 && shown == null; i++) {
            Thread.sleep(20);
            idle();
            shown = find(root, ZoomImageView.class);
        }
        assertNotNull(shown);
        // The red centre pixel shows that the shown drawable was decoded from the supplied bytes.
        assertEquals(Color.RED, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(20, 10));
    }
}
