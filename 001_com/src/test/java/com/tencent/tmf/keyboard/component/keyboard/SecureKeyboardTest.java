/*
 * Drives the popup password keyboard with real touch events and checks what reaches
 * PasswordEditText. Helpers read CustomKeyboardView's private key list and key rect list by
 * reflection, find a key by display text or by primary code, and send down/up or multi-pointer
 * events at its centre, idling the main looper so posted work runs. The tests cover typing with
 * delete, shift and the number switch until the field fills and completion fires, long-press
 * repeat and its cancel, shift held while a second finger types, the field's cell sizing, and the
 * argument checks on field length and key-position building.
 */
package com.tencent.tmf.keyboard.component.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tencent.tmf.keyboard.R;
import com.tencent.tmf.keyboard.api.IInputCompleteListener;
import com.tencent.tmf.keyboard.api.KeyboardWrapperApi;
import com.tencent.tmf.keyboard.common.KeyPosition;
import com.tencent.tmf.keyboard.component.text.PasswordEditText;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SecureKeyboardTest {

    /**
     * Records the dataIndex of each onComplete, one entry per finished input.
     */
    private final List<String> completed = new ArrayList<>();

    /** Taps the key showing text (or, for a key without text, the key with that primary code). */
    private static void tap(CustomKeyboardView view, String text, int primaryCode) throws Exception {
        // Idles first so pending main-looper work from an earlier tap, such as a keyboard switch,
        // is done before visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view.getVisibility());
        List<KeyItem> keys = field(view, "mKeyData");
        List<RectF> rects = field(view, "mKeyItemRectList");
        if (rects.isEmpty()) {
            // the host draws the window; the view takes its key rects on its first draw
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        for (int i = 0; i < keys.size(); i++) {
            KeyItem key = keys.get(i);
            // Matches by display text when text is non-null, otherwise by primaryCode, and the
            // first match wins; tap(view, null, -7) finds the delete key.
            if (text != null ? text.equals(key.getDisplayText()) : key.getPrimaryCode() == primaryCode) {
                RectF rect = rects.get(i);
                long now = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
                view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no key " + text + "/" + primaryCode);
    }

    /** The rect of the key showing text (or, for a key without text, the key with that primary code). */
    private static RectF rectOf(CustomKeyboardView view, String text, int primaryCode) throws Exception {
        // Unlike tap, this does not draw first: it relies on rects filled by an earlier draw,
        // otherwise rects.get(i) throws IndexOutOfBoundsException.
        List<KeyItem> keys = field(view, "mKeyData");
        List<RectF> rects = field(view, "mKeyItemRectList");
        for (int i = 0; i < keys.size(); i++) {
            KeyItem key = keys.get(i);
            if (text != null ? text.equals(key.getDisplayText()) : key.getPrimaryCode() == primaryCode) {
                return rects.get(i);
            }
        }
        throw new AssertionError("no key " + text + "/" + primaryCode);
    }

    /** One touch event with a finger on the centre of each rect, pointer ids 0, 1, ... */
    private static MotionEvent touch(int action, long downTime, RectF... at) {
        // Pointer i gets id i and sits at the centre of at[i], so the order of rects decides which
        // finger is which across successive events.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[at.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[at.length];
        for (int i = 0; i < at.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[i].centerX();
            coords[i].y = at[i].centerY();
        }
        // The trailing arguments are metaState 0, buttonState 0, xPrecision 1, yPrecision 1,
        // deviceId 0, edgeFlags 0, source 0 and flags 0.
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, at.length, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object target, String name) throws Exception {
        // Reads a field declared on the object's own class only; inherited fields are not found.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(target);
    }

    @Test
    public void typingOnThePopupKeyboardFillsThePasswordFieldAndCompletes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        PasswordEditText field = new PasswordEditText(activity);
        root.addView(field, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
        activity.setContentView(root);

        KeyboardWrapperApi.doInputWithPopupKeyboard(activity, field, new IInputCompleteListener() {
            @Override
            public void onComplete(byte[] encryptData, String dataIndex) {
                assertNull(encryptData); // default mode: the magic chars are the plain chars, no context
                completed.add(dataIndex);
            }
        });
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Opening the keyboard sets FLAG_SECURE on the activity window, which keeps the window's
        // content out of screenshots and non-secure displays.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        View keyboard = popup.getContentView();
        CustomKeyboardView letters = keyboard.findViewById(R.id.letter_keyboard);
        CustomKeyboardView numbers = keyboard.findViewById(R.id.number_keyboard);

        // Trace: a, x, delete leaves "a"; shift then b gives "aB"; shift again then c gives "aBc",
        // so caps stays on after a key until shift is tapped again.
        tap(letters, "a", 0);
        tap(letters, "x", 0);
        tap(letters, null, -7); // delete
        tap(letters, null, -1); // shift: caps on
        tap(letters, "b", 0);
        tap(letters, null, -1); // caps off
        tap(letters, "c", 0);
        assertEquals("aBc", field.getText().toString());
        // Only one of the letter and number keyboards is visible at a time.
        assertEquals(View.GONE, numbers.getVisibility());

        tap(letters, "123", 0);
        assertEquals(View.GONE, letters.getVisibility());
        tap(numbers, "7", 0);
        tap(numbers, "0", 0);
        // Five chars so far ("aBc70"), so no completion yet.
        assertTrue(completed.isEmpty());
        tap(numbers, "5", 0); // the sixth char fills the field

        assertEquals("aBc705", field.getText().toString());
        // In this mode the text recorder holds the same chars as the visible field.
        assertEquals("aBc705", field.getTextRecorder().getText());
        assertEquals(1, completed.size());
        assertEquals("aBc705", completed.get(0));
        // Completion also dismisses the popup.
        assertFalse(popup.isShowing());
    }

    @Test
    public void longPressesEndWithTheirGesture() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PasswordEditText field = new PasswordEditText(activity);
        activity.setContentView(field);
        KeyboardWrapperApi.doInputWithPopupKeyboard(activity, field, null);
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        CustomKeyboardView letters = popup.getContentView().findViewById(R.id.letter_keyboard);
        tap(letters, "a", 0);
        tap(letters, "b", 0);
        tap(letters, "c", 0);
        // Just past the system long-press timeout, with 50 ms of margin, so the key counts as
        // held.
        Duration longPress = Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50);

        // a held delete repeats every 200 ms until its gesture is cancelled
        long down = SystemClock.uptimeMillis();
        letters.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, down, rectOf(letters, null, -7)));
        // After the long-press time plus 200 ms, exactly one char is gone: "abc" becomes "ab".
        shadowOf(Looper.getMainLooper()).idleFor(longPress.plusMillis(200));
        assertEquals("ab", field.getText().toString());
        letters.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, down, rectOf(letters, null, -7)));
        // A full second after the cancel removes nothing more, so the repeat must stop on
        // ACTION_CANCEL, not only on ACTION_UP.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("ab", field.getText().toString());

        // with shift held, a second finger types a capital though the shift finger moves a little
        RectF shift = rectOf(letters, null, -1);
        RectF moved = new RectF(shift);
        // The shift finger drifts 2 px right and down yet must still count as holding shift.
        moved.offset(2, 2);
        RectF x = rectOf(letters, "x", 0);
        down = SystemClock.uptimeMillis();
        letters.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, down, shift));
        shadowOf(Looper.getMainLooper()).idleFor(longPress);
        // Pointer index 1 shifted into the action's index bits marks the finger on x as the one
        // going down.
        letters.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), down, shift, x));
        letters.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, down, moved, x));
        letters.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), down, moved, x));
        // Shift lifts last, after x's pointer up, so x was typed while shift was held, giving "ab"
        // + "X".
        letters.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, down, moved));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("abX", field.getText().toString());
    }

    @Test
    public void cellsFollowTheFieldsSizeWithAFixedOrAnEqualWidth() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A 600×120 scratch canvas reused for every draw below.
        Canvas canvas = new Canvas(Bitmap.createBitmap(600, 120, Bitmap.Config.ARGB_8888));
        // a fixed cell width from the layout is checked once the field has its size
        PasswordEditText fixed = new PasswordEditText(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.textWidth, "30").build());
        fixed.layout(0, 0, 600, 120);
        fixed.draw(canvas);
        List<RectF> cells = field(fixed, "mTextRect");
        // A textWidth attribute of 30 gives a first cell exactly 30 wide.
        assertEquals(30, cells.get(0).width(), 0);

        // equal cells are shared out again when the drawn field shrinks
        PasswordEditText shared = new PasswordEditText(activity);
        shared.layout(0, 0, 600, 120);
        shared.draw(canvas);
        // The last cell is the one that would spill past 300 if the split made for width 600 were
        // kept.
        shared.layout(0, 0, 300, 120);
        shared.draw(canvas);
        cells = field(shared, "mTextRect");
        assertTrue(cells.get(cells.size() - 1).right <= 300);
    }

    @Test
    public void badKeysAndLengthsAreRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PasswordEditText field = new PasswordEditText(activity);
        try {
            field.setMaxTextLength(26);
            fail();
        } catch (IllegalArgumentException expected) {
            // The message text is asserted exactly, so changing it breaks this test.
            assertEquals("The max length of text should be less than 25!", expected.getMessage());
        }
        field.setShowBorder(true);
        try {
            // with borders only 15 cells fit
            field.setMaxTextLength(16);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("The max length of border text should be less than 15!", expected.getMessage());
        }
        try {
            // A key whose first magic char is '\0' is refused at build() with this message.
            new KeyPosition.KeyPositionBuilder(0).setDisplayContent("a", -1, -1).setMagicChar('\0', 'A').build();
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("init key position data Exception, please have a check!", expected.getMessage());
        }
        try {
            // An empty display content is refused as well; only that a message is present is
            // checked.
            new KeyPosition.KeyPositionBuilder(0).setDisplayContent("", -1, -1).build();
            fail();
        } catch (IllegalArgumentException expected) {
            assertNotNull(expected.getMessage());
        }
    }
}
