package com.tencent.mtt.miniqb.base.ui;

import android.content.Context;

/** The panel layer over the mini browser's main window (its menus). */
public class MainWindowPanelLayer extends PanelLayer {
    public MainWindowPanelLayer(Context context) {
        super(context);
    }
}
