/*
 * Integer codes that tag content as text (1), image (2) or video (3).
 */
package com.tencent.mtt.video.internal.jce.Live;

import java.io.Serializable;

public final class ContentType implements Serializable {
    public static final int _CT_IMAGE = 2;
    public static final int _CT_TEXT = 1;
    public static final int _CT_VIDEO = 3;
}
