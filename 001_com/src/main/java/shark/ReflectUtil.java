/*
 * Reflection helpers that build objects, call methods and read or write fields by name.
 * Constructors and methods are chosen from the runtime classes of the given arguments. Field
 * access goes through findField, which unlocks private fields with setAccessible.
 */
package shark;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class ReflectUtil {

    /**
     * 实例化
     */
    public static Object createInstance(String clazzName, Object[] parameters) throws Exception {  
        Class<?> clazz = Class.forName(clazzName);
        Class<?> clazzParameters[] = null;
        
        // A null array asks for the no-argument constructor; otherwise each element's exact class
        // must match a public constructor's parameter types, and a null element throws
        // NullPointerException.
        if (parameters == null) {
            clazzParameters = null;
        } else {
            clazzParameters = new Class<?>[parameters.length];
            
            for (int i = 0, j = parameters.length; i < j; i++){
                clazzParameters[i] = parameters[i].getClass();  
            }
        }
        
        Constructor<?> cons = clazz.getConstructor(clazzParameters);
        return cons.newInstance(parameters);  
    }
    
    /**
     * 调用方法
     */
    public static Object invokeMethod(Object instance, String methodName, Object... parameters) throws Exception {
        Class<?> myClass = instance.getClass();
        Class<?> params[] = new Class<?>[parameters.length];
        
        for (int i = 0, j = parameters.length; i < j; i++){
            params[i] = parameters[i].getClass();
            
            // Only Integer and Boolean are unboxed, so a method taking long or double is not found
            // and getMethod throws NoSuchMethodException.
            if (params[i] == Integer.class) {
                params[i] = int.class;
            } else if (params[i] == Boolean.class) {
                params[i] = boolean.class;
            }
        }
        
        Method method = myClass.getMethod(methodName, params);
        method.setAccessible(true);
        
        return method.invoke(instance, parameters);
    }
    
    /**
     * 获取静态成员变量
     */
    public static Object getStaticField(String clazzName, String filedName) {
        Field field = findField(clazzName, filedName);
        
        if (field == null) {
            return null;
        }
        
        Object ret = null;
        
        try {
            ret = field.get(null);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        
        return ret;
    }

	/**
	 * 修改成员变量值
	 */
	public static boolean setField(Object instance, String filedName, Object newVal) {
		Class<?> myClass = instance.getClass();
		
		try {
			// If the field is not found, findField returns null and the set fails inside this try,
			// so the caller just gets false.
			final Field field = findField(myClass.getName(), filedName);
			field.set(instance, newVal);
			
			return true;
		} catch (Throwable e) {
			return false;
		}
	}

    private static final Field findField(String clazzName, String fieldName) {
        Field field = null;

        try {
            // getField finds public fields, including inherited ones. The getDeclaredField
            // fallback reaches private fields but only on the named class itself, and null comes
            // back when both lookups fail.
            field = Class.forName(clazzName).getField(fieldName);
            field.setAccessible(true);
        } catch (Throwable e) {
            e.printStackTrace();

            try {
                field = Class.forName(clazzName).getDeclaredField(fieldName);
                field.setAccessible(true);
            } catch (Throwable e1) {
                e1.printStackTrace();
            }
        }

        return field;
    }
}
