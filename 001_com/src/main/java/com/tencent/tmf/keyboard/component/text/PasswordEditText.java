/*
 * Shows a row of fixed-size character slots for PIN-style entry and draws each entered character
 * as plain text or as a dot, optionally inside per-slot borders. The system keyboard, cursor,
 * long-press, insertion menu and autofill are turned off, and a click asks an InputHandler to show
 * a keyboard. Slot rectangles are built into a locked temporary list whenever the length, width or
 * view size changes, and a sync flag is raised. onDraw then moves them into the drawing list and
 * applies the length filter and the recorder limit. How many slots are filled comes from the
 * MagicTextRecorder, while onTextChanged truncates overflow, moves the focused slot and fires the
 * completion callback.
 */
package com.tencent.tmf.keyboard.component.text;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.tmf.keyboard.R;
import com.tencent.tmf.keyboard.utils.KeyboardHelper;
import com.tencent.tmf.keyboard.utils.PaintHelper;

import java.util.ArrayList;
import java.util.List;

import shark.TextRect;

public class PasswordEditText extends EditText {

    /**
     * Upper limit on the slot count when per-slot borders are drawn; without borders
     * MAX_TEXT_LENGTH applies instead.
     */
    private static final int MAX_BORDER_TEXT_LENGTH = 15;
    private static final int MAX_TEXT_LENGTH = 25;
    /**
     * The count of text length
     */
    private int mTextLength;
    private static final int DEFAULT_TEXT_LENGTH = 6;

    protected final RectF mViewRect = new RectF();

    /**
     * Per-slot width in px; -1 or 0 asks for an equal split of the padded width, and a positive
     * value is a fixed width.
     */
    private int mTextWidth = -1;

    /**
     * The gap between two texts
     */
    private int mTextGap;

    /**
     * Whether to draw the border of each text
     */
    private boolean mDrawBorder;

    /**
     * Volatile so a change made from another thread is seen by the next onDraw; true draws dots,
     * false draws the characters.
     */
    private volatile boolean mHidePlainText;

    private float mDotRadius;
    /**
     * The text size
     */
    private int mTextSize;

    private Paint mPlainTextPaint;


    private Paint mHiddenTextPaint;

    private float mBorderWidth;

    /**
     * The index of the input text when
     * drawing the text border
     */
    private int mInputtedPosition = 0;
    /**
     * The count of texts used when drawing
     */
    private int mDrawTextLength = -1;
    /**
     * The corner radius of the border
     */
    private float mBorderCorner;
    /**
     * The border color(stroke) of default text
     */
    private int mBorderColor;
    /**
     * The border fill color of default text
     */
    private int mBorderFillColor;
    /**
     * The border color(stroke) of editing or focused text
     */
    private int mFocusBorderColor;
    /**
     * The border fill color of editing or focused text
     */
    private int mFocusBorderFillColor;
    /**
     * The Paint instance of {@link #mBorderColor}
     */
    private Paint mBorderPaint;
    /**
     * The Paint instance of {@link #mBorderFillColor}
     */
    private Paint mBorderFillPaint;
    /**
     * The Paint instance of {@link #mFocusBorderColor}
     */
    private Paint mFocusBorderPaint;
    /**
     * The Paint instance of {@link #mFocusBorderFillColor}
     */
    private Paint mFocusBorderFillPaint;

    /**
     * Null until setInputListener is called; a click does nothing while it is null.
     */
    private InputHandler mInputHandler = null;
    private InputCompleteCallback mInputCompleteCallback = null;

    /**
     * 明文时的字体颜色、密码时的点颜色
     */
    private int mTextColor, mDotColor;

    /**
     * Slot rectangles read by the draw methods, refilled from mTempRect only inside onDraw, so
     * drawing never sees a half-built list.
     */
    private final List<TextRect> mTextRect   = new ArrayList<>();

    /**
     * Scratch rectangle reused by genTextRect; each slot stores a clone of it, so the list never
     * holds this shared instance.
     */
    private final TextRect mTempRectF = new TextRect();
    /**
     * Slots produced by genTextRect, guarded by its own monitor, waiting for the next onDraw to
     * move them into mTextRect.
     */
    private final List<TextRect> mTempRect = new ArrayList<>();
    /**
     * 是否需要同步绘制信息
     *
     */
    private boolean   mNeedSynTextRectData = true;
    /**
     * Turns on once an auto width (-1 or 0) is seen; nothing in this class sets it back to false.
     */
    private boolean   mAutoWidth = false;

    /**
     * Lets the focus listener hide the keyboard only on the first focus gain.
     */
    private boolean isFirstInit = true;

    /**
     * Its length, not the Editable, decides how many slots show a dot or character, and it
     * receives the slot count as its limit at each sync.
     */
    private final MagicTextRecorder mTextRecorder = new MagicTextRecorder();

    /**
     * Stores the handler that the internal click listener asks to show a keyboard.
     */
    public void setInputListener(InputHandler inputHandler) {
        mInputHandler = inputHandler;
    }

    /**
     * The callback fires from onTextChanged whenever the text length equals the slot count.
     */
    public void setInputCompleteCallback(InputCompleteCallback inputCompleteCallback) {
        mInputCompleteCallback = inputCompleteCallback;
    }

    public PasswordEditText(Context context) {
        this(context, null);
    }


    public PasswordEditText(Context context, AttributeSet attrs) {
        // Looks up the platform's editTextStyle attribute by name, so the view starts from the
        // standard EditText style.
        this(context, attrs, Resources.getSystem().getIdentifier("editTextStyle", "attr", "android"));
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read before the paints are created, because initPaint copies the colors,
        // widths and sizes that initAttr stores.
        initAttr(context, attrs);
        initPaint();
        configEditText();
    }

    private void initAttr(Context context, AttributeSet attrs) {
        // Defaults come from library resources; drawBorder defaults to false because mDrawBorder
        // has not been set yet.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PasswordEditText);
        int textWidth = mTextWidth;
        int textLength = DEFAULT_TEXT_LENGTH;
        if (typedArray != null) {
            try {
                textLength = typedArray.getInt(R.styleable.PasswordEditText_textLength, textLength);

                mDrawBorder = typedArray.getBoolean(R.styleable.PasswordEditText_drawBorder, mDrawBorder);
                mBorderWidth = typedArray.getDimension(R.styleable.PasswordEditText_border_width, getResources().getDimension(R.dimen.default_border_width));
                mBorderCorner = typedArray.getDimension(R.styleable.PasswordEditText_borderCorner, getResources().getDimension(R.dimen.default_border_corner));
                mBorderColor = typedArray.getColor(R.styleable.PasswordEditText_borderColor, getResources().getColor(R.color.default_border_color));
                mBorderFillColor = typedArray.getColor(R.styleable.PasswordEditText_borderFillColor, getResources().getColor(R.color.default_border_fill_color));
                mFocusBorderColor = typedArray.getColor(R.styleable.PasswordEditText_focusBorderColor, getResources().getColor(R.color.default_focus_border_color));
                mFocusBorderFillColor = typedArray.getColor(R.styleable.PasswordEditText_focusBorderFillColor, getResources().getColor(R.color.default_focus_border_fill_color));

                textWidth = typedArray.getInt(R.styleable.PasswordEditText_textWidth, -1);
                mTextGap = typedArray.getDimensionPixelSize(R.styleable.PasswordEditText_textGap, getResources().getDimensionPixelSize(R.dimen.default_text_gap));


                mTextColor = typedArray.getColor(R.styleable.PasswordEditText_normalStateTextColor,
                        getResources().getColor(R.color.default_text_color));
                mHidePlainText = typedArray.getBoolean(R.styleable.PasswordEditText_hidePlainText, true);
                mTextSize = typedArray.getDimensionPixelSize(R.styleable.PasswordEditText_text_size,
                        getResources().getDimensionPixelOffset(R.dimen.default_text_size));

                mDotRadius = typedArray.getDimension(R.styleable.PasswordEditText_dotRadius, getResources().getDimension(R.dimen.default_dot_radius));
                mDotColor = typedArray.getColor(R.styleable.PasswordEditText_dotColor,
                        getResources().getColor(R.color.default_dot_normal_state_color));


            } finally {
                typedArray.recycle();
            }
        }


        // This runs an equal-split width pass while mViewRect is still empty, so the next line has
        // to store the attribute width again, overwriting that result.
        setMaxTextLength(textLength);
        // dataOnly=true only records the width; slots are built and checked later in
        // onSizeChanged, once the real size is known.
        setTextWidth(textWidth, true);
    }

    private void configEditText() {
        // Keeps the platform input method away; characters are expected from the keyboard shown
        // through InputHandler.
        KeyboardHelper.hideSystemKeyboard(this);
        setCursorVisible(false);
        setLongClickable(false);

        // Do not support copy operation
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // An insertion action mode whose create callback returns false never appears, so no
            // paste or select menu is offered; the setter exists only from API 23.
            setCustomInsertionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {

                }
            });
        }
        // super is called directly because this class overrides setOnFocusChangeListener as a
        // no-op to block outside listeners.
        super.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, boolean hasFocus) {

                if (isFirstInit && hasFocus) {
                    isFirstInit = false;
                    // Posted so the hide runs after the current focus dispatch finishes, rather
                    // than during it.
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            KeyboardHelper.hideKeyboard(PasswordEditText.this);
                        }
                    });
                }

            }
        });
        // As above, super is used because the public setOnClickListener override discards its
        // argument.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enter and exit calls bracket the handler for click instrumentation and must stay
                // paired.
                QAPMActionInstrumentation.onClickEventEnter(v, this);
                if (mInputHandler != null) mInputHandler.showKeyboard();
                QAPMActionInstrumentation.onClickEventExit();
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Keeps autofill services from offering or saving values for this field on API 26 and
            // later.
            setImportantForAutofill(IMPORTANT_FOR_AUTOFILL_NO);
        }
    }

    /**
     * Stroke paints outline the slots and fill paints paint their interiors; the focused pair is
     * used for the slot at mInputtedPosition. Changing a color field later requires updating its
     * paint too, as the config methods do.
     */
    private void initPaint() {
        // Draw The border
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        mBorderPaint.setColor(mBorderColor);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStyle(Paint.Style.STROKE);

        // Fill The border
        mBorderFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderFillPaint.setAntiAlias(true);
        mBorderFillPaint.setStyle(Paint.Style.FILL);
        mBorderFillPaint.setColor(mBorderFillColor);

        mFocusBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFocusBorderPaint.setStrokeWidth(mBorderWidth);
        mFocusBorderPaint.setColor(mFocusBorderColor);
        mFocusBorderPaint.setAntiAlias(true);
        mFocusBorderPaint.setStyle(Paint.Style.STROKE);

        mFocusBorderFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFocusBorderFillPaint.setAntiAlias(true);
        mFocusBorderFillPaint.setStyle(Paint.Style.FILL);
        mFocusBorderFillPaint.setColor(mFocusBorderFillColor);

        mPlainTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPlainTextPaint.setAntiAlias(true);
        mPlainTextPaint.setTextSize(mTextSize);
        mPlainTextPaint.setColor(mTextColor);

        mHiddenTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHiddenTextPaint.setAntiAlias(true);
        // Stroke width has no effect on the dots, because they are drawn with FILL style.
        mHiddenTextPaint.setStrokeWidth(2);
        mHiddenTextPaint.setStyle(Paint.Style.FILL);
        mHiddenTextPaint.setColor(mDotColor);
    }

    /**
     * 设置文本的宽度(宽度均分用), 将会引发多处绘制信息更新
     *
     * @param textWidth  -1 或 0 表示长度均分, 大于0表示固定长度, 单位: px
     * @param dataOnly True表示只更新宽度数据, 不重新生成绘制信息
     */
    private void setTextWidth(int textWidth, boolean dataOnly) {
        // The field always ends up equal to textWidth; the comparison only skips a redundant
        // write.
        if (mTextWidth != textWidth) {
            mTextWidth = textWidth;
        }
        if (!mAutoWidth) {
            // Latches auto mode: once it is true, a later positive width is still replaced by the
            // equal split below.
            mAutoWidth = mTextWidth == -1 || mTextWidth == 0;
        }

        if (mAutoWidth) {
            // In auto mode with dataOnly, the method returns before postInvalidate, so nothing is
            // redrawn.
            if (dataOnly) return;
            fixedTextWidth();
            genTextRect();
            setSynTextRectDataFlag(true);
        } else {
            // Fixed width is validated against the current view size; without borders only the
            // width is stored, and the existing rectangles stay until the size or length changes.
            if (!dataOnly) validateTextWidth();
            if (!dataOnly && mDrawBorder) {
                genTextRect();
                setSynTextRectDataFlag(true);
            }
        }
        postInvalidate();
    }

    /**
     * 等分宽度
     */
    private void fixedTextWidth() {
        // The total width left for texts after removing the gaps
        final float mPadding = mViewRect.width() - (mTextLength - 1) * mTextGap;
        // Reset the width of each text
        mTextWidth = (int) mPadding / mTextLength;
    }

    /**
     * 宽度校验
     */
    private void validateTextWidth() {
        // A value of -1 passes this check and is then compared with the equal split below.
        if (mTextWidth < -1) {
            throw new IllegalArgumentException("The total given value of textWidth should be bigger than 0!");
        } else {
            // 确保固定宽度不超过均分后的宽度
            final float mWidth = (mViewRect.width() - (mTextLength - 1) * mTextGap) / mTextLength;
            if (mWidth < mTextWidth) {
                throw new IllegalArgumentException("The total given value of textWidth is bigger than the width of the screen!");
            }
            // 保证文本的绘制宽度小于textWidth
            final float textW = mHidePlainText ? PaintHelper.getTextWidth(mHiddenTextPaint, "*")
                    : PaintHelper.getTextWidth(mPlainTextPaint, "*");
            if (textW > mTextWidth) {
                throw new IllegalArgumentException(
                        mHidePlainText ? "The given value of dot radius is too big!" :
                                "The  given value of textSize is too big!"
                );
            }
        }
    }

    /**
     * This is where slots are first built with the real size, because the constructor only records
     * the width.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (ensureViewRect(w, h)) {
            // Uses the equal split when auto mode has been latched or the stored width still means
            // auto; otherwise checks the fixed width, which can throw during layout.
            if (mAutoWidth || mTextWidth == -1 || mTextWidth == 0) {
                fixedTextWidth();
            } else {
                validateTextWidth();
            }
            genTextRect();
            setSynTextRectDataFlag(true);
        }
    }

    /**
     * Stores the padded content area; returns false when the stored rect already measures w by h,
     * which lets onSizeChanged skip the rebuild.
     */
    protected boolean ensureViewRect(int w, int h) {
        if (mViewRect.width() == w && mViewRect.height() == h) {
            return false;
        }
        final int l = getPaddingLeft();
        final int t = getPaddingTop();
        final int r = w - getPaddingRight();
        final int b = h - getPaddingBottom();
        mViewRect.set(l, t, r, b);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clip to the padded area
        canvas.clipRect(mViewRect);

        // The new rectangles are applied only here, on the UI thread, so the list that the draw
        // calls below iterate is never edited mid-draw.
        if (mNeedSynTextRectData) {
            mTextRect.clear();
            synDataFromTemp();
            setSynTextRectDataFlag(false);
        }
        // Draw border
        if (mDrawBorder) {
            // Unfocused slots are drawn first and the focused slot after them, so the focus style
            // ends up on top.
            drawRectBorder(canvas);
            drawRectFocused(canvas);
        }
        // Draw the rounded border of the whole view

        if (needDrawRootViewRadius()) {
            canvas.drawRoundRect(mViewRect, mBorderCorner, mBorderCorner, mBorderFillPaint);
            canvas.drawRoundRect(mViewRect, mBorderCorner, mBorderCorner, mBorderPaint);
        }

        // Characters or dots are drawn last, over any borders and fills.
        if (!mHidePlainText) {
            drawPlainText(canvas);
        } else {
            drawHiddenText(canvas);
        }
    }

    /**
     * Locks on mTempRect to match genTextRect, and also records the slot count in mDrawTextLength
     * so later draws stay within the list just copied.
     */
    private void synDataFromTemp() {
        synchronized (mTempRect) {
            mDrawTextLength = mTextLength;
            mTextRect.addAll(mTempRect);
            mTempRect.clear();
        }
        // The Editable length filter and the recorder limit are both set to the slot count, and
        // only at sync time.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(mTextLength)});
        mTextRecorder.setLimitCount(mTextLength);
    }

    // 间隔为0且绘制边框时, 绘制整体的圆角边框
    private boolean needDrawRootViewRadius() {
        return mDrawBorder && mTextGap <= 0;
    }

    /**
     * Draws one dot at the center of each filled slot, counted by the recorder. Example: recorder
     * length 3 → dots in slots 0, 1 and 2.
     */
    private void drawHiddenText(Canvas canvas) {
        int textLength = getInputtedTextLength();
        if (textLength <= 0) {
            return;
        }
        // Caps the count at the synced slot count so the index below never passes the end of
        // mTextRect.
        textLength = textLength > mDrawTextLength ? mDrawTextLength : textLength;
        for (int i = 0; i < textLength; i++) {
            final TextRect textRectF = mTextRect.get(i);
            canvas.drawCircle(textRectF.centerX(), textRectF.centerY(), mDotRadius, mHiddenTextPaint);
        }
    }

    private void drawPlainText(Canvas canvas) {
        if (TextUtils.isEmpty(getText())) {
            return;
        }
        // Chars are taken from the Editable, while the count comes from the recorder, capped at
        // the synced slot count.
        final char[] chars = getText().toString().toCharArray();
        int textLength = getInputtedTextLength();
        textLength = textLength > mDrawTextLength ? mDrawTextLength : textLength;
        for (int i = 0; i < textLength; i++) {
            final TextRect textRectF = mTextRect.get(i);
            final String charText = String.valueOf(chars[i]);
            // 文本居中
            canvas.drawText(charText,
                    textRectF.left + (textRectF.width() - PaintHelper.getTextWidth(mPlainTextPaint, charText)) / 2f,
                    PaintHelper.getBaseLineY(mPlainTextPaint, textRectF), mPlainTextPaint);
        }
    }

    private int getInputtedTextLength() {
        return mTextRecorder.length();
    }

    /**
     * Draw the border of each text
     */
    private void drawRectBorder(Canvas canvas) {
        // Empty until the first sync after a layout pass.
        if (mTextRect.isEmpty()) {
            return;
        }

        // With touching slots, each cell gets only a left divider line, skipped for slot 0 because
        // the outer rounded border covers it.
        boolean drawLineOnly = needDrawRootViewRadius();
        // Draw border of each unfocused text
        final int size = mTextRect.size();
        for (int i = 0; i < size; i++) {
            // The focused slot is skipped here and drawn by drawRectFocused.
            if (i == mInputtedPosition) {
                continue;
            }
            final TextRect rect = mTextRect.get(i);
            if (drawLineOnly) {
                drawLineAndFill(canvas, rect, mBorderPaint, mBorderFillPaint, i != 0, false);
            } else {
                drawBorder(canvas, rect, mBorderPaint, mBorderFillPaint);
            }
        }
    }

    /**
     * Draw the rect the same with the focus
     *
     */
    private void drawRectFocused(Canvas canvas) {
        if (mTextRect.isEmpty()) {
            return;
        }


        int insertPosition;
        // If the position of the input text is bigger than the count of text
        // we focus the last one
        if (mInputtedPosition < mTextRect.size()) {
            insertPosition = mInputtedPosition;
        } else {
            insertPosition = mDrawTextLength - 1;
        }
        final TextRect rect = mTextRect.get(insertPosition);
        if (needDrawRootViewRadius()) {
            // With touching slots the focused cell is filled and divided using the normal border
            // paints, not the focus paints.
            drawLineAndFill(canvas, rect, mBorderPaint, mBorderFillPaint, insertPosition != 0, true);
        } else {
            drawBorder(canvas, rect, mFocusBorderPaint, mFocusBorderFillPaint);
        }
    }

    private void drawBorder(Canvas canvas, TextRect rectF, Paint borderPaint, Paint borderFillPaint) {
        if (rectF == null) {
            return;
        }


        // A corner radius of 0 draws square slots. The fill is drawn before the stroke, so the
        // outline stays visible.
        if (mBorderCorner > 0) {
            canvas.drawRoundRect(rectF, mBorderCorner, mBorderCorner, borderFillPaint);
            canvas.drawRoundRect(rectF, mBorderCorner, mBorderCorner, borderPaint);
        } else {
            canvas.drawRect(rectF, borderFillPaint);
            canvas.drawRect(rectF, borderPaint);
        }
    }

    /**
     * Draws the fill first when asked, then the divider line along the left edge of the slot.
     */
    private void drawLineAndFill(Canvas canvas, TextRect rectF, Paint linePaint, Paint fillPaint, boolean drawLeftLine, boolean drawFillRect) {
        if (drawFillRect) {
            canvas.drawRect(rectF, fillPaint);
        }
        /* 除第一个外,均绘制左侧线条 */
        if (drawLeftLine) {
            canvas.drawLine(rectF.left, rectF.top, rectF.left, rectF.bottom, linePaint);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        int length;
        boolean refresh = true;
        boolean reInputText = false;
        // A null or empty text counts as length 0, which moves focus back to slot 0.
        length = TextUtils.isEmpty(text) ? 0 : text.length();
        if (length != 0) {
            // Overflow, such as pasting 8 chars into 6 slots. setText re-enters this method with
            // the first 6 chars, which sets the position and can fire the callback, so this outer
            // call skips both.
            if (length > mTextLength) {
                refresh = false;
                reInputText = true;
                mInputtedPosition = mTextLength - 1;
                setText(text.subSequence(0, mTextLength));
                requestFocus();
                // Moves the caret to the end of the truncated text.
                setSelection(mTextLength);
            } else {
                // The next empty slot becomes the focused one. Example: 2 chars → slot 2 is
                // highlighted.
                mInputtedPosition = length;
            }

        } else {
            mInputtedPosition = length;
        }
        if (refresh) {
            invalidate();
        }
        if (!reInputText && !TextUtils.isEmpty(text)) {
            // Fires on every change that leaves the text at exactly the slot count, not just the
            // first time.
            if (text.toString().length() == mTextLength && mInputCompleteCallback != null) {
                mInputCompleteCallback.onComplete(text.toString());
            }
        }
    }

    /**
     * 重置最大长度并更新信息
     *
     */
    private void setMaxTextLengthAndRefresh(int maxLength) {
        // Recomputes an equal split even in fixed-width mode, then builds new slots for the next
        // draw.
        final boolean changed = mTextLength != maxLength;
        if (changed) {
            this.mTextLength = maxLength;
            fixedTextWidth();
            genTextRect();
            setSynTextRectDataFlag(true);
        }
        postInvalidate();
    }

    private void setSynTextRectDataFlag(boolean need) {
        mNeedSynTextRectData = need;
    }

    /**
     * Generate the rect of each text, which looks like below:
     * <p>
     * -------------------
     * |     |     |     |
     * |  1  |  2  |  3  |
     * |     |     |     |
     * -------------------
     * <p>
     * Every text will generate the gap to the next text
     */
    private void genTextRect() {
        // Every slot spans the full padded height; only the horizontal position changes.
        final float top = mViewRect.top;
        final float bottom = mViewRect.bottom;
        float left;
        float right;
        synchronized (mTempRect) {
            mTempRect.clear();
            for (int i = 0; i < mTextLength; i++) {
                mTempRectF.setEmpty();
                // Each step moves one slot width plus one gap. Example: left 0, width 90, gap 12 →
                // slot 2 spans 204–294.
                left = mViewRect.left + i * (mTextWidth + mTextGap);
                right = left + mTextWidth;
                mTempRectF.set(left, top, right, bottom);
                // Each list entry is its own clone, so reusing mTempRectF on the next pass changes
                // none of them.
                mTempRect.add((TextRect) mTempRectF.clone());
            }
        }
    }

    /**
     * Switches to equal-split widths and rebuilds the slots immediately.
     */
    public void setAutoLayout() {
        setTextWidth(-1, false);
    }


    /**
     * 固定宽度布局方式
     *
     * @param textWidth 每个文本的宽度, -1 或 0 表示长度均分
     */
    public void setTextWidth(int textWidth) {
        setTextWidth(textWidth, false);
    }

    /**
     * The range annotation is only a lint hint; at run time the upper bound depends on mDrawBorder
     * (15 with borders, 25 without) and nothing below enforces the lower bound.
     */
    public void setMaxTextLength(@IntRange(from = DEFAULT_TEXT_LENGTH, to = MAX_TEXT_LENGTH) int maxLength) {
        if (mDrawBorder) {
            if (maxLength > MAX_BORDER_TEXT_LENGTH) {
                throw new IllegalArgumentException("The max length of border text should be less than " + MAX_BORDER_TEXT_LENGTH + "!");
            }

            setMaxTextLengthAndRefresh(maxLength);
        } else {
            if (maxLength > MAX_TEXT_LENGTH) {
                throw new IllegalArgumentException("The max length of text should be less than " + MAX_TEXT_LENGTH + "!");
            }
            setMaxTextLengthAndRefresh(maxLength);
        }
    }

    /**
     * The gap is stored before the width is applied, so validation and slot building use the new
     * gap.
     */
    public void configTextLayout(int textWidth, int textGap) {
        mTextGap = textGap;
        setTextWidth(textWidth, false);
    }

    public void configPlainTextStyle(int textSize, int textColor) {

        // Calls with a non-positive size or an invalid color are ignored, and nothing else
        // changes.
        if (textSize <= 0 || !PaintHelper.isValidColorVal(textColor)) return;
        boolean refresh = false;
        if (textSize != mTextSize) {
            mTextSize = textSize;
            mPlainTextPaint.setTextSize(mTextSize);
            refresh = true;
        }
        if (textColor != mTextColor) {
            mTextColor = textColor;
            mPlainTextPaint.setColor(mTextColor);
            refresh = true;
        }
        // No redraw is needed while dots are shown, since the plain paint is then unused.
        if (refresh && !mHidePlainText) {
            postInvalidate();
        }
    }

    /**
     * Only toggles drawing; the length limits in setMaxTextLength are not checked again.
     */
    public void setShowBorder(boolean show) {
        boolean change = mDrawBorder != show;
        mDrawBorder = show;
        if (change) postInvalidate();
    }

    public void configBorderLayout(float width, float corner) {
        if (corner < 0 || width < 0) return;
        boolean refresh = false;
        if (mBorderCorner != corner) {
            mBorderCorner = corner;
            refresh = true;
        }
        if (mBorderWidth != width) {
            mBorderWidth = width;
            // Both outline paints share one stroke width, and the fill paints are unaffected.
            mBorderPaint.setStrokeWidth(mBorderWidth);
            mFocusBorderPaint.setStrokeWidth(mBorderWidth);
            refresh = true;
        }

        if (refresh && mDrawBorder) postInvalidate();
    }

    public void configBorderStyle(@ColorInt int borderColor, @ColorInt int borderFillColor,
                                  @ColorInt int focusBorderColor, @ColorInt int focusBorderFillColor) {
        boolean refresh = false;
        if (mBorderColor != borderColor) {
            mBorderColor = borderColor;
            mBorderPaint.setColor(mBorderColor);
            refresh = true;
        }
        if (mBorderFillColor != borderFillColor) {
            refresh = true;
            mBorderFillColor = borderFillColor;
            mBorderFillPaint.setColor(mBorderFillColor);
        }
        if (mFocusBorderColor != focusBorderColor) {
            refresh = true;
            mFocusBorderColor = focusBorderColor;
            mFocusBorderPaint.setColor(mFocusBorderColor);
        }
        if (mFocusBorderFillColor != focusBorderFillColor) {
            refresh = true;
            mFocusBorderFillColor = focusBorderFillColor;
            mFocusBorderFillPaint.setColor(mFocusBorderFillColor);
        }

        if (refresh && mDrawBorder) postInvalidate();
    }

    /**
     * Text and dots are given one shared color.
     */
    public void configTextColor(@ColorInt int colorInt) {
        boolean changed = false;
        if (mTextColor != colorInt) {
            changed = true;
            mTextColor = colorInt;
            mPlainTextPaint.setColor(mTextColor);
        }
        if (mDotColor != colorInt) {
            changed = true;
            mDotColor = colorInt;
            mHiddenTextPaint.setColor(mDotColor);
        }

        if (changed) {
            postInvalidate();
        }
    }

    public void configDotStyle(float radius) {
        // A non-positive radius is ignored; a change redraws only while dots are shown.
        if (radius <= 0) return;
        boolean refresh = false;
        if (mDotRadius != radius) {
            refresh = true;
            mDotRadius = radius;
        }
        if (refresh && mHidePlainText) postInvalidate();
    }

    /**
     * Declared final so subclasses cannot intercept how watchers or the Editable are accessed.
     */
    @Override
    public final void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
    }

    @Override
    public final @Nullable
    Editable getText() {
        return super.getText();
    }

    @Override
    public final Editable getEditableText() {
        return super.getEditableText();
    }

    /**
     * Exposes the recorder whose length drives how many slots are drawn filled.
     */
    public MagicTextRecorder getTextRecorder() {
        return mTextRecorder;
    }

    public void setShowPlainText() {
        if (mHidePlainText) {
            mHidePlainText = false;
            postInvalidate();
        }
    }

    public void setHidePlainText() {
        if (!mHidePlainText) {
            mHidePlainText = true;
            postInvalidate();
        }
    }

    /**
     * 不提供默认的 MovementMethod
     */
    @Override
    protected MovementMethod getDefaultMovementMethod() {
        // Returning null means the base TextView installs no movement method for this field.
        return null;
    }

    // The listeners are managed internally, external ones are ignored
    @Deprecated
    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
    }

    /**
     * Calls are dropped on purpose: the click listener installed in configEditText is what shows
     * the keyboard.
     */
    @Deprecated
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
    }

    @Deprecated
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
    }

    /**
     * Asked to show a keyboard whenever the view is clicked.
     */
    public interface InputHandler {
        void showKeyboard();
    }

    /**
     * Receives the full text once its length reaches the slot count.
     */
    public interface InputCompleteCallback{
        void onComplete(String inputText);
    }
}
