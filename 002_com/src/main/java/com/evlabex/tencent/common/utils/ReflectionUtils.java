package com.evlabex.tencent.common.utils;

import java.lang.reflect.Method;

/** Calls methods by name; any failure gives null. */
public class ReflectionUtils {

    private static Method findMethod(Class<?> cls, String name, Class<?>[] types) throws NoSuchMethodException {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name, types == null ? new Class<?>[0] : types);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        Method m = cls.getMethod(name, types == null ? new Class<?>[0] : types);
        m.setAccessible(true);
        return m;
    }

    public static Object invokeInstance(Object obj, String name) {
        return invokeInstance(obj, name, null);
    }

    public static Object invokeInstance(Object obj, String name, Class<?>[] types, Object... args) {
        if (obj == null) {
            return null;
        }
        try {
            return findMethod(obj.getClass(), name, types).invoke(obj, args);
        } catch (Throwable e) {
            return null;
        }
    }

    public static Object invokeStatic(Class<?> cls, String name, Class<?>[] types, Object... args) {
        if (cls == null) {
            return null;
        }
        try {
            return findMethod(cls, name, types).invoke(null, args);
        } catch (Throwable e) {
            return null;
        }
    }

    public static Object invokeStatic(String className, String name, Class<?>[] types, Object... args) {
        try {
            return invokeStatic(Class.forName(className), name, types, args);
        } catch (Throwable e) {
            return null;
        }
    }
}
