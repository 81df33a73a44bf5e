/*
 * Declares one no-argument, no-result release() method for implementers to provide.
 */
package com.tencent.tmf.keyboard.common;

public interface IRelease {
    void release();
}
