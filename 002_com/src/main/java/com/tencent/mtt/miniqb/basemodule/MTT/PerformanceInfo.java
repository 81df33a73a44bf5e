/*
 * Stores one timestamp in milliseconds since the epoch and serializes it as a JCE long under tag
 * 0; call stat() before sending, or lTime stays 0.
 */
package com.tencent.mtt.miniqb.basemodule.MTT;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/** One performance record; stat() stamps the moment it is taken. */
public final class PerformanceInfo extends JceStruct {
    public long lTime = 0;

    public void stat() {
        lTime = System.currentTimeMillis();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(lTime, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        lTime = _is.read(lTime, 0, false);
    }
}
