/*
 * A keyboard container view that inflates one layout holding three CustomKeyboardView panels
 * (letter, number and symbol) along with a brand icon, a brand title and a collapse icon. Each
 * panel reports its keys back to this class first. Codes -3, -2 and -4 switch which panel is
 * visible and stop there, and any other code is passed to the single external listener. Tapping
 * the collapse icon hides the whole container and sends -8 with a null key to that listener. The
 * remaining methods forward key data, row layouts and styling to the matching panel, which relies
 * on the panel fields that inflation fills during construction.
 */
package com.tencent.tmf.keyboard.component.keyboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.qapmsdk.impl.instrumentation.QAPMInstrumented;
import com.tencent.tmf.keyboard.R;
import com.tencent.tmf.keyboard.common.KeyboardLayoutRow;
import com.tencent.tmf.keyboard.component.preview.IKeyItemPreview;
import com.tencent.tmf.keyboard.config.IRelayoutKeyboardHelper;
import com.tencent.tmf.keyboard.utils.ViewHelper;

import java.util.List;

import shark.MagicText;

/**
 * Acts as the key listener for all three panels and as the click listener for the collapse icon,
 * so every user action inside the keyboard passes through onKey or onClick here.
 */
@QAPMInstrumented
public final class CustomKeyboard extends RelativeLayout
        implements View.OnClickListener, CustomKeyboardView.SafeKeyboardActionListener,
        IRelayoutKeyboardHelper {
    /**
     * The one outside receiver of key events. It stays null until setKeyboardActionListener is
     * called, and while it is null, ordinary keys and the collapse notice are dropped without
     * error.
     */
    private CustomKeyboardView.SafeKeyboardActionListener mListener = null;

    /**
     * The three panel fields are assigned once in inflateKeyboardView, and every delegating method
     * below dereferences them without a null check.
     */
    private CustomKeyboardView mLetterKeyboard;
    private CustomKeyboardView mNumberKeyboard;
    private CustomKeyboardView mSymbolKeyboard;
    private ImageView mBrandIcon;
    private TextView mBrandName;
    private ImageView mCollapseIcon;

    public CustomKeyboard(Context context) {
        this(context, null);
    }

    public CustomKeyboard(Context context, AttributeSet attributeSet) {
        // Passes -1 as the default style attribute, so both shorter constructors end in the
        // three-argument one, which is where inflation happens.
        this(context, attributeSet, -1);
    }

    public CustomKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating inside the constructor means the panel and icon fields are ready as soon as
        // the object exists.
        inflateKeyboardView(context);
    }

    private void inflateKeyboardView(Context context) {
        View rootView;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Falls back to LayoutInflater.from when the system service lookup returns null, so both
        // branches inflate the same layout.
        if (inflater != null) {
            // Because this view is passed as the root, the layout's children are attached to this
            // RelativeLayout and inflate returns this, so the findViewById calls below search this
            // view's own children.
            rootView = inflater.inflate(R.layout.tmf_keyboard_layout, this);
        } else {
            rootView = LayoutInflater.from(context).inflate(R.layout.tmf_keyboard_layout, this);
        }
        mLetterKeyboard = rootView.findViewById(R.id.letter_keyboard);
        mNumberKeyboard = rootView.findViewById(R.id.number_keyboard);
        mSymbolKeyboard = rootView.findViewById(R.id.symbol_keyboard);
        mBrandIcon = rootView.findViewById(R.id.brand_icon);
        mBrandName = rootView.findViewById(R.id.brand_title);
        mCollapseIcon = rootView.findViewById(R.id.hide_icon);
        // The click is told apart in onClick by comparing references with mCollapseIcon.
        mCollapseIcon.setOnClickListener(this);
        // Each panel reports to this object rather than to mListener, which lets the switch codes
        // be intercepted before anything is forwarded.
        mLetterKeyboard.setKeyboardActionListener(this);
        mNumberKeyboard.setKeyboardActionListener(this);
        mSymbolKeyboard.setKeyboardActionListener(this);
    }

    @Override
    public void onKey(int primaryCode, MagicText key) {
        // Keyboard-switch codes are handled here and not forwarded
        boolean consumed = false;
        // For example, if a panel emits -2, the number panel is shown and the listener never sees
        // -2, while any other code such as 65 reaches the listener unchanged.
        if (primaryCode == -3) {
            showLetterKeyboard();
            consumed = true;
        } else if (primaryCode == -2) {
            showNumberKeyboard();
            consumed = true;
        } else if (primaryCode == -4) {
            showSymbolKeyboard();
            consumed = true;
        }
        if (consumed) {
            return;
        }
        if (mListener != null) {
            mListener.onKey(primaryCode, key);
        }
    }

    /**
     * Each show method makes one panel VISIBLE and sets the other two to GONE, so the hidden
     * panels take up no layout space and only one panel is showing after any switch.
     */
    void showLetterKeyboard() {
        ViewHelper.setViewVisibility(mLetterKeyboard, View.VISIBLE);
        ViewHelper.setViewVisibility(mNumberKeyboard, View.GONE);
        ViewHelper.setViewVisibility(mSymbolKeyboard, View.GONE);
    }

    void showNumberKeyboard() {
        ViewHelper.setViewVisibility(mLetterKeyboard, View.GONE);
        ViewHelper.setViewVisibility(mNumberKeyboard, View.VISIBLE);
        ViewHelper.setViewVisibility(mSymbolKeyboard, View.GONE);
    }

    void showSymbolKeyboard() {
        ViewHelper.setViewVisibility(mLetterKeyboard, View.GONE);
        ViewHelper.setViewVisibility(mNumberKeyboard, View.GONE);
        ViewHelper.setViewVisibility(mSymbolKeyboard, View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The enter and exit instrumentation calls bracket the handler. The handler has no early
        // return, so the exit call runs for every click.
        QAPMActionInstrumentation.onClickEventEnter(v, this);
        // A reference comparison is used, so clicks from any other view registered here do
        // nothing.
        if (v == mCollapseIcon) {
            // Hides the whole container rather than a single panel, and nothing in this class
            // makes it visible again.
            ViewHelper.setViewVisibility(this, View.GONE);
            if (mListener != null) {
                // -8 notifies the listener that the keyboard was collapsed
                mListener.onKey(-8, null);
            }
        }
        QAPMActionInstrumentation.onClickEventExit();
    }

    /**
     * Replaces any earlier listener, and passing null turns forwarding off.
     */
    public void setKeyboardActionListener(
            CustomKeyboardView.SafeKeyboardActionListener listener) {
        mListener = listener;
    }

    /**
     * The three data setters are package-private and each one hands the list to only its own
     * panel.
     */
    void setLetterKeyboardData(@NonNull List<KeyItem> data) {
        mLetterKeyboard.setKeyData(data);
    }

    void setNumberKeyboardData(@NonNull List<KeyItem> data) {
        mNumberKeyboard.setKeyData(data);
    }

    void setSymbolKeyboardData(@NonNull List<KeyItem> data) {
        mSymbolKeyboard.setKeyData(data);
    }

    /**
     * Does no work, so relayout requests that arrive through this interface leave the panels as
     * they are.
     */
    @Override
    public void doRelayout() {
    }

    /**
     * Each custom layout method gives the row description to only its named panel, and the other
     * two panels keep their own rows.
     */
    public void customLetterKeyboardLayout(@NonNull List<KeyboardLayoutRow> layoutInfo) {
        mLetterKeyboard.setRows(layoutInfo);
    }

    public void customNumberKeyboardLayout(@NonNull List<KeyboardLayoutRow> layoutInfo) {
        mNumberKeyboard.setRows(layoutInfo);
    }

    public void customSymbolKeyboardLayout(@NonNull List<KeyboardLayoutRow> layoutInfo) {
        mSymbolKeyboard.setRows(layoutInfo);
    }

    /**
     * Each styling family below affects only the panel in its name, so a uniform look requires
     * calling the matching setter for the letter, number and symbol panels separately.
     */
    public void setLetterKeyboardKeyTextStyle(int textSize, @ColorInt int textColor, @ColorInt int hintColor) {
        mLetterKeyboard.setKeyTextStyle(textSize, textColor, hintColor);
    }

    public void setLetterKeyboardContentKeyFillStyle(Drawable fill, Drawable pressedFill) {
        mLetterKeyboard.setContentKeyFillStyle(fill, pressedFill);
    }

    /**
     * Overloads that take color ints instead of Drawables. Both forms pass their arguments
     * straight through to the panel's method of the same name.
     */
    public void setLetterKeyboardContentKeyFillStyle(@ColorInt int fill, @ColorInt int pressedFill) {
        mLetterKeyboard.setContentKeyFillStyle(fill, pressedFill);
    }

    public void setLetterKeyboardEnterKeyFillStyle(Drawable fill, Drawable pressedFill) {
        mLetterKeyboard.setEnterKeyFillStyle(fill, pressedFill);
    }

    public void setLetterKeyboardEnterKeyFillStyle(@ColorInt int fill, @ColorInt int pressedFill) {
        mLetterKeyboard.setEnterKeyFillStyle(fill, pressedFill);
    }

    public void setLetterKeyboardFnKeyFillStyle(Drawable fill, Drawable pressedFill) {
        mLetterKeyboard.setFnKeyFillStyle(fill, pressedFill);
    }

    public void setLetterKeyboardFnKeyFillStyle(@ColorInt int fill, @ColorInt int pressedFill) {
        mLetterKeyboard.setFnKeyFillStyle(fill, pressedFill);
    }

    /**
     * All five border arguments go to the panel unchanged and in the same order.
     */
    public void setLetterKeyboardBorderStyle(float CornerRadius, float size, int padding,
                                             @ColorInt int topLeftColor,
                                             @ColorInt int bottomRightColor) {
        mLetterKeyboard.setBorderStyle(CornerRadius, size, padding, topLeftColor, bottomRightColor);
    }

    /**
     * The offset and color are passed to the letter panel's layer styling as they are.
     */
    public void setLetterKeyboardLayerStyle(float translateX, float translateY, @ColorInt int color) {
        mLetterKeyboard.setLayerStyle(translateX, translateY, color);
    }

    /**
     * Horizontal and vertical gaps are forwarded as a pair and apply only to the letter panel.
     */
    public void setLetterKeyboardGaps(int gapHorizontal, int gapVertical) {
        mLetterKeyboard.setGaps(gapHorizontal, gapVertical);
    }

    public void setNumberKeyboardKeyTextStyle(int textSize, @ColorInt int textColor, @ColorInt int hintColor) {
        mNumberKeyboard.setKeyTextStyle(textSize, textColor, hintColor);
    }

    public void setNumberKeyboardContentKeyFillStyle(Drawable fill, Drawable pressedFill) {
        mNumberKeyboard.setContentKeyFillStyle(fill, pressedFill);
    }

    public void setNumberKeyboardContentKeyFillStyle(@ColorInt int fill, @ColorInt int pressedFill) {
        mNumberKeyboard.setContentKeyFillStyle(fill, pressedFill);
    }

    public void setNumberKeyboardEnterKeyFillStyle(Drawable fill, Drawable pressedFill) {
        mNumberKeyboard.setEnterKeyFillStyle(fill, pressedFill);
    }

    public void setNumberKeyboardEnterKeyFillStyle(@ColorInt int fill, @ColorInt int pressedFill) {
        mNumberKeyboard.setEnterKeyFillStyle(fill, pressedFill);
    }

    public void setNumberKeyboardFnKeyFillStyle(Drawable fill, Drawable pressedFill) {
        mNumberKeyboard.setFnKeyFillStyle(fill, pressedFill);
    }

    public void setNumberKeyboardFnKeyFillStyle(@ColorInt int fill, @ColorInt int pressedFill) {
        mNumberKeyboard.setFnKeyFillStyle(fill, pressedFill);
    }

    public void setNumberKeyboardBorderStyle(float CornerRadius, float size, int padding,
                                             @ColorInt int topLeftColor,
                                             @ColorInt int bottomRightColor) {
        mNumberKeyboard.setBorderStyle(CornerRadius, size, padding, topLeftColor, bottomRightColor);
    }

    public void setNumberKeyboardLayerStyle(float translateX, float translateY, @ColorInt int color) {
        mNumberKeyboard.setLayerStyle(translateX, translateY, color);
    }

    public void setNumberKeyboardGaps(int gapHorizontal, int gapVertical) {
        mNumberKeyboard.setGaps(gapHorizontal, gapVertical);
    }

    public void setSymbolKeyboardKeyTextStyle(int textSize, @ColorInt int textColor, @ColorInt int hintColor) {
        mSymbolKeyboard.setKeyTextStyle(textSize, textColor, hintColor);
    }

    public void setSymbolKeyboardContentKeyFillStyle(Drawable fill, Drawable pressedFill) {
        mSymbolKeyboard.setContentKeyFillStyle(fill, pressedFill);
    }

    public void setSymbolKeyboardContentKeyFillStyle(@ColorInt int fill, @ColorInt int pressedFill) {
        mSymbolKeyboard.setContentKeyFillStyle(fill, pressedFill);
    }

    public void setSymbolKeyboardEnterKeyFillStyle(Drawable fill, Drawable pressedFill) {
        mSymbolKeyboard.setEnterKeyFillStyle(fill, pressedFill);
    }

    public void setSymbolKeyboardEnterKeyFillStyle(@ColorInt int fill, @ColorInt int pressedFill) {
        mSymbolKeyboard.setEnterKeyFillStyle(fill, pressedFill);
    }

    public void setSymbolKeyboardFnKeyFillStyle(Drawable fill, Drawable pressedFill) {
        mSymbolKeyboard.setFnKeyFillStyle(fill, pressedFill);
    }

    public void setSymbolKeyboardFnKeyFillStyle(@ColorInt int fill, @ColorInt int pressedFill) {
        mSymbolKeyboard.setFnKeyFillStyle(fill, pressedFill);
    }

    public void setSymbolKeyboardBorderStyle(float CornerRadius, float size, int padding,
                                             @ColorInt int topLeftColor,
                                             @ColorInt int bottomRightColor) {
        mSymbolKeyboard.setBorderStyle(CornerRadius, size, padding, topLeftColor, bottomRightColor);
    }

    public void setSymbolKeyboardLayerStyle(float translateX, float translateY, @ColorInt int color) {
        mSymbolKeyboard.setLayerStyle(translateX, translateY, color);
    }

    public void setSymbolKeyboardGaps(int gapHorizontal, int gapVertical) {
        mSymbolKeyboard.setGaps(gapHorizontal, gapVertical);
    }

    /**
     * The preview is set only on the letter panel, so the number and symbol panels get no preview
     * from this method.
     */
    public void setKeyboardPreview(IKeyItemPreview keyboardPreview) {
        mLetterKeyboard.setKeyboardPreview(keyboardPreview);
    }

    /**
     * Sets the image of the brand icon inflated from the layout.
     */
    public void setBrandIcon(Drawable icon) {
        mBrandIcon.setImageDrawable(icon);
    }

    /**
     * Sets the brand title text.
     */
    public void setBrandName(String brandName) {
        mBrandName.setText(brandName);
    }

    /**
     * Changes only the image of the collapse icon. Its click handling set up during inflation
     * stays in place.
     */
    public void setCollapseIcon(Drawable icon) {
        mCollapseIcon.setImageDrawable(icon);
    }

    /**
     * Each border-radius method applies the radius and border width to only its named panel.
     */
    public void setLetterKeyboardBorderRadius(float radius, int borderWidth) {
        mLetterKeyboard.setBorderRadius(radius, borderWidth);
    }

    public void setNumberKeyboardBorderRadius(float radius, int borderWidth) {
        mNumberKeyboard.setBorderRadius(radius, borderWidth);
    }

    public void setSymbolKeyboardBorderRadius(float radius, int borderWidth) {
        mSymbolKeyboard.setBorderRadius(radius, borderWidth);
    }

    /**
     * Hides only the collapse icon. While it is GONE the user cannot tap it, so the collapse
     * branch in onClick is not reached through it.
     */
    void hideCollapseIcon() {
        ViewHelper.setViewVisibility(mCollapseIcon, View.GONE);
    }

}
