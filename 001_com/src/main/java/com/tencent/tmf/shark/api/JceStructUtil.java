/*
 * Converts JCE structures to and from bytes, with UTF-8 as the string encoding on both the output
 * and the input stream so that round trips agree. The serializer and both parsers return null on
 * null input or on any exception, logging the failure instead of throwing.
 */
package com.tencent.tmf.shark.api;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import shark.Logger3;

/**
 * Jce结构打包解包实现
 *
 */
public class JceStructUtil {

    /**
     * 将Jce结构序列化byte[]
     */
    public static byte[] jceStructToUTF8ByteArray(JceStruct jceStruct) {
        if (jceStruct == null) {
            return null;
        }
        try {
            JceOutputStream jceOutputStream = new JceOutputStream();
            jceOutputStream.setServerEncoding("UTF-8");
            jceStruct.writeTo(jceOutputStream);
            return jceOutputStream.toByteArray();
        } catch (Exception e) {
            Logger3.d("JceStructUtil", "[shark_e]jceStructToUTF8ByteArray exception: " + e, e);
        }
        return null;
    }
    
    /**
     * @param data 序列化数据byte[]，不能为空
     * @param jceStruct 默认模版
     * @param newJce 是否新创建jce结构体, true : 新创建; false : 重复使用
     */
    public static <T extends JceStruct> T getJceStruct(byte[] data, T jceStruct, boolean newJce) {
        if (data == null || jceStruct == null) {
            return null;
        }
        try {
            // With newJce true the template's newInit copy is filled and the template stays
            // untouched; with false the template itself is reset by recyle and overwritten, so a
            // shared template changes for every caller.
            if (newJce) {
                jceStruct = (T) jceStruct.newInit();
            }
            jceStruct.recyle();
            jceStruct.readFrom(createInputStream(data));
            return jceStruct;
        } catch (Exception e) {
            Logger3.d("JceStructUtil", "[shark_e] getJceStruct exception: " + e, e);
        }
        return null;
    }

    public static <T extends JceStruct> T getJceStructInner(byte[] data, T jceStruct, boolean newJce) {
        if (data == null || jceStruct == null) {
            return null;
        }
        try {
            // newInit() 返回null时沿用模版
            JceStruct target;
            // Unlike getJceStruct, a null from newInit falls back to filling the template itself.
            if (!newJce || (target = jceStruct.newInit()) == null) {
                target = jceStruct;
            }
            target.recyle();
            target.readFrom(createInputStream(data));
            return (T) target;
        } catch (Exception e) {
            Logger3.d("JceStructUtil", "[shark_e] getJceStructInner exception, "
                    + " jceStruct: " + jceStruct.getClass() + " newJce: " + newJce
                    + " data: " + (data != null ? "" + data.length : "null")
                    , e);
        }
        return null;
    }

    private static JceInputStream createInputStream(byte[] data) {
        JceInputStream jceInputStream = new JceInputStream(data);
        jceInputStream.setServerEncoding("UTF-8");
        return jceInputStream;
    }
    
}
