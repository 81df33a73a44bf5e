/*
 * Reads the GIF header and global colour table, then walks the blocks: a graphic control extension
 * sets delay, disposal and transparency for the next image, and each image is LZW-decoded and
 * painted into the shared mPixels canvas. Every painted canvas becomes a new Bitmap appended to a
 * singly linked frame list under the object lock, so another thread can call next() while decoding
 * goes on. run closes the stream and sends a final parseOk to the action when there is one.
 */
package com.tencent.mtt.miniqb.base.ui.ImageScan;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a GIF on its own thread into a ring of full frames (each composed over the previous one
 * by the GIF's disposal rules, with its delay). The action hears parseOk(true, n) after the first
 * frame, parseOk(true, -1) at the end and parseOk(false, -1) when the data is no GIF.
 */
public class GifDecoder extends Thread {
    /**
     * Size of the LZW code table: GIF codes are at most 12 bits wide, so there are 4096 entries.
     */
    private static final int MAX_STACK = 4096;

    /**
     * Logical screen size from the header; every frame is a full canvas of this size.
     */
    public int width;
    public int height;

    private InputStream mIn;
    private final GifAction mAction;
    private GifFrame mFirst;
    private GifFrame mLast;
    private GifFrame mCurrent;
    private int mFrameCount;

    // decoding state
    private int[] mGlobalTable;
    /**
     * Settings from the last graphic control extension; readImage resets them after use so they
     * apply to one image only.
     */
    private int mDelay;
    private int mDispose;
    /**
     * Disposal method and rectangle of the previous image, applied before the next one is painted.
     */
    private int mLastDispose;
    private int mLastIx, mLastIy, mLastIw, mLastIh;
    private boolean mTransparency;
    private int mTransIndex;
    /**
     * The composed canvas (width * height ARGB pixels), carried from frame to frame.
     */
    private int[] mPixels;

    public GifDecoder(InputStream in, GifAction action) {
        mIn = in;
        mAction = action;
    }

    public GifDecoder(byte[] data, GifAction action) {
        this(new ByteArrayInputStream(data), action);
    }

    @Override
    public void run() {
        boolean ok;
        try {
            ok = decode();
        } catch (IOException | RuntimeException e) {
            // Truncated data or any runtime error ends as failure, even when frames were already
            // delivered.
            ok = false;
        } finally {
            try {
                // The decoder closes the stream whatever happened.
                if (mIn != null) {
                    mIn.close();
                }
            } catch (IOException e) {
                // closing only
            }
        }
        if (mAction != null) {
            // A run that returns true but decoded no frame also reports false.
            mAction.parseOk(ok && mFrameCount > 0, -1);
        }
    }

    private int read() throws IOException {
        int b = mIn.read();
        // End of stream becomes an IOException, so a short file fails instead of reading -1 as
        // data.
        if (b < 0) {
            throw new IOException("end of GIF data");
        }
        return b;
    }

    private int readShort() throws IOException {
        // Little-endian: the bytes 0x40, 0x01 give 0x140 = 320.
        return read() | (read() << 8);
    }

    private int[] readColorTable(int size) throws IOException {
        // Always 256 entries, so any 8-bit index is in range even for smaller tables; unused
        // entries stay 0.
        int[] table = new int[256];
        for (int i = 0; i < size; i++) {
            table[i] = 0xFF000000 | (read() << 16) | (read() << 8) | read();
        }
        return table;
    }

    /**
     * GIF sub-blocks: a length byte followed by that many bytes, repeated until a zero-length
     * block.
     */
    private byte[] readBlocks() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int n;
        while ((n = read()) > 0) {
            for (int i = 0; i < n; i++) {
                out.write(read());
            }
        }
        return out.toByteArray();
    }

    private boolean decode() throws IOException {
        StringBuilder sig = new StringBuilder();
        // The six-byte signature; only its first three characters are checked.
        for (int i = 0; i < 6; i++) {
            sig.append((char) read());
        }
        if (!sig.toString().startsWith("GIF")) {
            return false;
        }
        width = readShort();
        height = readShort();
        int packed = read();
        read(); // background color index
        read(); // aspect ratio
        // Bit 7 flags a global table, and the low three bits n give 2 << n entries; for example, 7
        // gives 256.
        if ((packed & 0x80) != 0) {
            mGlobalTable = readColorTable(2 << (packed & 7));
        }
        mPixels = new int[width * height];
        while (true) {
            int code = read();
            // 0x2C starts an image, 0x21 an extension (0xF9 is the graphic control one) and 0x3B
            // ends the file; zero bytes between blocks are skipped, and any other byte stops
            // decoding while keeping what was decoded.
            if (code == 0x2C) {
                readImage();
            } else if (code == 0x21) {
                int label = read();
                if (label == 0xF9) {
                    read(); // block size
                    int p = read();
                    // In the packed byte, bits 2-4 hold the disposal method and bit 0 the
                    // transparency flag.
                    mDispose = (p >> 2) & 7;
                    mTransparency = (p & 1) != 0;
                    // Delay is in hundredths of a second; for example, 5 becomes 50 ms.
                    mDelay = readShort() * 10;
                    mTransIndex = read();
                    read(); // terminator
                } else {
                    readBlocks();
                }
            } else if (code == 0x3B) {
                return true;
            } else if (code != 0) {
                return mFrameCount > 0;
            }
        }
    }

    private void readImage() throws IOException {
        int ix = readShort();
        int iy = readShort();
        int iw = readShort();
        int ih = readShort();
        int packed = read();
        boolean interlace = (packed & 0x40) != 0;
        // A local table replaces the global one for this image only.
        int[] table = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : mGlobalTable;
        if (table == null) {
            throw new IOException("no color table");
        }
        int minCodeSize = read();
        byte[] data = readBlocks();
        // Indices come in stored row order; interlaced rows are placed further below.
        byte[] indices = lzw(data, minCodeSize, iw * ih);

        // Disposal 2 from the previous image clears its rectangle, clamped to the canvas, to 0
        // (transparent) before this image is painted.
        if (mLastDispose == 2) {
            int right = Math.min(mLastIx + mLastIw, width);
            int left = Math.min(mLastIx, right);
            for (int y = mLastIy; y < Math.min(mLastIy + mLastIh, height); y++) {
                java.util.Arrays.fill(mPixels, y * width + left, y * width + right, 0);
            }
        }
        // Disposal 3 undoes this image after it is shown: the canvas is saved now and restored
        // once the frame bitmap is made.
        int[] before = mDispose == 3 ? mPixels.clone() : null;
        // Interlace passes place rows 0, 8, 16... then 4, 12... then 2, 6... then 1, 3...; for ih
        // = 10 the stored rows map to 0, 8, 4, 2, 6, 1, 3, 5, 7, 9.
        int pass = 1;
        int inc = 8;
        int line = 0;
        for (int i = 0; i < ih; i++) {
            int row = i;
            if (interlace) {
                if (line >= ih) {
                    pass++;
                    switch (pass) {
                        case 2:
                            line = 4;
                            break;
                        case 3:
                            line = 2;
                            inc = 4;
                            break;
                        default:
                            line = 1;
                            inc = 2;
                            break;
                    }
                }
                row = line;
                line += inc;
            }
            int y = iy + row;
            // Rows and columns that fall past the canvas are skipped.
            if (y >= height) {
                continue;
            }
            for (int x = 0; x < iw && ix + x < width; x++) {
                int index = indices[i * iw + x] & 0xFF;
                // Transparent indices leave the canvas pixel as it is, so earlier frames show
                // through.
                if (!mTransparency || index != mTransIndex) {
                    mPixels[y * width + ix + x] = table[index];
                }
            }
        }
        // createBitmap copies the pixels, so later changes to mPixels leave this frame as it is.
        Bitmap image = Bitmap.createBitmap(mPixels, width, height, Bitmap.Config.ARGB_8888);
        addFrame(new GifFrame(image, mDelay));
        if (before != null) {
            mPixels = before;
        }
        mLastDispose = mDispose;
        mLastIx = ix;
        mLastIy = iy;
        mLastIw = iw;
        mLastIh = ih;
        // Reset so an image without its own control extension gets no delay, disposal or
        // transparency.
        mTransparency = false;
        mDispose = 0;
        mDelay = 0;
    }

    /** LZW decoding of one image's data into count color indices (missing ones stay 0). */
    private static byte[] lzw(byte[] data, int minCodeSize, int count) {
        byte[] out = new byte[count];
        // For example, minCodeSize 2 gives clear 4, end 5, first free code 6, and codes start 3
        // bits wide.
        int clear = 1 << minCodeSize;
        int end = clear + 1;
        short[] prefix = new short[MAX_STACK];
        byte[] suffix = new byte[MAX_STACK];
        byte[] stack = new byte[MAX_STACK + 1];
        int available = clear + 2;
        int codeSize = minCodeSize + 1;
        int mask = (1 << codeSize) - 1;
        int old = -1;
        int first = 0;
        // Codes below clear stand for themselves.
        for (int c = 0; c < clear; c++) {
            suffix[c] = (byte) c;
        }
        int bits = 0;
        int datum = 0;
        int pos = 0;
        int op = 0;
        while (op < count) {
            // Bits are taken low bit first across the data bytes; running out of data ends with
            // what was decoded so far.
            while (bits < codeSize) {
                if (pos >= data.length) {
                    return out;
                }
                datum |= (data[pos++] & 0xFF) << bits;
                bits += 8;
            }
            int code = datum & mask;
            datum >>= codeSize;
            bits -= codeSize;
            // Clear resets the code width and the table, and the next code is output as it is.
            if (code == clear) {
                codeSize = minCodeSize + 1;
                mask = (1 << codeSize) - 1;
                available = clear + 2;
                old = -1;
                continue;
            }
            // The end code, or a code not yet defined, stops decoding.
            if (code == end || code > available) {
                return out;
            }
            if (old == -1) {
                out[op++] = suffix[code];
                old = code;
                first = code;
                continue;
            }
            int in = code;
            int top = 0;
            // A code that is only now being defined is the previous string plus that string's
            // first index.
            if (code == available) {
                stack[top++] = (byte) first;
                code = old;
            }
            // Walks the prefix chain, pushing indices in reverse; the stack is read back to front
            // below.
            while (code > clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xFF;
            stack[top++] = (byte) first;
            // The new entry is the previous string plus this string's first index; the table stops
            // growing at 4096.
            if (available < MAX_STACK) {
                prefix[available] = (short) old;
                suffix[available] = (byte) first;
                available++;
                // The width grows when the next free code needs one more bit: with 3-bit codes,
                // reaching 8 switches to 4 bits, up to 12.
                if ((available & mask) == 0 && available < MAX_STACK) {
                    codeSize++;
                    mask = (1 << codeSize) - 1;
                }
            }
            old = in;
            // Output is cut at count, so extra indices are dropped.
            while (top > 0 && op < count) {
                out[op++] = stack[--top];
            }
        }
        return out;
    }

    private synchronized void addFrame(GifFrame frame) {
        // The first frame is also where the playback cursor starts.
        if (mFirst == null) {
            mFirst = frame;
            mCurrent = frame;
        } else {
            mLast.nextFrame = frame;
        }
        mLast = frame;
        mFrameCount++;
        if (mAction != null) {
            // Called on the decoding thread with the lock held, once per frame, with the count so
            // far.
            mAction.parseOk(true, mFrameCount);
        }
    }

    public synchronized int getFrameCount() {
        return mFrameCount;
    }

    /** The first frame's picture, or null before it is decoded. */
    public synchronized Bitmap getImage() {
        return mFirst == null ? null : mFirst.image;
    }

    public synchronized GifFrame getCurrentFrame() {
        return mCurrent;
    }

    /** Moves to the next frame (after the last: the first) and answers it. */
    public synchronized GifFrame next() {
        // Null until the first frame has been added.
        if (mCurrent == null) {
            return null;
        }
        // Wraps to the first frame; while decoding goes on, the end of the list is simply the
        // newest frame so far.
        mCurrent = mCurrent.nextFrame != null ? mCurrent.nextFrame : mFirst;
        return mCurrent;
    }

    /** Releases the pictures. */
    public synchronized void free() {
        // Recycles every frame's bitmap and clears the list and cursor, so getImage and next
        // answer null afterwards.
        for (GifFrame f = mFirst; f != null; f = f.nextFrame) {
            if (f.image != null && !f.image.isRecycled()) {
                f.image.recycle();
            }
            f.image = null;
        }
        mFirst = null;
        mLast = null;
        mCurrent = null;
        mFrameCount = 0;
    }
}
