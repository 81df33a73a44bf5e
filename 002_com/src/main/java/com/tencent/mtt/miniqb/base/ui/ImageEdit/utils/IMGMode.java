package com.tencent.mtt.miniqb.base.ui.ImageEdit.utils;

/**
 * the edit modes of the image editor
 *
 */
public enum IMGMode {

    /** default mode */
    NONE,
    /** Graffiti */
    GRAFFITI,
    /** text input*/
    TEXTINPUT,
    /** mosaic */
    MOSAIC,
    /** crop */
    CROP,

}
