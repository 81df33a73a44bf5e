/*
 * Builds the row lists for the default letter, number and symbol keyboards. Each provide method
 * delegates to a private builder that creates KeyboardLayoutRow objects with key counts, weights,
 * paddings and margins, and appends them top to bottom. Only the number layout reads state: the
 * inherited mCurrInputType picks its last row, so that field must be set before
 * provideNumberKeyboardLayout is called.
 */
package com.tencent.tmf.keyboard.config;

import android.content.Context;

import com.tencent.tmf.keyboard.R;
import com.tencent.tmf.keyboard.common.KeyboardInputType;
import com.tencent.tmf.keyboard.common.KeyboardLayoutRow;
import com.tencent.tmf.keyboard.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DefaultKeyboardLayoutProvider extends AbsKeyboardLayoutProvider {

    @Override
    public List<KeyboardLayoutRow> provideLetterKeyboardLayout(Context applicationContext) {
        return initLetterKeyboardLayout(applicationContext);
    }

    @Override
    public List<KeyboardLayoutRow> provideNumberKeyboardLayout(Context applicationContext) {
        return initNumberKeyboardLayout(applicationContext);
    }

    @Override
    public List<KeyboardLayoutRow> provideSymbolKeyboardLayout(Context applicationContext) {
        return initSymbolKeyboardLayout(applicationContext);
    }

    private List<KeyboardLayoutRow> initLetterKeyboardLayout(Context applicationContext) {
        List<KeyboardLayoutRow> msgKeyboardLayout = new ArrayList<>();

        // The counter is local and fresh per call, so indices restart at 0 for every layout.
        // getAndIncrement hands out 0, 1, 2, 3 as rows are appended, which makes each mRowIndex
        // equal the row's position in the list.
        AtomicInteger rowIdxCounter = new AtomicInteger(0);

        KeyboardLayoutRow firstRow = new KeyboardLayoutRow(10);
        firstRow.mRowIndex = rowIdxCounter.getAndIncrement();
        msgKeyboardLayout.add(firstRow);

        KeyboardLayoutRow secondRow = new KeyboardLayoutRow(9);
        secondRow.mRowIndex = rowIdxCounter.getAndIncrement();
        secondRow.setMargin(Tools.dip2px(applicationContext, 18f), Tools.dip2px(applicationContext, 18f));
        msgKeyboardLayout.add(secondRow);

        KeyboardLayoutRow thirdRow = new KeyboardLayoutRow(9);
        // There are nine weights for nine keys. The two outer keys weigh 1.375 against 1.0 for
        // each inner key, for a total of 9.75, so each outer key takes about 14% of the row width.
        thirdRow.setKeyItemWidthWeight(1.375f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.375f);
        // getDimension returns the resource in pixels as a float. The number keyboard's gap
        // dimension is read here and reused for the fourth row.
        float letterKeyHGap = applicationContext.getResources().getDimension(R.dimen.default_number_keyboard_horizontal_key_extra_gap);
        // There is one padding value per key. Only the keys at positions 1 and 8 get the extra
        // gap, and all other keys get zero.
        thirdRow.setKeyItemLayoutPadding(0, letterKeyHGap, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                letterKeyHGap);
        thirdRow.mRowIndex = rowIdxCounter.getAndIncrement();
        msgKeyboardLayout.add(thirdRow);

        KeyboardLayoutRow fourthRow = new KeyboardLayoutRow(4);
        // The weights total 7.72, so the second key, at 3.86, spans exactly half the row.
        fourthRow.setKeyItemWidthWeight(1.0f, 3.86f, 1.0f, 1.86f);
        fourthRow.setKeyItemLayoutPadding(0, letterKeyHGap, letterKeyHGap, letterKeyHGap);
        fourthRow.mRowIndex = rowIdxCounter.getAndIncrement();
        msgKeyboardLayout.add(fourthRow);

        return msgKeyboardLayout;
    }

    private List<KeyboardLayoutRow> initNumberKeyboardLayout(Context applicationContext) {
        List<KeyboardLayoutRow> msgKeyboardLayout = new ArrayList<>();

        AtomicInteger rowIdxCounter = new AtomicInteger(0);

        KeyboardLayoutRow firstRow = new KeyboardLayoutRow(4);
        // The fourth key has twice the height weight of the other three.
        firstRow.setKeyItemLayoutHeightWeight(1, 1, 1, 2);
        // With a total width weight of 3.711, each of the first three keys takes about 27% of the
        // row, and the narrower fourth key takes the rest.
        firstRow.setKeyItemWidthWeight(1.0f, 1.0f, 1.0f, .711f);

        float numberKeyHGap = applicationContext.getResources().getDimension(R.dimen.default_number_keyboard_horizontal_key_extra_gap);
        // Only the fourth key gets the extra horizontal gap as padding.
        firstRow.setKeyItemLayoutPadding(0, 0, 0, numberKeyHGap);
        firstRow.mRowIndex = rowIdxCounter.getAndIncrement();
        msgKeyboardLayout.add(firstRow);

        KeyboardLayoutRow secondRow = new KeyboardLayoutRow(3);
        secondRow.mRowIndex = rowIdxCounter.getAndIncrement();
        msgKeyboardLayout.add(secondRow);

        KeyboardLayoutRow threeRow = new KeyboardLayoutRow(4);
        threeRow.setKeyItemLayoutHeightWeight(1, 1, 1, 2);
        threeRow.setKeyItemWidthWeight(1.0f, 1.0f, 1.0f, .711f);
        threeRow.setKeyItemLayoutPadding(0, 0, 0, numberKeyHGap);
        threeRow.mRowIndex = rowIdxCounter.getAndIncrement();
        msgKeyboardLayout.add(threeRow);

        KeyboardLayoutRow fourthRow;

        // The ID-card check runs first, so an input type that passes both predicates gets the
        // two-key row.
        if (KeyboardInputType.isCnIDCardInputType(mCurrInputType)) {
            fourthRow = new KeyboardLayoutRow(2);
            fourthRow.mRowIndex = rowIdxCounter.getAndIncrement();
            // The row takes two screen-percentage margins. The numeric branch below uses .2699 and
            // .470 around its single key instead.
            fourthRow.setMarginScreenPercent(.2699f, 0.000f);
        } else if (KeyboardInputType.isNumericInputType(mCurrInputType)) {
            fourthRow = new KeyboardLayoutRow(1);
            fourthRow.mRowIndex = rowIdxCounter.getAndIncrement();
            fourthRow.setMarginScreenPercent(.2699f, 0.470f);
        } else {
            // Any other input type gets a plain three-key row with no margin set.
            fourthRow = new KeyboardLayoutRow(3);
            fourthRow.mRowIndex = rowIdxCounter.getAndIncrement();
        }

        msgKeyboardLayout.add(fourthRow);

        return msgKeyboardLayout;
    }

    private List<KeyboardLayoutRow> initSymbolKeyboardLayout(Context applicationContext) {
        List<KeyboardLayoutRow> msgKeyboardLayout = new ArrayList<>();

        AtomicInteger rowIdxCounter = new AtomicInteger(0);

        KeyboardLayoutRow firstRow = new KeyboardLayoutRow(10);
        firstRow.mRowIndex = rowIdxCounter.getAndIncrement();
        msgKeyboardLayout.add(firstRow);

        KeyboardLayoutRow secondRow = new KeyboardLayoutRow(10);
        secondRow.mRowIndex = rowIdxCounter.getAndIncrement();
        msgKeyboardLayout.add(secondRow);

        KeyboardLayoutRow thirdRow = new KeyboardLayoutRow(10);
        thirdRow.mRowIndex = rowIdxCounter.getAndIncrement();
        msgKeyboardLayout.add(thirdRow);

        // The symbol layout reads its own gap dimension, while the letter layout reuses the number
        // keyboard's.
        float symbolKeyHGap = applicationContext.getResources().getDimension(R.dimen.default_symbol_keyboard_horizontal_key_extra_gap);
        KeyboardLayoutRow fourthRow = new KeyboardLayoutRow(4);
        fourthRow.setKeyItemWidthWeight(1.0f, 3.86f, 1.0f, 1.86f);
        fourthRow.setKeyItemLayoutPadding(0, symbolKeyHGap, symbolKeyHGap, symbolKeyHGap);
        fourthRow.mRowIndex = rowIdxCounter.getAndIncrement();
        msgKeyboardLayout.add(fourthRow);

        return msgKeyboardLayout;
    }
}
