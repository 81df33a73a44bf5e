// Stand-in for the maker's WUP (request packing) library: named values, each JCE-encoded (tag 0) under its
// type name ("int32", "string", "list<..>", "map<..,..>", or a struct's class name), so that get(name) can
// rebuild a value with no prototype; struct class names resolve against the protocol class name prefix.
package com.qq.jce.wup;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UniAttribute {

    /** name -> (type name -> encoded value). */
    protected HashMap<String, HashMap<String, byte[]>> data = new HashMap<String, HashMap<String, byte[]>>();
    private final HashMap<String, Object> cache = new HashMap<String, Object>();
    protected String encodeName = "GBK";
    private String classNamePrefs = "";

    public void setEncodeName(String encodeName) {
        this.encodeName = encodeName;
    }

    public void setProtocolClassNamePrefs(String prefs) {
        this.classNamePrefs = prefs == null ? "" : prefs;
    }

    public <T> void put(String name, T value) {
        if (name == null || value == null) {
            throw new IllegalArgumentException("put of a null name or value");
        }
        JceOutputStream os = new JceOutputStream();
        os.setServerEncoding(encodeName);
        os.write(value, 0);
        HashMap<String, byte[]> typed = new HashMap<String, byte[]>();
        typed.put(typeName(value), os.toByteArray());
        data.put(name, typed);
        cache.remove(name);
    }

    /** The value stored under name, rebuilt from its type name; null if there is none. */
    public <T> T get(String name) {
        // Every call decodes the stored bytes again and returns a new object, and decoding errors
        // pass up unchanged. The WUP library's get(name) keeps decoded values in its cache and
        // wraps failures in ObjectCreateException.
        HashMap<String, byte[]> typed = data.get(name);
        if (typed == null || typed.isEmpty()) {
            return null;
        }
        Map.Entry<String, byte[]> e = typed.entrySet().iterator().next();
        return (T) decode(e.getValue(), prototype(e.getKey(), null));
    }

    /** As get(name), creating struct classes through the loader; with useCache a value is decoded once. */
    public <T> T get(String name, boolean useCache, ClassLoader loader) {
        if (useCache && cache.containsKey(name)) {
            return (T) cache.get(name);
        }
        HashMap<String, byte[]> typed = data.get(name);
        if (typed == null || typed.isEmpty()) {
            return null;
        }
        Map.Entry<String, byte[]> e = typed.entrySet().iterator().next();
        Object value = decode(e.getValue(), prototype(e.getKey(), loader));
        if (useCache) {
            cache.put(name, value);
        }
        return (T) value;
    }

    /** The value stored under name, read like the given prototype (whatever its stored type name). */
    public <T> T getByClass(String name, T proto) {
        HashMap<String, byte[]> typed = data.get(name);
        if (typed == null || typed.isEmpty()) {
            return null;
        }
        return (T) decode(typed.values().iterator().next(), proto);
    }

    private Object decode(byte[] bytes, Object proto) {
        JceInputStream is = new JceInputStream(bytes);
        is.setServerEncoding(encodeName);
        return is.read(proto, 0, true);
    }

    public byte[] encode() {
        JceOutputStream os = new JceOutputStream();
        os.setServerEncoding(encodeName);
        os.write(data, 0);
        return os.toByteArray();
    }

    public void decode(byte[] buffer) {
        JceInputStream is = new JceInputStream(buffer);
        is.setServerEncoding(encodeName);
        HashMap<String, byte[]> inner = new HashMap<String, byte[]>();
        inner.put("", new byte[0]);
        HashMap<String, HashMap<String, byte[]>> proto = new HashMap<String, HashMap<String, byte[]>>();
        proto.put("", inner);
        data = is.read(proto, 0, true);
        cache.clear();
    }

    static String typeName(Object o) {
        if (o instanceof Byte) return "char";
        if (o instanceof Boolean) return "bool";
        if (o instanceof Short) return "short";
        if (o instanceof Integer) return "int32";
        if (o instanceof Long) return "int64";
        if (o instanceof Float) return "float";
        if (o instanceof Double) return "double";
        if (o instanceof String) return "string";
        if (o instanceof byte[]) return "list<char>";
        if (o instanceof JceStruct) return o.getClass().getName();
        if (o instanceof Collection) {
            Collection<?> c = (Collection<?>) o;
            if (c.isEmpty()) throw new IllegalArgumentException("an empty list has no element type");
            return "list<" + typeName(c.iterator().next()) + ">";
        }
        if (o instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) o;
            if (m.isEmpty()) throw new IllegalArgumentException("an empty map has no key and value types");
            Map.Entry<?, ?> e = m.entrySet().iterator().next();
            return "map<" + typeName(e.getKey()) + "," + typeName(e.getValue()) + ">";
        }
        throw new IllegalArgumentException("no type name for " + o.getClass().getName());
    }

    private Object prototype(String type, ClassLoader loader) {
        if (type.equals("char")) return Byte.valueOf((byte) 0);
        if (type.equals("bool")) return Boolean.FALSE;
        if (type.equals("short")) return Short.valueOf((short) 0);
        if (type.equals("int32")) return Integer.valueOf(0);
        if (type.equals("int64")) return Long.valueOf(0);
        if (type.equals("float")) return Float.valueOf(0);
        if (type.equals("double")) return Double.valueOf(0);
        if (type.equals("string")) return "";
        if (type.equals("list<char>")) return new byte[0];
        if (type.startsWith("list<") && type.endsWith(">")) {
            List<Object> l = new ArrayList<Object>();
            l.add(prototype(type.substring(5, type.length() - 1), loader));
            return l;
        }
        if (type.startsWith("map<") && type.endsWith(">")) {
            String inner = type.substring(4, type.length() - 1);
            int comma = splitPoint(inner);
            HashMap<Object, Object> m = new HashMap<Object, Object>();
            m.put(prototype(inner.substring(0, comma), loader), prototype(inner.substring(comma + 1), loader));
            return m;
        }
        return newStruct(type, loader);
    }

    /** Index of the comma between a map's key and value types, outside any nested brackets. */
    private static int splitPoint(String inner) {
        int depth = 0;
        for (int i = 0; i < inner.length(); i++) {
            char c = inner.charAt(i);
            if (c == '<') depth++;
            else if (c == '>') depth--;
            else if (c == ',' && depth == 0) return i;
        }
        throw new ObjectCreateException("bad map type " + inner, null);
    }

    private Object newStruct(String type, ClassLoader loader) {
        String simple = type.substring(type.lastIndexOf('.') + 1);
        String[] names = {type, classNamePrefs + "." + type, classNamePrefs + "." + simple};
        Exception last = null;
        for (String n : names) {
            try {
                Class<?> c = loader != null ? Class.forName(n, true, loader) : Class.forName(n);
                return c.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                last = e;
            }
        }
        throw new ObjectCreateException("cannot create " + type, last);
    }
}
