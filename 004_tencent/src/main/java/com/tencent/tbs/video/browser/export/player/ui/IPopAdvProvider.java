package com.tencent.tbs.video.browser.export.player.ui;

import android.view.View;

/**
 * Supplies the pop-up ads.
 */
public interface IPopAdvProvider {
    /** Kinds of pop-up ads; a later kind does not replace an earlier one that is showing. */
    enum AdvType {
        OPERATION, RECOMMEND, LIVE
    }

    AdvType getAdvType();

    PopAdvDlgParams getPopAdvDlgParams();

    View getPopAdvView();
}
