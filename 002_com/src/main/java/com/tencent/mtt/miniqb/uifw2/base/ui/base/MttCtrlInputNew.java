/*
 * A text input control: a horizontal layout holding an edit text that takes all spare width, with
 * a clear button on its right. Input type, IME options, paste settings and enter-key text are
 * cached in fields. They are pushed to the edit text when set, and pushed again on every focus
 * gain. The edit text reports focus back through EditTextViewObserver.onFocusChanged: gaining
 * focus runs requestFocusInt and enterEditMode, and losing it runs loseFocus. A TextWatcher
 * attached on focus keeps mText in step with the edit text and forwards each change to the
 * text-changed listener. The clear button shows only while the field is focused, non-empty and not
 * hidden.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import com.evlabex.tencent.common.utils.LogUtils;
import com.evlabex.tencent.common.utils.QSize;
import com.evlabex.tencent.common.utils.StringUtils;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.base.resource.UIResourceDimen;
import com.tencent.mtt.miniqb.uifw2.base.ui.edittext.EditTextViewBaseNew;
import com.tencent.mtt.miniqb.uifw2.base.ui.edittext.EditTextViewObserver;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewResourceManager;

import java.util.ArrayList;

public class MttCtrlInputNew extends QBLinearLayout
    implements
        View.OnClickListener,
        EditTextViewObserver {

    /**
     * Starting value of mMaxLength, also returned by getDefaultMaxLength.
     */
    private static final int DEFAULT_MAX_LENGTH = 1024;

    /**
     * View ids that onClick uses to tell its three click sources apart: the container itself, the
     * edit text and the clear button.
     */
    private static final int IDC_SELF = 10;

    protected static final int IDC_EDIT = 9;
    private static final int IDC_CLEAR = 8;

    /**
     * Posted by onSizeChange so that requestLayout runs from mHandler, on the looper of the thread
     * that built this view.
     */
    public static final int MSG_SIZE_CHANGED = 111;

    public static final String TAG = "MttCtrlInput";

    /**
     * Mask character for updatePasswordText, written once per character and followed by a space.
     */
    private static char DOT = '•';

    /**
     * Input type bit masks for setInputType; when single-line mode is off,
     * TYPE_TEXT_FLAG_MULTI_LINE is ORed onto whichever is chosen.
     */
    public static final int INPUT_TYPE_DEFAULT = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
    public static final int INPUT_TYPE_PASSWORD = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
            InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
    public static final int INPUT_TYPE_NUMBER = InputType.TYPE_CLASS_NUMBER;
    public static final int INPUT_TYPE_PHONE = InputType.TYPE_CLASS_PHONE;

    /**
     * Cached settings that updateProperty reapplies to the edit text on each focus gain, so values
     * set while it was inactive still take effect.
     */
    private int mInputType = INPUT_TYPE_DEFAULT;
    private int mImeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN
            | EditorInfo.IME_ACTION_DONE;
    private int mMaxLength = DEFAULT_MAX_LENGTH;

    /**
     * Created once in init and not replaced here; most setters check it for null, but the hint,
     * font size, padding and skin setters use it directly.
     */
    public MttEditTextViewNew mInputEditText;

    /**
     * 0 means unset: textColor then falls back to a theme colour, and onClick fills
     * mEditTextViewBgColor from the theme on a click.
     */
    private int mTextColor = 0;
    private int mEditTextViewBgColor = 0;

    /**
     * Built lazily by the first updateProperty call and reused after that; dropped by clear().
     */
    private TextWatcher mTxtWatcher;

    private String mHintText;
    private Handler mHandler;
    protected Context mContext;
    private boolean mSingleLine = true;
    private int mFontSize;
    /**
     * Set by setVoiceInput; the next onClick or exitVoiceInputing sends mText to the text-changed
     * listener once, if one is set, and resets it.
     */
    private boolean mVoiceInputing = false;

    /**
     * Last known full text, written by the watcher, setText, setTextValue and the clear button,
     * and read by updateClearButton and getText.
     */
    protected String mText;
    private String mTag;

    MttCtrlInputTextChangedListenerNew mOnTextChangedListener;

    protected MttCtrlInputOnFocusChangedListener mOnFocusChangedListener;

    /**
     * Values returned by the margin getters; setTextMargin also applies them as edit text padding.
     */
    private int mTextLeftMargin;
    private int mTextRightMargin;
    private int mTextTopMargin;
    private int mTextBottomMargin;

    /**
     * Raw pixel margins around the clear button, not passed through dip2px; getClearBtnWidth adds
     * them to the button width.
     */
    private int mClearButtonMarginLeft = 5;
    private int mClearButtonMarginRight = 0;

    public QSize mClearButtonSize;

    public QBImageView mClear;
    private Bitmap mClearButtonPressedIcon;
    public Bitmap mClearButtonIcon;

    // 禁止清空按钮的显示
    protected boolean mHiddenClearButton = false;

    private IEditTextViewIMEExtension mEditTextViewIMEExtension = null;

    private boolean mIsPasteAnimEnable = false;
    private Animation.AnimationListener mPasteAnimListener = null;

    private OnClickListener mOnTextViewClickListener = null;

    // 键盘状态下弹起键盘时是否失焦
    private boolean mIsKeyUpLoseFocus = false;

    // 只粘贴Url
    private boolean mIsPasteOnlyUrl = false;

    /**
     * Enter-key text pushed to the edit text; setEnterKeyWord ignores empty input, so this keeps
     * the last non-empty value.
     */
    private String mEnterKeyWord = "";
    
    // 兄弟input框
    private ArrayList<EditTextViewBaseNew> mBrotherEditTextView = new ArrayList<EditTextViewBaseNew>();

    public MttCtrlInputNew(Context context) {
        super(context);
        mContext = context;
        mTag = null;
        init(context, true);
    }

    public MttCtrlInputNew(Context context, boolean supportSkin) {
        super(context, supportSkin);
        mContext = context;
        mTag = null;
        init(context, supportSkin);
    }

    public void setDrawTextHorizontalPadding(int leftPading, int rightPading) {

    }

    /**
     * Passing true strips a multi-line flag already added. Only setInputType rebuilds
     * mInputType from its argument.
     */
    public void setSingleLine(boolean single) {
        mSingleLine = single;
        if (!mSingleLine) {
            // Adds the multi-line bit without touching the others, e.g. INPUT_TYPE_NUMBER becomes
            // TYPE_CLASS_NUMBER | TYPE_TEXT_FLAG_MULTI_LINE.
            mInputType = mInputType | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        } else {
            mInputType = mInputType & ~InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }
        if (mInputEditText != null) {
	        mInputEditText.setInputType(mInputType);
        }
    }

    public void setOnFocusChangedListener(MttCtrlInputOnFocusChangedListener l) {
        mOnFocusChangedListener = l;
    }

    public int getEditTextColor() {
        return mTextColor;
    }

    public void setEditTextViewBgColor(int color) {
        mEditTextViewBgColor = color;
    }

    public void setEditTextColor(int color) {
        mTextColor = color;
        if (mInputEditText != null) {
            mInputEditText.setTextColor(color);
        }
    }

    public void setVoiceInput(boolean isVoiceInput) {
        mVoiceInputing = isVoiceInput;
    }

    public boolean isVoiceInput() {
        return mVoiceInputing;
    }

    /**
     * getTag is overridden to return this String, so it shadows the View's own object tag.
     */
    public void setTag(String tag) {
        mTag = tag;
    }

    @Override
    public String getTag() {
        return mTag;
    }

    public void setTextChangedListener(MttCtrlInputTextChangedListenerNew l) {
        mOnTextChangedListener = l;
    }

    public void setHintText(int resId) {
        setHintText(getResources().getString(resId));
    }

    /**
     * A null hint is ignored and the previous one stays; mHintText is kept so setHintTextVisible
     * can restore it.
     */
    public void setHintText(String hint) {
        if (hint != null) {
            mHintText = hint;
            mInputEditText.setHint(mHintText);
        }
    }

    /**
     * 单设设置Edittext字号大小
     */
    public void setHintTextFontSize(int size) {
        mInputEditText.setTextSize(size);
    }

    public String getHintText() {
        return mHintText;
    }

    public void setHintTextColor(int color) {
        mInputEditText.setHintTextColor(color);
    }

    /**
     * mFontSize keeps the truncated int, e.g. 15.7 becomes 15, and that is what getTextSize
     * reports.
     */
    public void setTextFontSize(float textFontSize) {
        mFontSize = (int) textFontSize;
        setBgTextFontSize((int) textFontSize);
    }

    public void setBgTextFontSize(int textFontSize) {
        mInputEditText.setTextSize(textFontSize);
    }

    public void setText(int resId) {
        setText(getResources().getString(resId));
    }

    /**
     * Callers set mText first; after the text is written the caret goes to the start. The listener
     * is called directly only when there is no edit text. Otherwise it hears of the change only
     * through mTxtWatcher, which is attached on the first focus gain.
     */
    private void setTextInternal(String text) {
        mText = text;

        if (mInputEditText != null) {
            mInputEditText.setText(text);
            mInputEditText.setSelection(0);
        } else if (mOnTextChangedListener != null) {
            mOnTextChangedListener.OnTextChanged(this, text);
        }
    }

    /**
     * Null becomes the empty string before anything else reads mText.
     */
    public void setText(String text) {
        if (text == null) {
            mText = "";
        } else {
            mText = text;
        }

        // mText already holds the new value here, so clear-button visibility reflects it.
        updateAddressInputBgText(mText);
        setTextInternal(mText);
    }

    /**
     * Null or empty text is ignored.
     */
    public void pasteText(String text) {
        if (!StringUtils.isEmpty(text) && mInputEditText != null) {
            mInputEditText.pasteText(text);
        }
    }

    public void enablePasswordInputType() {
        setInputType(INPUT_TYPE_PASSWORD);
    }

    public void enableNumberInputType() {
        setInputType(INPUT_TYPE_NUMBER);
    }

    /**
     * The argument replaces the whole type, then multi-line is reapplied if setSingleLine(false)
     * was called, e.g. INPUT_TYPE_NUMBER in multi-line mode is stored as TYPE_CLASS_NUMBER |
     * TYPE_TEXT_FLAG_MULTI_LINE.
     */
    public void setInputType(int inputType) {
        mInputType = inputType;
        if (!mSingleLine) {
            mInputType = mInputType | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        }
        if (mInputEditText != null) {
            mInputEditText.setInputType(mInputType);
        }
    }

    public void setImeOptions(int imeOptions) {
        mImeOptions = imeOptions;

        if (mInputEditText != null) {
            mInputEditText.setImeOptions(mImeOptions);
        }
    }

    /**
     * ORs bits into the cached options; IME action codes share one masked field, so adding one
     * action onto another combines their bits instead of replacing it.
     */
    public void addImeOptions(int imeOptions) {
        mImeOptions |= imeOptions;

        if (mInputEditText != null) {
            mInputEditText.setImeOptions(mImeOptions);
            mInputEditText.invalidate();
        }
    }

    /**
     * Clears only the given bits, e.g. clearImeOptions(EditorInfo.IME_ACTION_DONE) on the defaults
     * leaves IME_FLAG_NO_FULLSCREEN.
     */
    public void clearImeOptions(int imeOptions) {
        mImeOptions &= ~imeOptions;

        if (mInputEditText != null) {
            mInputEditText.setImeOptions(mImeOptions);
            mInputEditText.invalidate();
        }
    }

    /**
     * Also stored so updateProperty reattaches it on every focus gain.
     */
    public void setIMEExtension(IEditTextViewIMEExtension extension) {
        mEditTextViewIMEExtension = extension;

        if (mInputEditText != null) {
            mInputEditText.setIMEExtension(extension);
        }
    }

    public String getText() {
        return mText;
    }

    /**
     * Adds the edit text first so it sits on the left and takes the weight, then the clear button
     * on the right. 56 / 2 and 70 / 2 divide exactly, giving a 28 by 35 dip button.
     * updateClearButton runs only after both children exist, because it reads the edit text's
     * focus.
     */
    private void init(Context context, boolean supportSkin) {
        setOrientation(HORIZONTAL);
        setId(IDC_SELF);
        setOnClickListener(this);

        mTextLeftMargin = UIResourceDimen.dip2px(6);
        mTextRightMargin = UIResourceDimen.dip2px(6);
        mTextTopMargin = UIResourceDimen.dip2px(4);
        mTextBottomMargin = UIResourceDimen.dip2px(4);

        // 初始化EditView, 并且加入当前视图
        mInputEditText = createEditTextView(this);
        addView(mInputEditText);

        mHintText = "";
        mClearButtonSize = new QSize();
        mClearButtonSize.mHeight = UIResourceDimen.dip2px(56 / 2);
        mClearButtonSize.mWidth = UIResourceDimen.dip2px(70 / 2);

        mInputEditText.setHintTextColor(TESResources.getColor("theme_common_color_black"));

        mInputEditText.setGravity(Gravity.CENTER_VERTICAL);

        // Only the left padding is applied here; setTextMargin sets all four sides.
        mInputEditText.setPadding(mTextLeftMargin, 0, 0, 0);

        mClear = new QBImageView(context, supportSkin);
        // Starts hidden until updateClearButton finds focus and text; not focusable, so tapping it
        // does not move focus off the edit text.
        mClear.setVisibility(View.GONE);
        mClear.setFocusable(false);
        mClear.setId(IDC_CLEAR);
        LinearLayout.LayoutParams lpC = new LinearLayout.LayoutParams(
                mClearButtonSize.mWidth,
                mClearButtonSize.mHeight);
        mClear.setOnClickListener(this);

        lpC.setMargins(mClearButtonMarginLeft, 0,
                mClearButtonMarginRight, 0);
        lpC.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        mClear.setImageNormalPressIds("x5_midpage_title_close_normal", "theme_common_color_transparent", QBViewResourceManager.UNDEFINED, "theme_toolbar_item_pressed");
        addView(mClear, lpC);
        mClear.setUseMaskForNightMode(false);
        updateClearButton();

        // Built on the constructing thread, so MSG_SIZE_CHANGED is handled on that thread's
        // looper.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case MSG_SIZE_CHANGED:
                        requestLayout();
                        break;
                }
            }
        };
    }

    /*
     * 设置清空按钮的大小
     */
    public void setClearButtonSize(int width, int height) {
        if (mClearButtonSize == null) {
            mClearButtonSize = new QSize();
        }

        mClearButtonSize.mWidth = width;
        mClearButtonSize.mHeight = height;

        // The stored size also feeds getClearBtnWidth.
        ViewGroup.LayoutParams layoutParams = mClear.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = width;
            layoutParams.height = height;
        }

        mClear.setLayoutParams(layoutParams);
    }

    /*
     * 设置清空按钮左边的间隔
     */
    public void setClearButtonMarginLeft(int marginLeft) {
        mClearButtonMarginLeft = marginLeft;

        ViewGroup.LayoutParams layoutParams = mClear.getLayoutParams();
        if (layoutParams != null) {
            // The cast holds because init adds mClear with LinearLayout.LayoutParams.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layoutParams;
            lp.leftMargin = marginLeft;
            mClear.setLayoutParams(lp);
        }
    }

    /*
     * 设置清空按钮右边的间隔
     */
    public void setClearButtonMarginRight(int marginRight) {
        mClearButtonMarginRight = marginRight;

        ViewGroup.LayoutParams layoutParams = mClear.getLayoutParams();
        if (layoutParams != null) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layoutParams;
            lp.rightMargin = marginRight;
            mClear.setLayoutParams(lp);
        }
    }

    /*
     * 设置清空按钮的显示隐藏属性
     *
     * @param isVisible 设置清空按钮的显示属性
     */
    private void setClearButtonVisibility(boolean isVisible) {
        if (mClear != null) {
            if (isVisible) {
                mClear.setVisibility(View.VISIBLE);
            } else {
                mClear.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tear-down that drops the listeners, watcher and handler and removes both child views;
     * onSizeChange needs mHandler, so it must not run after this.
     */
    public void clear() {
        mOnTextChangedListener = null;
        destroyInputEditText();
        mOnTextChangedListener = null;
        mOnFocusChangedListener = null;
        mHandler = null;
        mTxtWatcher = null;
        removeAllViews();
    }

    /**
     * Tells the focus listener about the loss before destroyInputEditText runs, then recomputes
     * clear-button visibility.
     */
    public void loseFocus() {
        deactive();
        if (mOnFocusChangedListener != null) {
            mOnFocusChangedListener.OnFocusChanged(this, false);
        }
        destroyInputEditText();
        updateClearButton();
    }


    /**
     * Called from both loseFocus and clear; runs the edit text's clear and clearBrotherInput.
     */
    protected void destroyInputEditText() {
        if (mInputEditText != null) {
            mInputEditText.clear();
            mInputEditText.clearBrotherInput();
        }
    }

    /**
     * Same action as requestFocused: asks the edit text to activate.
     */
    public void active() {
        if (mInputEditText != null) {
            mInputEditText.doActive();
        }
    }

    public void deactive() {
    }

    private void drawText(Canvas canvas, Paint paint, int width, int height) {
    }

    public void requestFocused() {
        if (mInputEditText != null) {
            mInputEditText.doActive();
        }
    }

    /**
     * Focus-gain path reached from onFocusChanged(true). Updates the clear button and reapplies
     * cached settings through enterEditMode. Notifies the focus listener only if the edit text
     * actually holds focus.
     */
    public void requestFocusInt() {

        updateClearButton();

        enterEditMode();

        if (mInputEditText.isFocused() && mOnFocusChangedListener != null)
            mOnFocusChangedListener.OnFocusChanged(this, true);
    }

    /**
     * Skipped when the field is empty.
     */
    public void selectAll() {
        if (mInputEditText != null && (!mInputEditText.getText().toString().equals(""))) {
            mInputEditText.selectAll();
        }
    }

    public MttEditTextViewNew getEditTextView() {
        return mInputEditText;
    }

    public void setSelectPosition(int start, int stop) {
        if (mInputEditText != null) {
            mInputEditText.setSelection(start, stop);
        }
    }

    /**
     * Flushes voice text and refocuses only when voice input was on and a listener exists; in
     * every case the flag is reset and cached settings are reapplied.
     */
    public void exitVoiceInputing() {
        if (mVoiceInputing && mOnTextChangedListener != null) {
            mVoiceInputing = false;
            mOnTextChangedListener.OnTextChanged(this, mText);
            requestFocused();
        }

        mVoiceInputing = false;
        enterEditMode();
    }

    /**
     * Handles clicks from the container, the edit text and the clear button, told apart by view
     * id.
     */
    @Override
    public void onClick(View v) {
        if (mVoiceInputing && mOnTextChangedListener != null) {
            mVoiceInputing = false;
            mOnTextChangedListener.OnTextChanged(this, mText);
        }

        // Fills the background colour from the theme while it is still 0.
        if (mEditTextViewBgColor == 0) {
            setEditTextViewBgColor(TESResources.getColor("common_input_text_color"));
        }

        mVoiceInputing = false;

        // Clear button: empties mText and the edit text; the watcher, if attached, then reports
        // the empty string to the listener.
        if (v.getId() == IDC_CLEAR) {
            mText = "";
            if (mInputEditText != null) {
                mInputEditText.setText(mText);

                updateAddressInputBgText(mText);
            }

            invalidate();
        } else if (v.getId() == IDC_EDIT || v.getId() == IDC_SELF) {
            if (mOnTextViewClickListener != null) {
                mOnTextViewClickListener.onClick(v);
            }

            active();
            postInvalidate();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Only valid while mHandler is set, that is, before clear().
     */
    public void onSizeChange() {
        mHandler.sendEmptyMessage(MSG_SIZE_CHANGED);
    }

    /**
     * Hands the brother inputs to the edit text and reapplies the cached settings. Then it puts
     * the caret at the end of the text, e.g. after the fifth character for "hello".
     */
    private void enterEditMode() {
        if (mInputEditText != null) {
            // 添加关联输入框
            if(mBrotherEditTextView.size() > 0){
                mInputEditText.setBrotherEditTextView(mBrotherEditTextView);
            }

            updateProperty();
            if (mInputEditText.getEditableText() != null) {
                mInputEditText.setSelection(mInputEditText.getText()
                        .length());
            }
        }
    }

    /**
     * Protected factory; weight 1 with MATCH_PARENT lets the edit text fill whatever width the
     * clear button leaves, and its clicks reach onClick with id IDC_EDIT.
     */
    protected MttEditTextViewNew createEditTextView(EditTextViewObserver observer) {
        MttEditTextViewNew editText = new MttEditTextViewNew(mContext, observer);
        editText.setOnClickListener(this);
        editText.setId(IDC_EDIT);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        editText.setLayoutParams(lp);
        return editText;
    }

    public void hideInputMethod() {

        if (mInputEditText != null) {
            mInputEditText.hideInputMethod();
        }
    }

    /**
     * Reapplies every cached setting to the edit text; runs on each focus gain through
     * enterEditMode.
     */
    private void updateProperty() {
        if (null != mInputEditText) {
            final MttEditTextViewNew editView = mInputEditText;
            editView.setInputType(mInputType);
            editView.setImeOptions(mImeOptions);
            editView.setIMEExtension(mEditTextViewIMEExtension);
            editView.setIsPasteAnimEnable(mIsPasteAnimEnable);
            editView.setPasteAnminationListener(mPasteAnimListener);
            editView.setOnClickListener(this);
            editView.setPasteOnlyUrl(mIsPasteOnlyUrl);
            editView.setEnterKeyText(mEnterKeyWord);
            // The watcher is built once, and the same instance goes to addTextChangedListener on
            // each call.
            if (mTxtWatcher == null) {
                mTxtWatcher = new TextWatcher() {

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Stores the new full text in mText and passes it to the listener.
                        String s = editable.toString();
                        LogUtils.d(TAG, "len=" + s.length());
                        mText = s;
                        // updateUI recomputes clear-button visibility, which depends on the mText
                        // just assigned.
                        updateUI(s);
                        if (mOnTextChangedListener != null) {
                            mOnTextChangedListener.OnTextChanged(MttCtrlInputNew.this, s);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence str, int start, int count,
                                                  int after) {
                        String s = str.toString();
                        LogUtils.d(TAG, "len=" + s.length());
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }
                };
            }
            editView.addTextChangedListener(mTxtWatcher);

            // Only an exact match counts: a password type with the multi-line bit added is
            // unequal, so its caret is not moved.
            if (mInputType == INPUT_TYPE_PASSWORD) {
                editView.setSelection(editView.getText().length());
            }
        }
    }

    void updateUI(String s) {
        updateAddressInputBgText(s);
    }

    /**
     * The argument is not read; visibility comes from mText.
     */
    private void updateAddressInputBgText(String s) {
        updateClearButton();
    }

    /*
     * 隐藏清空按钮的接口函数
     *
     * @param value 布尔值，是否要隐藏清空按钮
     */
    public void setHiddenClearButton(boolean value) {
        mHiddenClearButton = value;

        updateClearButton();
    }

    /**
     * Called by the edit text on key up; focus is dropped only after setIsKeyUpLoseFocus(true).
     */
    @Override
    public void updateFocusStateWhenKeyUP() {
        if (mIsKeyUpLoseFocus) {
            loseFocus();
        }
    }

    @SuppressWarnings("unused")
    public void setIsKeyUpLoseFocus(boolean loseFocus) {
        mIsKeyUpLoseFocus = loseFocus;
    }

    /**
     * All three must hold: not hidden by setHiddenClearButton, mText non-empty and the edit text
     * focused. mText must be updated before this is called.
     */
    protected void updateClearButton() {
        // 清空按钮的显示和隐藏
        setClearButtonVisibility(
                !mHiddenClearButton
                        && !StringUtils.isEmpty(mText)
                        && mInputEditText.isFocused());
    }

    /**
     * Builds DOT plus a space per character, e.g. 3 characters give "• • • " of length 6, and
     * writes that as the text. Runs only when mInputType equals INPUT_TYPE_PASSWORD exactly.
     */
    private void updatePasswordText(String text) {
        String mPasswordText = "";
        if (mInputType == INPUT_TYPE_PASSWORD) {
            if (!StringUtils.isEmpty(text)) {
                int len = text.length();

                if (StringUtils.isEmpty(mPasswordText) ||
                        mPasswordText.length() != len) {
                    StringBuilder sb = new StringBuilder(len);

                    for (int i = 0; i < len; ++i) {
                        sb.append(DOT);
                        sb.append(' ');
                    }

                    mPasswordText = sb.toString();
                }
            } else {
                mPasswordText = "";
            }

            setTextInternal(mPasswordText);
        }
    }

    /**
     * Built only from constants, so every call returns the same colour.
     */
    @Override
    public int bgColor() {
        int color = 0;
        return TESResources.alphaBind(
                color,
                TESResources.setAlpha(0, 70));
    }

    /**
     * The edit text's edges in this layout's coordinates, as of its last layout pass.
     */
    @Override
    public Rect bounds() {
        return new Rect(mInputEditText.getLeft(),
                mInputEditText.getTop(),
                mInputEditText.getRight(),
                mInputEditText.getBottom());

    }

    /**
     * The byte cast keeps only the low 8 bits, so TYPE_TEXT_FLAG_NO_SUGGESTIONS and
     * TYPE_TEXT_FLAG_MULTI_LINE are lost; INPUT_TYPE_PASSWORD yields 0x81, which is negative as a
     * Java byte.
     */
    @Override
    public byte getInputType() {
        return (byte) mInputType;
    }

    @Override
    public int getMaxLength() {
        return mMaxLength;
    }

    public static int getDefaultMaxLength() {
        return DEFAULT_MAX_LENGTH;
    }

    /**
     * Only stored, and returned by getMaxLength.
     */
    @Override
    public void setMaxLength(int length) {
        mMaxLength = length;
    }

    /**
     * Returns the int kept by setTextFontSize, 0 until that is called.
     */
    @Override
    public float getTextSize() {
        return mFontSize;
    }

    @Override
    public String getTextValue() {
        return mText;
    }

    @Override
    public void refresh(String curr) {
    }

    /**
     * The width argument is not used; this only drops focus.
     */
    @Override
    public void release(int w) {
        loseFocus();
    }

    /**
     * Only replaces mText; the edit text and clear button are left as they are.
     */
    @Override
    public void setTextValue(String text) {
        mText = text;
    }

    /**
     * 0 stands for unset and falls back to the theme colour.
     */
    @Override
    public int textColor() {
        return mTextColor == 0 ? TESResources.getColor("theme_common_color_black")
                : mTextColor;
    }

    /**
     * Applies the values as edit text padding and stores them for the margin getters.
     */
    public void setTextMargin(int left, int top, int right, int bottom) {
        mInputEditText.setPadding(left, top, right, bottom);
        mTextLeftMargin = left;
        mTextTopMargin = top;
        mTextRightMargin = right;
        mTextBottomMargin = bottom;
    }

    public void setHintTextPadding(int left,int top, int right, int bottom){
        setTextMargin(left, top, right, bottom);
    }

    @Override
    public int getLeftMargin() {
        return mTextLeftMargin;
    }

    @Override
    public int getRightMargin() {
        return mTextRightMargin;
    }

    @Override
    public int getTopMargin() {
        return mTextTopMargin;
    }

    @Override
    public int getBottomMargin() {
        return mTextBottomMargin;
    }

    /**
     * The hint colour is read again from the theme after the skin changes.
     */
    @Override
    public void switchSkin() {
        super.switchSkin();
        mInputEditText.switchSkin();
        mInputEditText.setHintTextColor(TESResources.getColor("input_hint_text"));
    }

    public interface MttCtrlInputOnFocusChangedListener {
        void OnFocusChanged(MttCtrlInputNew edit, boolean bOn);
    };

    /**
     * 设置输入框是否启动paste功能
     */
    public void setIsPasteAnimEnable(boolean isEnable) {
        mIsPasteAnimEnable = isEnable;
        if (null != mInputEditText) {
            mInputEditText.setIsPasteAnimEnable(mIsPasteAnimEnable);
        }
    }

    /**
     * 设置paste动画监听器
     */
    public void setPasteAnimListener(Animation.AnimationListener l) {
        mPasteAnimListener = l;
        if (null != mInputEditText) {
            mInputEditText.setPasteAnminationListener(mPasteAnimListener);
        }
    }

    public void setOnTextViewClickListener(OnClickListener l) {
        mOnTextViewClickListener = l;
    }

    /**
     * 设置输入框提示文本的可见性
     */
    @Override
    public void setHintTextVisible(int visibility) {
        // Any value other than View.VISIBLE hides the hint by setting an empty one; mHintText is
        // kept, so passing View.VISIBLE restores it.
        if (visibility != View.VISIBLE) {
            mInputEditText.setHint("");
        } else {
            mInputEditText.setHint(mHintText);
        }
    }

    /**
     * 运行编辑框获取焦点
     */
    @Override
    public void enableFocus() {
        mInputEditText.requestFocus();
    }

    /**
     * 获取清空按钮的可见性
     */
    @Override
    public int getClearBtnVisible() {
        // Reports INVISIBLE when the button does not exist.
        int visibility = View.INVISIBLE;
        if (mClear != null) {
            visibility = mClear.getVisibility();
        }

        return visibility;
    }

    /**
     * 获取清空按钮的宽度
     */
    @Override
    public int getClearBtnWidth() {
        // Width plus both margins, e.g. after setClearButtonSize(60, 40) with the default margins
        // 5 and 0 it returns 65.
        return mClearButtonSize.mWidth + mClearButtonMarginLeft
                + mClearButtonMarginRight;
    }

    /**
     * 获取清空按钮对象
     */
    @Override
    public View getClearButton() {
        return mClear;
    }
    
    /**
     * 添加关联输入框
     */
    public void addBrotherInput(EditTextViewBaseNew editTextView){
        mBrotherEditTextView.add(editTextView);
    }

    public void setPasteOnlyUrl(boolean v) {
        mIsPasteOnlyUrl = v;
        if (null != mInputEditText) {
            mInputEditText.setPasteOnlyUrl(mIsPasteOnlyUrl);
        }
    }

    /**
     * 设置回车键样式（文字与风格）
     */
    public void setEnterKeyWord(String text) {
        // Null or empty text is ignored, keeping the previous value.
        if (!TextUtils.isEmpty(text)) {
            mEnterKeyWord = text;
            if (null != mInputEditText) {
                mInputEditText.setEnterKeyText(mEnterKeyWord);
            }
        }
    }

    /** EditTextViewObserver接口实现 **/

    @Override
    public void onFocusChanged(boolean bOn) {
        // Entry point for focus changes reported by the edit text: false runs loseFocus, true runs
        // requestFocusInt.
        if(bOn != true){
            loseFocus();
        }else{
            requestFocusInt();
        }
    }

    /**
     * Forwarded at once and not cached, so updateProperty does not reapply it.
     */
    public void setTextReplaceListener(MttEditTextViewNew.OnTextReplaceListener l) {
        if (null != mInputEditText) {
            mInputEditText.setOnTextReplaceListener(l);
        }
    }

    /**
     * Forwarded at once and not cached, so nothing reapplies it on focus gain.
     */
    public void setPasteTextLimit(int limit) {
        if (null != mInputEditText) {
            mInputEditText.setPasteTextLimit(limit);
        }
    }

}
