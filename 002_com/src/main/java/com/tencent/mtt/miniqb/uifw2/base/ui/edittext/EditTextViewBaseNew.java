package com.tencent.mtt.miniqb.uifw2.base.ui.edittext;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * The kit's edit text on the platform one: an observer (the input control around it), the input
 * method shown and hidden on request, pasting (optionally only links, limited in length), the
 * enter key's label, and the edit texts that share input with it.
 */
public class EditTextViewBaseNew extends EditText {
    /** Hears the IME action of the text view. */
    public interface OnEditorActionListener {
        boolean onEditorAction(EditTextViewBaseNew view, int actionId, KeyEvent event);
    }

    protected EditTextViewObserver mObserver;
    protected boolean mSingleLine;
    protected boolean focusable = true;
    protected boolean mIsPasteAnimEnable;
    protected Animation.AnimationListener mPasteAnimationListener;
    protected boolean mPasteOnlyUrl;
    protected int mPasteTextLimit = -1;
    protected ArrayList<EditTextViewBaseNew> mBrotherEditTextView = new ArrayList<EditTextViewBaseNew>();
    private InputMethodManager mImm;

    public EditTextViewBaseNew(Context context) {
        super(context);
    }

    public EditTextViewBaseNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextViewBaseNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        mSingleLine = singleLine;
        super.setSingleLine(singleLine);
    }

    public boolean isContextMenuItemEnabled(int id) {
        return true;
    }

    public boolean isContextMenuShowing() {
        return false;
    }

    protected InputMethodManager getInputMethodManager() {
        if (mImm == null) {
            mImm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        return mImm;
    }

    public void showInputMethodManager() {
        InputMethodManager imm = getInputMethodManager();
        if (imm != null) {
            imm.showSoftInput(this, 0);
        }
    }

    public void hideInputMethod() {
        InputMethodManager imm = getInputMethodManager();
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    public void setIsPasteAnimEnable(boolean enable) {
        mIsPasteAnimEnable = enable;
    }

    public void setPasteAnminationListener(Animation.AnimationListener listener) {
        mPasteAnimationListener = listener;
    }

    public void setPasteOnlyUrl(boolean onlyUrl) {
        mPasteOnlyUrl = onlyUrl;
    }

    /** Longest text a paste takes (-1: no limit). */
    public void setPasteTextLimit(int limit) {
        mPasteTextLimit = limit;
    }

    /** The label of the keyboard's action key. */
    public void setEnterKeyText(String text) {
        setImeActionLabel(text, EditorInfo.IME_ACTION_DONE);
    }

    /** Puts the text in place of the selection (cut to the paste limit; only a link when links only), with the paste highlight when enabled. */
    public void pasteText(String text) {
        if (TextUtils.isEmpty(text) || (mPasteOnlyUrl && !Patterns.WEB_URL.matcher(text.trim()).matches())) {
            return;
        }
        if (mPasteTextLimit >= 0 && text.length() > mPasteTextLimit) {
            text = text.substring(0, mPasteTextLimit);
        }
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        getEditableText().replace(start, end, text);
        if (mIsPasteAnimEnable) {
            startPasteAnimation();
            stopPasteAnimation();
        }
    }

    /** Whether the clipboard holds something to offer for pasting (no offer is shown here). */
    public void checkPaste(boolean needCheckPopMenu) {
    }

    /** Starts the paste highlight (this view shows none but tells the listener). */
    protected void startPasteAnimation() {
        if (mPasteAnimationListener != null) {
            mPasteAnimationListener.onAnimationStart(null);
        }
    }

    /** Ends the paste highlight. */
    protected void stopPasteAnimation() {
        if (mPasteAnimationListener != null) {
            mPasteAnimationListener.onAnimationEnd(null);
        }
    }

    /** Colours come from the observer when the control rebuilds; nothing is held here. */
    public void switchSkin() {
    }
}
