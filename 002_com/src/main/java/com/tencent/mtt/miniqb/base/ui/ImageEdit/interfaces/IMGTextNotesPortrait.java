package com.tencent.mtt.miniqb.base.ui.ImageEdit.interfaces;

import android.view.View;

/** A text note placed over the edited image; its holder hears when it is shown, dismissed or removed. */
public interface IMGTextNotesPortrait {

    interface Callback {
        <V extends View & IMGTextNotes> void onShowing(V note);

        <V extends View & IMGTextNotes> void onDismiss(V note);

        /** Returns true when the holder took the note away. */
        <V extends View & IMGTextNotes> boolean onRemove(V note);
    }
}
