/*
 * Converts a suggestion request to and from the JCE tagged format: writeTo emits each field under
 * its tag, and readFrom reads the same tags back into the fields, so the tag numbers in the two
 * methods must stay identical.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** Request for suggestions to a typed word (hotword.getAssociationalWords). Fields are tagged in the order listed. */
public final class AssociationalReq extends JceStruct {
    public String sKeyWord = "";
    public String sQua = "";
    public int iNum = 0;
    public byte[] sGUID = null;
    public int iItemRoom = 0;
    public int iFrom = 0;
    public String sQua2 = "";
    public int iSeqNo = 0;

    /**
     * Single-byte prototype that only tells readFrom that tag 3 is a byte array; it is shared by
     * every instance.
     */
    static byte[] cache_sGUID = new byte[]{0};

    @Override
    public void writeTo(JceOutputStream _os) {
        // Null strings and a null GUID are skipped, so their tags are absent on the wire, while
        // the ints are always written.
        if (sKeyWord != null) {
            _os.write(sKeyWord, 0);
        }
        if (sQua != null) {
            _os.write(sQua, 1);
        }
        _os.write(iNum, 2);
        if (sGUID != null) {
            _os.write(sGUID, 3);
        }
        _os.write(iItemRoom, 4);
        _os.write(iFrom, 5);
        if (sQua2 != null) {
            _os.write(sQua2, 6);
        }
        _os.write(iSeqNo, 7);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        sKeyWord = _is.readString(0, false);
        sQua = _is.readString(1, false);
        iNum = _is.read(iNum, 2, false);
        sGUID = _is.read(cache_sGUID, 3, false);
        iItemRoom = _is.read(iItemRoom, 4, false);
        iFrom = _is.read(iFrom, 5, false);
        sQua2 = _is.readString(6, false);
        iSeqNo = _is.read(iSeqNo, 7, false);
    }
}
