/*
 * Encodes one profile key-value entry as a JCE struct: key at tag 0, a type code at tag 1, one
 * slot per value kind at tags 2 to 7, and a timestamp at tag 8. writeTo writes every slot whatever
 * valueType says, skipping only a null string or a null byte array. valueType is therefore the
 * only marker of which slot holds the real value.
 */
package Protocol.profile;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * One key-value profile entry; valueType 1 int, 2 long, 3 string, 4 bytes, 5 bool, 6 short.
 */
public final class KvItem extends JceStruct {
    public int key = 0;
    public int valueType = 0;
    public int intValue = 0;
    public long longValue = 0L;
    public String stringValue = "";
    public byte[] bytesValue = null;
    public boolean boolValue = false;
    public short shortValue = (short) 0;
    public long timestamp = 0L;
    private static final byte[] cache_bytesValue = new byte[] {0};

    @Override
    public JceStruct newInit() {
        return new KvItem();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // For example, a long entry has valueType 2 and its value in longValue at tag 3. intValue,
        // boolValue and shortValue still go out as 0, false and 0.
        _os.write(key, 0);
        _os.write(valueType, 1);
        _os.write(intValue, 2);
        _os.write(longValue, 3);
        if (stringValue != null) {
            _os.write(stringValue, 4);
        }
        if (bytesValue != null) {
            _os.write(bytesValue, 5);
        }
        _os.write(boolValue, 6);
        _os.write(shortValue, 7);
        _os.write(timestamp, 8);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        key = _is.read(key, 0, false);
        valueType = _is.read(valueType, 1, false);
        intValue = _is.read(intValue, 2, false);
        longValue = _is.read(longValue, 3, false);
        stringValue = _is.readString(4, false);
        bytesValue = _is.read(cache_bytesValue, 5, false);
        boolValue = _is.read(boolValue, 6, false);
        shortValue = _is.read(shortValue, 7, false);
        timestamp = _is.read(timestamp, 8, false);
    }
}
