/*
 * A text-editing view that passes its text, focus, editor actions and some key events to an
 * optional EditTextViewObserver, which also supplies its starting color, size, text and length
 * limit. The input method is shown through doActive or delayed runnables, and an optional IME
 * extension is told about activation, focus and window attach and detach. clear() disables the
 * view and sets mIsClearing for 500 ms, and during that time onTextChanged stops pushing text to
 * the observer. The system context menu is suppressed, and per-item enablement is kept in a map
 * that isContextMenuItemEnabled reads.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.Editable;
import android.text.InputFilter;
import android.text.NoCopySpan;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.edittext.EditTextViewBaseNew;
import com.tencent.mtt.miniqb.uifw2.base.ui.edittext.EditTextViewObserver;
import android.text.Layout;

import java.util.ArrayList;
import java.util.HashMap;

public class MttEditTextViewNew extends EditTextViewBaseNew {

    static final String TAG = "MttEditTextView";

    /**
     * Combines the SPAN_MARK_MARK flag with the first user-defined flag bit at SPAN_USER_SHIFT,
     * and is used only as the flags of the zero-length SELECTING marker.
     */
    static final int PRESSED = Spannable.SPAN_MARK_MARK | (1 << Spannable.SPAN_USER_SHIFT);
    /**
     * A NoCopySpan, so this marker is left behind when the text is copied into new spannable text.
     */
    static final Object SELECTING = new NoCopySpan.Concrete();
    /**
     * One shared empty array, passed to setFilters to drop every input filter when no length limit
     * is wanted.
     */
    static final InputFilter[] NO_FILTERS = new InputFilter[0];

    static final int MEM_BOTHER_ANIM_MIN = 1024;

    TextWatcher mTextWatcher;
    /**
     * 当默认值为true的时候，会遮蔽 ContextMenuItemId进行设置
     */
    HashMap<Integer, Boolean> mContextMenuItemsSwitch = null;

    /**
     * 在多行EditText中，让KeyUp/KeyDown的时候，只在一行时上下键退出到Observer去处理
     */
    int mCurrCursorLine = -1;

    boolean mCancelLongClick = false;
    /**
     * True for 500 ms after clear(); during that time text changes are not forwarded to the
     * observer.
     */
    boolean mIsClearing = false;

    private IEditTextViewIMEExtension mEditTextViewIMEExtension = null;

    ShowInputMethodManagerRunnable mShowInputMethodManagerRunnable = null;

    ContextMenuClickListener mContextMenuListener = null;

    OnTextReplaceListener mOnTextReplaceListener;

    /**
     * Computed once when the class loads; while it is true, stopPasteAnimation schedules the input
     * method to be shown again.
     */
    public static final boolean mIsInputMethodBotherAnimation
            = judgeInputMethodBotherAnimation();

    public MttEditTextViewNew(Context context) {
        super(context);

        // Views built from XML or a plain context start with no observer, so init skips every
        // observer-driven setting.
        init(context, null);
    }

    public MttEditTextViewNew(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        init(context, null);
    }

    public MttEditTextViewNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, null);
    }

    public MttEditTextViewNew(Context context, EditTextViewObserver observer) {
        super(context);

        init(context, observer);
    }

    /**
     * Runs once per constructor, with the observer set before any text is set. Otherwise the
     * setText call below could fire onTextChanged with the old observer still in place.
     */
    void init(Context context, EditTextViewObserver observer) {
        setBackgroundColor(Color.TRANSPARENT);

        mObserver = observer;

        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        Paint drawablePaint = shapeDrawable.getPaint();
        drawablePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        ColorDrawable leftCornerDrawable = null;
        if (null != observer) {
            leftCornerDrawable = new ColorDrawable(observer.bgColor());
        }

        ColorDrawable cornerDrawable = new ColorDrawable(Color.TRANSPARENT);
        // This replaces the background again with a transparent drawable, so the view draws no
        // background of its own.
        setBackgroundDrawable(cornerDrawable);

        TextPaint paint = getPaint();
        // Anti-aliasing and subpixel flags are added with OR, so flags already on the paint are
        // kept.
        paint.setFlags(paint.getFlags() | Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);

        if (null != observer) {
            setTextColor(observer.textColor());
            setTextSize(TypedValue.COMPLEX_UNIT_PX, observer.getTextSize());
            setText(observer.getTextValue());
            setMaxLength(observer.getMaxLength());
        }
        //默认输入法的enterKey设为“Done”
        setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_FULLSCREEN);

        // A watcher is created only when none exists; removeTextChangedListener() clears the
        // field, so a later init would build a fresh one.
        if (null == mTextWatcher) {
            mTextWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each time the text changes, the listener gets the whole current text, or ""
                    // if the Editable is null.
                    if (null != mOnTextReplaceListener) {
                        mOnTextReplaceListener.onTextReplace(s != null ? s.toString() : "");
                    }
                }
            };
        }
        addTextChangedListener(mTextWatcher);
    }

    /**
     * -1 removes all filters, including any set elsewhere. Any other value replaces the filters
     * with one LengthFilter, so 20 caps input at 20 characters and 0 blocks all input.
     */
    void setMaxLength(int maxLength) {
        if (-1 == maxLength) {
            setFilters(NO_FILTERS);
            return;
        }

        InputFilter[] filterArray1 = new InputFilter[1];
        filterArray1[0] = new InputFilter.LengthFilter(maxLength);
        setFilters(filterArray1);
    }

    @Override
    public void setSingleLine(boolean single) {
        super.setSingleLine(single);
    }

    /**
     * 设置长安后具体菜单的内容，如设置 COPY_ITEM, isEnable之后将无法进行COPY
     */
    public void setContextMenuItemEnabled(int ContextMenuItemId, boolean isEnable) {
        // Enabling an item when no map exists changes nothing, because ids missing from the map
        // already count as enabled.
        if (isEnable && null == mContextMenuItemsSwitch) {
            return;
        }
        if (null == mContextMenuItemsSwitch) {
            mContextMenuItemsSwitch = new HashMap<Integer, Boolean>();
        }
        mContextMenuItemsSwitch.put(Integer.valueOf(ContextMenuItemId), Boolean.valueOf(isEnable));
    }

    @Override
    public boolean isContextMenuItemEnabled(int ContextMenuItemId) {
        // For example, after setContextMenuItemEnabled(id, false) this returns false for that id
        // and true for every id never stored.
        if (null != mContextMenuItemsSwitch) {
            Boolean result = mContextMenuItemsSwitch.get(Integer.valueOf(ContextMenuItemId));
            if (null != result) {
                return result.booleanValue();
            }
        }
        return true;
    }

    /**
     * The order matters: make the view focusable, take focus, tell the IME extension it is active,
     * then ask for the input method.
     */
    public void doActive() {
        setFocusable(focusable);
        setFocusableInTouchMode(true);
        requestFocus();
        checkInputMethodExtBarStatus(true);
        showInputMethodManager();
    }

    public void showInputMethodManagerDelay() {
        showInputMethodManagerDelay(0);
    }

    /**
     * One runnable instance is reused for all calls; a delay of 0 still defers the show to a later
     * pass of the UI message queue.
     */
    public void showInputMethodManagerDelay(int delayMillis) {
        if (null == mShowInputMethodManagerRunnable) {
            mShowInputMethodManagerRunnable = new ShowInputMethodManagerRunnable();
        }
        postDelayed(mShowInputMethodManagerRunnable, delayMillis);
    }

    void checkInputMethodExtBarStatus(boolean isActive) {
        LogUtils.d(TAG, "checkInputMethodExtBarStatus, is active: " + isActive);
        if (null != mEditTextViewIMEExtension) {
            mEditTextViewIMEExtension.checkIMEExtensionStatus(isActive);
        }
    }

    /**
     * Each call posts a new runnable that hides the input method after 50 ms.
     */
    public void hideInputMethodDelay() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hideInputMethod();
            }
        }, 50L);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start,
                                 int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // Skipped while clearing, so text changes during the 500 ms clear window do not overwrite
        // the observer's stored value.
        if (!mIsClearing && null != mObserver) {
            String textValue = getText().toString();
            LogUtils.d("EditBoxDialog", "textValue" + textValue);
            mObserver.setTextValue(textValue);
        }
    }

    @Override
    public void onEditorAction(int actionCode) {
        super.onEditorAction(actionCode);
        // Done, Go and Search release the observer. The editor-action listener is called for every
        // action code, with a null KeyEvent.
        if (actionCode == EditorInfo.IME_ACTION_DONE
                || actionCode == EditorInfo.IME_ACTION_GO
                || actionCode == EditorInfo.IME_ACTION_SEARCH) {
            if (null != mObserver) {
                mObserver.release(actionCode);
            }
        }
        if (null != mEditorActionListener) {
            mEditorActionListener.onEditorAction(this, actionCode, null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // The line is recorded before super moves the cursor, so onKeyUp sees the line the
                // cursor was on before the move.
                mCurrCursorLine = getCursorLine();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Focus is cleared first, so the observer sees the new focus state when it
                // updates.
                clearFocus();
                if (null != mObserver) {
                    mObserver.updateFocusStateWhenKeyUP();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                //如果可以处理，则不再处理
                if (handleCursorAction(keyCode)) {
                    //返回值为true就消费掉了这个事件，应该直接返回即可
                    return true;
                }
                break;
            // A hardware Enter key-up releases the observer in the same way as the IME Done
            // action.
            case KeyEvent.KEYCODE_ENTER:
                if (null != mObserver) {
                    mObserver.release(EditorInfo.IME_ACTION_DONE);
                }
                break;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 多行时光标已在首行或末行，则消费上下键事件
     */
    boolean handleCursorAction(int keyCode) {
        if (!mSingleLine) {
            if ((keyCode == KeyEvent.KEYCODE_DPAD_UP && mCurrCursorLine <= 0)
                    || (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && mCurrCursorLine >= getLineCount() - 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the line of the cursor, or -1 if there is no layout
     */
    int getCursorLine() {
        Layout layout = getLayout();
        // Uses the selection end, which is where the cursor sits after a selection is extended.
        return (layout == null) ? -1 : layout.getLineForOffset(getSelectionEnd());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        // The flag is reset at the start of each gesture. While it is true, the up or cancel event
        // is consumed here and never reaches super.
        if (action == MotionEvent.ACTION_DOWN) {
            mCancelLongClick = false;
        }
        if (mCancelLongClick && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Sequence: move the cursor to the start, drop focus, tell the IME extension it is inactive,
     * then disable the view. After 500 ms it is re-enabled and mIsClearing is reset.
     */
    public void clear() {
        setSelection(0);
        setFocusable(false);
        checkInputMethodExtBarStatus(false);

        setEnabled(false);
        mIsClearing = true;

        postDelayed(new Runnable() {

            @Override
            public void run() {
                mIsClearing = false;
                setEnabled(true);
            }

        }, 500);
    }

    public boolean isClearing() {
        return mIsClearing;
    }

    void onPasteAndGo() {
        // The paste animation is turned off just for this paste, and the caller's setting is
        // restored afterwards.
        boolean temp = mIsPasteAnimEnable;
        mIsPasteAnimEnable = false;
        super.onTextContextMenuItem(android.R.id.paste);
        mIsPasteAnimEnable = temp;
    }

    public void showInputMethodWithMenuId(int menuId) {
    }

    @Override
    public boolean showContextMenu() {
        // 不使用系统菜单, 直接无视点击
        return false;
    }

    protected void showContextMenu(int x, int y) {
    }

    @Override
    public boolean isContextMenuShowing() {
        return false;
    }

    public boolean onClickTextContextMenu(int itemId) {
        return false;
    }

    /**
     * Attaches the marker as a zero-length span at offset 0; stopSelecting removes it again.
     */
    public void startSelecting(Spannable content) {
        content.setSpan(SELECTING, 0, 0, PRESSED);
    }

    public void stopSelecting(Spannable content) {
        content.removeSpan(SELECTING);
    }

    public EditTextViewBaseNew.OnEditorActionListener mEditorActionListener = null;

    /**
     * ContextMenu添加点击事件
     */
    class MenuListener implements OnClickListener {
        @Override
        public void onClick(View button) {
            // In this class onClickTextContextMenu always returns false, so
            // showInputMethodWithMenuId runs only if a subclass overrides it. The click listener
            // is notified either way.
            int menuId = button.getId();
            boolean responseQueryAction = onClickTextContextMenu(button.getId());
            if (null != mContextMenuListener) {
                mContextMenuListener.onClickMenu(button.getId());
            }
            if (responseQueryAction) {
                showInputMethodWithMenuId(menuId);
            }
        }
    }

    public interface ContextMenuClickListener {
        void onClickMenu(int itemId);

        void preRender(String queryWord, long regionId);

        void stopRender();
    }

    class ShowInputMethodManagerRunnable implements Runnable {
        @Override
        public void run() {
            // Runs on the UI thread after the posted delay; the manager is fetched before the show
            // is requested.
            getInputMethodManager();
            showInputMethodManager();
        }
    }

    @Override
    public void checkPaste(boolean needCheckPopMenu) {
    }

    /**
     * 标准的window对于extract时上屏的字符串能感知一下
     */
    public static interface OnTextReplaceListener {
        public void onTextReplace(CharSequence text);
    }

    public void preRender() {
    }

    public void stopPreRender() {
        if (null != mContextMenuListener) {
            mContextMenuListener.stopRender();
        }
    }

    public void setOnTextReplaceListener(OnTextReplaceListener listener) {
        mOnTextReplaceListener = listener;
    }

    public void removeTextChangedListener() {
        removeTextChangedListener(mTextWatcher);
        mTextWatcher = null;
    }

    public void setIMEExtension(IEditTextViewIMEExtension extension) {
        if (null != extension) {
            // The extension is bound to this view before it is stored; passing null detaches any
            // extension already set.
            extension.bindEditTextView(this);
        }
        mEditTextViewIMEExtension = extension;
    }

    @Override
    protected void startPasteAnimation() {
        // Hides the observer's hint and redraws it when the observer is itself a View; super is
        // not called here.
        if (null != mObserver) {
            mObserver.setHintTextVisible(View.INVISIBLE);
            if (mObserver instanceof android.view.View) {
                View ctrl = (View) mObserver;
                ctrl.invalidate();
            }
        }
    }

    @Override
    protected void stopPasteAnimation() {
        super.stopPasteAnimation();
        if (null != mObserver) {
            mObserver.setHintTextVisible(View.VISIBLE);
        }
        // Since the flag is true, every paste animation that ends is followed by the input method
        // being shown again after 100 ms.
        if (mIsInputMethodBotherAnimation) {
            showInputMethodManagerDelay(100);
        }
    }

    @Override
    public void switchSkin() {
        // After a skin change, the text color is taken from the observer again so it matches the
        // new skin.
        super.switchSkin();
        if (null != mObserver) {
            setTextColor(mObserver.textColor());
        }
    }

    public void setContextMenuClickListener(ContextMenuClickListener listener) {
        mContextMenuListener = listener;
    }

    public static boolean judgeInputMethodBotherAnimation() {
        return true;
    }

    public static boolean getIsInputMethodBotherAnimation() {
        return mIsInputMethodBotherAnimation;
    }

    public void setBrotherEditTextView(ArrayList<EditTextViewBaseNew> brotherEditTextView) {
        // Views are appended to the existing list with no duplicate check; clearBrotherInput()
        // empties the list.
        for (EditTextViewBaseNew view : brotherEditTextView) {
            mBrotherEditTextView.add(view);
        }
    }

    public void clearBrotherInput() {
        mBrotherEditTextView.clear();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        // The observer is notified before the IME extension, and both get the same focused value.
        if (null != mObserver) {
            mObserver.onFocusChanged(focused);
        }

        checkInputMethodExtBarStatus(focused);
    }

    public void setEditorActionListener(EditTextViewBaseNew.OnEditorActionListener listener) {
        mEditorActionListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.d(TAG, "onAttachedToWindow...");
        // Forwards the attach event to the IME extension, if one is set, after super has handled
        // it.
        if (null != mEditTextViewIMEExtension) {
            mEditTextViewIMEExtension.onAttachedToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.d(TAG, "onDetachedFromWindow...");
        // Forwards the detach event to the IME extension, if one is set, after super has handled
        // it.
        if (null != mEditTextViewIMEExtension) {
            mEditTextViewIMEExtension.onDetachedFromWindow();
        }
    }
}
