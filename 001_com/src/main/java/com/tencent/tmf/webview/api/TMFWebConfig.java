/*
 * Process-wide static settings: DEBUG gates bridge logging and TAG is the log tag.
 */
package com.tencent.tmf.webview.api;

public class TMFWebConfig {

    public static boolean DEBUG;
    public static String TAG = "TMFJSBridge";
}
