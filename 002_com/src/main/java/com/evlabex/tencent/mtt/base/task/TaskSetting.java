/*
 * Holds the 4096-byte chunk size PictureTask uses for stream reads.
 */
package com.evlabex.tencent.mtt.base.task;

public class TaskSetting {
    /** 流缓冲区大小  */
    public static final int BUFFER_SIZE = 4096;
}
