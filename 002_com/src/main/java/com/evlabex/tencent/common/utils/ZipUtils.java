/*
 * Two separate compression helpers: compressString deflates a string's UTF-8 bytes in memory with
 * zlib, and compress streams one file's bytes into a new zip archive with a single entry.
 */
package com.evlabex.tencent.common.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Deflate of text and zip of a single file. */
public class ZipUtils {
    /** The UTF-8 bytes of the text, zlib-deflated. */
    public static byte[] compressString(String text) throws IOException {
        byte[] in = text.getBytes("UTF-8");
        Deflater deflater = new Deflater();
        deflater.setInput(in);
        deflater.finish();
        // The initial capacity is only a size guess of half the input plus 16. The stream grows if
        // the output is larger. An empty string starts at capacity 16.
        ByteArrayOutputStream out = new ByteArrayOutputStream(in.length / 2 + 16);
        byte[] buf = new byte[4096];
        // finish() was already called, so this loop drains the deflater until it reports the end
        // of the stream. Each pass writes only the n bytes that were produced.
        while (!deflater.finished()) {
            int n = deflater.deflate(buf);
            out.write(buf, 0, n);
        }
        // Releases the deflater's native zlib memory now instead of waiting for finalization.
        deflater.end();
        return out.toByteArray();
    }

    /** Writes a zip archive dest holding src under its own name. */
    public static void compress(File src, File dest) throws IOException {
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(dest));
        FileInputStream in;
        try {
            in = new FileInputStream(src);
        } catch (IOException e) {
            // The archive stream is already open on dest, so it is closed before the failure to
            // open src is rethrown.
            zos.close();
            throw e;
        }
        try {
            zos.putNextEntry(new ZipEntry(src.getName()));
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of file, and the > 0 test stops the loop there.
            while ((n = in.read(buf)) > 0) {
                zos.write(buf, 0, n);
            }
            zos.closeEntry();
        } finally {
            in.close();
            zos.close();
        }
    }
}
