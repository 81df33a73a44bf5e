/*
 * A JCE-serializable record for one string-keyed profile entry, used by KvProfileService to cache
 * and queue tag writes. writeTo encodes the fields under tags 0 to 11, leaving out those at their
 * default values, and readFrom reads the same tags back.
 */
package com.tencent.tmf.profile.kvdb;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 存放字符串key value相关字段的类
 */
public final class ProfileStringItem extends JceStruct {
    /**
     * Passed as the array argument when reading tag 5, where bytesValue itself may be null.
     */
    static byte[] emptyBytes;

    static {
        emptyBytes = new byte[1];
        emptyBytes[0] = 0;
    }

    public int valueType;
    public int key;
    public int intValue;
    public long longValue;
    public String stringValue;
    public byte[] bytesValue;
    public boolean boolValue;
    public short shortValue;
    // 时间戳
    public long timestamp;

    public String tagKey;
    public int opType;
    public int sequence;

    public ProfileStringItem() {
        this.valueType = 0;
        this.key = 0;
        this.intValue = 0;
        this.longValue = 0;
        // stringValue and tagKey start empty rather than null, so writeTo emits tags 4 and 9
        // unless a caller sets them to null.
        this.stringValue = "";
        this.bytesValue = null;
        this.boolValue = false;
        this.shortValue = 0;
        this.timestamp = 0;
        this.tagKey = "";
        this.opType = 0;
        // -1 marks sequence as unset, and writeTo skips tag 11 at this value.
        this.sequence = -1;
    }

    @Override
    public JceStruct newInit() {
        return new ProfileStringItem();
    }

    @Override
    public void writeTo(JceOutputStream stream) {
        if (0 != this.valueType)
            stream.write(this.valueType, 0);

        if (0 != this.key) {
            stream.write(this.key, 1);
        }

        if (0 != this.intValue) {
            stream.write(this.intValue, 2);
        }

        if (0 != this.longValue) {
            stream.write(this.longValue, 3);
        }

        if (null != this.stringValue) {
            stream.write(this.stringValue, 4);
        }

        if (null != this.bytesValue) {
            stream.write(this.bytesValue, 5);
        }

        // boolValue is the only field written unconditionally, so false still appears in the
        // output.
        stream.write(this.boolValue, 6);

        if (0 != this.shortValue) {
            stream.write(this.shortValue, 7);
        }

        if (0 != this.timestamp) {
            stream.write(this.timestamp, 8);
        }

        if (null != this.tagKey)
            stream.write(this.tagKey, 9);

        if (0 != this.opType)
            stream.write(this.opType, 10);

        if (-1 != this.sequence)
            stream.write(this.sequence, 11);

    }

    @Override
    public void readFrom(JceInputStream stream) {
        // Tag numbers here must match writeTo one for one; changing only one side breaks decoding
        // of items already stored or sent.
        this.valueType = stream.read(this.valueType, 0, false);
        this.key = stream.read(this.key, 1, false);
        this.intValue = stream.read(this.intValue, 2, false);
        this.longValue = stream.read(this.longValue, 3, false);
        this.stringValue = stream.readString(4, false);
        this.bytesValue = stream.read(emptyBytes, 5, false);
        this.boolValue = stream.read(this.boolValue, 6, false);
        this.shortValue = stream.read(this.shortValue, 7, false);
        this.timestamp = stream.read(this.timestamp, 8, false);
        this.tagKey = stream.readString(9, false);
        this.opType = stream.read(this.opType, 10, false);
        this.sequence = stream.read(this.sequence, 11, false);
    }

}
