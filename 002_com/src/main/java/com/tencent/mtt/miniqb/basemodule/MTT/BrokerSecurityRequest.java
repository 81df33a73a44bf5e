/*
 * Packs a safety-check request as a JCE struct: the nested user info under tag 0, the page and
 * referrer under tags 1 and 2, then the type byte and the flag. Null values are skipped on write.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** Safety check of a page or download (Security.doSecurityReqest). Fields are tagged in the order listed. */
public final class BrokerSecurityRequest extends JceStruct {
    public BrokerUserInfo stUserInfo = null;
    public String strUrl = "";
    public String strReferfer = "";
    public byte cType = (byte) 0;
    public int iFlag = 0;

    /**
     * Prototype telling readFrom which struct to decode tag 0 into; it is shared across instances.
     */
    static BrokerUserInfo cache_stUserInfo = new BrokerUserInfo();

    @Override
    public void writeTo(JceOutputStream _os) {
        if (stUserInfo != null) {
            _os.write(stUserInfo, 0);
        }
        if (strUrl != null) {
            _os.write(strUrl, 1);
        }
        if (strReferfer != null) {
            _os.write(strReferfer, 2);
        }
        _os.write(cType, 3);
        _os.write(iFlag, 4);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Null when tag 0 is absent, as are the two strings when their tags are missing.
        stUserInfo = (BrokerUserInfo) _is.read(cache_stUserInfo, 0, false);
        strUrl = _is.readString(1, false);
        strReferfer = _is.readString(2, false);
        cType = _is.read(cType, 3, false);
        iFlag = _is.read(iFlag, 4, false);
    }
}
