/*
 * Error codes, result holders and a length check shared by the SM2 and SM4 wrappers. Callers treat
 * ret 0 as success and the codes 1 to 3 as these errors.
 */
package com.tencent.tmf.gm;

public class SmBase {
    public static int ERR_INVALID_KEY;
    public static int ERR_INVALID_ARG;
    public static int ERR_NATIVE_EXCEPTION;

    static {
        ERR_INVALID_KEY = 1;
        ERR_INVALID_ARG = 2;
        ERR_NATIVE_EXCEPTION = 3;
    }

    public static class SmResult {
        public int ret;
        public byte[] data;
    }
    
    public static class Sm2Result {
        public int ret;
        public byte[] c1;
        public byte[] c3;
        public byte[] c2;
    }
    
    /**
     * The length must match exactly, and null always fails.
     */
    public static boolean isValid(byte[] bytes, int length) {
        return bytes != null && bytes.length == length;
    }
}
