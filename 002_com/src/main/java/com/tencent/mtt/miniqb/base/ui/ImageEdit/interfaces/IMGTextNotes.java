/*
 * Combines the text-note and view portrait contracts into a single type.
 */
package com.tencent.mtt.miniqb.base.ui.ImageEdit.interfaces;

public interface IMGTextNotes extends IMGTextNotesPortrait, IMGViewPortrait{

}
