/*
 * Static helpers show a secure custom keyboard, either in a bottom PopupWindow or on a keyboard
 * the caller supplies. Key codes go either into an EditText through a MagicTextRecorder or to an
 * ISafeKeyboardActionListener for script callers. The popup path builds the window, shows it at
 * the bottom and then reuses the target-keyboard wiring. That wiring sets FLAG_SECURE, scrolls the
 * content so the field stays above the keyboard, maps key codes and wraps the keyboard. State is
 * shared through one static popup and one scroll offset. Showing a new popup dismisses the old
 * one, and dismissal releases the wrapper and scrolls the content back to the top.
 */
package com.tencent.tmf.keyboard.api;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.tencent.tmf.keyboard.component.keyboard.CustomKeyboard;
import com.tencent.tmf.keyboard.component.keyboard.CustomKeyboardView;
import com.tencent.tmf.keyboard.component.keyboard.CustomKeyboardWrapper;
import com.tencent.tmf.keyboard.component.preview.DefaultKeyItemPreview;
import com.tencent.tmf.keyboard.component.text.MagicTextRecorder;
import com.tencent.tmf.keyboard.component.text.PasswordEditText;
import com.tencent.tmf.keyboard.config.IRelayoutKeyboardHelper;
import com.tencent.tmf.keyboard.utils.Tools;
import com.tencent.tmf.keyboard.utils.ViewHelper;

import shark.MagicText;

public class KeyboardWrapperApi {
    /**
     * The only popup tracked; hideKeyboard dismisses it and each dismiss listener sets it back to
     * null.
     */
    private static PopupWindow mPopupWindow;

    /**
     * Content scroll applied by adjustPan; -1 means none, and only a positive value is undone on
     * dismiss.
     */
    private static int mScrollHeight = -1;

    private static PopupWindow getWindow(Activity activity) {
        // Dismissing any earlier popup first keeps at most one keyboard popup on screen.
        hideKeyboard();
        // create a popup window
        mPopupWindow = new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Focus plus outside touch on a window with a background lets an outside tap dismiss it,
        // which runs the dismiss listener.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);

        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return mPopupWindow;
    }

    public static void doInput(Activity activity, EditText editText) {
        doInputWithPopupKeyboard(activity, editText, null);
    }

    public static void doInput(Activity activity, EditText editText, CustomKeyboard targetKeyboard) {
        doInputWithTargetKeyboard(activity, editText, new CustomKeyboardWrapper(activity, targetKeyboard), null);
    }

    public static void doInputWithPopupKeyboard(final Activity activity, final EditText editText, final IInputCompleteListener listener) {
        if (activity == null || editText == null) {
            return;
        }
        mPopupWindow = getWindow(activity);
        CustomKeyboard targetKeyboard = new CustomKeyboard(activity);
        final CustomKeyboardWrapper wrapper = new CustomKeyboardWrapper(activity, targetKeyboard);
        // Key previews are anchored to the field being edited.
        wrapper.setKeyboardPreview(new DefaultKeyItemPreview(activity, editText));
        mPopupWindow.setContentView(targetKeyboard);
        mPopupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, whether from done, collapse, an outside tap or a new
                // popup.
                wrapper.release();
                try {
                    // Undoes the scroll from adjustPan; any failure still resets the offset to -1
                    // so a stale value is not reused.
                    if (mScrollHeight > 0) {
                        View content = ViewHelper.getContentFromWindow(activity);
                        if (content != null) {
                            content.scrollTo(0, 0);
                        }
                        mScrollHeight = -1;
                    }
                } catch (Throwable th) {
                    mScrollHeight = -1;
                }
                mPopupWindow = null;
            }
        });
        // Passed as the y offset with Gravity.BOTTOM, so the popup sits that far above the bottom
        // edge.
        int navigationBarHeight = Tools.getScreeDisplayHeight(activity)
                - Tools.getPhysicalScreenHeight(activity);
        mPopupWindow.showAtLocation(editText, Gravity.BOTTOM, 0, navigationBarHeight);
        doInputWithTargetKeyboard(activity, editText, wrapper, listener);
    }


    /**
     * Script variant with no EditText: it reuses the given wrapper or builds a new one, anchors to
     * the decor view and reports each key to actionListener.
     */
    public static void doInputWithPopupKeyboardForJS(final Activity activity,
                                                     CustomKeyboardWrapper wrapper,
                                                     final ISafeKeyboardActionListener actionListener) {
        // actionListener is required because every key handler calls it without a null check.
        if (activity == null || actionListener == null) {
            return;
        }

        mPopupWindow = getWindow(activity);

        CustomKeyboardWrapper mWrapper;
        if (wrapper == null) {
            CustomKeyboard targetKeyboard = new CustomKeyboard(activity);
            mWrapper = new CustomKeyboardWrapper(activity, targetKeyboard);
        } else {
            mWrapper = wrapper;
        }
        final CustomKeyboardWrapper finalWrapper = mWrapper;
        finalWrapper.setKeyboardPreview(new DefaultKeyItemPreview(activity,
                activity.getWindow().getDecorView()));
        // A wrapper with no keyboard view leaves the popup without content, yet it is still shown.
        if (finalWrapper.getKeyboard() != null) {
            // A reused keyboard may have been hidden earlier, so it is made visible before being
            // placed in the popup.
            ViewHelper.setViewVisibility(finalWrapper.getKeyboard(), View.VISIBLE);
            mPopupWindow.setContentView(finalWrapper.getKeyboard());
        }
        mPopupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                finalWrapper.release();
                try {
                    if (mScrollHeight > 0) {
                        View content = ViewHelper.getContentFromWindow(activity);
                        if (content != null) {
                            content.scrollTo(0, 0);
                        }
                        mScrollHeight = -1;
                    }
                } catch (Throwable th) {
                    mScrollHeight = -1;
                }
                mPopupWindow = null;
            }
        });
        int navigationBarHeight = Tools.getScreeDisplayHeight(activity)
                - Tools.getPhysicalScreenHeight(activity);

        mPopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0,
                navigationBarHeight);
        doInputWithTargetKeyboardForJS(activity, finalWrapper, actionListener);
    }


    /**
     * The typed value lives in the recorder; after each key the field is rewritten from
     * recorder.getText(). activity, editText and wrapper must all be non-null, and
     * wrapper.getKeyboard() must not be null, since adjustPan uses it.
     */
    public static void doInputWithTargetKeyboard(final Activity activity, final EditText editText, final CustomKeyboardWrapper wrapper, final IInputCompleteListener completeListener) {
        if (activity == null || editText == null || wrapper == null) {
            return;
        }

        // FLAG_SECURE keeps the window out of screenshots and non-secure displays while the
        // keyboard is in use.
        activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SECURE);

        adjustPan(activity, editText, wrapper.getKeyboard());

        // psw fill text
        String pswString = "";

        final MagicTextRecorder recorder;

        // A PasswordEditText supplies its own recorder; any other field gets a new recorder seeded
        // with its current text, and null or empty text gives an empty recorder.
        boolean isPassEdit = editText instanceof PasswordEditText;

        if (isPassEdit) {
            recorder = ((PasswordEditText) editText).getTextRecorder();
        } else {
            if (TextUtils.isEmpty(editText.getText())) {
                pswString = "";
            } else {
                pswString = editText.getText().toString();
            }

            if (TextUtils.isEmpty(pswString)) {
                recorder = new MagicTextRecorder();
            } else {
                recorder = new MagicTextRecorder(pswString);
            }
        }

        // The password field's own completion path also hides the popup and reports, then clears
        // its callback so it fires only once.
        if (isPassEdit) {
            ((PasswordEditText) editText).setInputCompleteCallback(new PasswordEditText.InputCompleteCallback() {

                @Override
                public void onComplete(String index) {
                    hideKeyboard();
                    if (completeListener != null) {
                        completeListener.onComplete(
                                wrapper.getContext(), recorder.getText());
                    }
                    ((PasswordEditText) editText).setInputCompleteCallback(null);
                }
            });
        }


        // The recorder's limit follows the field's maximum length.
        int maxLength = Tools.getMaxLengthFromTextView(editText);
        recorder.setLimitCount(maxLength);

        wrapper.setKeyboardActionListener(new CustomKeyboardView.SafeKeyboardActionListener() {
            @Override
            public void onKey(int primaryCode, MagicText key) {
                // -7 delete, 0 input, -8 collapse, -6 done
                if (primaryCode == -7) {
                    // Delete and input both replace the whole field text with the recorder's text;
                    // codes other than these four are ignored.
                    recorder.delete();
                    editText.setText(recorder.getText());
                } else if (primaryCode == 0) {
                    recorder.append(key);
                    editText.setText(recorder.getText());
                } else if (primaryCode == -8) {
                    hideKeyboard();
                } else if (primaryCode == -6) {
                    // The popup is hidden before the listener gets the wrapper's byte data and the
                    // recorder text.
                    hideKeyboard();
                    if (completeListener != null) {
                        completeListener.onComplete(wrapper.getContext(), recorder.getText());
                    }
                }
            }
        });

        // The session is keyed to the field object's hash code.
        wrapper.setSessionId(editText.hashCode());

        // On relayout, everything typed so far is discarded: the recorder and the field are both
        // cleared.
        wrapper.wrap(new IRelayoutKeyboardHelper() {
            @Override
            public void doRelayout() {
                recorder.clear();
                editText.setText("");
            }
        });
    }


    /**
     * Unlike the EditText path, no text is kept here; each key is forwarded, with input passed as
     * key.toString().
     */
    private static void doInputWithTargetKeyboardForJS(Activity activity, final CustomKeyboardWrapper customKeyboardWrapper, final ISafeKeyboardActionListener actionListener) {
        if (activity == null || customKeyboardWrapper == null) {
            return;
        }

        activity.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SECURE);

        customKeyboardWrapper.setKeyboardActionListener(new CustomKeyboardView.SafeKeyboardActionListener() {
            @Override
            public void onKey(int primaryCode, MagicText key) {
                if (primaryCode == -7) {
                    actionListener.onDelete();
                } else if (primaryCode == 0) {
                    actionListener.onInput(key.toString());
                } else if (primaryCode == -8) {
                    // Collapse and done both dismiss the popup before notifying the listener.
                    hideKeyboard();
                    actionListener.onCollapse();
                } else if (primaryCode == -6) {
                    hideKeyboard();
                    actionListener.onDone(customKeyboardWrapper.getContext());
                }
            }
        });

        customKeyboardWrapper.wrap(new IRelayoutKeyboardHelper() {
            @Override
            public void doRelayout() {
                actionListener.onRelayout();
            }
        });

    }

    /**
     * One-shot check after the keyboard's next layout: if the field would be covered, the window
     * content is scrolled up and the offset is stored in mScrollHeight.
     */
    private static void adjustPan(final Activity activity,
                                  final EditText editText, final View customKeyboard) {

        customKeyboard.getViewTreeObserver().addOnGlobalLayoutListener(
                new OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        // The listener removes itself first, so each adjustPan call acts on a
                        // single layout pass.
                        customKeyboard.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);

                        final View layout = ViewHelper
                                .getContentFromWindow(activity);

                        if (layout == null) {
                            mScrollHeight = -1;
                            return;
                        }

                        int[] keyboardLocation = new int[2];
                        customKeyboard
                                .getLocationOnScreen(keyboardLocation);
                        int keyboardY = keyboardLocation[1];

                        int[] editTextLocation = new int[2];
                        editText.getLocationOnScreen(editTextLocation);

                        int invisibleHeight = ViewHelper.getViewInvisibleHeight(editText);
                        // Usable height is the display height minus the status bar.
                        int screenDisplayHeight = Tools.getScreeDisplayHeight(activity) - Tools.getStatusBarHeight(activity.getApplicationContext());
                        int editTextBottom = editTextLocation[1] + editText.getHeight();

                        // For example, with a usable height of 2000, a field bottom of 1500 and a
                        // keyboard 700 tall, 2200 > 2000, so a scroll is needed.
                        if (invisibleHeight > 0 || editTextBottom + customKeyboard.getHeight() > screenDisplayHeight) {
                            // Continuing the example, a keyboard top at 1380 gives 1500 - 1380 =
                            // 120. Adding 20dp (60 px at density 3) scrolls the content by 180.
                            int scrollHeight = editTextBottom - keyboardY;
                            // If the keyboard's top is already at or below the field's bottom,
                            // nothing scrolls.
                            if (scrollHeight > 0) {
                                mScrollHeight = scrollHeight
                                        + Tools.dip2px(
                                        activity, 20.0f);
                                layout.scrollTo(0, mScrollHeight);
                            } else {
                                mScrollHeight = -1;
                            }
                        } else {
                            mScrollHeight = -1;
                        }
                    }
                });
    }

    public static void hideKeyboard() {
        // Does nothing when no popup is shown; otherwise dismissal runs the listener, which
        // releases the wrapper and resets the scroll.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }
}
