/*
 * Base for providers of key positions for the letter, number and symbol keyboards, holding one
 * cache list per keyboard that subclasses fill through the three abstract provide methods. Each
 * cache is guarded by synchronizing on the list itself. All three are emptied whenever the input
 * type changes or a refresh is requested, so the next provide call rebuilds them. Per-keyboard
 * shuffle flags are kept for subclasses to read. The helper methods add the function keys (delete,
 * mode switches, enter and a text backspace key) to a list of character keys, at fixed indexes
 * that assume a minimum list size.
 */
package com.tencent.tmf.keyboard.config;

import android.content.Context;

import androidx.annotation.NonNull;

import com.tencent.tmf.keyboard.R;
import com.tencent.tmf.keyboard.common.KeyPosition;
import com.tencent.tmf.keyboard.common.KeyboardInputType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractKeyPositionProvider implements IShuffleKeyPosition, ISwitchInputType, Serializable {
    /**
     * Shuffle switches per keyboard, set through doShuffle; by default only the number and symbol
     * keyboards are shuffled.
     */
    protected boolean mShuffleLetterKeyPosition;
    protected boolean mShuffleNumberKeyPosition;
    protected boolean mShuffleSymbolKeyPosition;
    /**
     * Starts as NONE; decides which function keys the number keyboard gets and which caches
     * checkKeyPositionData requires.
     */
    protected KeyboardInputType mCurrInputType;

    /**
     * Cached positions per keyboard; an empty list means not yet built, which is what hasLetters,
     * hasDigits and hasSymbols test.
     */
    protected final List<KeyPosition> mLetters;
    protected final List<KeyPosition> mNumbers;
    protected final List<KeyPosition> mSymbols;

    /**
     * Byte array held for callers, volatile so a value set on one thread is seen by readers on
     * another.
     */
    private volatile byte[] mContext;

    public AbstractKeyPositionProvider() {
        mShuffleLetterKeyPosition = false;
        mShuffleNumberKeyPosition = true;
        mShuffleSymbolKeyPosition = true;
        mCurrInputType = KeyboardInputType.NONE;

        mLetters = new ArrayList<>();
        mNumbers = new ArrayList<>();
        mSymbols = new ArrayList<>();
        mContext = null;
    }

    @Override
    public void doShuffle(int keyboardType, boolean shuffled) {
        // 0: letter keyboard, 1: number keyboard, otherwise symbol keyboard
        if (keyboardType == 0) {
            mShuffleLetterKeyPosition = shuffled;
        } else if (keyboardType == 1) {
            mShuffleNumberKeyPosition = shuffled;
        } else {
            // Any type other than 0 or 1, including negative values, sets the symbol flag.
            mShuffleSymbolKeyPosition = shuffled;
        }
    }

    @Override
    public boolean setInputType(KeyboardInputType inputType) {
        boolean needRefresh = mCurrInputType != inputType;
        // Caches are cleared only on a real change, so setting the same type again keeps the built
        // positions.
        if (needRefresh) {
            clearCaches();
        }

        mCurrInputType = inputType;
        return needRefresh;
    }

    public void setRefreshKeyPosition() {
        clearCaches();
    }

    /**
     * Each list is cleared under its own monitor, the same one the has* checks take.
     */
    public void clearCaches() {
        synchronized (mLetters) {
            mLetters.clear();
        }
        synchronized (mNumbers) {
            mNumbers.clear();
        }
        synchronized (mSymbols) {
            mSymbols.clear();
        }
    }

    protected void appFnKeyItemForLetterKeyboard(@NonNull List<KeyPosition> positions, Context context) {
        // shift
        KeyPosition.KeyPositionBuilder keyItemBuilder = new KeyPosition.KeyPositionBuilder(-1);
        keyItemBuilder.setDisplayContent("", R.drawable.key_shift_normal, R.drawable.key_shift_pressed);
        // Insertion at index 19 needs at least 19 character keys already in the list, otherwise
        // add throws IndexOutOfBoundsException; the remaining keys are appended, so the list ends
        // in the order delete, number switch, text backspace, symbol switch, enter.
        positions.add(19, keyItemBuilder.build());

        // delete
        keyItemBuilder = new KeyPosition.KeyPositionBuilder(-7);
        keyItemBuilder.setDisplayContent("", R.drawable.key_del_normal, R.drawable.key_del_pressed);
        positions.add(keyItemBuilder.build());

        // switch to number keyboard
        keyItemBuilder = new KeyPosition.KeyPositionBuilder(-2);
        keyItemBuilder.setDisplayContent(context.getResources().getString(R.string.default_fn_key_switch_to_number_keyboard_display_text), -1, -1);
        keyItemBuilder.setKeyStyle(context.getResources().getDimension(R.dimen.default_fn_key_text_size), context.getResources().getDimension(R.dimen.default_fn_key_text_size), 0, 0);
        positions.add(keyItemBuilder.build());

        // Key built with code 0 that shows the backspace text and is flagged with
        // markAsBackspaceKey, separate from the drawable-based delete key above.
        keyItemBuilder = new KeyPosition.KeyPositionBuilder(0);
        keyItemBuilder.setDisplayContent(context.getResources().getString(R.string.default_backspace_key_display_text), -1, -1);
        keyItemBuilder.setKeyStyle(context.getResources().getDimension(R.dimen.default_enter_key_text_size), context.getResources().getDimension(R.dimen.default_enter_key_text_size), 0, 0);
        keyItemBuilder.markAsBackspaceKey();
        positions.add(keyItemBuilder.build());

        // switch to symbol keyboard
        keyItemBuilder = new KeyPosition.KeyPositionBuilder(-4);
        keyItemBuilder.setDisplayContent(context.getResources().getString(R.string.default_fn_key_switch_to_symbols_keyboard_display_text_short), -1, -1);
        keyItemBuilder.setKeyStyle(context.getResources().getDimension(R.dimen.default_enter_key_text_size), context.getResources().getDimension(R.dimen.default_enter_key_text_size), 0, 0);
        positions.add(keyItemBuilder.build());

        // enter
        keyItemBuilder = new KeyPosition.KeyPositionBuilder(-6);
        keyItemBuilder.setDisplayContent(context.getResources().getString(R.string.default_enter_key_display_text), -1, -1);
        // Only enter keys get explicit normal and pressed text colors; the other text keys pass 0
        // for both.
        keyItemBuilder.setKeyStyle(context.getResources().getDimension(R.dimen.default_enter_key_text_size), context.getResources().getDimension(R.dimen.default_enter_key_text_size),
                context.getResources().getColor(R.color.default_enter_key_normal_state_text_color), context.getResources().getColor(R.color.default_enter_key_press_state_text_color));
        positions.add(keyItemBuilder.build());
    }

    protected void appFnKeyItemForNumberKeyboard(@NonNull List<KeyPosition> positions, Context context) {
        // delete
        KeyPosition.KeyPositionBuilder keyItemBuilder = new KeyPosition.KeyPositionBuilder(-7);
        keyItemBuilder.setDisplayContent("", R.drawable.key_del_normal, R.drawable.key_del_pressed);
        // Indexes count after earlier insertions: delete at 3 needs at least 3 keys, and enter at
        // 10 comes after delete has shifted the list, so the incoming list needs at least 9 keys.
        positions.add(3, keyItemBuilder.build());

        // enter
        keyItemBuilder = new KeyPosition.KeyPositionBuilder(-6);
        keyItemBuilder.setDisplayContent(context.getResources().getString(R.string.default_enter_key_display_text), -1, -1);
        keyItemBuilder.setKeyStyle(context.getResources().getDimension(R.dimen.default_enter_key_text_size), context.getResources().getDimension(R.dimen.default_enter_key_text_size),
                context.getResources().getColor(R.color.default_enter_key_normal_state_text_color), context.getResources().getColor(R.color.default_enter_key_press_state_text_color));
        positions.add(10, keyItemBuilder.build());

        // ID-card input is checked first and only appends an "X" key with code 0; purely numeric
        // input gets no further keys, and every other type gets the letter switch at index 11 plus
        // the symbol switch at the end.
        if (KeyboardInputType.isCnIDCardInputType(mCurrInputType)) {
            keyItemBuilder = new KeyPosition.KeyPositionBuilder(0);
            keyItemBuilder.setDisplayContent("X", -1, -1);
            positions.add(keyItemBuilder.build());
        } else if (!KeyboardInputType.isNumericInputType(mCurrInputType)) {
            // switch to letter keyboard
            keyItemBuilder = new KeyPosition.KeyPositionBuilder(-3);
            keyItemBuilder.setDisplayContent(context.getResources().getString(R.string.default_fn_key_switch_to_letter_keyboard_display_text), -1, -1);
            keyItemBuilder.setKeyStyle(context.getResources().getDimension(R.dimen.default_enter_key_text_size), context.getResources().getDimension(R.dimen.default_enter_key_text_size), 0, 0);
            positions.add(11, keyItemBuilder.build());

            // switch to symbol keyboard
            keyItemBuilder = new KeyPosition.KeyPositionBuilder(-4);
            keyItemBuilder.setDisplayContent(context.getResources().getString(R.string.default_fn_key_switch_to_symbols_keyboard_display_text), -1, -1);
            keyItemBuilder.setKeyStyle(context.getResources().getDimension(R.dimen.default_enter_key_text_size), context.getResources().getDimension(R.dimen.default_enter_key_text_size), 0, 0);
            positions.add(keyItemBuilder.build());
        }
    }

    protected void appFnKeyItemForSymbolKeyboard(@NonNull List<KeyPosition> positions, Context context) {
        // delete
        KeyPosition.KeyPositionBuilder keyItemBuilder = new KeyPosition.KeyPositionBuilder(-7);
        keyItemBuilder.setDisplayContent("", R.drawable.key_del_normal, R.drawable.key_del_pressed);

        // Every function key here is appended after the symbol keys, in the order delete, letter
        // switch, text backspace, number switch, enter.
        positions.add(keyItemBuilder.build());

        // switch to letter keyboard
        keyItemBuilder = new KeyPosition.KeyPositionBuilder(-3);
        keyItemBuilder.setDisplayContent(context.getResources().getString(R.string.default_fn_key_switch_to_letter_keyboard_display_text), -1, -1);
        keyItemBuilder.setKeyStyle(context.getResources().getDimension(R.dimen.default_fn_key_text_size), context.getResources().getDimension(R.dimen.default_fn_key_text_size), 0, 0);
        positions.add(keyItemBuilder.build());

        keyItemBuilder = new KeyPosition.KeyPositionBuilder(0);
        keyItemBuilder.setDisplayContent(context.getResources().getString(R.string.default_backspace_key_display_text), -1, -1);
        keyItemBuilder.setKeyStyle(context.getResources().getDimension(R.dimen.default_enter_key_text_size), context.getResources().getDimension(R.dimen.default_enter_key_text_size), 0, 0);
        keyItemBuilder.markAsBackspaceKey();
        positions.add(keyItemBuilder.build());

        // switch to number keyboard
        keyItemBuilder = new KeyPosition.KeyPositionBuilder(-2);
        keyItemBuilder.setDisplayContent(context.getResources().getString(R.string.default_fn_key_switch_to_number_keyboard_display_text), -1, -1);
        keyItemBuilder.setKeyStyle(context.getResources().getDimension(R.dimen.default_enter_key_text_size), context.getResources().getDimension(R.dimen.default_enter_key_text_size), 0, 0);
        positions.add(keyItemBuilder.build());

        // enter
        keyItemBuilder = new KeyPosition.KeyPositionBuilder(-6);
        keyItemBuilder.setDisplayContent(context.getResources().getString(R.string.default_enter_key_display_text), -1, -1);
        keyItemBuilder.setKeyStyle(context.getResources().getDimension(R.dimen.default_enter_key_text_size), context.getResources().getDimension(R.dimen.default_enter_key_text_size),
                context.getResources().getColor(R.color.default_enter_key_normal_state_text_color), context.getResources().getColor(R.color.default_enter_key_press_state_text_color));
        positions.add(keyItemBuilder.build());
    }

    public abstract List<KeyPosition> provideLetterKeyBoardPositions(Context context);

    public abstract List<KeyPosition> provideNumberKeyBoardPositions(Context context);

    public abstract List<KeyPosition> provideSymbolKeyBoardPositions(Context context);

    public boolean checkKeyPositionData(KeyboardInputType keyboardInputType) {
        // A type equal to the current one returns true without looking at the caches. Otherwise
        // NONE needs all three caches filled, NUMERIC and CN_ID_CARD need only the number cache,
        // and any other type returns false. Example: with current type NONE, querying NUMERIC
        // while numbers are cached gives true.
        if (keyboardInputType == mCurrInputType) {
            return true;
        }

        if (keyboardInputType == KeyboardInputType.NONE) {
            return hasLetters() && hasDigits() && hasSymbols();
        } else if (keyboardInputType == KeyboardInputType.NUMERIC || keyboardInputType == KeyboardInputType.CN_ID_CARD) {
            return hasDigits();
        }

        return false;
    }

    protected boolean hasLetters() {
        synchronized (mLetters) {
            return !mLetters.isEmpty();
        }
    }

    protected boolean hasDigits() {
        synchronized (mNumbers) {
            return !mNumbers.isEmpty();
        }
    }

    protected boolean hasSymbols() {
        synchronized (mSymbols) {
            return !mSymbols.isEmpty();
        }
    }

    /**
     * Stores the given array reference as is, with no copy, so later changes to that array are
     * visible through getContext.
     */
    public void setContext(byte[] context) {
        mContext = context;
    }

    public byte[] getContext() {
        return mContext;
    }
}
