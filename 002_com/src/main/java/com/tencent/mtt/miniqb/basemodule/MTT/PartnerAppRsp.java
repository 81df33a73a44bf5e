package com.tencent.mtt.miniqb.basemodule.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** The partner app of a download: its package and the parameter for its detail page. Fields are tagged in the order listed. */
public final class PartnerAppRsp extends JceStruct {
    public String sPackage = "";
    public String sParam = "";

    @Override
    public void writeTo(JceOutputStream _os) {
        if (sPackage != null) {
            _os.write(sPackage, 0);
        }
        if (sParam != null) {
            _os.write(sParam, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        sPackage = _is.readString(0, false);
        sParam = _is.readString(1, false);
    }
}
