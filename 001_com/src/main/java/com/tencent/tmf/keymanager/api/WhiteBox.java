package com.tencent.tmf.keymanager.api;

import android.content.Context;

public class WhiteBox {

    static {
        // Loads the native library when the class is first used, which the native methods below
        // require.
        System.loadLibrary("WhiteBoxSecurity");
    }

    public native static void WhiteBoxInit(Context ct);

    public native static byte[] WhiteBoxAESECBEncrypt(byte[] bytes);

    public native static byte[] WhiteBoxAESECBDecrypt(byte[] bytes);

}
