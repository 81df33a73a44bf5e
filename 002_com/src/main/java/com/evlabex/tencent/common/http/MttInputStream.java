package com.evlabex.tencent.common.http;

import java.io.IOException;
import java.io.InputStream;

/** The body stream of an {@link MttResponse}. */
public class MttInputStream {
    /** Told of each chunk {@link #readFully} receives. */
    public interface recvFullyBack {
        void recvDataLen(int len);
    }

    private final InputStream mImpl;

    public MttInputStream(InputStream impl) {
        mImpl = impl;
    }

    public InputStream getImpl() {
        return mImpl;
    }

    public int read() throws IOException {
        return mImpl.read();
    }

    public int read(byte[] buffer) throws IOException {
        return mImpl.read(buffer);
    }

    public int read(byte[] buffer, int offset, int len) throws IOException {
        return mImpl.read(buffer, offset, len);
    }

    /**
     * Reads until len bytes are in buffer from offset or the stream ends; returns the count read, -1 if the stream
     * ended before any byte.
     */
    public int readFully(byte[] buffer, int offset, int len, recvFullyBack back) throws IOException {
        int total = 0;
        while (total < len) {
            int n = mImpl.read(buffer, offset + total, len - total);
            if (n < 0) {
                break;
            }
            total += n;
            if (back != null && n > 0) {
                back.recvDataLen(n);
            }
        }
        return total == 0 && len > 0 ? -1 : total;
    }

    public void close() throws IOException {
        mImpl.close();
    }
}
