/* Stand-in for the performance SDK (QAPM): pass-through, records nothing. */
package com.tencent.qapmsdk;

public class QAPM {
    public static final int PropertyKeyAppId = 101;

    /** The SDK would keep the property for its monitors; nothing here reads it. */
    public static boolean setProperty(int key, Object value) {
        return true;
    }
}
