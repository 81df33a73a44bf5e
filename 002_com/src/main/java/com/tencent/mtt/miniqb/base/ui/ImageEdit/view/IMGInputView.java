/*
 * Builds a full-screen, semi-transparent overlay for typing text in the image editor. It holds an
 * EditText above a row of eight color swatches, with a cancel and finish bar laid over the top
 * edge. The full constructor assembles the views, and the first layout pass opens the soft
 * keyboard. A global layout listener measures how much of the window the keyboard hides and
 * shrinks the editor to fit. A swatch click swaps which swatch is enlarged and recolors both the
 * shared IMGText and the editor; finish stores the typed text in that IMGText and hands it to the
 * callback, and both buttons then close the keyboard.
 */
package com.tencent.mtt.miniqb.base.ui.ImageEdit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.base.ui.ImageEdit.interfaces.IMGEditTextViewCallback;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.utils.IMGEditUtils;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.utils.IMGText;
import com.tencent.mtt.miniqb.utils.MidPageUtils;

public class IMGInputView extends FrameLayout implements View.OnClickListener {
    /**
     * Negative view ids that onClick switches on; each swatch, button and the color bar gets its
     * own value, so every case maps to exactly one control.
     */
    private static final int ID_TEXT_EDIT = -2548;
    private static final int ID_FINISH = -2549;
    private static final int ID_CANCEL = -2550;

    private static final int ID_COLOR_PINK = -2551;
    private static final int ID_COLOR_PURPLE = -2552;
    private static final int ID_COLOR_BLUE = -2553 ;
    private static final int ID_COLOR_GREEN = -2554;
    private static final int ID_COLOR_YELLOW = -2555;
    private static final int ID_COLOR_RED = -2556;
    private static final int ID_COLOR_BLACK = -2557;
    private static final int ID_COLOR_WHITE = -2558;
    private static final int ID_COLOR_LABLE = -2559;
    private EditText mEditText;

    private Button mCancel;
    private Button mFinish;

    private LinearLayout mColorLable;
    /**
     * Swatch currently drawn enlarged (24 instead of 18); it stays null when the starting color
     * matches none of the eight swatch colors exactly.
     */
    private View mChooseView = null;
    private Context mContext;

    /**
     * Text and color shared with the callback: swatch clicks change its color at once, and finish
     * also writes the typed text into it before handing it over.
     */
    private IMGText mText;
    private IMGEditTextViewCallback mTextEditResultHandle;

    /**
     * This constructor skips initUI, so no child views, listener or keyboard logic exist, and
     * mText and the callback stay null.
     */
    public IMGInputView(Context context) {
        super(context);
        mContext = context;
    }
    /**
     * A null text falls back to empty text in 0xfffd1b10, the same value the red swatch uses, so
     * red starts highlighted.
     */
    public IMGInputView(Context context, IMGEditTextViewCallback handle, IMGText text) {
        super(context);
        mTextEditResultHandle = handle;
        mContext = context;
        mText = text;
        if (mText == null) {
            mText = new IMGText("", 0xfffd1b10);
        }
        initUI();
    }

    public void initUI() {
        // Alpha 200 of 255 on black dims the image behind the overlay while leaving it visible.
        setBackgroundColor(Color.argb(200, 0, 0, 0));

        LinearLayout fill = new LinearLayout(mContext);
        LinearLayout.LayoutParams toplp = new LinearLayout.LayoutParams(-1, -1);
        addView(fill, toplp);
        fill.setOrientation(LinearLayout.VERTICAL);

        mEditText = new EditText(mContext);
        mEditText.setTextColor(mText.getColor());
        mEditText.setText(mText.getText());
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
        mEditText.setGravity(Gravity.TOP | Gravity.LEFT);
        mEditText.setOnClickListener(this);
        IMGEditUtils.setBackgroundDrawable(mEditText, null);
        // The 50dp top padding keeps the first line below the 48dp cancel and finish bar that
        // initTopView lays over the top of this FrameLayout.
        mEditText.setPadding(mEditText.getPaddingLeft(), MidPageUtils.dp2px(50), mEditText.getPaddingRight(), mEditText.getPaddingBottom());
        mEditText.setFocusable(true);
        mEditText.requestFocus();
        // Height -1 with weight 1 lets the editor take all vertical space left after the 50dp
        // color bar; the layout listener swaps these values while the keyboard is open.
        LinearLayout.LayoutParams editTextLP = new LinearLayout.LayoutParams(-1, -1, 1);
        mEditText.setLayoutParams(editTextLP);
        fill.addView(mEditText);

        mColorLable = new LinearLayout(mContext);
        mColorLable.setId(ID_COLOR_LABLE);
        LinearLayout.LayoutParams clLP = new LinearLayout.LayoutParams(-1, MidPageUtils.dp2px(50));
        mColorLable.setLayoutParams(clLP);
        fill.addView(mColorLable);

        // initColorLable must run after mColorLable exists, since it does nothing when that field
        // is null; initTopView adds its views after the editor, so the top bar draws above it.
        initColorLable();
        initTopView();
        addListenser();
    }


    private  int mEditTextHeight = 0;    // mEditTextView 的非键盘弹出时的高度
    private  int mLastHeightDiff = 0;    // 记录上一次键盘弹出后的高度
    /**
     * Kept in a field so attach and detach can remove exactly this listener instance.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    private void addListenser() {
        mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi") @Override
            public void onGlobalLayout() {
                // 获取当前界面可视部分
                Rect r = new Rect();
                // The visible frame excludes the part of the window covered by the keyboard.
                getWindowVisibleDisplayFrame(r);

                // 获取Keyboard 未弹出时的高度
                if (mEditTextHeight == 0) {
                    // Captured on the first callback where the editor has a nonzero height; a zero
                    // height is retried on the next callback. The later arithmetic assumes this
                    // reading came before the keyboard shrank the window.
                    mEditTextHeight = mEditText.getHeight();
                }

                // 获取屏幕的高度
                int screenHeight = getRootView().getHeight();
                // 计算出键盘弹出后的大概高度
                int heightDifference = screenHeight - (r.bottom - r.top);
                // Example: a root height of 1920 px and a visible frame from top 0 to bottom 1120
                // give a difference of 800.
                Log.d("Keyboard Size", "Size: " + heightDifference);

                // 当键盘弹出状态发生变化时调整mEditText 的高度
                if(Build.VERSION.SDK_INT > 15 && heightDifference != mLastHeightDiff) {
                    mLastHeightDiff = heightDifference;

                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mEditText.getLayoutParams();
                    // More than 100 px counts as keyboard open: a fixed height equal to the
                    // unresized height minus the hidden part, for example 1700 - 800 = 900 px,
                    // with weight 0 so the weight no longer stretches it back.
                    if (heightDifference > 100) {
                        lp.height = mEditTextHeight -  heightDifference;
                        lp.weight = 0;
                        Log.d("ImageEditTextView Size", "1 resize Size: " + lp.height);
                    } else {
                        // A difference of 100 px or less restores the fill settings set in initUI.
                        lp.height = -1;
                        lp.weight = 1;
                        Log.d("ImageEditTextView Size", "2 resize Size: " + lp.height);
                    }
                    mEditText.setLayoutParams(lp);
                }
            }
        };
        getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before adding keeps a single registration when addListenser already added the
        // listener, and re-adds it after a detach removed it.
        if (mLayoutListener != null) {
            getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutListener);
            getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onDetachedFromWindow() {
        // Unregistered before the superclass detach runs, so the listener stops measuring once the
        // view leaves its window.
        if (mLayoutListener != null) {
            getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutListener);
        }
        super.onDetachedFromWindow();
    }

    private boolean mFirstLayout = true;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The keyboard is requested only on the first layout, when mEditText is already laid out;
        // later layouts, including those the keyboard itself causes, do not request it again.
        if (mFirstLayout) {
            showSoftInputWindow();
            mFirstLayout = false;
        }
    }

    private void initTopView() {
        // An empty view filling the FrameLayout, stacked above the editor and color bar and below
        // the top bar.
        View view = new View(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
        addView(view, lp);

        // The 48dp bar places cancel at 66dp on the left, a weighted spacer in the middle, and
        // finish at 66dp on the right.
        LinearLayout top = new LinearLayout(mContext);
        LinearLayout.LayoutParams toplp = new LinearLayout.LayoutParams(-1, MidPageUtils.dp2px(48));
        addView(top, toplp);

        mCancel = new Button(mContext);
        mCancel.setText("取消");
        mCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mCancel.setTextColor(Color.WHITE);
        mCancel.setBackgroundColor(0);
        mCancel.setGravity(Gravity.CENTER);
        mCancel.setLineSpacing(0, 1.2f);
        mCancel.setOnClickListener(this);
        mCancel.setPadding(0, 0, 0, 0);
        // The id routes this button's clicks to the cancel case in onClick; finish gets its own id
        // the same way.
        mCancel.setId(ID_CANCEL);

        LinearLayout.LayoutParams cancelLP = new LinearLayout.LayoutParams(MidPageUtils.dp2px(66), -1);
        top.addView(mCancel, cancelLP);

        LinearLayout fill = new LinearLayout(mContext);
        LinearLayout.LayoutParams fillLP = new LinearLayout.LayoutParams(-1, -1, 1);
        top.addView(fill, fillLP);

        mFinish = new Button(mContext);
        mFinish.setText("完成");
        mFinish.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mFinish.setTextColor(0xff4c9afa);
        mFinish.setBackgroundColor(0);
        mFinish.setGravity(Gravity.CENTER);
        mFinish.setLineSpacing(0, 1.2f);
        mFinish.setOnClickListener(this);
        mFinish.setPadding(0, 0, 0, 0);
        mFinish.setId(ID_FINISH);

        LinearLayout.LayoutParams finishLP = new LinearLayout.LayoutParams(MidPageUtils.dp2px(66), -1);
        top.addView(mFinish, finishLP);
    }

    private void initColorLable() {
        if (mColorLable != null) {
            // Inner row with 10dp side margins; each of its eight cells gets weight 1, so the
            // swatches share the width equally.
            LinearLayout contain = new LinearLayout(mContext);
            LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(-1, -1);
            clp.setMargins(MidPageUtils.dp2px(10), 0, MidPageUtils.dp2px(10), 0);
            clp.gravity = Gravity.CENTER;
            mColorLable.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            mColorLable.addView(contain, clp);

            int chooseColor = mText.getColor();
            LinearLayout whiteCell = new LinearLayout(mContext);
            whiteCell.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(-1, -1, 1);
            contain.addView(whiteCell, LP);
            // A swatch whose color equals the text color exactly is drawn at 24 with its focused
            // resource and stored in mChooseView, while the others use 18; the same pattern
            // repeats for each color below.
            boolean focus = chooseColor == 0xffffffff;
            View view = IMGEditUtils.addColorButton(mContext, 0xffffffff, ID_COLOR_WHITE, focus ? 24 : 18, focus ? 24 : 18,
                IMGEditUtils.getResourceString(0xffffffff, focus), whiteCell, this);
            if (focus) {
                mChooseView = view;
            }

            LinearLayout blackCell = new LinearLayout(mContext);
            blackCell.setGravity(Gravity.CENTER);
            contain.addView(blackCell, LP);
            focus = chooseColor == 0xff2b2b2b;
            view = IMGEditUtils.addColorButton(mContext, 0xff2b2b2b, ID_COLOR_BLACK, focus ? 24 : 18, focus ? 24 : 18,
                IMGEditUtils.getResourceString(0xff2b2b2b, focus), blackCell, this);
            if (focus) {
                mChooseView = view;
            }

            LinearLayout redCell = new LinearLayout(mContext);
            redCell.setGravity(Gravity.CENTER);
            contain.addView(redCell, LP);
            focus = chooseColor == 0xfffd1b10;
            view = IMGEditUtils.addColorButton(mContext, 0xfffd1b10, ID_COLOR_RED, focus ? 24 : 18, focus ? 24 : 18,
                IMGEditUtils.getResourceString(0xfffd1b10, focus), redCell, this);
            if (focus) {
                mChooseView = view;
            }

            LinearLayout yellowCell = new LinearLayout(mContext);
            yellowCell.setGravity(Gravity.CENTER);
            contain.addView(yellowCell, LP);
            focus = chooseColor == 0xfffef701;
            view = IMGEditUtils.addColorButton(mContext, 0xfffef701, ID_COLOR_YELLOW, focus ? 24 : 18, focus ? 24 : 18,
                IMGEditUtils.getResourceString(0xfffef701, focus), yellowCell, this);
            if (focus) {
                mChooseView = view;
            }

            LinearLayout greenCell = new LinearLayout(mContext);
            greenCell.setGravity(Gravity.CENTER);
            contain.addView(greenCell, LP);
            focus = chooseColor == 0xff10e317;
            view = IMGEditUtils.addColorButton(mContext, 0xff10e317, ID_COLOR_GREEN, focus ? 24 : 18, focus ? 24 : 18,
                IMGEditUtils.getResourceString(0xff10e317, focus), greenCell, this);
            if (focus) {
                mChooseView = view;
            }
            LinearLayout blueCell = new LinearLayout(mContext);
            blueCell.setGravity(Gravity.CENTER);
            contain.addView(blueCell, LP);
            focus = chooseColor == 0xff1a9bff;
            view = IMGEditUtils.addColorButton(mContext, 0xff1a9bff, ID_COLOR_BLUE, focus ? 24 : 18, focus ? 24 : 18,
                IMGEditUtils.getResourceString(0xff1a9bff, focus), blueCell, this);
            if (focus) {
                mChooseView = view;
            }
            LinearLayout purpleCell = new LinearLayout(mContext);
            purpleCell.setGravity(Gravity.CENTER);
            contain.addView(purpleCell, LP);
            focus = chooseColor == 0xff8408fb;
            view = IMGEditUtils.addColorButton(mContext, 0xff8408fb, ID_COLOR_PURPLE, focus ? 24 : 18, focus ? 24 : 18,
                IMGEditUtils.getResourceString(0xff8408fb, focus), purpleCell, this);
            if (focus) {
                mChooseView = view;
            }
            LinearLayout pinkCell = new LinearLayout(mContext);
            pinkCell.setGravity(Gravity.CENTER);
            contain.addView(pinkCell, LP);
            focus = chooseColor == 0xfffa05f1;
            view = IMGEditUtils.addColorButton(mContext, 0xfffa05f1, ID_COLOR_PINK, focus ? 24 : 18, focus ? 24 : 18,
                IMGEditUtils.getResourceString(0xfffa05f1, focus), pinkCell, this);
            if (focus) {
                mChooseView = view;
            }
        }
    }

    /**
     * Does nothing when the clicked swatch is already the selected one. Otherwise the old
     * selection is rebuilt small and the clicked swatch rebuilt large, each in its own cell.
     */
    private void switchColorTO(int color, View v) {
        if (v != mChooseView) {
            if (mChooseView != null) {
                ViewGroup parent = (ViewGroup) mChooseView.getParent();
                int id = mChooseView.getId();
                parent.removeView(mChooseView);
                // mText still holds the old color here, so the rebuilt small swatch keeps its own
                // color; setColor must stay after this call. Each cell has only one child, so
                // appending after the removal keeps the swatch in place.
                IMGEditUtils.addColorButton(mContext, mText.getColor(), id, 18, 18,
                    IMGEditUtils.getResourceString(mText.getColor(), false), parent, this);
            }

            mText.setColor(color);
            ViewGroup parent = (ViewGroup) v.getParent();
            int id = v.getId();
            parent.removeView(v);
            // The clicked view is removed, so mChooseView must point at the new button; it reuses
            // the clicked view's id so later clicks reach the same onClick case.
            mChooseView = IMGEditUtils.addColorButton(mContext, color, id, 24, 24,
                IMGEditUtils.getResourceString(color, true), parent, this);

            if (mEditText != null) {
                mEditText.setTextColor(color);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Log.d("IMGInputView", "onClick " + v.getId());
        // Each swatch case passes the same color value that initColorLable used when building that
        // swatch.
        switch (v.getId()) {
            case ID_COLOR_PINK:
                switchColorTO(0xfffa05f1, v);
            break;
            case ID_COLOR_PURPLE:
                switchColorTO(0xff8408fb, v);
            break;
            case ID_COLOR_BLUE:
                switchColorTO(0xff1a9bff, v);
            break;
            case ID_COLOR_GREEN:
                switchColorTO(0xff10e317, v);
            break;
            case ID_COLOR_YELLOW:
                switchColorTO(0xfffef701, v);
            break;
            case ID_COLOR_RED:
                switchColorTO(0xfffd1b10, v);
            break;
            case ID_COLOR_BLACK:
                switchColorTO(0xff2b2b2b, v);
            break;
            case ID_COLOR_WHITE:
                switchColorTO(0xffffffff, v);
            break;
            case ID_CANCEL:
                // Cancel informs the callback without touching mText; the keyboard is hidden even
                // when no callback was given.
                if (mTextEditResultHandle != null) {
                    mTextEditResultHandle.textEditCancel(this);
                } else {
                    Log.d("IMGInputView", "mTextEditResultHandle is null");
                }
                hideSoftInputWindow();
            break;
            case ID_FINISH:
                if (mTextEditResultHandle != null) {
                    // The typed text is copied into mText only when a callback exists, and the
                    // same IMGText object is then passed to it.
                    mText.setText(mEditText.getText().toString());
                    mTextEditResultHandle.textEditDone(this, mText);
                } else {
                    Log.d("IMGInputView", "mTextEditResultHandle is null");
                }
                hideSoftInputWindow();
            break;
            case ID_TEXT_EDIT:
                // Skips a show request while this view believes its own earlier request left the
                // keyboard open.
                if (!mSoftInputShow) {
                    showSoftInputWindow();
                }
                break;
        }
    }

    /**
     * Tracks only this view's own show and hide calls; a keyboard closed some other way does not
     * reset it.
     */
    private boolean mSoftInputShow = false;
    private void showSoftInputWindow() {
        // Any Throwable is printed and swallowed, and mSoftInputShow then keeps its previous
        // value.
        try {
            InputMethodManager imm =
                    (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT marks the request as not coming from an explicit user action.
            imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
            Log.d("IMGInputView", "show ime");
            mSoftInputShow = true;
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void hideSoftInputWindow() {
        try {
            InputMethodManager imm =
                    (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides by this view's window token, so it acts on the window the overlay is attached
            // to.
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
            Log.d("IMGInputView", "hide ime");
            mSoftInputShow = false;
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
