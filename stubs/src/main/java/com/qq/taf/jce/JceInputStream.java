// Stand-in for the maker's JCE/TAF codec runtime: reads tagged values written by JceOutputStream. A value's
// element types come from the default passed in (first element of a list, first entry of a map); tags the
// reader does not ask for are skipped; a required tag that is absent throws JceDecodeException.
package com.qq.taf.jce;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JceInputStream {

    private final ByteBuffer buf;
    private String encoding = "GBK";
    private int headType;
    private int headTag;

    public JceInputStream(byte[] data) {
        buf = ByteBuffer.wrap(data);
    }

    public JceInputStream(byte[] data, int offset) {
        this(data);
        buf.position(offset);
    }

    public void setServerEncoding(String encoding) {
        this.encoding = encoding;
    }

    /** Reads one head into headType/headTag; returns its length in bytes. */
    private int readHead() {
        int b = buf.get() & 0xFF;
        headType = b & 0x0F;
        headTag = b >> 4;
        if (headTag == 15) {
            headTag = buf.get() & 0xFF;
            return 2;
        }
        return 1;
    }

    /** Moves to the field with this tag and leaves its head read; false if the struct has no such field. */
    private boolean skipToTag(int tag) {
        try {
            while (buf.hasRemaining()) {
                int len = readHead();
                if (headType == JceStruct.STRUCT_END || headTag > tag) {
                    buf.position(buf.position() - len);
                    return false;
                }
                if (headTag == tag) {
                    return true;
                }
                skipField(headType);
            }
        } catch (BufferUnderflowException e) {
            throw new JceDecodeException("buffer ends inside a field before tag " + tag);
        }
        return false;
    }

    private boolean found(int tag, boolean required) {
        if (skipToTag(tag)) {
            return true;
        }
        if (required) {
            throw new JceDecodeException("require field not exist, tag " + tag);
        }
        return false;
    }

    private void skipField(int type) {
        switch (type) {
            case JceStruct.BYTE: skip(1); break;
            case JceStruct.SHORT: skip(2); break;
            case JceStruct.INT:
            case JceStruct.FLOAT: skip(4); break;
            case JceStruct.LONG:
            case JceStruct.DOUBLE: skip(8); break;
            case JceStruct.STRING1: skip(buf.get() & 0xFF); break;
            case JceStruct.STRING4: skip(buf.getInt()); break;
            case JceStruct.MAP:
                for (int i = 2 * read(0, 0, true); i > 0; i--) {
                    skipOne();
                }
                break;
            case JceStruct.LIST:
                for (int i = read(0, 0, true); i > 0; i--) {
                    skipOne();
                }
                break;
            case JceStruct.SIMPLE_LIST:
                readHead();
                if (headType != JceStruct.BYTE) {
                    throw new JceDecodeException("simple list holds type " + headType);
                }
                skip(read(0, 0, true));
                break;
            case JceStruct.STRUCT_BEGIN: skipToStructEnd(); break;
            case JceStruct.STRUCT_END:
            case JceStruct.ZERO_TAG: break;
            default: throw new JceDecodeException("unknown type " + type);
        }
    }

    private void skipOne() {
        readHead();
        skipField(headType);
    }

    private void skip(int n) {
        if (n < 0 || n > buf.remaining()) {
            throw new JceDecodeException("length " + n + " past the end of the buffer");
        }
        buf.position(buf.position() + n);
    }

    public void skipToStructEnd() {
        int type;
        do {
            readHead();
            type = headType;
            skipField(type);
        } while (type != JceStruct.STRUCT_END);
    }

    private long readInteger(long def, int tag, boolean required, int widest) {
        if (!found(tag, required)) {
            return def;
        }
        if (headType > widest && headType != JceStruct.ZERO_TAG) {
            throw new JceDecodeException("type mismatch at tag " + tag + ": " + headType);
        }
        switch (headType) {
            case JceStruct.ZERO_TAG: return 0;
            case JceStruct.BYTE: return buf.get();
            case JceStruct.SHORT: return buf.getShort();
            case JceStruct.INT: return buf.getInt();
            default: return buf.getLong();
        }
    }

    public boolean read(boolean def, int tag, boolean required) {
        return read((byte) (def ? 1 : 0), tag, required) != 0;
    }

    public byte read(byte def, int tag, boolean required) {
        return (byte) readInteger(def, tag, required, JceStruct.BYTE);
    }

    public short read(short def, int tag, boolean required) {
        return (short) readInteger(def, tag, required, JceStruct.SHORT);
    }

    public int read(int def, int tag, boolean required) {
        return (int) readInteger(def, tag, required, JceStruct.INT);
    }

    public long read(long def, int tag, boolean required) {
        return readInteger(def, tag, required, JceStruct.LONG);
    }

    public float read(float def, int tag, boolean required) {
        // A DOUBLE field is also read here and narrowed to float. The JCE runtime's read(float)
        // accepts only FLOAT and zero heads and throws a type mismatch on DOUBLE.
        return (float) read((double) def, tag, required);
    }

    public double read(double def, int tag, boolean required) {
        if (!found(tag, required)) {
            return def;
        }
        switch (headType) {
            case JceStruct.ZERO_TAG: return 0;
            case JceStruct.FLOAT: return buf.getFloat();
            case JceStruct.DOUBLE: return buf.getDouble();
            default: throw new JceDecodeException("type mismatch at tag " + tag + ": " + headType);
        }
    }

    public String readString(int tag, boolean required) {
        return read((String) null, tag, required);
    }

    public String read(String def, int tag, boolean required) {
        if (!found(tag, required)) {
            return def;
        }
        int len;
        if (headType == JceStruct.STRING1) {
            len = buf.get() & 0xFF;
        } else if (headType == JceStruct.STRING4) {
            len = buf.getInt();
        } else {
            throw new JceDecodeException("type mismatch at tag " + tag + ": " + headType);
        }
        if (len < 0 || len > buf.remaining()) {
            throw new JceDecodeException("string length " + len + " past the end of the buffer");
        }
        byte[] bytes = new byte[len];
        buf.get(bytes);
        try {
            return new String(bytes, encoding);
        } catch (UnsupportedEncodingException e) {
            throw new JceDecodeException(e.toString());
        }
    }

    public byte[] read(byte[] def, int tag, boolean required) {
        if (!found(tag, required)) {
            return def;
        }
        if (headType == JceStruct.LIST) {
            return (byte[]) readList(Byte.valueOf((byte) 0), byte.class, tag);
        }
        if (headType != JceStruct.SIMPLE_LIST) {
            throw new JceDecodeException("type mismatch at tag " + tag + ": " + headType);
        }
        readHead();
        if (headType != JceStruct.BYTE) {
            throw new JceDecodeException("simple list holds type " + headType);
        }
        int len = read(0, 0, true);
        if (len < 0 || len > buf.remaining()) {
            throw new JceDecodeException("list length " + len + " past the end of the buffer");
        }
        byte[] out = new byte[len];
        buf.get(out);
        return out;
    }

    public <K, V> HashMap<K, V> read(Map<K, V> def, int tag, boolean required) {
        if (!found(tag, required)) {
            // An absent map gives a copy of the default, including its prototype entry. The JCE
            // runtime returns an empty map in that case and uses the default only for its key and
            // value types.
            return def == null ? null : new HashMap<K, V>(def);
        }
        if (headType != JceStruct.MAP) {
            throw new JceDecodeException("type mismatch at tag " + tag + ": " + headType);
        }
        HashMap<K, V> out = new HashMap<K, V>();
        int n = read(0, 0, true);
        if (def == null || def.isEmpty()) {
            for (int i = 2 * n; i > 0; i--) {
                skipOne();
            }
            return out;
        }
        Map.Entry<K, V> proto = def.entrySet().iterator().next();
        for (int i = 0; i < n; i++) {
            K k = (K) read((Object) proto.getKey(), 0, true);
            V v = (V) read((Object) proto.getValue(), 1, true);
            out.put(k, v);
        }
        return out;
    }

    public <T> T[] read(T[] def, int tag, boolean required) {
        if (!found(tag, required)) {
            return def;
        }
        if (def == null || def.length == 0) {
            throw new JceDecodeException("array default at tag " + tag + " holds no element to read by");
        }
        return (T[]) readList(def[0], def.getClass().getComponentType(), tag);
    }

    public JceStruct read(JceStruct def, int tag, boolean required) {
        if (!found(tag, required)) {
            return def;
        }
        if (headType != JceStruct.STRUCT_BEGIN) {
            throw new JceDecodeException("type mismatch at tag " + tag + ": " + headType);
        }
        JceStruct out = newStruct(def);
        out.readFrom(this);
        skipToStructEnd();
        return out;
    }

    private static JceStruct newStruct(JceStruct proto) {
        try {
            Constructor<? extends JceStruct> c = proto.getClass().getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (Exception e) {
            JceStruct fresh = proto.newInit();
            if (fresh == null) {
                throw new JceDecodeException("cannot create " + proto.getClass().getName() + ": " + e);
            }
            return fresh;
        }
    }

    /**
     * Reads a value of the default's runtime type: a boxed number or boolean, String, byte[], array, List
     * (element type from its first element), Map (key and value types from its first entry) or JceStruct.
     */
    public <T> Object read(T def, int tag, boolean required) {
        if (def instanceof Byte) {
            return read(((Byte) def).byteValue(), tag, required);
        } else if (def instanceof Boolean) {
            return read(((Boolean) def).booleanValue(), tag, required);
        } else if (def instanceof Short) {
            return read(((Short) def).shortValue(), tag, required);
        } else if (def instanceof Integer) {
            return read(((Integer) def).intValue(), tag, required);
        } else if (def instanceof Long) {
            return read(((Long) def).longValue(), tag, required);
        } else if (def instanceof Float) {
            return read(((Float) def).floatValue(), tag, required);
        } else if (def instanceof Double) {
            return read(((Double) def).doubleValue(), tag, required);
        } else if (def instanceof String) {
            return read((String) def, tag, required);
        } else if (def instanceof byte[]) {
            return read((byte[]) def, tag, required);
        } else if (def instanceof Map) {
            return read((Map<?, ?>) def, tag, required);
        } else if (def instanceof List) {
            return readList((List<?>) def, tag, required);
        } else if (def instanceof JceStruct) {
            return read((JceStruct) def, tag, required);
        } else if (def != null && def.getClass().isArray()) {
            if (!found(tag, required)) {
                return def;
            }
            if (Array.getLength(def) == 0) {
                throw new JceDecodeException("array default at tag " + tag + " holds no element to read by");
            }
            return readList(Array.get(def, 0), def.getClass().getComponentType(), tag);
        }
        throw new JceDecodeException("cannot read a value like " + (def == null ? "null" : def.getClass().getName()));
    }

    private <T> List<T> readList(List<T> def, int tag, boolean required) {
        if (!found(tag, required)) {
            return def;
        }
        ArrayList<T> out = new ArrayList<T>();
        if (def == null || def.isEmpty()) {
            skipField(headType);
            return out;
        }
        Object array = readList(def.get(0), Object.class, tag);
        for (int i = 0; i < Array.getLength(array); i++) {
            out.add((T) Array.get(array, i));
        }
        return out;
    }

    /** Reads the LIST whose head was just read into an array of the given component type. */
    private Object readList(Object proto, Class<?> component, int tag) {
        if (headType != JceStruct.LIST) {
            throw new JceDecodeException("type mismatch at tag " + tag + ": " + headType);
        }
        int n = read(0, 0, true);
        if (n < 0 || n > buf.remaining()) {
            throw new JceDecodeException("list size " + n + " past the end of the buffer");
        }
        Object out = Array.newInstance(component, n);
        for (int i = 0; i < n; i++) {
            Array.set(out, i, read(proto, 0, true));
        }
        return out;
    }
}
