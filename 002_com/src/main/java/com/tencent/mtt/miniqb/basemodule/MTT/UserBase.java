package com.tencent.mtt.miniqb.basemodule.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** The reporting user (the shared instance; the report carries no user fields here). */
public final class UserBase extends JceStruct {

    private static final UserBase sInstance = new UserBase();

    public static UserBase getInstance() {
        return sInstance;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
    }

    @Override
    public void readFrom(JceInputStream _is) {
    }
}
