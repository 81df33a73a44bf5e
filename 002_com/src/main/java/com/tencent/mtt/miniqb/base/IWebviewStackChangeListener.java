package com.tencent.mtt.miniqb.base;

import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;

/** Hears changes of the web view's history stack. */
public interface IWebviewStackChangeListener {
    void onNewHistory(IX5WebHistoryItem history);

    void onIndexChange(IX5WebHistoryItem history);

    void onRemoveHistory(IX5WebHistoryItem history);
}
