/*
 * Static helpers that find methods by name and call them through reflection, turning off access
 * checks before each call. Each invoke helper catches any Throwable, prints it and returns null,
 * so null means either a failure or a method that returns nothing.
 */
package com.tencent.tmf.webview.x5.utils;

import java.lang.reflect.Method;

public
class ReflectionUtils {

    private ReflectionUtils() {
    }

    /**
     * Searches only the superclasses, starting one level above cls and stopping before Object. It
     * returns the first declared match, private ones included, or null when there is none.
     */
    public static Method getParentDeclaredMethod(Class cls, String methodName, Class<?>... params) {
        Method method = null;
        while (true) {
            cls = cls.getSuperclass();
            if (cls == Object.class) {
                return method;
            }
            try {
                return cls.getDeclaredMethod(methodName, params);
            } catch (Throwable th) {
            }
        }
    }

    /**
     * getMethod finds public methods, inherited ones too. A null instance returns null before any
     * lookup.
     */
    public static Object invokeInstance(Object instance, String methodName, Class<?>[] params, Object... values) {
        if (instance == null) {
            return null;
        }
        try {
            Method method = instance.getClass().getMethod(methodName, params);
            method.setAccessible(true);
            return values.length == 0 ? method.invoke(instance, new Object[0]) : method.invoke(instance, values);
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    public static Object invokeParentMethod(Object instance, String methodName, Class<?>[] params, Object... values) {
        if (instance == null) {
            return null;
        }
        try {
            Method parentDeclaredMethod = getParentDeclaredMethod(instance.getClass(), methodName, params);
            if (parentDeclaredMethod != null) {
                parentDeclaredMethod.setAccessible(true);
                return values.length == 0 ? parentDeclaredMethod.invoke(instance, new Object[0]) : parentDeclaredMethod.invoke(instance, values);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return null;
    }

    /**
     * getDeclaredMethod looks only at methods declared on cls itself, not inherited ones. The null
     * receiver is what makes this call static methods.
     */
    public static Object invokeStaticMethod(Class<?> cls, String methodName, Class<?>[] params, Object... values) {
        try {
            Method declaredMethod = cls.getDeclaredMethod(methodName, params);
            declaredMethod.setAccessible(true);
            return values.length == 0 ? declaredMethod.invoke(null, new Object[0]) : declaredMethod.invoke(null, values);
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }
}
