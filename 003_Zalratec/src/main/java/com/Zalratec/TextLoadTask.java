/*
 * Loads the page view's words on a background thread. On the UI thread it installs them, unless
 * the task was cancelled or the result is null. It then aligns each line so that every word shares
 * the line's topmost top and bottommost bottom, and redraws.
 */
package com.Zalratec;

import android.os.AsyncTask;

import com.artifex.mupdf.TextWord;

class TextLoadTask extends AsyncTask<Void, Void, TextWord[][]> {
    final PDFPageView view;

    TextLoadTask(PDFPageView pdfPageView) {
        this.view = pdfPageView;
    }

    @Override
    protected TextWord[][] doInBackground(Void... voids) {
        return loadWords(voids);
    }

    @Override
    protected void onPostExecute(TextWord[][] textWords) {
        applyWords(textWords);
    }

    protected TextWord[][] loadWords(Void... param) {
        return view.loadPageWords();
    }

    protected void applyWords(TextWord[][] words) {
        if (!this.isCancelled() && words != null) {
            view.pageWords = words;
            float top, bot;
            //对齐一下同行的word
            for (TextWord[] line : view.pageWords) {
                // For example, words with tops 10 and 12 and bottoms 20 and 22 both end up
                // spanning 10 to 22.
                top = line[0].top;
                bot = line[0].bottom;
                for (TextWord word : line) {
                    if (word.top < top) top = word.top;
                    if (word.bottom > bot) bot = word.bottom;
                }
                for (TextWord word : line) {
                    word.top = top;
                    word.bottom = bot;
                }
            }
            view.invalidate();
        }
    }
}
