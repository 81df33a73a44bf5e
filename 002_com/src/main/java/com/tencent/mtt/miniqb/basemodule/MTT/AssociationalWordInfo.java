/*
 * Encodes one suggestion entry as a JCE struct: writeTo puts its twelve fields under tags 0 to 11
 * and skips null strings and a null rich-media struct. readFrom reads every tag as optional, so a
 * peer may leave out any of them.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** One address-bar suggestion: the word, its page, how it shows (type, tag, button, icon, rich media). Fields are tagged in the order listed. */
public final class AssociationalWordInfo extends JceStruct {
    public String sAssociationalWordName = "";
    public int iType = 0;
    public String sUrl = "";
    public int iUrlType = 0;
    public int iPriority = 0;
    public String sButtonName = "";
    public String sTagName = "";
    public String sUpdateInfo = "";
    public String sIconURL = "";
    public AssWordRichMediaData sRichMediaData = null;
    public int uiButtonRGBNum = 0;
    public String sActUrl = "";

    /**
     * Prototype that tells readFrom which struct class to decode tag 9 into; it is shared by every
     * instance.
     */
    static AssWordRichMediaData cache_sRichMediaData = new AssWordRichMediaData();

    @Override
    public void writeTo(JceOutputStream _os) {
        // The tag numbers here must match readFrom and the peer; renumbering a field breaks
        // decoding of data received from it.
        if (sAssociationalWordName != null) {
            _os.write(sAssociationalWordName, 0);
        }
        _os.write(iType, 1);
        if (sUrl != null) {
            _os.write(sUrl, 2);
        }
        _os.write(iUrlType, 3);
        _os.write(iPriority, 4);
        if (sButtonName != null) {
            _os.write(sButtonName, 5);
        }
        if (sTagName != null) {
            _os.write(sTagName, 6);
        }
        if (sUpdateInfo != null) {
            _os.write(sUpdateInfo, 7);
        }
        if (sIconURL != null) {
            _os.write(sIconURL, 8);
        }
        if (sRichMediaData != null) {
            _os.write(sRichMediaData, 9);
        }
        _os.write(uiButtonRGBNum, 10);
        if (sActUrl != null) {
            _os.write(sActUrl, 11);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        sAssociationalWordName = _is.readString(0, false);
        // Integer fields keep their current value when their tag is absent, so a fresh instance
        // ends with 0; strings become null instead of empty.
        iType = _is.read(iType, 1, false);
        sUrl = _is.readString(2, false);
        iUrlType = _is.read(iUrlType, 3, false);
        iPriority = _is.read(iPriority, 4, false);
        sButtonName = _is.readString(5, false);
        sTagName = _is.readString(6, false);
        sUpdateInfo = _is.readString(7, false);
        sIconURL = _is.readString(8, false);
        // Null when tag 9 is absent, so code reading the rich media must check for it.
        sRichMediaData = (AssWordRichMediaData) _is.read(cache_sRichMediaData, 9, false);
        uiButtonRGBNum = _is.read(uiButtonRGBNum, 10, false);
        sActUrl = _is.readString(11, false);
    }
}
