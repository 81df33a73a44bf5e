package com.tencent.tmf.keyboard.component.preview;

import android.view.View;

/**
 * 用来预览按键信息的UI
 */
public interface IKeyItemPreview {

    /**
     * 更新预览的文字
     *
     * @param text 预览文字
     */
    void updatePreviewText(String text);

    /**
     * 显示预览UI
     *
     * @param parent 父View
     * @param x      x坐标
     * @param y      y坐标
     * @param width  UI 宽度
     * @param height UI 高度
     */
    void showPreview(View parent, float x, float y, float width, float height);

    /**
     * 释放预览键时触发
     */
    void onReleaseKey();

    /**
     * 隐藏预览UI
     */
    void dismiss();
}
