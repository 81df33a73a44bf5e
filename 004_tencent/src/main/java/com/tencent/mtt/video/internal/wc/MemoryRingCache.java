/*
 * Caches bytes in a 1 MiB RingByteArrayBuffer created lazily. readPos and writePos count the bytes
 * moved rather than indexing the ring. Stream access and seeking throw
 * UnsupportedOperationException.
 */
package com.tencent.mtt.video.internal.wc;

import java.io.IOException;
import java.io.InputStream;

public class MemoryRingCache extends ICache {
    
    private RingByteArrayBuffer memorybuffer;
    
    private void makeSureCache(){
	if(memorybuffer==null){
	    memorybuffer = new RingByteArrayBuffer(1024*1024);
	}
    }

    @Override
    public int write(byte[] buffer, int offset, int length) throws IOException {
	makeSureCache();
	// writePos advances by the count the ring reports, not by the requested length.
	int len = memorybuffer.write(buffer, offset, length);
	writePos+=len;
	return len;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
	// Returns -1 once the data is marked cached and every written byte has been read.
	if(cached && writePos==readPos)
	    return -1;
	makeSureCache();
	
	int rlen = memorybuffer.read(buffer, offset, length);
	readPos+=rlen;
	return rlen;
    }

    @Override
    public void close() {
	readPos = 0;
	writePos = 0;
	// Unlike MemoryCache, close also clears the cached flag, so a reused instance starts out
	// incomplete.
	cached = false;
	memorybuffer = null;
    }

    @Override
    public InputStream getInputStream() throws IOException {
	throw new UnsupportedOperationException();
    }

    @Override
    public void seek(int newPos) {
	throw new UnsupportedOperationException();
    }

}
