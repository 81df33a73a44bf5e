/*
 * Carries one record of timestamp, type, size, version and byte payload as a Jce struct under tags
 * 0 to 4. writeTo emits a field only when it differs from its zero or null default, and readFrom
 * reads the same tags as optional. Both methods must keep the tag numbers and their order in step.
 */
package com.tencent.tmf.base.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class DataItemStruct extends JceStruct {
    /**
     * Passed to read for tag 4 so that the byte-array overload is chosen.
     */
    static byte[] DEFAULT_DATA = new byte[1];
    public byte[] data = null;
    public int size = 0;
    public long timestamp = 0;
    public int type = 0;
    public int version = 0;

    static {
        DEFAULT_DATA[0] = 0;
    }

    @Override
    public final JceStruct newInit() {
        return new DataItemStruct();
    }

    @Override
    public final void writeTo(JceOutputStream jceOutputStream) {
        long timestamp = this.timestamp;
        // A zero field is left out of the stream, and the reader then keeps its own zero default.
        if (timestamp != 0) {
            jceOutputStream.write(timestamp, 0);
        }
        int type = this.type;
        if (type != 0) {
            jceOutputStream.write(type, 1);
        }
        int size = this.size;
        if (size != 0) {
            jceOutputStream.write(size, 2);
        }
        int version = this.version;
        if (version != 0) {
            jceOutputStream.write(version, 3);
        }
        byte[] data = this.data;
        if (data != null) {
            jceOutputStream.write(data, 4);
        }
    }

    @Override
    public final void readFrom(JceInputStream jceInputStream) {
        this.timestamp = jceInputStream.read(this.timestamp, 0, false);
        this.type = jceInputStream.read(this.type, 1, false);
        this.size = jceInputStream.read(this.size, 2, false);
        this.version = jceInputStream.read(this.version, 3, false);
        this.data = jceInputStream.read(DEFAULT_DATA, 4, false);
    }
}
