package com.tencent.tmf.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/** Null and emptiness checks of the framework's modules. */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    /** Null, an empty string, collection, map or array count as empty. */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        return obj.getClass().isArray() && Array.getLength(obj) == 0;
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }
}
