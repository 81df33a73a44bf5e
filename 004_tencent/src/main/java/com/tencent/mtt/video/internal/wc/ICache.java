/*
 * An abstract byte cache whose public readPos, writePos and cached fields are left for subclasses
 * and callers to keep in step with write, read and seek.
 */
package com.tencent.mtt.video.internal.wc;

import java.io.IOException;
import java.io.InputStream;

/**
 * A byte cache with read and write positions.
 */
public abstract class ICache {
    public int readPos;
    public int writePos;
    public boolean cached;

    public abstract int write(byte[] buffer, int offset, int length) throws IOException;

    public abstract int read(byte[] buffer, int offset, int length) throws IOException;

    public abstract void seek(int newPos);

    public abstract InputStream getInputStream() throws IOException;

    public abstract void close();
}
