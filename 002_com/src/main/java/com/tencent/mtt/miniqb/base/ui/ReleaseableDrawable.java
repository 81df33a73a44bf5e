/*
 * Single-method contract for objects whose resources are freed by calling release.
 */
package com.tencent.mtt.miniqb.base.ui;

/**
 * 可释放的图片
 */
public interface ReleaseableDrawable {
    void release();
}
