package com.tencent.mtt.miniqb.basemodule.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** Asks which partner app a download belongs to (appdistribution.getPartnerAppInfo). Fields are tagged in the order listed. */
public final class PartnerAppReq extends JceStruct {
    public String sKey = "";
    public String sPartner = "";

    @Override
    public void writeTo(JceOutputStream _os) {
        if (sKey != null) {
            _os.write(sKey, 0);
        }
        if (sPartner != null) {
            _os.write(sPartner, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        sKey = _is.readString(0, false);
        sPartner = _is.readString(1, false);
    }
}
