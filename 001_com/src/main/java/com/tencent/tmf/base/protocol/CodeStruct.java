/*
 * Wraps one int result code as a Jce struct at tag 0; -1 marks it unset, so writeTo omits it, and
 * readFrom keeps -1 when the tag is absent.
 */
package com.tencent.tmf.base.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class CodeStruct extends JceStruct {
    public int code = -1;

    @Override
    public final JceStruct newInit() {
        return new CodeStruct();
    }

    @Override
    public final void writeTo(JceOutputStream jceOutputStream) {
        int code = this.code;
        if (code != -1) {
            jceOutputStream.write(code, 0);
        }
    }

    @Override
    public final void readFrom(JceInputStream jceInputStream) {
        this.code = jceInputStream.read(this.code, 0, false);
    }
}
