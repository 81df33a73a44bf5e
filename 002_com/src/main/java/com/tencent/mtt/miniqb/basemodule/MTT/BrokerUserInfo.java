/*
 * Encodes the user part of a safety check as a JCE struct nested inside the request: the GUID
 * bytes under tag 0, five strings under tags 1 to 5 and the CPU byte under tag 6.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** The user in a safety check: guid, QUA, channel, APN, CPU. Fields are tagged in the order listed. */
public final class BrokerUserInfo extends JceStruct {
    public byte[] sGUID = null;
    public String sQUA = "";
    public String sLC = "";
    public String sIMEI = "";
    public String sChannelId = "";
    public String sAPN = "";
    public byte cARMV7 = (byte) 0;

    /**
     * Prototype that marks tag 0 as a byte array for readFrom; only its type matters.
     */
    static byte[] cache_sGUID = new byte[]{0};

    @Override
    public void writeTo(JceOutputStream _os) {
        // A null GUID is skipped on write and comes back null from readFrom, not as an empty
        // array.
        if (sGUID != null) {
            _os.write(sGUID, 0);
        }
        if (sQUA != null) {
            _os.write(sQUA, 1);
        }
        if (sLC != null) {
            _os.write(sLC, 2);
        }
        if (sIMEI != null) {
            _os.write(sIMEI, 3);
        }
        if (sChannelId != null) {
            _os.write(sChannelId, 4);
        }
        if (sAPN != null) {
            _os.write(sAPN, 5);
        }
        _os.write(cARMV7, 6);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        sGUID = _is.read(cache_sGUID, 0, false);
        sQUA = _is.readString(1, false);
        sLC = _is.readString(2, false);
        sIMEI = _is.readString(3, false);
        sChannelId = _is.readString(4, false);
        sAPN = _is.readString(5, false);
        cARMV7 = _is.read(cARMV7, 6, false);
    }
}
