/*
 * Wraps a CustomKeyboard holding three key sets (letter, number and symbol, indexed 0, 1 and 2)
 * and forwards data, layout and style calls to the set chosen by index. setInputType records the
 * input mode and switches the shown set. wrap then fills layouts and key positions, either from a
 * provider held by soft reference or, when none is alive, from CustomConfigManager, which hands a
 * provider back through a callback. The config modes, session id and input type are read at that
 * moment, so set them before calling wrap.
 */
package com.tencent.tmf.keyboard.component.keyboard;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.tencent.tmf.keyboard.R;
import com.tencent.tmf.keyboard.common.IRelease;
import com.tencent.tmf.keyboard.common.KeyPosition;
import com.tencent.tmf.keyboard.common.KeyboardInputType;
import com.tencent.tmf.keyboard.common.KeyboardLayoutRow;
import com.tencent.tmf.keyboard.component.preview.IKeyItemPreview;
import com.tencent.tmf.keyboard.config.AbsKeyboardLayoutProvider;
import com.tencent.tmf.keyboard.config.AbstractKeyPositionProvider;
import com.tencent.tmf.keyboard.config.ICustomHelper;
import com.tencent.tmf.keyboard.config.IKeyPositionDataChangeCallback;
import com.tencent.tmf.keyboard.config.IKeyboardLayoutChangeCallback;
import com.tencent.tmf.keyboard.config.IRelayoutKeyboardHelper;
import com.tencent.tmf.keyboard.config.ISwitchInputType;
import com.tencent.tmf.keyboard.utils.ViewHelper;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

/*
  自定义安全键盘封装
 */

public class CustomKeyboardWrapper implements IRelease, ICustomHelper, ISwitchInputType {
    /**
     * Used to read resources, to build KeyItems and as the argument to every provider call.
     */
    private Context mContext;
    /**
     * Target of every forwarding method; the constructor sets it, so it is non-null whenever any
     * method runs.
     */
    private CustomKeyboard mCustomKeyboard;

    // 当前输入模式
    private KeyboardInputType mCurInputType = KeyboardInputType.NONE;

    // 三个键盘按键位置数据的定制提供者
    private SoftReference<AbstractKeyPositionProvider> mPositionProvider = null;
    // 三个键盘按键布局的定制提供者
    private SoftReference<AbsKeyboardLayoutProvider> mLayoutProvider = null;

    /**
     * Guards only the writes of the two provider references; the reads in wrapKeyLayout and
     * wrapKeyPosition happen outside it.
     */
    private final Object mLock = new Object();

    /**
     * Stays -1 until set. customKeyPositionProvider sets it to 3. It is passed unchanged to
     * CustomConfigManager only when no custom position provider is alive. It is volatile so a
     * write from another thread is seen by wrap.
     */
    private volatile int mKeyboardPositionConfigMode = -1;
    /**
     * Same rules as the position mode, for layouts: -1 until set, 3 after
     * customKeyboardLayoutProvider, and passed to CustomConfigManager only when no custom layout
     * provider is alive.
     */
    private volatile int mKeyboardLayoutConfigMode = -1;

    /**
     * Sent with every key position request to CustomConfigManager; stays -1 until setSessionId is
     * called.
     */
    private int mSessionId = -1;

    /**
     * Written only by the position callback, from provider.getContext(). It stays null until that
     * callback runs with a non-null provider, and the custom-provider path never changes it.
     */
    private volatile byte[] mContextBytes = null;

    /**
     * setKeyboard applies the default background and letter set at once, so context must already
     * be usable here, because its resources are read.
     */
    public CustomKeyboardWrapper(Context context, @NonNull CustomKeyboard customKeyboard) {
        this.mContext = context;
        setKeyboard(customKeyboard);
    }

    /**
     * Resets the new keyboard to the default background and letter set without changing
     * mCurInputType. With a numeric mode already recorded, the number set comes back only when
     * setInputType is called with a different type.
     */
    public CustomKeyboardWrapper setKeyboard(@NonNull CustomKeyboard keyboard) {
        this.mCustomKeyboard = keyboard;
        // 初始化的时候使用字母输入键盘布局
        set2DefaultLayout(mContext);
        return this;
    }

    public CustomKeyboard getKeyboard() {
        return mCustomKeyboard;
    }

    /**
     * 初始化的时候使用字母输入键盘布局
     */
    private void set2DefaultLayout(Context context) {
        // Reads the color through Resources.getColor(int), which ignores the theme.
        mCustomKeyboard.setBackgroundColor(context.getResources().getColor(R.color.default_keyboard_view_background));
        mCustomKeyboard.showLetterKeyboard();
    }

    public boolean isCnIDCardInputType() {
        return mCurInputType == KeyboardInputType.CN_ID_CARD;
    }

    public boolean isNumericInputType() {
        return mCurInputType == KeyboardInputType.NUMERIC;
    }

    // 设置键盘人机交互事件回调
    public void setKeyboardActionListener(CustomKeyboardView.SafeKeyboardActionListener listener) {
        mCustomKeyboard.setKeyboardActionListener(listener);
    }

    // 设置键盘背景色
    public void setBackgroundColor(@ColorInt int bgColor) {
        ViewHelper.setBackgroundColorKeepPadding(mCustomKeyboard, bgColor);
    }

    public void setBackgroundDrawable(Drawable background) {
        ViewHelper.setBackgroundKeepingPadding(mCustomKeyboard, background);
    }

    // 设置第一个集合 字母键盘的数据
    private void setLetterKeyboardData(@NonNull List<KeyItem> keyItems) {
        mCustomKeyboard.setLetterKeyboardData(keyItems);
    }

    // 第一个集合 字母键盘的key布局
    private void customLetterKeyboardLayout(@NonNull List<KeyboardLayoutRow> layoutRows) {
        mCustomKeyboard.customLetterKeyboardLayout(layoutRows);
    }

    // 设置第二个集合  数字键盘的数据
    private void setNumberKeyboardData(@NonNull List<KeyItem> keyItems) {
        mCustomKeyboard.setNumberKeyboardData(keyItems);
    }

    // 第二个集合 数字键盘布局控制
    private void customNumberKeyboardLayout(@NonNull List<KeyboardLayoutRow> layoutRows) {
        mCustomKeyboard.customNumberKeyboardLayout(layoutRows);
    }

    // 设置第三个集合  数字符号键盘的数据
    private void setSymbolKeyboardData(@NonNull List<KeyItem> keyItems) {
        mCustomKeyboard.setSymbolKeyboardData(keyItems);
    }

    // 第三个集合 数字符号键盘的key布局
    private void customSymbolKeyboardLayout(@NonNull List<KeyboardLayoutRow> layoutRows) {
        mCustomKeyboard.customSymbolKeyboardLayout(layoutRows);
    }

    // 切换输入模式
    @Override
    public boolean setInputType(KeyboardInputType inputType) {
        // Example: with NUMERIC recorded, passing CN_ID_CARD returns true and shows the number set
        // again. Passing NUMERIC again returns false and redraws nothing. Neither case re-runs
        // wrap.
        boolean isChange = (mCurInputType != inputType);
        mCurInputType = inputType;
        if (isChange) {
            switchKeyboardInputType();
        }
        return isChange;
    }

    /*
     * 切换输入模式
     *  KeyboardInputType.CN_ID_CARD 和 KeyboardInputType.NUMERIC 切换成数字键盘, 其余所有都是字母键盘
     */
    private void switchKeyboardInputType() {
        if (mCurInputType == KeyboardInputType.CN_ID_CARD || mCurInputType == KeyboardInputType.NUMERIC) {
            mCustomKeyboard.showNumberKeyboard();
        } else {
            mCustomKeyboard.showLetterKeyboard();
        }
    }

    // 重新布局属于哪个键盘
    // keyboradIndex  0、字母键盘   1、数字键盘  2、数字符号键盘
    public void setKeyboardData(int keyboradIndex, @NonNull List<KeyPosition> keyPositions) {
        // Positions are converted first, with null entries dropped. An index outside 0..2 builds
        // the list and then discards it without error.
        List<KeyItem> keyItems = buildKeyItemList(keyPositions);
        // 字母键盘重新布局
        if (keyboradIndex == 0) setLetterKeyboardData(keyItems);
            // 数字键盘重新布局
        else if (keyboradIndex == 1) setNumberKeyboardData(keyItems);
            // 数字符号键盘重新布局
        else if (keyboradIndex == 2) setSymbolKeyboardData(keyItems);
    }

    /**
     * Lists go to the keyboard as given; an index outside 0..2 is ignored without error.
     */
    public void setKeyboardLayoutData(int keyboradIndex, @NonNull List<KeyboardLayoutRow> layoutRows) {
        // 字母键盘重新布局
        if (keyboradIndex == 0) customLetterKeyboardLayout(layoutRows);
            // 数字键盘重新布局
        else if (keyboradIndex == 1) customNumberKeyboardLayout(layoutRows);
            // 数字符号键盘重新布局
        else if (keyboradIndex == 2) customSymbolKeyboardLayout(layoutRows);
    }

    // 设置指定键盘类型的文字样式  字体大小、文字显示正常、按下颜色
    public void setKeyTextStyle(int keyboardIndex, int norTextSize, @ColorInt int textColor, @ColorInt int pressTextColor) {
        // Like every per-set setter below, index 0 is letters, 1 numbers and 2 symbols, and any
        // other index does nothing.
        if (keyboardIndex == 0) mCustomKeyboard.setLetterKeyboardKeyTextStyle(norTextSize, textColor, pressTextColor);
        else if (keyboardIndex == 1) mCustomKeyboard.setNumberKeyboardKeyTextStyle(norTextSize, textColor, pressTextColor);
        else if (keyboardIndex == 2) mCustomKeyboard.setSymbolKeyboardKeyTextStyle(norTextSize, textColor, pressTextColor);
    }

    // 设置指定键盘的 按键显示Drawable
    public void setContentKeyFillStyle(int keyboardIndex, Drawable norDrawable, Drawable pressDrawable) {
        if (keyboardIndex == 0) mCustomKeyboard.setLetterKeyboardContentKeyFillStyle(norDrawable, pressDrawable);
        else if (keyboardIndex == 1) mCustomKeyboard.setNumberKeyboardContentKeyFillStyle(norDrawable, pressDrawable);
        else if (keyboardIndex == 2) mCustomKeyboard.setSymbolKeyboardContentKeyFillStyle(norDrawable, pressDrawable);
    }

    // 设置指定键盘的 按键填充色
    public void setContentKeyFillStyle(int keyboardIndex, @ColorInt int norColor, @ColorInt int pressColor) {
        if (keyboardIndex == 0) mCustomKeyboard.setLetterKeyboardContentKeyFillStyle(norColor, pressColor);
        else if (keyboardIndex == 1) mCustomKeyboard.setNumberKeyboardContentKeyFillStyle(norColor, pressColor);
        else if (keyboardIndex == 2) mCustomKeyboard.setSymbolKeyboardContentKeyFillStyle(norColor, pressColor);
    }

    // 设置指定键盘的 回车按键 Drawable
    public void setEnterKeyFillStyle(int keyboardIndex, Drawable norDrawable, Drawable pressDrawable) {
        if (keyboardIndex == 0) mCustomKeyboard.setLetterKeyboardEnterKeyFillStyle(norDrawable, pressDrawable);
        else if (keyboardIndex == 1) mCustomKeyboard.setNumberKeyboardEnterKeyFillStyle(norDrawable, pressDrawable);
        else if (keyboardIndex == 2) mCustomKeyboard.setSymbolKeyboardEnterKeyFillStyle(norDrawable, pressDrawable);
    }

    // 设置指定键盘的 回车按键 Drawable的颜色
    public void setEnterKeyFillStyle(int keyboardIndex, @ColorInt int norColor, @ColorInt int pressColor) {
        if (keyboardIndex == 0) mCustomKeyboard.setLetterKeyboardEnterKeyFillStyle(norColor, pressColor);
        else if (keyboardIndex == 1) mCustomKeyboard.setNumberKeyboardEnterKeyFillStyle(norColor, pressColor);
        else if (keyboardIndex == 2) mCustomKeyboard.setSymbolKeyboardEnterKeyFillStyle(norColor, pressColor);
    }

    // 设置指定键盘的 功能区按键 Drawable
    public void setFnKeyFillStyle(int keyboardIndex, Drawable norDrawable, Drawable pressDrawable) {
        if (keyboardIndex == 0) mCustomKeyboard.setLetterKeyboardFnKeyFillStyle(norDrawable, pressDrawable);
        else if (keyboardIndex == 1) mCustomKeyboard.setNumberKeyboardFnKeyFillStyle(norDrawable, pressDrawable);
        else if (keyboardIndex == 2) mCustomKeyboard.setSymbolKeyboardFnKeyFillStyle(norDrawable, pressDrawable);
    }

    // 设置指定键盘的 功能区按键 Drawable的颜色
    public void setFnKeyFillStyle(int keyboardIndex, @ColorInt int norColor, @ColorInt int pressColor) {
        if (keyboardIndex == 0) mCustomKeyboard.setLetterKeyboardFnKeyFillStyle(norColor, pressColor);
        else if (keyboardIndex == 1) mCustomKeyboard.setNumberKeyboardFnKeyFillStyle(norColor, pressColor);
        else if (keyboardIndex == 2) mCustomKeyboard.setSymbolKeyboardFnKeyFillStyle(norColor, pressColor);
    }

    // 指定键盘的 Border 的 style
    public void setBorderStyle(int keyboardIndex, float borderRadius, float borderWidth, int dashLength, @ColorInt int textColor, @ColorInt int pressedColor) {
        if (keyboardIndex == 0) mCustomKeyboard.setLetterKeyboardBorderStyle(borderRadius, borderWidth, dashLength, textColor, pressedColor);
        else if (keyboardIndex == 1) mCustomKeyboard.setNumberKeyboardBorderStyle(borderRadius, borderWidth, dashLength, textColor, pressedColor);
        else if (keyboardIndex == 2) mCustomKeyboard.setSymbolKeyboardBorderStyle(borderRadius, borderWidth, dashLength, textColor, pressedColor);
    }

    // 指定键盘的 Border 的 radius
    public void setBorderRadius(int keyboardIndex, float borderRadius, int rectColor) {
        if (keyboardIndex == 0) mCustomKeyboard.setLetterKeyboardBorderRadius(borderRadius, rectColor);
        else if (keyboardIndex == 1) mCustomKeyboard.setNumberKeyboardBorderRadius(borderRadius, rectColor);
        else if (keyboardIndex == 2) mCustomKeyboard.setSymbolKeyboardBorderRadius(borderRadius, rectColor);
    }

    /**
     * Sets an offset and color for the chosen set's key layer; an index outside 0..2 is ignored.
     */
    public void setLayerStyle(int keyboardIndex, float offsetX, float offsetY, @ColorInt int rectColor) {
        if (keyboardIndex == 0) mCustomKeyboard.setLetterKeyboardLayerStyle(offsetX, offsetY, rectColor);
        else if (keyboardIndex == 1) mCustomKeyboard.setNumberKeyboardLayerStyle(offsetX, offsetY, rectColor);
        else if (keyboardIndex == 2) mCustomKeyboard.setSymbolKeyboardLayerStyle(offsetX, offsetY, rectColor);
    }

    // 指定键盘的 设置行间距和列间距
    public void setGaps(int keyboardIndex, int horizontalGap, int verticalGap) {
        if (keyboardIndex == 0) mCustomKeyboard.setLetterKeyboardGaps(horizontalGap, verticalGap);
        else if (keyboardIndex == 1) mCustomKeyboard.setNumberKeyboardGaps(horizontalGap, verticalGap);
        else if (keyboardIndex == 2) mCustomKeyboard.setSymbolKeyboardGaps(horizontalGap, verticalGap);
    }

    // 设置预览的样式
    public void setKeyboardPreview(IKeyItemPreview keyItemPreview) {
        mCustomKeyboard.setKeyboardPreview(keyItemPreview);
    }

    // 设置安全键盘品牌Icon
    public void setBrandIcon(Drawable drawable) {
        mCustomKeyboard.setBrandIcon(drawable);
    }

    // 设置安全键盘品牌名字
    public void setBrandName(String brandName) {
        mCustomKeyboard.setBrandName(brandName);
    }

    // 设置安全键盘的收起按钮
    public void setCollapseIcon(Drawable drawable) {
        mCustomKeyboard.setCollapseIcon(drawable);
    }

    // 隐藏收起按钮
    public void hideCollapseIcon() {
        mCustomKeyboard.hideCollapseIcon();
    }

    /**
     * Always returns a new list, empty for null or empty input. Each KeyItem takes a fresh id from
     * the builder's shared counter, so converting the same positions twice gives different ids.
     */
    private List<KeyItem> buildKeyItemList(List<KeyPosition> keyPositions) {
        List<KeyItem> keyItems = new ArrayList<>();
        if (keyPositions == null || keyPositions.isEmpty()) return keyItems;
        for (KeyPosition key : keyPositions) {
            if (key == null) continue;
            KeyItem keyItem = new KeyItem.KeyItemBuilder().from(key, mContext).build();
            keyItems.add(keyItem);
        }
        return keyItems;
    }

    //-------------------定制键盘的Provider入口-----------------------

    @Override
    public void customKeyPositionProvider(@NonNull AbstractKeyPositionProvider provider) {
        // Only a SoftReference is kept, so the caller must hold its own strong reference. If the
        // provider is collected, wrap falls back to CustomConfigManager.
        synchronized (mLock) {
            mPositionProvider = new SoftReference<>(provider);
        }
        // The mode is written after the lock is released, so a concurrent wrap can briefly see the
        // new provider with the old mode. That is harmless because wrap checks the reference
        // before the mode.
        mKeyboardPositionConfigMode = 3;
    }

    @Override
    public void setKeyboardDataConfigMode(int mode) {
        // Overwrites the 3 set by customKeyPositionProvider. A custom provider that is still alive
        // is used anyway, because wrap checks the reference first.
        mKeyboardPositionConfigMode = mode;
    }

    @Override
    public void customKeyboardLayoutProvider(@NonNull AbsKeyboardLayoutProvider provider) {
        synchronized (mLock) {
            mLayoutProvider = new SoftReference<>(provider);
        }
        mKeyboardLayoutConfigMode = 3;
    }

    @Override
    @Deprecated
    public void setUpdateKeyPositionFrequency(@IntRange(from = 300000L, to = Integer.MAX_VALUE) int freq) {
        // 老接口
    }

    @Override
    public void setKeyboardLayoutConfigMode(int mode) {
        mKeyboardLayoutConfigMode = mode;
    }

    /**
     * Layouts are applied before positions, both for the input type recorded at call time, so call
     * this after setInputType. The helper is used only by the callback path of wrapKeyPosition.
     */
    public void wrap(IRelayoutKeyboardHelper helper) {
        wrapKeyLayout();
        wrapKeyPosition(helper);
    }

    private void wrapKeyLayout() {
        // Reading the soft reference once into a local keeps the provider reachable for the rest
        // of the method.
        AbsKeyboardLayoutProvider customLayoutProvider = mLayoutProvider == null ? null : mLayoutProvider.get();
        if (customLayoutProvider == null) {
            IKeyboardLayoutChangeCallback callback = new IKeyboardLayoutChangeCallback() {
                @Override
                public void provideKeyLayout(AbsKeyboardLayoutProvider provider) {
                    if (provider != null) {
                        setKeyboardLayoutData(0, provider.provideLetterKeyboardLayout(mContext));
                        setKeyboardLayoutData(1, provider.provideNumberKeyboardLayout(mContext));
                        setKeyboardLayoutData(2, provider.provideSymbolKeyboardLayout(mContext));
                    }
                }
            };
            // The callback fills all three layouts whatever the input type; when it runs is up to
            // CustomConfigManager.
            CustomConfigManager.getInstance().getKeyLayoutProvider(mKeyboardLayoutConfigMode, mCurInputType, callback);
        } else {
            AbsKeyboardLayoutProvider provider = customLayoutProvider;
            // The provider is told the input type before it is asked for layouts, so its layouts
            // can depend on it.
            provider.setInputType(mCurInputType);
            setKeyboardLayoutData(0, provider.provideLetterKeyboardLayout(mContext));
            setKeyboardLayoutData(1, provider.provideNumberKeyboardLayout(mContext));
            setKeyboardLayoutData(2, provider.provideSymbolKeyboardLayout(mContext));
        }
    }

    private void wrapKeyPosition(IRelayoutKeyboardHelper helper) {
        // 各种键盘重新布局后的回调
        AbstractKeyPositionProvider customPositionProvider = mPositionProvider == null ? null : mPositionProvider.get();
        if (customPositionProvider == null) {
            IKeyPositionDataChangeCallback callback = new IKeyPositionDataChangeCallback() {
                @Override
                public void provideKeyPosition(int status, AbstractKeyPositionProvider provider) {
                    if (provider != null) {
                        // Captured before any set is filled, so getContext reflects the latest
                        // callback even if filling a set throws.
                        mContextBytes = provider.getContext();
                        // In CN_ID_CARD or NUMERIC mode only the number set is refreshed; the
                        // letter and symbol sets keep their previous positions.
                        if (KeyboardInputType.isCnIDCardInputType(mCurInputType) || KeyboardInputType.isNumericInputType(mCurInputType))
                            setKeyboardData(1, provider.provideNumberKeyBoardPositions(mContext));
                        else {
                            setKeyboardData(0, provider.provideLetterKeyBoardPositions(mContext));
                            setKeyboardData(1, provider.provideNumberKeyBoardPositions(mContext));
                            setKeyboardData(2, provider.provideSymbolKeyBoardPositions(mContext));
                        }
                    }
                }

                // 数据更新后的布局重绘
                @Override
                public void doRelayout() {
                    // Relayout order is the external helper first, then the keyboard's own sets; a
                    // null helper is skipped.
                    if (helper != null) helper.doRelayout();
                    // 字母、数字、符号键盘重新布局
                    mCustomKeyboard.doRelayout();
                }
            };

            // Mode, session id and input type are read now; later changes do not affect this
            // request.
            CustomConfigManager.getInstance().getKeyPositionProvider(mKeyboardPositionConfigMode, mSessionId, mCurInputType, callback);
        } else { // 定制
            // Unlike the callback path, this fills all three sets whatever the input type, calls
            // neither doRelayout, and leaves mContextBytes unchanged.
            AbstractKeyPositionProvider provider = customPositionProvider;
            // 设置当前输入模式 (判断是否是特殊输入模式)
            provider.setInputType(mCurInputType);
            // 字符输入键盘重新布局
            setKeyboardData(0, provider.provideLetterKeyBoardPositions(mContext));
            // 数字键盘重新布局
            setKeyboardData(1, provider.provideNumberKeyBoardPositions(mContext));
            // 符号键盘重新布局
            setKeyboardData(2, provider.provideSymbolKeyBoardPositions(mContext));
        }
    }

    public void setSessionId(int sessionId) {
        this.mSessionId = sessionId;
    }

    @Override
    public void release() {
        // Releases the shared CustomConfigManager instance that every wrapper obtains through
        // getInstance. Provider references and the keyboard are kept.
        CustomConfigManager.getInstance().release();
    }

    /**
     * Returns the stored array reference, or null if no position callback has delivered one yet.
     */
    public byte[] getContext() {
        return mContextBytes;
    }
}
