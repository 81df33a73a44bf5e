/*
 * Orders word lines by the top coordinate of each line's first word, smallest first, through
 * Float.compareTo. Every line must hold at least one word.
 */
package com.Zalratec;

import com.artifex.mupdf.TextWord;

import java.util.Comparator;

class WordTopComparator implements Comparator {
    final TextExportThread exporter;

    WordTopComparator(TextExportThread textExportThread) {
        this.exporter = textExportThread;
    }

    @Override
    public int compare(Object word1, Object word2) {
        return compareTop((TextWord[]) word1, (TextWord[]) word2);
    }

    public int compareTop(TextWord[] word1, TextWord[] word2) {
        return Float.valueOf(word1[0].top).compareTo(Float.valueOf(word2[0].top));
    }
}
