/*
 * Builds key lists for the letter, digit and symbol keyboards from fixed character sets. Each
 * provide method gets a copy of a lazily filled cache, then has the parent class append the
 * function keys for that keyboard. The shuffle happens only when a cache is first filled, so a
 * shuffled layout stays the same for as long as that cache keeps its entries.
 */
package com.tencent.tmf.keyboard.config;

import android.content.Context;

import com.tencent.tmf.keyboard.common.KeyPosition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Local key positions (configuration mode 1): letters in QWERTY order, digits and symbols shuffled once per
 * cache. Each key sends its own char as magic char, so there is no context.
 */
public class DefaultKeyPositionProvider extends AbstractKeyPositionProvider {
    private static final String LETTERS = "qwertyuiopasdfghjklzxcvbnm";
    private static final String DIGITS = "0123456789";
    private static final String SYMBOLS = "!@#$%^&*()-_=+[]{}<>;:'\",.?/~";

    @Override
    public List<KeyPosition> provideLetterKeyBoardPositions(Context context) {
        List<KeyPosition> result = copyOrBuild(mLetters, LETTERS, mShuffleLetterKeyPosition, true);
        appFnKeyItemForLetterKeyboard(result, context);
        return result;
    }

    @Override
    public List<KeyPosition> provideNumberKeyBoardPositions(Context context) {
        List<KeyPosition> result = copyOrBuild(mNumbers, DIGITS, mShuffleNumberKeyPosition, false);
        appFnKeyItemForNumberKeyboard(result, context);
        return result;
    }

    @Override
    public List<KeyPosition> provideSymbolKeyBoardPositions(Context context) {
        List<KeyPosition> result = copyOrBuild(mSymbols, SYMBOLS, mShuffleSymbolKeyPosition, false);
        appFnKeyItemForSymbolKeyboard(result, context);
        return result;
    }

    /**
     * Locks on the cache list so that concurrent callers fill it only once. The returned copy lets
     * function keys be appended without changing the cache.
     */
    private static List<KeyPosition> copyOrBuild(List<KeyPosition> cache, String chars, boolean shuffle, boolean letters) {
        synchronized (cache) {
            if (cache.isEmpty()) {
                for (char c : chars.toCharArray()) {
                    String text = String.valueOf(c);
                    // Letters carry their upper case as the second magic char, so 'q' becomes
                    // ('q', 'Q'), while digits and symbols carry the same char twice.
                    char upper = letters ? Character.toUpperCase(c) : c;
                    cache.add(new KeyPosition.KeyPositionBuilder(0).setDisplayContent(text, -1, -1)
                            .setMagicChar(c, upper).build());
                }
                if (shuffle) {
                    Collections.shuffle(cache);
                }
            }
            return new ArrayList<>(cache);
        }
    }
}
