/*
 * Compresses and restores byte arrays in zlib deflate format using in-memory streams. compress and
 * decompress are inverses, and each logs and returns null on a caught failure instead of throwing.
 */
package com.tencent.tmf.profile.cache;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 *  用于压缩/解压缩 byte数据
 */

public class DeflateCodec {

    /**
     * 压缩
     * @param data
     * @return
     */
    public static byte[] compress(byte[] data) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DeflaterOutputStream dos = new DeflaterOutputStream(baos);
        try {
            // A null input throws here and is caught below, so compress(null) returns null.
            dos.write(data);
            // finish writes the remaining deflated bytes to baos; without it toByteArray would
            // miss the end of the stream.
            dos.finish();
            byte[] result = baos.toByteArray();

            return result;
        }catch (Exception e){
            Log.e("TMF_Profile_Compress", "[shark_w]compress(), exception: " + e);
        }finally {
            try {
                baos.close();
                dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 解压缩
     * @param data
     * @return
     */
    public static byte[] decompress(byte[] data) {
        // A null input throws here, before the try, so decompress(null) passes the exception on to
        // the caller.
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        InflaterInputStream iis    = new InflaterInputStream(bais);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            // 缓冲区至少1字节，否则read会一直返回0
            byte[] buf = new byte[Math.max(data.length, 1)];
            int len = iis.read(buf);
            // read returns -1 only at the end of the inflated data; corrupt input raises a
            // ZipException, which is caught below and gives null.
            while(len != -1){
                baos.write(buf, 0, len);
                len = iis.read(buf);
            }
            byte[] result = baos.toByteArray();

            return result;
        }catch (Exception e){
            Log.e("TMF_Profile_Compress", "[shark_w]decompress(), exception: " + e);
        }finally {
            try {
                bais.close();
                iis.close();
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

}
