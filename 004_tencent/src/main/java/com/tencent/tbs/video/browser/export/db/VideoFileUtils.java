/*
 * Reads a whole input stream into memory; the caller still owns the stream and must close it.
 */
package com.tencent.tbs.video.browser.export.db;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers of the video files.
 */
public class VideoFileUtils {
    public static ByteArrayOutputStream toByteArrayOutputStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out;
    }
}
