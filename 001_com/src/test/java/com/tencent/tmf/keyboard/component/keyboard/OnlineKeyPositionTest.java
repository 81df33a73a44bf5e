/*
 * Checks online key-position mode end to end. The keyboard config service is bound in-process, and
 * an in-memory net helper answers each key-position request with an encrypted KeyboardPosition.
 * Taps on the popup keyboard must then insert each key's magic char, not its display char. After
 * the mode is switched, runConfigQueue has to run so the config messages are delivered before a
 * field asks for keys. The server's context bytes come back through IInputCompleteListener with
 * the typed magic string, and a second field given the same context ends up with an empty letter
 * keyboard.
 */
package com.tencent.tmf.keyboard.component.keyboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.tencent.tmf.gm.Sm4;
import com.tencent.tmf.keyboard.R;
import com.tencent.tmf.keyboard.api.IInputCompleteListener;
import com.tencent.tmf.keyboard.api.KeyboardConfigApi;
import com.tencent.tmf.keyboard.api.KeyboardWrapperApi;
import com.tencent.tmf.keyboard.component.text.PasswordEditText;
import com.tencent.tmf.keyboard.net.IGetKeyPositionDataNetHelper;
import com.tencent.tmf.keyboard.net.INetCallback;
import com.tencent.tmf.keyboard.task.TaskThread;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import Protocol.Keyboard.CSGetKeyPosition;
import Protocol.Keyboard.EncryptInfo;
import Protocol.Keyboard.KeyPositionContent;
import Protocol.Keyboard.KeyPositionList;
import Protocol.Keyboard.KeyboardPosition;
import Protocol.Keyboard.SCGetKeyPosition;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Online mode (2): key positions come from the host's net helper, SM4-CBC encrypted; each key sends a magic char.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineKeyPositionTest {
    /**
     * Both values are 16 bytes, the SM4 key and block size; the same bytes are also placed in the
     * response's encryptInfo next to the ciphertext.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes();
    private static final byte[] IV = "fedcba9876543210".getBytes();

    /** The host's net helper: answers as the key-position server would, magic char = display char + 0x100. */
    static class FakeServerNetHelper implements IGetKeyPositionDataNetHelper {
        /**
         * Every request received, in order; the test counts them to check that opening one
         * keyboard triggers exactly one fetch.
         */
        final List<CSGetKeyPosition> requests = new ArrayList<>();
        private GetKeyPositionRequest request;
        private INetCallback<GetKeyPositionResult> callback;

        /**
         * Runs synchronously on the caller's thread: it records the request, builds letter, number
         * and symbol lists, encrypts the serialized position and hands the response to the
         * callback before returning. setRequest and setCallback must already have been called, or
         * request or callback is null here.
         */
        @Override
        public void execute() {
            requests.add(request.mReq);
            KeyboardPosition position = new KeyboardPosition();
            position.letterKeyPosition = list("qwertyuiopasdfghjklzxcvbnm");
            // Digits are listed 9 down to 0; taps find keys by display text, so this order does
            // not affect the assertions.
            position.numberKeyPosition = list("9876543210");
            position.symbolKeyPosition = list("!@#$%^&*()-_=+[]{}<>;:'\",.?/~");
            SCGetKeyPosition resp = new SCGetKeyPosition();
            // These context bytes must come back unchanged in onComplete; the second session
            // receives the same bytes again.
            resp.context = "session-ctx-1".getBytes();
            resp.encryptInfo = new EncryptInfo();
            resp.encryptInfo.encryptType = 1;
            resp.encryptInfo.keys = KEY;
            resp.encryptInfo.ivs = IV;
            // The plaintext is the whole serialized KeyboardPosition; .data takes the ciphertext
            // out of the result object.
            resp.encryptedBytes = Sm4.sm4EncryptCBC(KEY, IV, position.toByteArray()).data;
            callback.onNetEnd(new GetKeyPositionResult(resp));
        }

        private static KeyPositionList list(String chars) {
            KeyPositionList list = new KeyPositionList();
            list.positionList = new ArrayList<>();
            for (char c : chars.toCharArray()) {
                KeyPositionContent content = new KeyPositionContent();
                content.display = String.valueOf(c);
                // Example: 'p' (0x70) gets lowercase magic 0x170 and uppercase 'P' (0x50) + 0x100
                // = 0x150; for a digit such as '2', toUpperCase leaves it unchanged, so both are
                // 0x132.
                content.lowercaseChar = c + 0x100;
                content.uppercaseChar = Character.toUpperCase(c) + 0x100;
                list.positionList.add(content);
            }
            return list;
        }

        @Override
        public void setCallback(INetCallback<GetKeyPositionResult> callback) {
            this.callback = callback;
        }

        @Override
        public void setRequest(@NonNull GetKeyPositionRequest request) {
            this.request = request;
        }
    }

    /** Lets the config messages reach the service: the worker thread sends, the main looper connects. */
    private static void runConfigQueue() throws InterruptedException {
        // The outer task posts an inner one, so the latch drops only after the worker has run two
        // tasks in turn, the second queued behind anything the first let it enqueue.
        final CountDownLatch done = new CountDownLatch(1);
        TaskThread.getInstance().postToWorker(new Runnable() {
            @Override
            public void run() {
                TaskThread.getInstance().postToWorker(new Runnable() {
                    @Override
                    public void run() {
                        done.countDown();
                    }
                });
            }
        });
        // The main looper is idled on every pass, not once, because the worker's sends can queue
        // main-thread work until the latch drops; the 5 ms sleep leaves the worker thread time to
        // run.
        while (done.getCount() > 0) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object target, String name) throws Exception {
        // Looks only at fields declared on the object's own class; getDeclaredField skips
        // inherited fields and throws NoSuchFieldException for an unknown name.
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(target);
    }

    private static void tap(CustomKeyboardView view, String text) throws Exception {
        List<KeyItem> keys = field(view, "mKeyData");
        List<RectF> rects = field(view, "mKeyItemRectList");
        // The key rects stay empty until the view is drawn, so a scratch draw fills them first;
        // the loop takes rects.get(i) for keys.get(i), so the two lists must line up by index.
        if (rects.isEmpty()) {
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        for (int i = 0; i < keys.size(); i++) {
            if (text.equals(keys.get(i).getDisplayText())) {
                RectF rect = rects.get(i);
                long now = SystemClock.uptimeMillis();
                // A down and an up at the key's centre, 50 ms apart in event time, make one tap;
                // idling afterwards runs any posted work before the next tap.
                view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
                view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no key " + text);
    }

    @After
    public void backToDefaultMode() {
        // Puts the mode back to 1, because CustomConfigManager.getInstance() returns one shared
        // instance that later tests in the same run also read.
        CustomConfigManager.getInstance().setKeyboardDataConfigMode(1);
    }

    @Test
    public void onlineKeysSendMagicCharsAndTheContextComesBack() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The service is created directly and its binder is registered with the shadow
        // application, so a bindService for this component connects in-process without a real
        // service start.
        KeyboardConfigService service = Robolectric.buildService(KeyboardConfigService.class).create().get();
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, KeyboardConfigService.class), service.onBind(null));
        FakeServerNetHelper server = new FakeServerNetHelper();
        KeyboardConfigApi.init(activity);
        KeyboardConfigApi.getInstance().setFetchRemoteConfigDataNetHelper(server);
        // The helper is set before the mode changes to 2, so the first fetch in online mode finds
        // it.
        KeyboardConfigApi.getInstance().setKeyboardDataConfigMode(2);
        runConfigQueue();

        PasswordEditText field = new PasswordEditText(activity);
        activity.setContentView(field);
        final List<Object[]> completed = new ArrayList<>();
        KeyboardWrapperApi.doInputWithPopupKeyboard(activity, field, new IInputCompleteListener() {
            @Override
            public void onComplete(byte[] context, String magic) {
                completed.add(new Object[]{context, magic});
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the keyboard fetched once; the request carried inputType 0 and two supported
        // encrypt types.
        assertEquals(1, server.requests.size());
        assertEquals(0, server.requests.get(0).inputType);
        assertEquals(2, server.requests.get(0).supportEncryptType.size());

        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        CustomKeyboardView letters = popup.getContentView().findViewById(R.id.letter_keyboard);
        CustomKeyboardView numbers = popup.getContentView().findViewById(R.id.number_keyboard);
        tap(letters, "p");
        tap(letters, "w");
        tap(letters, "d");
        // The "123" key switches from the letter keyboard to the number keyboard, so the next taps
        // go to numbers.
        tap(letters, "123");
        tap(numbers, "2");
        tap(numbers, "0");
        tap(numbers, "9");

        // Each display char shifted by 0x100: 'p' becomes 0x170 and '2' (0x32) becomes 0x132; six
        // taps give six magic chars, and the sixth triggers completion.
        String magic = "" + (char) ('p' + 0x100) + (char) ('w' + 0x100) + (char) ('d' + 0x100)
                + (char) ('2' + 0x100) + (char) ('0' + 0x100) + (char) ('9' + 0x100);
        assertEquals(magic, field.getText().toString());
        assertEquals(1, completed.size());
        // The context comes back exactly as the server sent it.
        assertArrayEquals("session-ctx-1".getBytes(), (byte[]) completed.get(0)[0]);
        assertEquals(magic, completed.get(0)[1]);

        // a new field is a new session: the server's answer reuses the context, which is refused
        PasswordEditText second = new PasswordEditText(activity);
        activity.setContentView(second);
        // A null listener is accepted; this session is checked only through the keyboard's key
        // data.
        KeyboardWrapperApi.doInputWithPopupKeyboard(activity, second, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, server.requests.size());
        popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        List<KeyItem> keys = field(popup.getContentView().findViewById(R.id.letter_keyboard), "mKeyData");
        // With the answer refused, no keys were loaded, so the letter keyboard has nothing to draw
        // or tap.
        assertTrue(keys.isEmpty());
    }
}
