/*
 * Exports the document's text to "<tempPath>/<title>.txt" while holding the codec lock. Each
 * page's word lines are sorted top to bottom, words are written back to back in UTF-8, and each
 * line ends with CRLF. The listener gets action 201 with the file path when the file is non-empty,
 * or 202 when it is empty or an error occurs. The finally block sets the stop flag and ends codec
 * access on every path.
 */
package com.Zalratec;

import android.os.Bundle;

import com.artifex.mupdf.TextWord;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

class TextExportThread extends Thread {
    final PDFReader reader;

    TextExportThread(PDFReader instance) {
        super();
        this.reader = instance;
    }

    @Override
    public void run() {
        if (reader.mCodec != null) {
            reader.mCodec.lock();
            try {
                if (reader.forceQuit.get()) return;

                File exportTextFile = new File(reader.mTempPath + "/" + reader.mTitle + ".txt");
                if (!exportTextFile.exists()) {
                    exportTextFile.createNewFile();
                }

                // Opening the stream truncates any earlier export, so a rerun replaces the file
                // rather than appending to it.
                FileOutputStream outputStream = new FileOutputStream(exportTextFile);
                try {
                WordTopComparator wordTopComparator = new WordTopComparator(this);
                for (int i = 0; i < reader.mCodec.getPageCount(); i++) {
                    // Either flag stops the export before the next page. The partial file stays on
                    // disk, but no result is sent.
                    if (reader.forceQuit.get() || reader.mStopGetContent.get()) {
                        break;
                    }

                    TextWord[][] words = reader.mCodec.extractWords(i);
                    Arrays.sort(words, wordTopComparator);

                    for (TextWord[] line : words) {
                        for (TextWord word : line) {
                            // No separator is added between words.
                            outputStream.write(word.text.getBytes("UTF-8"));
                        }
                        outputStream.write("\r\n".getBytes("UTF-8"));
                    }
                }
                } finally {
                    outputStream.close();
                }

                Bundle bundle = new Bundle();
                bundle.putString("pdf_content_path", exportTextFile.getAbsolutePath());

                if ((!reader.forceQuit.get()) && (!reader.mStopGetContent.get()) && (reader.myListener != null)) {
                    if (exportTextFile.length() > 0L) {
                        reader.myListener.callbackAction(201, bundle, null);
                    } else {
                        reader.myListener.callbackAction(202, null, null);
                    }
                }

            } catch (Throwable e) {
                reader.reportException(e);
                e.printStackTrace();

                if (reader.myListener != null) {
                    reader.myListener.callbackAction(202, null, null);
                }

            } finally {
                reader.mStopGetContent.set(true);
                reader.mCodec.endAccess();
                reader.mCodec.unlock();
            }
            super.run();
        }
    }
}
