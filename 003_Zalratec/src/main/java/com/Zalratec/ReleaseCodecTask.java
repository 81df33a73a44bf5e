/*
 * Releases the reader's codec when run; the codec field must not be null at that point.
 */
package com.Zalratec;

class ReleaseCodecTask implements Runnable {
    final PDFReader reader;

    ReleaseCodecTask(PDFReader instance) {
        this.reader = instance;
    }

    @Override
    public void run() {
        reader.mCodec.release();
    }
}
