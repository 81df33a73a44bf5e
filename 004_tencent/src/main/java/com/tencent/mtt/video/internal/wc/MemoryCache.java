/*
 * Keeps cached bytes in one growable array. Writes append at writePos, and reads copy from readPos
 * up to writePos. The array is allocated lazily at 1,232,896 bytes and released by close.
 */
package com.tencent.mtt.video.internal.wc;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MemoryCache extends ICache {

    private byte[] membuffer ;

    private void makeSureMemBuffer() {
	if(membuffer==null){
	    membuffer = new byte[1232896];
	}
    }
    
    
    @Override
    public int write(byte[] buffer, int offset, int length) throws IOException {
	makeSureMemBuffer();
	
	// Grows by four times the write length when space runs short. For example, length 1,232,896,
	// writePos 1,232,000 and a 2,000-byte write give 1,240,896.
	if(membuffer.length-writePos < length){
	    byte[] nbuffer = new byte[membuffer.length+4*length];
	    System.arraycopy(membuffer, 0, nbuffer, 0, membuffer.length);
	    membuffer = nbuffer;
	}

	System.arraycopy(buffer, offset, membuffer, writePos, length);
	writePos += length;
	return length;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
	// Returns -1 only once the data is marked cached and fully read. Before that, an empty buffer
	// yields 0.
	if(cached && writePos==readPos)
	    return -1;
	makeSureMemBuffer();

	int available = writePos-readPos;
	if(length>available)
	    length = available;
	System.arraycopy(membuffer, readPos, buffer, offset, length);
	readPos +=length ;
	return length;
    }

    @Override
    public void close() {
	readPos = 0;
	writePos = 0;
	membuffer = null;
    }

    @Override
    public InputStream getInputStream() throws IOException {
	// Exposes the unread bytes as a stream without advancing readPos.
	return new ByteArrayInputStream(membuffer, readPos, writePos-readPos);
    }


    @Override
    public void seek(int newPos) {
	// Moves only the read position, so later reads return bytes from newPos up to writePos.
	readPos = newPos;
    }
    

}
