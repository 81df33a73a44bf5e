/*
 * Reads and writes an item in the JCE tagged binary format: a common-data struct at tag 0, a
 * private-data struct at tag 1, an int type at tag 2 and a byte array at tag 3. The static cache_
 * objects are shared prototypes that tell the reader which type each tag holds.
 */
package com.tencent.tbs.ad.plugin.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class UgDataItem extends JceStruct {
    static UgDataComm cache_stUgDataComm =
            new UgDataComm();
    public UgDataComm stUgDataComm = null;
    static UgPrivateData cache_stUgPrivateData =
            new UgPrivateData();
    public UgPrivateData stUgPrivateData = null;
    static int cache_eDataInfoExType = 0;
    public int eDataInfoExType = 0;
    public byte[] vbDataInfoEx = null;
    static byte[] cache_vbDataInfoEx =
            new byte[1];

    public UgDataItem() {
    }

    public UgDataItem(UgDataComm ugDataComm, UgPrivateData ugPrivateData, int dataInfoExType, byte[] dataInfoEx) {
        stUgDataComm = ugDataComm;
        stUgPrivateData = ugPrivateData;
        eDataInfoExType = dataInfoExType;
        vbDataInfoEx = dataInfoEx;
    }

    /**
     * Null struct and array fields are skipped, leaving their tags absent; tag 2 is always
     * written, even when it is zero.
     */
    public void writeTo(JceOutputStream jceOutputStream) {
        if (stUgDataComm != null) {
            jceOutputStream.write(stUgDataComm, 0);
        }
        if (stUgPrivateData != null) {
            jceOutputStream.write(stUgPrivateData, 1);
        }
        jceOutputStream.write(eDataInfoExType, 2);
        if (vbDataInfoEx != null) {
            jceOutputStream.write(vbDataInfoEx, 3);
        }
    }

    /**
     * All four tags are read as optional; a missing tag 2 keeps the current int value.
     */
    public void readFrom(JceInputStream jceInputStream) {
        stUgDataComm = (UgDataComm) jceInputStream.read(cache_stUgDataComm, 0, false);
        stUgPrivateData = (UgPrivateData) jceInputStream.read(cache_stUgPrivateData, 1, false);
        eDataInfoExType = jceInputStream.read(eDataInfoExType, 2, false);
        vbDataInfoEx = jceInputStream.read(cache_vbDataInfoEx, 3, false);
    }

    static {
        // Sets the single byte of the prototype array used to read tag 3.
        cache_vbDataInfoEx[0] = 0;
    }
}
