/*
 * Converts JCE request structs to and from the byte form kept in the upload queue, and builds the
 * two request types the uploader sends. Encoding serializes a struct to UTF-8 JCE bytes,
 * deflate-compresses them and encrypts the result with CryptUtils.encryptV2. Decoding runs the
 * same three steps backwards into a struct supplied by the caller. The convenience methods pass a
 * null appkey in both directions, so bytes from encodeStruct match the decode methods. Failures,
 * including thrown exceptions, come back as a null return rather than an exception.
 */
package com.tencent.tmf.profile.kvdb;

import Protocol.profile.ProfileRequest;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.profile.cache.CryptUtils;
import com.tencent.tmf.shark.api.JceStructUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ProfileCodec {
    public static final byte[] encodeStruct(JceStruct struct) {
        if (struct == null) {
            return null;
        }
        return encryptStruct(null, struct);
    }

    public static final ProfileRequest decodeProfileRequest(byte[] data) {
        if (data == null) {
            return null;
        }
        return (ProfileRequest) decryptStruct(null, data, new ProfileRequest());
    }

    public static final JceStruct decodeStruct(byte[] data, JceStruct tempStruct) {
        if (data == null) {
            return null;
        }
        return decryptStruct(null, data, tempStruct);
    }

    /**
     * Each stage can end the pipeline: a null from serialization or compression returns null at
     * once, and any exception leaves data null.
     */
    public static byte[] encryptStruct(byte[] appkey, JceStruct struct) {
        byte[] data = null;
        if (struct == null) {
            return null;
        }
        try {
            byte[] buf = JceStructUtil.jceStructToUTF8ByteArray(struct);
            if (buf == null) {
                return null;
            }
            buf = com.tencent.tmf.profile.cache.DeflateCodec.compress(buf);
            if (buf == null) {
                return null;
            }
            byte[] enc = CryptUtils.encryptV2(buf, appkey);
            data = enc;
        } catch (Exception e) {
        }
        return data;
    }

    /**
     * Empty input is rejected up front. The result is whatever JceStructUtil.getJceStruct yields
     * when reading into the passed struct, so callers pass a fresh instance of the expected type,
     * as decodeProfileRequest does.
     */
    public static JceStruct decryptStruct(byte[] appkey, byte[] buf, JceStruct struct) {
        if (buf == null || buf.length == 0) {
            return null;
        }
        byte[] data;
        try {
            data = CryptUtils.decryptV2(buf, appkey);
            if (data == null) {
                return null;
            }
            data = com.tencent.tmf.profile.cache.DeflateCodec.decompress(data);
            return data == null ? null : JceStructUtil.getJceStruct(data, struct, false);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each non-null item is serialized on its own into dataList, and items whose serialization
     * yields null are dropped, so dataList can be shorter than the input. A null list gives a null
     * dataList and an empty list gives an empty one.
     */
    public static ProfileRequest buildProfileRequest(int profileID, int actionID,
                                        ArrayList<JceStruct> dataList) {
        ProfileRequest req = new ProfileRequest();
        req.profileId = profileID;
        req.actionId = actionID;
        if (dataList == null) {
            req.dataList = null;
        } else {
            req.dataList = new ArrayList<byte[]>();
            byte[] buf;
            for (JceStruct item : dataList) {
                if (item != null) {
                    buf = JceStructUtil.jceStructToUTF8ByteArray(item);
                    if (buf != null) {
                        req.dataList.add(buf);
                    }
                }

            }
        }
        return req;
    }

    /**
     * Only ProfileStringItem entries are carried, as tagKey to stringValue pairs, and other struct
     * types are skipped. A repeated tagKey overwrites the earlier value, so the last item wins.
     * With a null list, tags is left as the new request has it.
     */
    public static Protocol.customtag.CustomTagRequest buildCustomTagRequest(int actionID,
                            ArrayList<JceStruct> dataList) {
        Protocol.customtag.CustomTagRequest req = new Protocol.customtag.CustomTagRequest();
        req.actionId = actionID;
        if (dataList != null) {
            req.tags = new HashMap<String, String>();
            for (JceStruct item : dataList) {
                if(item instanceof ProfileStringItem){
                    ProfileStringItem pitem = (ProfileStringItem)item;
                    req.tags.put(pitem.tagKey,pitem.stringValue);
                }
            }
        }
        return req;
    }

}
