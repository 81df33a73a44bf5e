/*
 * Reads the current process name from `/proc/self/cmdline` and turns a `Throwable`'s printed stack
 * trace into a string, for ANR reports.
 */
package com.tencent.tmf.statistics.impl.anr;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class DiagUtils {

    public static String getProcessName() {
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");

            byte[] buffer = new byte[256];
            int len = 0;
            int b;
            // Reading stops at the first zero byte, at end of stream (-1) or after 256 bytes.
            // Longer names are cut at 256 bytes.
            while ((b = in.read()) > 0 && len < buffer.length) {
                buffer[len++] = (byte) b;
            }
            // Null is returned when nothing was read or when any error was caught.
            if (len > 0) {
                return new String(buffer, 0, len, "UTF-8");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
              if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * The error must be non-null; the whole printed trace, including causes, is returned.
     */
    public static String getStackTraceString(Throwable error) {
        StringWriter stringWriter = new StringWriter();
        error.printStackTrace(new PrintWriter(stringWriter));
        return stringWriter.toString();
    }
}
