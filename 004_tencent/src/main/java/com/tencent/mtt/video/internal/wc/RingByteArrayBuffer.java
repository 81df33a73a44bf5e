/*
 * Fixed-size circular byte buffer guarded by its own lock, with readPos chasing writePos; equal
 * positions mean empty. read and write each move as many bytes as are available or fit, wrap at
 * SIZE, and return the count, which may be less than asked.
 */
package com.tencent.mtt.video.internal.wc;

public class RingByteArrayBuffer {
	private byte[] buff1;
	private int SIZE = 2 * 1024 * 1024;
	private int readPos = 0;
	private int writePos = 0;

	public RingByteArrayBuffer(int maxBufferSize) {
		SIZE = maxBufferSize;
		buff1 = new byte[SIZE];
	}

	public synchronized void reset() {
		readPos = 0;
		writePos = 0;
	}
	
	public synchronized void skip(int size) {
		readPos += size;
		if (readPos >= SIZE) {
			readPos = readPos-SIZE;
		}
	}

	public synchronized int read(byte[] buff, int offset, int size) {
		int currlen = 0;
		if (writePos > readPos) {
			currlen = readNormal(buff, offset, size);
		} else if (writePos < readPos) {
			// Data wraps here: first the tail up to SIZE, then from index 0 up to writePos.
			// Example: SIZE 8, readPos 6, writePos 3 and size 4 copy indices 6, 7, 0 and 1.
			int len1 = SIZE - readPos;
			if (len1 >= size) {
				System.arraycopy(buff1, readPos, buff, offset, size);
				readPos += size;
				if (readPos == SIZE) {
					readPos = 0;
				}
				currlen = size;
			} else {
				System.arraycopy(buff1, readPos, buff, offset, len1);
				readPos = 0;
				int len2 = readNormal(buff, offset + len1, size - len1);
				currlen = len1 + len2;
			}
		} else { // equal
			currlen = 0;
		}
		return currlen;
	}

	private int readNormal(byte[] buff, int offset, int size) {
		int currlen = 0;
		int len1 = writePos - readPos;
		currlen = len1 >= size ? size : len1;
		System.arraycopy(buff1, readPos, buff, offset, currlen);
		readPos += currlen;
		return currlen;
	}

	public synchronized int write(byte[] buff, int offset, int size) {
		int currlen = 0;
		if (writePos >= readPos) {
			int len1 = SIZE - writePos;
			if (len1 >= size) {
				System.arraycopy(buff, offset, buff1, writePos, size);
				writePos += size;
				currlen = size;
			} else {
				if (len1 > 0) {
					System.arraycopy(buff, offset, buff1, writePos, len1);
					writePos += len1;
					int len2 = write(buff, offset + len1, size - len1);
					currlen = len1 + len2;
				} else {
					// At the end of the array the writer wraps to 0 only if the reader has left
					// index 0; otherwise nothing is written and 0 is returned.
					if(readPos > 0) {
						writePos = 0;
						currlen = write(buff, offset, size);
					}
				}
			}
		} else {
			// When the writer is behind the reader, one slot stays free so writePos never reaches
			// readPos, which would read as empty. With readPos 5 and writePos 2, at most 2 bytes
			// fit.
			int len1 = readPos - writePos - 1;
			if(size < len1) {
				len1 = size;
			}
			System.arraycopy(buff, offset, buff1, writePos, len1);
			writePos += len1;
			currlen = len1;
		}
		return currlen;
	}

}
