/*
 * A custom Android View that lays out, draws and handles touches for a grid of keyboard keys,
 * reporting each sent key to a SafeKeyboardActionListener and driving an optional IKeyItemPreview
 * popup. Rows given to setRows and the view's padded size feed prepareKeyItemRect, which builds
 * one rectangle per key in a staging list; onDraw swaps that list into the one used for both
 * drawing and hit-testing, and key data from setKeyData is matched to those rectangles by flat
 * row-major index. onTouchEvent maps pointers to a pressed key index and sends the key on release,
 * and a tap on a shift key toggles caps lock. Through the GestureDetector and a main-thread
 * Handler, a key with code -1 held down enters a mode where other fingers can type, and a key with
 * code -7 held down repeats. Style setters update paints and fields and merge their redraws
 * through batchInvalidate, while each rectangle caches text and drawable geometry that drawing
 * reuses until the label, size or fill settings change.
 */
package com.tencent.tmf.keyboard.component.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.tmf.keyboard.R;
import com.tencent.tmf.keyboard.common.KeyboardLayoutRow;
import com.tencent.tmf.keyboard.component.preview.IKeyItemPreview;
import com.tencent.tmf.keyboard.utils.PaintHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import shark.KeyItemRect;
import shark.MagicText;

/**
 * Key index i names the same key in mKeyData and mKeyItemRectList, so key data must be supplied in
 * the same row-major order in which prepareKeyItemRect walks rows and columns, or presses and
 * labels land on the wrong rectangles.
 */
public final class CustomKeyboardView extends View {

    /**
     * ms
     */
    private static final int DELAY_TIME = 200;

    /**
     * What-code of the repeating long-press message; removing it in resetLongClickFlag or on
     * detach is what stops a repeat.
     */
    private static final int MSG_LONG_PRESS = 272;
    /**
     * What-code of the merged redraw message posted by batchInvalidate.
     */
    private static final int MSG_BATCH_INVALIDATE = 273;
    /**
     * Bound to the main looper and also handed to the GestureDetector, so long-press detection,
     * key repeats and batched redraws run on the main thread.
     */
    private final Handler mMainHandler;
    private SafeKeyboardActionListener mKeyboardActionListener = null;
    private Paint mKeyContentPaint;
    private Paint mBorderPaint;
    private Paint mFocusBorderPaint;
    private float mBorderWidth;
    private float mBorderCorner;
    private int mBorderColor;
    private int mFocusBorderColor;
    private int mTextNormalStateColor;
    private int mTextPressStateColor;
    private int mTextSize;
    private Paint mLayerPaint;
    private float mLayerNormalStateHeight;
    private float mLayerPressStateHeight;
    private int mLayerColor;
    private Paint mContentKeyNormalStateFillPaint;
    private Paint mContentKeyPressStateFillPaint;
    private Paint mFnKeyNormalStateFillPaint;
    private Paint mFnKeyPressStateFillPaint;
    private Paint mEnterKeyNormalStateFillPaint;
    private Paint mEnterKeyPressStateFillPaint;
    private int mRowCount;
    private float mKeyRowHeight;
    private int mHorizontalGap;
    private int mVerticalGap;
    private Drawable mContentKeyNormalDrawable;
    private Drawable mContentKeyPressDrawable;
    private Drawable mFnKeyNormalDrawable;
    private Drawable mFnKeyPressDrawable;
    private Drawable mEnterKeyNormalDrawable;
    private Drawable mEnterKeyPressDrawable;
    private int mContentKeyNormalColor;
    private int mContentKeyPressColor;
    private int mFnKeyNormalColor;
    private int mFnKeyPressColor;
    private int mEnterKeyNormalColor;
    private int mEnterKeyPressColor;
    /**
     * Fraction of a key rectangle's width or height above which a centred drawable is scaled down;
     * setDrawableResizeThreshold only accepts values strictly between 0 and 1.
     */
    private float mDrawableOverSizeThreshold = 0.8f;
    /**
     * Per-corner radii in Path.addRoundRect order (x,y pairs for top-left, top-right,
     * bottom-right, bottom-left); null means every corner uses mBorderCorner through
     * Canvas.drawRoundRect.
     */
    private float[] mRadiusArray;
    /**
     * 0 keeps all corners round; 1 to 4 square off the top, right, bottom or left side when the
     * radius array is built.
     */
    private int mHideRadiusSide;
    /**
     * View bounds minus padding; drawing is clipped to it and every key rectangle is laid out
     * inside it.
     */
    protected final Rect mViewRect = new Rect();
    private Path mPath = new Path();
    private final List<KeyItem> mKeyData = new ArrayList<>();
    /**
     * Rectangles used for both drawing and touch hit-testing; only onDraw replaces their content,
     * copying it from mTempKeyItemRectList.
     */
    private final List<KeyItemRect> mKeyItemRectList = new ArrayList<>();
    /**
     * Staging list filled by prepareKeyItemRect and swapped into mKeyItemRectList on the next
     * draw, so a relayout never leaves the drawn list half built.
     */
    private final List<KeyItemRect> mTempKeyItemRectList = new ArrayList<>();
    /**
     * Row layout from top to bottom; summing column counts row by row gives each key's flat index.
     */
    private final List<KeyboardLayoutRow> mRows = new ArrayList<>();
    /**
     * Scratch rectangle reused by genKeyItemRect; each result is cloned, so list entries never
     * share this instance.
     */
    private final KeyItemRect mTempRect = new KeyItemRect();
    /**
     * Index of the key currently shown pressed and acted on at release; -1 when no key is pressed
     * or the press was cleared by sliding off or by a pointer-up.
     */
    private int mFirstPointerDownIndex = -1;
    /**
     * Index of the held code -1 key, which stays drawn pressed while other fingers type; -1
     * otherwise.
     */
    private int mLongPressIndex = -1;
    /**
     * Cached size of mKeyData used as the bound in getKeyItemByIndex; only setKeyData updates it.
     */
    private int mKeyCount = 0;
    private IKeyItemPreview mPreview = null;
    private GestureDetector mGestureDetector;
    /**
     * isShiftPress is true while a key with code -1 is held past the long-press timeout;
     * isCapsLock toggles on a tap of a shift key and persists across gestures; mNeedSynKeyItemRect
     * asks onDraw to swap in newly prepared rectangles.
     */
    private boolean isLongPress = false, mNeedSynKeyItemRect = false, isShiftPress = false, isCapsLock = false;
    /**
     * Set by setKeyTextStyle and consumed by onDraw, which marks every rectangle so its cached
     * text size and position are recomputed.
     */
    private boolean mUpdateTextSizeFlag = false;

    public CustomKeyboardView(Context context) {
        this(context, null);
    }

    public CustomKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomKeyboardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMainHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // A long-press message first tries to send the pressed key, which notifyKeyAction
                // ignores unless its code is -7, then re-posts itself while the press lasts
                // outside held-shift mode; for a held code -1 key it therefore fires once and
                // sends nothing.
                if (msg.what == MSG_LONG_PRESS) {
                    notifyKeyAction(true);
                    // 支持多次调用
                    if (isLongPress && !isShiftPress) {
                        sendEmptyMessageDelayed(MSG_LONG_PRESS, DELAY_TIME);
                    }
                } else if (msg.what == MSG_BATCH_INVALIDATE) {
                    invalidate();
                }
            }
        };
        // initAttr must run before initPaint because the paints are built from the colors, sizes
        // and widths it reads.
        initAttr(context, attrs, defStyleAttr);
        initPaint();
        initGestureDetector(context);
    }

    private void initAttr(Context context, AttributeSet attrs, int defStyleAttr) {
        // Any attribute not set in XML or in the default style falls back to the library's default
        // color or dimension resource.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomKeyboardView, defStyleAttr, 0);
        try {
            mTextNormalStateColor = ta.getColor(R.styleable.CustomKeyboardView_normalStateTextColor, getResources()
                    .getColor(R.color.default_key_normal_state_text_color));
            mTextPressStateColor = ta.getColor(R.styleable.CustomKeyboardView_focusStateTextColor, getResources()
                    .getColor(R.color.default_key_press_state_text_color));
            mTextSize = ta.getDimensionPixelSize(R.styleable.CustomKeyboardView_text_size,
                    getResources().getDimensionPixelOffset(R.dimen.default_text_size));
            mBorderWidth = ta.getDimension(R.styleable.CustomKeyboardView_border_width,
                    getResources().getDimension(R.dimen.default_border_width));
            mBorderCorner = ta.getDimension(R.styleable.CustomKeyboardView_borderCorner,
                    getResources().getDimension(R.dimen.default_border_corner));
            mBorderColor = ta.getColor(R.styleable.CustomKeyboardView_borderColor,
                    getResources().getColor(R.color.default_border_color));
            mFocusBorderColor = ta.getColor(R.styleable.CustomKeyboardView_focusBorderColor,
                    getResources().getColor(R.color.default_focus_border_color));
            mHideRadiusSide = ta.getInt(R.styleable.CustomKeyboardView_hideRadiusSide, 0);
            mContentKeyNormalColor = ta.getColor(R.styleable.CustomKeyboardView_contentKeyNormalColor,
                    getResources().getColor(R.color.default_content_key_normal_color));
            mContentKeyPressColor = ta.getColor(R.styleable.CustomKeyboardView_contentKeyPressColor,
                    getResources().getColor(R.color.default_content_key_press_color));
            mContentKeyNormalDrawable = ta.getDrawable(R.styleable.CustomKeyboardView_contentKeyNormalDrawable);
            mContentKeyPressDrawable = ta.getDrawable(R.styleable.CustomKeyboardView_contentKeyPressDrawable);
            mHorizontalGap = ta.getDimensionPixelSize(R.styleable.CustomKeyboardView_horizontalGap, getResources()
                    .getDimensionPixelSize(R.dimen.default_keyboard_horizontal_key_gap));
            mVerticalGap = ta.getDimensionPixelSize(R.styleable.CustomKeyboardView_verticalGap, getResources()
                    .getDimensionPixelSize(R.dimen.default_keyboard_vertical_Key_gap));
            mDrawableOverSizeThreshold = ta.getFloat(R.styleable.CustomKeyboardView_drawableResizeThreshold,
                    mDrawableOverSizeThreshold);
            mFnKeyNormalColor = ta.getColor(R.styleable.CustomKeyboardView_fnKeyNormalColor,
                    getResources().getColor(R.color.default_fn_key_normal_color));
            mFnKeyPressColor = ta.getColor(R.styleable.CustomKeyboardView_fnKeyPressColor,
                    getResources().getColor(R.color.default_fn_key_press_color));
            mFnKeyNormalDrawable = ta.getDrawable(R.styleable.CustomKeyboardView_fnKeyNormalDrawable);
            mFnKeyPressDrawable = ta.getDrawable(R.styleable.CustomKeyboardView_fnKeyPressDrawable);
            mEnterKeyNormalColor = ta.getColor(R.styleable.CustomKeyboardView_enterKeyNormalColor,
                    getResources().getColor(R.color.default_enter_key_normal_color));
            mEnterKeyPressColor = ta.getColor(R.styleable.CustomKeyboardView_enterKeyPressColor,
                    getResources().getColor(R.color.default_enter_key_press_color));
            mEnterKeyNormalDrawable = ta.getDrawable(R.styleable.CustomKeyboardView_enterKeyNormalDrawable);
            mEnterKeyPressDrawable = ta.getDrawable(R.styleable.CustomKeyboardView_enterKeyPressDrawable);
            mLayerNormalStateHeight = ta.getDimension(R.styleable.CustomKeyboardView_layerNormalStateElevation,
                    getResources().getDimension(R.dimen.default_key_normal_layer_elevation));
            mLayerPressStateHeight = ta.getDimension(R.styleable.CustomKeyboardView_layerPressStateElevation,
                    getResources().getDimension(R.dimen.default_key_press_layer_elevation));
            mLayerColor = ta.getColor(R.styleable.CustomKeyboardView_layerColor,
                    getResources().getColor(R.color.default_key_layer_color));
        } finally {
            // Recycled in finally so the TypedArray is returned even if a lookup throws.
            ta.recycle();
        }
        // The corner and side fields already hold the attribute values here, so the call sees no
        // change and builds mRadiusArray only through its fallback condition, a radius above 0
        // with a side other than 0.
        setBorderRadius(mBorderCorner, mHideRadiusSide);
    }

    private void initPaint() {
        // Labels are drawn bold in the configured normal color and size; drawKeyItemContent
        // changes size and color per key and puts the size back to mTextSize after each label.
        mKeyContentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mKeyContentPaint.setColor(mTextNormalStateColor);
        mKeyContentPaint.setTextSize(mTextSize);
        mKeyContentPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Border paints only stroke; the fill paints below supply the key body, and drawBorder
        // paints the fill first so the stroke lies on top.
        mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(mBorderColor);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        mFocusBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFocusBorderPaint.setStyle(Paint.Style.STROKE);
        mFocusBorderPaint.setColor(mFocusBorderColor);
        mFocusBorderPaint.setStrokeWidth(mBorderWidth);
        mContentKeyNormalStateFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mContentKeyNormalStateFillPaint.setStyle(Paint.Style.FILL);
        mContentKeyNormalStateFillPaint.setColor(mContentKeyNormalColor);
        mContentKeyPressStateFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mContentKeyPressStateFillPaint.setStyle(Paint.Style.FILL);
        mContentKeyPressStateFillPaint.setColor(mContentKeyPressColor);
        mFnKeyNormalStateFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFnKeyNormalStateFillPaint.setStyle(Paint.Style.FILL);
        mFnKeyNormalStateFillPaint.setColor(mFnKeyNormalColor);
        mFnKeyPressStateFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFnKeyPressStateFillPaint.setStyle(Paint.Style.FILL);
        mFnKeyPressStateFillPaint.setColor(mFnKeyPressColor);
        mEnterKeyNormalStateFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mEnterKeyNormalStateFillPaint.setStyle(Paint.Style.FILL);
        mEnterKeyNormalStateFillPaint.setColor(mEnterKeyNormalColor);
        mEnterKeyPressStateFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mEnterKeyPressStateFillPaint.setStyle(Paint.Style.FILL);
        mEnterKeyPressStateFillPaint.setColor(mEnterKeyPressColor);
        // Fill for the strip drawn under each key when the current state has a layer height above
        // 0.
        mLayerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLayerPaint.setStyle(Paint.Style.FILL);
        mLayerPaint.setColor(mLayerColor);
    }

    private void initGestureDetector(Context context) {
        // The detector is fed only ACTION_DOWN events that hit a key, and times its long press
        // with mMainHandler.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                isLongPress = true;
                // needHandleLongPress also switches held-shift mode on for a code -1 key; only
                // code -1 and code -7 keys get a delayed MSG_LONG_PRESS.
                if (needHandleLongPress()) {
                    mMainHandler.sendEmptyMessageDelayed(MSG_LONG_PRESS, DELAY_TIME);
                }
            }
        }, mMainHandler);
    }

    /**
     * Every event of every gesture is consumed by returning true, and the time spent on each event
     * is logged.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        final long startTime = SystemClock.uptimeMillis();
        final int action = event.getActionMasked();
        Log.i("Touch", "onTouchEvent, getPointerCount = " + event.getPointerCount());
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.i("Touch", "onTouchEvent, ACTION_DOWN, index = " + event.getActionIndex());
                // A touch that starts outside every key rectangle is ignored, including by the
                // gesture detector, so it cannot start a long press.
                if (recordFirstPointerDownIndex(event.getX(), event.getY())) {
                    refreshPreview();
                    invalidate();
                    mGestureDetector.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                final int pointerIndex = event.getActionIndex();
                // Extra fingers count only while a code -1 key is held; the new finger's key
                // becomes the pressed key and is previewed.
                if (isShiftPress) {
                    Log.i("Touch", "onTouchEvent, ACTION_POINTER_DOWN, index = " + pointerIndex);
                    if (recordFirstPointerDownIndex(event.getX(pointerIndex), event.getY(pointerIndex))) {
                        refreshPreview();
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                final int index = event.getActionIndex();
                // In held-shift mode each lifted finger sends its key at once and clears the
                // press, while the held key stays drawn pressed through mLongPressIndex.
                if (isShiftPress) {
                    Log.i("Touch", "onTouchEvent, ACTION_POINTER_UP, index = " + index);
                    notifyKeyAction(false);
                    clearPressRectStyle();
                    notifyOnReleaseKey();
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.i("Touch", "onTouchEvent, ACTION_UP, index = " + event.getActionIndex());
                // A plain tap on a shift key toggles caps lock before the key is sent; a key held
                // into held-shift mode does not toggle it, because isShiftPress is still true at
                // this point.
                if (!isShiftPress) {
                    KeyItem keyItem = getKeyItemByIndex(mFirstPointerDownIndex);
                    if (keyItem != null && keyItem.isShiftKey()) {
                        isCapsLock = !isCapsLock;
                    }
                }
                // Sends the pressed key on release; if sliding or a pointer-up already cleared the
                // press, the index is -1 and nothing is sent.
                notifyKeyAction(false);
                clearPressRectStyle();
                notifyOnReleaseKey();
                // Reset runs last so the notifyKeyAction call above still sees the shift state
                // when choosing the case of the sent text.
                resetLongClickFlag();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                // Only the first pointer's position is checked, and not in held-shift mode. Sliding
                // onto a different key cancels the press, so nothing is sent on release. Sliding
                // into a gap between keys keeps the press.
                if (!isShiftPress && isMoveOutOfCurrKeyItem(mFirstPointerDownIndex, x, y)) {
                    clearPressRectStyle();
                    notifyOnReleaseKey();
                }
                break;
            // A cancelled gesture clears the press without sending any key.
            case MotionEvent.ACTION_CANCEL:
                clearPressRectStyle();
                notifyOnReleaseKey();
                resetLongClickFlag();
                break;
            default:
                break;
        }
        Log.i("Touch", "onTouchEvent, cost time = " + (SystemClock.uptimeMillis() - startTime));
        return true;
    }

    /**
     * Stores the index of the first rectangle in list order that contains the point; on a miss the
     * previous index is left as it was.
     */
    private boolean recordFirstPointerDownIndex(float x, float y) {
        for (int i = 0; i < mKeyItemRectList.size(); i++) {
            RectF rect = mKeyItemRectList.get(i);
            if (rect != null && rect.contains(x, y)) {
                mFirstPointerDownIndex = i;
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the point lies inside a key other than the pressed one; a point in a gap or
     * outside every key gives false, as does having no pressed key.
     */
    private boolean isMoveOutOfCurrKeyItem(int firstPointerDownIndex, float x, float y) {
        if (firstPointerDownIndex < 0) {
            return false;
        }
        for (int i = 0; i < mKeyItemRectList.size(); i++) {
            RectF rect = mKeyItemRectList.get(i);
            if (rect == null || !rect.contains(x, y)) {
                continue;
            }
            return firstPointerDownIndex != i;// 是否滑动到别的按键区域
        }
        return false;
    }

    /**
     * 更新预览，根据情况显示or更新or隐藏预览
     */
    private void refreshPreview() {
        if (mPreview == null) {
            return;
        }

        // No key at the index dismisses the preview; a key that cannot be previewed leaves any
        // showing preview untouched.
        KeyItem keyItem = getKeyItemByIndex(mFirstPointerDownIndex);
        if (keyItem == null) {
            mPreview.dismiss();
            return;
        }
        if (!keyItem.canPreview()) {
            return;
        }

        // The label's case is caps lock XOR held shift: caps lock on with shift held gives false,
        // either one alone gives true.
        mPreview.updatePreviewText(keyItem.getDisplayText(isCapsLock != isShiftPress));
        RectF keyItemRect = mKeyItemRectList.get(mFirstPointerDownIndex);
        // Full view width including padding, used to express the key's horizontal centre relative
        // to the view's centre.
        float locationX = getPaddingLeft() + mViewRect.width() + getPaddingRight();
        float locationY;
        // Example: a 1000 px wide view at getLeft() 0 with a key at left 300 and width 100 gives
        // 300 + 0 - 500 + 50 = -150, the key centre sitting 150 px left of the view centre.
        locationX = keyItemRect.left + this.getLeft() - (locationX) / 2 + keyItemRect.width() / 2;
        // Distance from the key's top edge to the view's bottom edge; a 400 px high view without
        // padding and a key at top 100 give 300.
        locationY = mViewRect.bottom + this.getPaddingBottom() - keyItemRect.top;
        mPreview.showPreview(this, locationX, locationY, keyItemRect.width(), keyItemRect.height());
    }

    private void notifyOnReleaseKey() {
        if (mPreview != null) {
            mPreview.onReleaseKey();
        }
    }

    /**
     * 清除选中样式
     */
    private void clearPressRectStyle() {
        // Only the press highlight is cleared; long-press and shift state stay until
        // resetLongClickFlag.
        mFirstPointerDownIndex = -1;
        invalidate();
    }

    /**
     * 通知外部触发按键事件
     */
    private void notifyKeyAction(boolean longPress) {
        if (mKeyboardActionListener != null) {
            KeyItem keyItem = getKeyItemByIndex(mFirstPointerDownIndex);
            if (keyItem == null) {
                return;
            }
            // Repeat messages send only keys with code -7; a release sends any key.
            if (longPress && keyItem.getPrimaryCode() != -7) {
                return;
            }
            Log.i("CustomKeyboard", "onKey, primaryKeyCode = " + keyItem.getPrimaryCode());
            // Keys flagged as primary-code keys send a null MagicText; others send their text in
            // the case chosen by caps lock XOR held shift.
            mKeyboardActionListener.onKey(keyItem.getPrimaryCode(), keyItem.isPrimaryCode() ? null
                    : new MagicText(keyItem.getMagicText(isCapsLock != isShiftPress)));
        }
    }

    /**
     * Removing the pending message is what stops a held code -7 key from repeating after release
     * or cancel.
     */
    private void resetLongClickFlag() {
        isLongPress = false;
        isShiftPress = false;
        mLongPressIndex = -1;
        mMainHandler.removeMessages(MSG_LONG_PRESS);
    }

    /**
     * Besides answering whether a repeat message is needed, this turns held-shift mode on and
     * records the held key when the pressed key's code is -1; it returns false when no listener is
     * set or no key is pressed.
     */
    private boolean needHandleLongPress() {
        if (mKeyboardActionListener == null) {
            return false;
        }
        KeyItem keyItem = getKeyItemByIndex(mFirstPointerDownIndex);
        if (keyItem == null) {
            return false;
        }
        isShiftPress = keyItem.getPrimaryCode() == -1;
        if (isShiftPress) {
            mLongPressIndex = mFirstPointerDownIndex;
        }
        return isShiftPress || keyItem.getPrimaryCode() == -7;
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rectangles are rebuilt only when the content size changed and rows are present.
        if (ensureViewRect(w, h)) {
            if (mRowCount > 0) {
                relayoutKeyItem();
            }
        }
    }

    /**
     * 重新布局，建议在以下场景调用：
     * 1. 按键的行数/列数/权重，有变化的时候
     * 2. 间隔(竖直/垂直)，有变化的时候
     * 注意，此方法不会自动触发view更新。
     *
     * @see #invalidate()
     */
    private void relayoutKeyItem() {
        // The flag is raised first so onDraw stops using old rectangles; if prepareKeyItemRect
        // cannot build any because there are no rows or the size is zero, onDraw draws no keys
        // until a later relayout succeeds.
        setNeedRefreshKeyItemRectFlag(true);
        prepareKeyItemRect();
    }

    /**
     * Both content width and height must be positive before rectangles are built.
     */
    private boolean isViewSizeOK() {
        return mViewRect.width() > 0 && mViewRect.height() > 0;
    }

    protected final boolean ensureViewRect(int w, int h) {
        // Compares the padded content size with the new view size; when they differ, the content
        // area is recomputed from the current padding.
        boolean changed = mViewRect.width() != w || mViewRect.height() != h;
        if (changed) {
            int left = getPaddingLeft();
            int top = getPaddingTop();
            int right = w - getPaddingRight();
            int bottom = h - getPaddingBottom();
            mViewRect.set(left, top, right, bottom);
        }
        return changed;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        canvas.save();
        // Clipping to the padded content area keeps keys and layers out of the padding.
        canvas.clipRect(mViewRect);
        if (mNeedSynKeyItemRect) {
            // 防止tmp数据尚未准备好，导致绘制混乱
            if (!isKeyItemRectPrepared()) {
                canvas.restore();
                return;
            }
            // The swap happens on the draw pass, so touches between a relayout and the next draw
            // still hit-test against the rectangles on screen.
            synchronized (mKeyItemRectList) {
                mKeyItemRectList.clear();
                mKeyItemRectList.addAll(mTempKeyItemRectList);
            }
            // Emptying the staging list and lowering the flag makes later draws keep the swapped
            // list until the next relayout.
            clearTempKeyItemRectList();
            setNeedRefreshKeyItemRectFlag(false);
        }
        if (mUpdateTextSizeFlag) {
            // Cleared before marking so the marking runs once per setKeyTextStyle call.
            mUpdateTextSizeFlag = false;
            resetDrawRectFTextSize();
        }
        drawKeyboardLayout(canvas);
        canvas.restore();
    }

    /**
     * 按每个keyItemRect矩形大小绘制背景框和文字
     */
    private void drawKeyboardLayout(Canvas canvas) {
        // Draws each rectangle in order, background then label, with the press look chosen per
        // key; rectangles without key data are drawn as empty content keys.
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i < mKeyItemRectList.size(); i++) {
            KeyItemRect rect = mKeyItemRectList.get(i);
            if (rect != null) {
                KeyItem keyItem = getKeyItemByIndex(i);
                // 判断当前绘制的item是否在按下状态
                boolean isPressState = i == mFirstPointerDownIndex ||
                        (isShiftPress && mLongPressIndex == i) || (isCapsLock && keyItem != null && keyItem
                        .isShiftKey());
                // Background goes first because it may lower rect.bottom for the layer, and the
                // label is then placed in the adjusted rectangle.
                drawKeyItemBackground(canvas, rect, keyItem, isPressState);
                drawKeyItemContent(canvas, rect, keyItem, isPressState);
            }
        }
        Log.i("Draw", "cost time = " + (SystemClock.uptimeMillis() - start));
    }

    private void drawKeyItemBackground(Canvas canvas, KeyItemRect rect, KeyItem keyItem, boolean isPressState) {
        // With a layer, the key body is raised by the layer height and a filled strip in the layer
        // color is drawn in the space uncovered below it.
        if (hasLayer(isPressState)) {
            float currHeight = isPressState ? mLayerPressStateHeight : mLayerNormalStateHeight;
            float currRadius = mBorderCorner;
            // The layer rectangle is rebuilt only when the state's height or the corner radius
            // differs from what it last used, so switching between normal and press heights
            // rebuilds it.
            boolean layerHeightNotCalculated = (currHeight > 0 && currHeight != rect.layerHeight);
            boolean layerRadiusNotFit = (rect.mBorderCorner != currRadius && currRadius > 0);
            if (layerHeightNotCalculated || layerRadiusNotFit) {
                rect.layerHeight = currHeight;
                rect.mBorderCorner = currRadius;
                //存放原始bottom值
                float origBottom = rect.originalBottom > 0 ? rect.originalBottom : rect.bottom;
                // Example: key left 0, right 100, original bottom 100, layer height 4 and corner 8
                // give a layer rectangle from x 4 to 96 and y 8 to 100.
                rect.layerRect = new RectF(rect.left + rect.layerHeight, rect.top + rect.mBorderCorner + 0,
                        rect.right - rect.layerHeight, origBottom + 0);
                Log.i("Test", "mLayerRectF = " + rect.layerRect + ", this = " + rect);
            }
            // The body's bottom is derived from the saved original bottom, so repeated draws do
            // not keep lifting it; since these same rectangles are hit-tested, the touch area also
            // shrinks by the layer height.
            if (rect.layerRect != null) {
                if (rect.originalBottom == 0) {
                    rect.originalBottom = rect.bottom;
                    rect.bottom -= rect.layerHeight;
                } else {
                    rect.bottom = rect.originalBottom - rect.layerHeight + 0;
                }
            }
            // The border paint is null here, so the layer is only filled, never stroked.
            drawBorder(canvas, rect.layerRect, null, mLayerPaint);
        } else {
            if (rect.originalBottom != 0) {// 恢复bottom为原始值
                rect.bottom = rect.originalBottom;
                rect.originalBottom = 0;
            }
        }

        // A rectangle without key data is styled like a content key.
        if (keyItem == null) {
            if (isPressState) {
                if (mContentKeyPressDrawable != null) {
                    drawDrawable2Rect(canvas, rect, mContentKeyPressDrawable, DrawableFillType.FILL);
                } else {
                    drawBorder(canvas, rect, mFocusBorderPaint, mContentKeyPressStateFillPaint);
                }
            } else {
                if (mContentKeyNormalDrawable != null) {
                    drawDrawable2Rect(canvas, rect, mContentKeyNormalDrawable, DrawableFillType.FILL);
                } else {
                    drawBorder(canvas, rect, mBorderPaint, mContentKeyNormalStateFillPaint);
                }
            }
        } else {
            // Function keys are checked before enter keys; in each style a configured drawable
            // replaces both the fill and the border stroke.
            if (keyItem.isFnKey()) {
                if (isPressState) {
                    if (mFnKeyPressDrawable != null) {
                        drawDrawable2Rect(canvas, rect, mFnKeyPressDrawable, DrawableFillType.FILL);
                    } else {
                        drawBorder(canvas, rect, mFocusBorderPaint, mFnKeyPressStateFillPaint);
                    }
                } else {
                    if (mFnKeyNormalDrawable != null) {
                        drawDrawable2Rect(canvas, rect, mFnKeyNormalDrawable, DrawableFillType.FILL);
                    } else {
                        drawBorder(canvas, rect, mBorderPaint, mFnKeyNormalStateFillPaint);
                    }
                }
            } else if (keyItem.isEnterKey()) {
                if (isPressState) {
                    if (mEnterKeyPressDrawable != null) {
                        drawDrawable2Rect(canvas, rect, mEnterKeyPressDrawable, DrawableFillType.FILL);
                    } else {
                        drawBorder(canvas, rect, mFocusBorderPaint, mEnterKeyPressStateFillPaint);
                    }
                } else {
                    if (mEnterKeyNormalDrawable != null) {
                        drawDrawable2Rect(canvas, rect, mEnterKeyNormalDrawable, DrawableFillType.FILL);
                    } else {
                        drawBorder(canvas, rect, mBorderPaint, mEnterKeyNormalStateFillPaint);
                    }
                }
            } else {
                if (isPressState) {
                    if (mContentKeyPressDrawable != null) {
                        drawDrawable2Rect(canvas, rect, mContentKeyPressDrawable, DrawableFillType.FILL);
                    } else {
                        drawBorder(canvas, rect, mFocusBorderPaint, mContentKeyPressStateFillPaint);
                    }
                } else {
                    if (mContentKeyNormalDrawable != null) {
                        drawDrawable2Rect(canvas, rect, mContentKeyNormalDrawable, DrawableFillType.FILL);
                    } else {
                        drawBorder(canvas, rect, mBorderPaint, mContentKeyNormalStateFillPaint);
                    }
                }
            }
        }
    }

    /**
     * Layer heights are per state, so a key can show a layer only while pressed or only while
     * released.
     */
    private boolean hasLayer(boolean isPressState) {
        if (isPressState) {
            return mLayerPressStateHeight > 0;
        }
        return mLayerNormalStateHeight > 0;
    }

    private void drawBorder(Canvas canvas, RectF rect, Paint keyBorderPaint, Paint keyContentStateFillPaint) {
        if (rect == null) {
            return;
        }
        // Fill first and border stroke second, so the fill does not cover the stroke.
        drawBorder(canvas, rect, keyContentStateFillPaint);
        drawBorder(canvas, rect, keyBorderPaint);
    }

    private void drawBorder(Canvas canvas, RectF rect, Paint keyStateFillPaint) {
        // A null or fully transparent paint draws nothing, which lets a fill or border be turned
        // off by its color.
        if (keyStateFillPaint != null && keyStateFillPaint.getColor() != Color.TRANSPARENT) {
            if (keyStateFillPaint.getStyle() == Paint.Style.STROKE && keyStateFillPaint.getStrokeWidth() <= 0) {
                // 画笔线宽小于等于0，不画边框
                return;
            }
            float cornerRadius = mBorderCorner;
            if (cornerRadius > 0) {
                // Per-corner radii go through a Path; otherwise all four corners share
                // mBorderCorner.
                if (mRadiusArray == null) {
                    canvas.drawRoundRect(rect, cornerRadius, cornerRadius, keyStateFillPaint);
                } else {
                    drawRoundRect(canvas, rect, mRadiusArray, keyStateFillPaint);
                }
            } else {
                canvas.drawRect(rect, keyStateFillPaint);
            }
        }
    }

    private void drawRoundRect(Canvas canvas, RectF rect, float[] radiusArray, Paint keyStateFillPaint) {
        // mPath is reused across calls, so it is reset before each shape.
        mPath.reset();
        mPath.addRoundRect(rect, radiusArray, Path.Direction.CW);
        canvas.drawPath(mPath, keyStateFillPaint);
    }

    /**
     * 将drawable绘制到矩形rect上
     *
     * @param rect   目标矩形
     * @param fillAll 填充绘制方式
     */
    private void drawDrawable2Rect(Canvas canvas, KeyItemRect rect, Drawable drawable, int fillAll) {
        // FILL stretches the drawable over the whole key; any other fill type takes the cached,
        // centred bounds path below.
        float drawableOverSizeThreshold = mDrawableOverSizeThreshold;
        boolean needReCalculate = false;
        if (fillAll == DrawableFillType.FILL) {
            drawable.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
        } else {
            // Bounds are cached on the rectangle and recomputed only when the fill type or
            // threshold differs from the cached ones or no bounds exist yet.
            if (fillAll != rect.fillType || drawableOverSizeThreshold != rect.mDrawableOverSizeThreshold) {
                needReCalculate = true;
                rect.fillType = fillAll;//填充方式
                rect.mDrawableOverSizeThreshold = drawableOverSizeThreshold;//过大缩放值
            }
            if (!needReCalculate && rect.drawableBounds != null) {
                drawable.setBounds(rect.drawableBounds);
            } else {
                int w = Float.valueOf(rect.width()).intValue();
                int h = Float.valueOf(rect.height()).intValue();
                if (drawable != null) {
                    int left = Float.valueOf(rect.left).intValue();
                    int top = Float.valueOf(rect.top).intValue();
                    int right;
                    int bottom;
                    // Example: key 100 x 80, threshold 0.8, drawable 90 x 40; 90 exceeds 80, so
                    // the drawable is drawn at 72 x 32 with offsets 14 and 24.
                    if ((fillAll & DrawableFillType.CENTER) != 0) {//居中
                        if (drawable.getIntrinsicWidth() > rect.mDrawableOverSizeThreshold * w
                                || drawable.getIntrinsicHeight() > h * rect.mDrawableOverSizeThreshold) {
                            left = (int) (left + (w - drawable.getIntrinsicWidth() * rect
                                    .mDrawableOverSizeThreshold) / 2f);
                            top = (int) (top + (h - drawable.getIntrinsicHeight() * rect
                                    .mDrawableOverSizeThreshold) / 2f);
                            right = Float.valueOf(left + drawable.getIntrinsicWidth() * rect
                                    .mDrawableOverSizeThreshold).intValue();
                            bottom = Float.valueOf(top + drawable.getIntrinsicHeight() * rect
                                    .mDrawableOverSizeThreshold).intValue();
                        } else {
                            // A drawable within the threshold keeps its intrinsic size and is
                            // centred, with integer division rounding the offsets toward zero.
                            left = left + (w - drawable.getIntrinsicWidth()) / 2;
                            top = top + (h - drawable.getIntrinsicHeight()) / 2;
                            right = left + drawable.getIntrinsicWidth();
                            bottom = top + drawable.getIntrinsicHeight();
                        }
                    } else {
                        // Without the CENTER bit the drawable starts at the key's top-left corner
                        // and ends at its bottom-right.
                        right = Float.valueOf(rect.right).intValue();
                        bottom = Float.valueOf(rect.bottom).intValue();
                    }
                    rect.drawableBounds = new Rect(left, top, right, bottom);
                    drawable.setBounds(rect.drawableBounds);
                }
            }
        }
        drawable.draw(canvas);
    }

    private void drawKeyItemContent(Canvas canvas, KeyItemRect rect, KeyItem keyItem, boolean isPressState) {
        if (keyItem == null) {
            return;
        }
        // A key that displays a drawable gets the drawable for its press state centred and no
        // text.
        if (keyItem.displayDrawable()) {
            drawDrawable2Rect(canvas, rect, keyItem.getDisplayDrawable(isPressState), DrawableFillType.CENTER);
        } else {
            String displayName = keyItem.getDisplayText(isCapsLock != isShiftPress);
            Paint paint = mKeyContentPaint;
            float customTextSize = keyItem.getTextSize(isPressState);
            // A reset request recomputes size and position even when the label is unchanged.
            if (rect.needResetTextSize) {
                rect.needResetTextSize = false;
            } else {
                // A new label is stored and laid out below; an unchanged label reuses the cached
                // size, x and baseline and returns right after drawing.
                if (TextUtils.isEmpty(rect.mText) || !rect.mText.equals(displayName)) {
                    rect.mText = displayName;
                } else {//字体大小没有变化
                    if (rect.textSize != paint.getTextSize()) {
                        paint.setTextSize(rect.textSize);
                    }
                    customTextColor(paint, keyItem, isPressState);
                    canvas.drawText(displayName, rect.textX, rect.textBaseLineY, paint);
                    // The shared paint's size goes back to mTextSize so the next key starts from
                    // the configured size.
                    if (mTextSize != paint.getTextSize()) {
                        paint.setTextSize(mTextSize);
                    }
                    return;
                }
            }
            // The starting size is the key's own size for this state when positive, otherwise the
            // view's configured size.
            float textSize = customTextSize > 0 ? customTextSize : paint.getTextSize();
            if (customTextSize > 0) {
                paint.setTextSize(customTextSize);
            }
            int textWidth = PaintHelper.getTextWidth(paint, displayName);
            float rectWidth = rect.width();
            if (textWidth > rectWidth) {//文本宽度超出rect宽度
                // Shrinks 1 px at a time until the label is narrower than 80% of the key or the
                // size reaches 0; a label measuring 120 in a 100 px key steps down until it
                // measures under 80.
                while (true) {
                    rect.textSize = textSize;
                    if (rect.textSize > 0) {
                        paint.setTextSize(rect.textSize);
                        textWidth = PaintHelper.getTextWidth(paint, displayName);
                        if (textWidth < rectWidth * 0.8f) {
                            rect.isTextResized = true;
                            break;
                        }
                        textSize = rect.textSize - 1;
                    } else {
                        rect.isTextResized = true;
                        break;
                    }
                }
            } else {//文本宽度未超出rect宽度
                // A label that already fits keeps its starting size even if it fills more than 80%
                // of the key.
                rect.textSize = textSize;
            }
            // Centres the measured label horizontally in the key.
            rect.textX = rect.left + (rectWidth - textWidth) / 2f;
            rect.textBaseLineY = PaintHelper.getBaseLineY(paint, rect);
            if (rect.textSize != paint.getTextSize()) {
                paint.setTextSize(rect.textSize);
            }
            customTextColor(paint, keyItem, isPressState);
            canvas.drawText(displayName, rect.textX, rect.textBaseLineY, paint);
            if (mTextSize != paint.getTextSize()) {
                paint.setTextSize(mTextSize);
            }
        }
    }

    /**
     * Color.TRANSPARENT from the key means it has no color of its own, so the view's normal or
     * press text color is used.
     */
    private void customTextColor(@NonNull Paint paint, @NonNull KeyItem keyItem, boolean isPressState) {
        int textColor = keyItem.getTextColor(isPressState);
        if (textColor == Color.TRANSPARENT) {
            textColor = isPressState ? mTextPressStateColor : mTextNormalStateColor;
        }
        if (textColor != paint.getColor()) {
            paint.setColor(textColor);
        }
    }

    /**
     * True when the index is the first key of any row after the first; index 0 gives false. With
     * rows of 10, 9 and 7 keys, 10 and 19 give true and 12 gives false.
     */
    private boolean isNewRow(int keyItemIndex) {

        if (keyItemIndex != 0) {
            int lastRowKeyCount = 0;
            for (KeyboardLayoutRow row : mRows) {
                lastRowKeyCount += row.getColumnCount();
                if (keyItemIndex < lastRowKeyCount) {
                    return false;
                } else if (keyItemIndex == lastRowKeyCount) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finds the row holding a flat key index by summing column counts; with rows of 10, 9 and 7,
     * index 12 is in the second row, and 26 or more gives null.
     */
    private KeyboardLayoutRow getRowLayoutData(int keyItemIndex) {
        int lastRowKeyCount = 0;
        for (KeyboardLayoutRow row : mRows) {
            if (keyItemIndex >= lastRowKeyCount && keyItemIndex < lastRowKeyCount + row.getColumnCount()) {
                return row;
            }
            lastRowKeyCount += row.getColumnCount();
        }
        return null;
    }

    /**
     * Same walk as getRowLayoutData, returning the column inside the row (index 12 gives 2 for
     * rows of 10, 9 and 7), or -1 past the last row.
     */
    private int getIndexInRow(int keyItemIndex) {
        int lastRowKeyCount = 0;
        for (KeyboardLayoutRow row : mRows) {
            if (keyItemIndex >= lastRowKeyCount && keyItemIndex < lastRowKeyCount + row.getColumnCount()) {
                return keyItemIndex - lastRowKeyCount;
            }
            lastRowKeyCount += row.getColumnCount();
        }
        return -1;
    }

    private int getRowCount() {
        return mRows.size();
    }

    /**
     * Receives each sent key; with no listener, releases and repeats send nothing.
     */
    public final CustomKeyboardView setKeyboardActionListener(SafeKeyboardActionListener listener) {
        this.mKeyboardActionListener = listener;
        return this;
    }

    /**
     * The preview is updated on key-down, told about releases and dismissed on detach.
     */
    public final CustomKeyboardView setKeyboardPreview(IKeyItemPreview preview) {
        this.mPreview = preview;
        return this;
    }

    /**
     * Copies the list under the mKeyData lock, caches its size for index checks and schedules a
     * redraw; no relayout happens, since rectangles depend only on rows and size.
     */
    final CustomKeyboardView setKeyData(@NonNull List<KeyItem> keyData) {
        Log.i("Protocol/Keyboard", "setKeyData, size = " + keyData.size() + ", this = " + hashCode());
        synchronized (mKeyData) {
            mKeyData.clear();
            if (!keyData.isEmpty()) {
                mKeyData.addAll(keyData);
            }
        }
        mKeyCount = getKeyCount();
        batchInvalidate();
        return this;
    }

    public final CustomKeyboardView setRows(@NonNull List<KeyboardLayoutRow> rows) {
        Log.i("Protocol/Keyboard", "setRows, size = " + rows.size() + ", this = " + hashCode());
        for (KeyboardLayoutRow row : rows) {
            Log.i("Protocol/Keyboard", "setRows, row column = " + row.getColumnCount() + ", this = " + hashCode());
        }
        mRows.clear();
        if (!rows.isEmpty()) {
            mRows.addAll(rows);
        }
        // The caller's list is emptied after copying, so it cannot be reused afterwards.
        rows.clear();
        mRowCount = getRowCount();
        // Relayout runs at once; the new rectangles take effect on the batched redraw.
        relayoutKeyItem();
        batchInvalidate();
        return this;
    }

    /**
     * 按键item过大时候的放大阈值，当item的宽或高 > rect的宽或高的 * 这个阈值的时候，会做相应的缩放。
     * 取值：(0, 1)
     *
     * @param drawableOverSizeThreshold 阈值
     * @return 返回当前对象
     */
    public final CustomKeyboardView setDrawableResizeThreshold(@FloatRange(from = 0, to = 1) float drawableOverSizeThreshold) {
        // Values outside the open range (0, 1), including 0 and 1, are ignored without error.
        if (drawableOverSizeThreshold > 0 && drawableOverSizeThreshold < 1) {
            this.mDrawableOverSizeThreshold = drawableOverSizeThreshold;
            batchInvalidate();
        }
        return this;
    }

    private int getKeyCount() {
        synchronized (mKeyData) {
            return mKeyData.size();
        }
    }

    /**
     * Negative or out-of-range indices, including -1 for no press, give null.
     */
    private KeyItem getKeyItemByIndex(int index) {
        if (index >= 0 && index < mKeyCount) {
            synchronized (mKeyData) {
                return mKeyData.get(index);
            }
        }
        return null;
    }

    /**
     * 准备Keyboard布局中按键所需要的矩形区域列表
     */
    private void prepareKeyItemRect() {
        // No rows or a zero content size leave the staging list empty.
        if (mRows.isEmpty()) {
            return;
        } else if (!isViewSizeOK()) {
            return;
        }
        // Example: content height 400, 4 rows and a vertical gap of 10 give (400 - 30) / 4 = 92.5
        // px per row.
        mKeyRowHeight = (mViewRect.height() * 1f - (mRowCount - 1) * mVerticalGap) / mRowCount;
        synchronized (mTempKeyItemRectList) {
            mTempKeyItemRectList.clear();
            float top = mViewRect.top;
            for (int i = 0; i < mRows.size(); i++) {
                KeyboardLayoutRow rowLayoutData = mRows.get(i);
                // A null row is skipped without advancing top, although mRowCount still counted it
                // in the row height.
                if (rowLayoutData == null) {
                    continue;
                }
                // 每行中按键的数量可能不同，列循环放在行循环里面
                for (int j = 0; j < rowLayoutData.getColumnCount(); j++) {
                    // Columns are appended in row-major order, the order key data indices follow.
                    KeyItemRect rect = genKeyItemRect(rowLayoutData, top, j);
                    mTempKeyItemRectList.add(rect);
                }
                // Each row starts one row height plus one gap below the previous one, whatever row
                // spans its keys have.
                top += mKeyRowHeight + mVerticalGap;
            }
        }
    }

    /**
     * The staging list is cleared only when the flag goes from false to true.
     */
    private void setNeedRefreshKeyItemRectFlag(boolean needSynKeyItemRect) {
        if (mNeedSynKeyItemRect == needSynKeyItemRect) {
            return;
        }
        mNeedSynKeyItemRect = needSynKeyItemRect;
        if (mNeedSynKeyItemRect) {
            clearTempKeyItemRectList();
        }
    }

    private void clearTempKeyItemRectList() {
        synchronized (mTempKeyItemRectList) {
            mTempKeyItemRectList.clear();
        }
    }

    /**
     * onDraw treats an empty staging list as not ready and skips drawing.
     */
    private boolean isKeyItemRectPrepared() {
        synchronized (mTempKeyItemRectList) {
            return mTempKeyItemRectList.size() > 0;
        }
    }

    /**
     * Finds an earlier key whose rectangle covers the point just inside the top-right corner of
     * this row's area, which is how a key from a row above spanning down into this row at its
     * right edge is detected.
     */
    private KeyItemRect getIntersectRect(KeyItemRect keyRect, List<KeyItemRect> list) {
        if (list != null && !list.isEmpty()) {
            for (KeyItemRect r : list) {
                if (r.contains(keyRect.right - 1, keyRect.top + 1)) {
                    return r;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * 生成按键矩形区域
     *
     * @param rowLayoutData 行布局数据
     * @param top           生成矩形的top位置
     * @param column        矩形的列序号
     */
    private KeyItemRect genKeyItemRect(KeyboardLayoutRow rowLayoutData, float top, int column) {
        mTempRect.setEmpty();
        int viewWidth = mViewRect.width();
        KeyItemRect keyRect = new KeyItemRect();
        // keyRect spans the whole row between its margins; it only serves to locate a key spanning
        // down from an earlier row.
        keyRect.set(mViewRect.left + rowLayoutData.getLeftMargin(viewWidth), top, mViewRect.right - rowLayoutData
                .getRightMargin(viewWidth), top + mKeyRowHeight);
        // 检查是否有相交
        KeyItemRect intersectRect = getIntersectRect(keyRect, mTempKeyItemRectList);
        // Width left for key bodies: the view width minus the row's margins, the gaps between
        // columns and the row's total padding.
        float totalContainedWidth = viewWidth - (rowLayoutData.getLeftMargin(viewWidth) + rowLayoutData
                .getRightMargin(viewWidth));// == 剩余空间的宽
        totalContainedWidth = totalContainedWidth - (rowLayoutData.getColumnCount() - 1) * mHorizontalGap
                - rowLayoutData.getTotalPadding();
        float currPadding = rowLayoutData.getPaddingOffsetByIndex(column);
        // When an earlier key occupies the row's right edge, its width, one gap and its padding
        // offset are reserved too, and this key gets no padding offset.
        if (intersectRect != null) {
            // 有相交，开放空间只能是右侧未固定部分
            totalContainedWidth = totalContainedWidth - intersectRect.width() - mHorizontalGap
                    - intersectRect.paddingOffset;
            currPadding = 0;
        }
        float totalWidth = 0;
        float currLeft = 0, currWidth = 1;
        // Without weights every column has weight 1.
        if (rowLayoutData.getWidthWeight() == null || rowLayoutData.getWidthWeight().length <= 0) {
            totalWidth = rowLayoutData.getColumnCount();
            currLeft = column * 1f;
            currWidth = 1;
        } else {
            currWidth = 0;
            for (int i = 0; i < rowLayoutData.getWidthWeight().length; i++) {
                totalWidth += rowLayoutData.getWidthWeight()[i];
                if (i < column) {
                    currLeft += rowLayoutData.getWidthWeight()[i];
                }
                if (i == column) {
                    currWidth = rowLayoutData.getWidthWeight()[i];
                }
            }
        }
        int rowSpan = rowLayoutData.getHeightWeightByIndex(column);
        // Here top becomes the key's bottom; a key spanning 2 rows of 92.5 px with a 10 px gap is
        // 195 px tall.
        top = mKeyRowHeight * rowSpan + top + (rowSpan > 1 ? (rowSpan - 1) * mVerticalGap : 0);
        currWidth = (currWidth / totalWidth) * totalContainedWidth;
        currLeft = (currLeft / totalWidth) * totalContainedWidth;
        // Example: width 1000 with no margins, padding or weights, 10 columns and a gap of 10
        // leave 910 px, so each key is 91 px wide and column 3 starts at 273 + 30 = 303.
        currLeft = mViewRect.left + rowLayoutData.getLeftMargin(viewWidth) + currLeft + mHorizontalGap * column +
                currPadding;
        mTempRect.set(currLeft, keyRect.top, (currLeft + currWidth), top);
        mTempRect.isLastColumn = (column == rowLayoutData.getColumnCount() - 1);
        mTempRect.paddingOffset = currPadding;
        // The clone is what gets stored; mTempRect itself is overwritten by the next call.
        return (KeyItemRect) mTempRect.clone();
    }

    /**
     * The new size applies to the shared paint at once and to cached label layouts on the next
     * draw through mUpdateTextSizeFlag.
     */
    public final void setKeyTextStyle(int textSize, @ColorInt int textNormalStateColor, @ColorInt int textPressStateColor) {
        this.mTextSize = textSize;
        mKeyContentPaint.setTextSize(textSize);
        this.mTextNormalStateColor = textNormalStateColor;
        this.mTextPressStateColor = textPressStateColor;
        mUpdateTextSizeFlag = true;
        batchInvalidate();
    }

    private void resetDrawRectFTextSize() {
        for (KeyItemRect rect : mKeyItemRectList) {
            rect.needResetTextSize = true;
        }
    }

    /**
     * A non-null drawable replaces the fill and border of content keys in that state; null falls
     * back to the color fill.
     */
    public final void setContentKeyFillStyle(Drawable normalDrawable, Drawable pressDrawable) {
        this.mContentKeyNormalDrawable = normalDrawable;
        this.mContentKeyPressDrawable = pressDrawable;
        batchInvalidate();
    }

    /**
     * Updates the fill paints used when no content-key drawable is set.
     */
    public final void setContentKeyFillStyle(int normalColor, int pressColor) {
        this.mContentKeyNormalColor = normalColor;
        this.mContentKeyPressColor = pressColor;
        mContentKeyNormalStateFillPaint.setColor(mContentKeyNormalColor);
        mContentKeyPressStateFillPaint.setColor(mContentKeyPressColor);
        batchInvalidate();
    }

    public final void setEnterKeyFillStyle(Drawable normalDrawable, Drawable pressDrawable) {
        this.mEnterKeyNormalDrawable = normalDrawable;
        this.mEnterKeyPressDrawable = pressDrawable;
        batchInvalidate();
    }

    public final void setEnterKeyFillStyle(int normalColor, int pressColor) {
        this.mEnterKeyNormalColor = normalColor;
        this.mEnterKeyPressColor = pressColor;
        mEnterKeyNormalStateFillPaint.setColor(mEnterKeyNormalColor);
        mEnterKeyPressStateFillPaint.setColor(mEnterKeyPressColor);
        batchInvalidate();
    }

    public final void setFnKeyFillStyle(Drawable normalDrawable, Drawable pressDrawable) {
        this.mFnKeyNormalDrawable = normalDrawable;
        this.mFnKeyPressDrawable = pressDrawable;
        batchInvalidate();
    }

    public final void setFnKeyFillStyle(int normalColor, int pressColor) {
        this.mFnKeyNormalColor = normalColor;
        this.mFnKeyPressColor = pressColor;
        mFnKeyNormalStateFillPaint.setColor(mFnKeyNormalColor);
        mFnKeyPressStateFillPaint.setColor(mFnKeyPressColor);
        batchInvalidate();
    }

    public final void setBorderStyle(float width, float corner, int hideRadiusSide, @ColorInt int normalColor,
                               @ColorInt int pressColor) {
        // A negative width or corner rejects the whole call, leaving the colors unchanged too.
        if (corner < 0 || width < 0) {
            return;
        }
        // A redraw is scheduled only when the radius, hidden side, a color or the width changed.
        boolean needBatchInvalidate = setBorderRadius(corner, hideRadiusSide);
        if (this.mBorderColor != normalColor) {
            needBatchInvalidate = true;
            this.mBorderColor = normalColor;
            mBorderPaint.setColor(mBorderColor);
        }
        if (this.mFocusBorderColor != pressColor) {
            needBatchInvalidate = true;
            this.mFocusBorderColor = pressColor;
            mFocusBorderPaint.setColor(mFocusBorderColor);
        }
        if (this.mBorderWidth != width) {
            needBatchInvalidate = true;
            this.mBorderWidth = width;
            mBorderPaint.setStrokeWidth(mBorderWidth);
            mFocusBorderPaint.setStrokeWidth(mBorderWidth);
        }
        if (needBatchInvalidate) {
            batchInvalidate();
        }
    }

    /**
     * Sets the corner radius and rebuilds mRadiusArray from the current hidden side, without
     * reporting a change or scheduling a redraw.
     */
    private void setBorderRadius(float corner) {
        mBorderCorner = corner;
        if (mHideRadiusSide == 1) {
            mRadiusArray = new float[]{0, 0, 0, 0, mBorderCorner, mBorderCorner, mBorderCorner, mBorderCorner};
        } else if (mHideRadiusSide == 2) {
            mRadiusArray = new float[]{mBorderCorner, mBorderCorner, 0, 0, 0, 0, mBorderCorner, mBorderCorner};
        } else if (mHideRadiusSide == 3) { // 隐藏bottom边圆角
            mRadiusArray = new float[]{mBorderCorner, mBorderCorner, mBorderCorner, mBorderCorner, 0, 0, 0, 0};
        } else if (mHideRadiusSide == 4) {
            mRadiusArray = new float[]{0, 0, mBorderCorner, mBorderCorner, mBorderCorner, mBorderCorner, 0, 0};
        } else {
            mRadiusArray = null;
        }
    }

    /**
     * A redraw is always scheduled; rectangle bottoms and layer rectangles adapt to the new
     * heights during drawing.
     */
    public final void setLayerStyle(float normalStateHeight, float pressStateHeight, @ColorInt int color) {
        mLayerNormalStateHeight = normalStateHeight;
        mLayerPressStateHeight = pressStateHeight;
        mLayerColor = color;
        mLayerPaint.setColor(mLayerColor);
        batchInvalidate();
    }

    /**
     * Gaps change rectangle geometry, so a difference triggers a relayout; equal values do
     * nothing.
     */
    public final void setGaps(int horizontalGap, int verticalGap) {
        boolean isDiff = mHorizontalGap != horizontalGap || mVerticalGap != verticalGap;
        mHorizontalGap = horizontalGap;
        mVerticalGap = verticalGap;
        if (isDiff) {
            relayoutKeyItem();
            batchInvalidate();
        }
    }

    /**
     * 设置边框圆角，和圆角剔边动作
     *
     * @param radius         圆角值
     * @param hideRadiusSide 剔边方向：1上 2右 3下 4左
     */
    public final boolean setBorderRadius(float radius, int hideRadiusSide) {
        boolean changed = false;
        if (mBorderCorner != radius) {
            mBorderCorner = radius;
            changed = true;
        }
        if (mHideRadiusSide != hideRadiusSide) {
            mHideRadiusSide = hideRadiusSide;
            changed = true;
        }
        // The array is rebuilt on any change, or when it is missing although a radius above 0 and
        // a hidden side are set; side 0 or any other value outside 1 to 4 clears it, and
        // setBorderStyle uses the return value to decide on a redraw.
        boolean needReBuildArray = changed || (mRadiusArray == null && mBorderCorner > 0 && mHideRadiusSide != 0);
        if (needReBuildArray) {
            if (mHideRadiusSide == 1) {
                mRadiusArray = new float[]{0, 0, 0, 0, mBorderCorner, mBorderCorner, mBorderCorner, mBorderCorner};
            } else if (mHideRadiusSide == 2) {
                mRadiusArray = new float[]{mBorderCorner, mBorderCorner, 0, 0, 0, 0, mBorderCorner, mBorderCorner};
            } else if (mHideRadiusSide == 3) { // 隐藏bottom边圆角
                mRadiusArray = new float[]{mBorderCorner, mBorderCorner, mBorderCorner, mBorderCorner, 0, 0, 0, 0};
            } else if (mHideRadiusSide == 4) {
                mRadiusArray = new float[]{0, 0, mBorderCorner, mBorderCorner, mBorderCorner, mBorderCorner, 0, 0};
            } else {
                mRadiusArray = null;
            }
        }
        return needReBuildArray;
    }

    private void batchInvalidate() {
        // Removing the pending message first means repeated calls within 100 ms push the redraw
        // back and produce one invalidate.
        mMainHandler.removeMessages(MSG_BATCH_INVALIDATE);
        mMainHandler.sendEmptyMessageDelayed(MSG_BATCH_INVALIDATE, 100);
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching dismisses the preview and drops every pending message, ending key repeats and
        // batched redraws.
        closing();
    }

    private void closing() {
        if (mPreview != null) {
            mPreview.dismiss();
        }
        mMainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * primaryCode is the key's code; magicText is null for keys marked as primary-code keys.
     */
    public interface SafeKeyboardActionListener {
        void onKey(int primaryCode, MagicText magicText);
    }

    /**
     * Bit flags for drawDrawable2Rect: FILL stretches over the key, CENTER centres the drawable
     * and scales it down past the threshold.
     */
    public interface DrawableFillType {
        int CENTER = 0x0001;
        int FILL = 0x0002;
    }
}
