package com.tencent.mtt.miniqb.base.ui.Framework;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

/** What the framework offers a loaded plugin: its container, closing, its API version and drawables by name. */
public interface IContainInterface {
    void doClose();

    ViewGroup getContain();

    int getAPIVersion();

    Drawable getDrawable(String src);
}
