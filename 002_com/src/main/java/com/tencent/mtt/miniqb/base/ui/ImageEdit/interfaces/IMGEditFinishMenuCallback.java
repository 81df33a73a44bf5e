/*
 * Finish-menu results: a share type, then FinishEdit with null or the saved path.
 */
package com.tencent.mtt.miniqb.base.ui.ImageEdit.interfaces;

public interface IMGEditFinishMenuCallback {
    public void FinishEdit(String path);
    public void CancelEdit();
    public void shareType(int type);
}
