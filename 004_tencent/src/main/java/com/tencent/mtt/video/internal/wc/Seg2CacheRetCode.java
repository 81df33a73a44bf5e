/*
 * Return codes for segment writes and reads; -1 and -2 mean different things in each direction.
 */
package com.tencent.mtt.video.internal.wc;

public class Seg2CacheRetCode  {
	public final static int WRITE_SEG_FILE_FILLED = -1;
	public final static int WRITE_IO_ERROR = -2;
	
	public final static int READ_NO_DATA = 0;
	public final static int READ_DATA_END = -1;
	public final static int READ_DATA_IO_ERROR = -2;
}
