/*
 * Keeps, in shared preferences, an MD5 hex digest per profile id under the key "last_" plus the
 * id. isSameAsLast compares a request's digest with the one saveLast stored for that request's
 * profile id, so an upload identical to the previous one can be recognised. Tag requests are
 * compared against the entry for id 10.
 */
package com.tencent.tmf.profile.kvdb;

import android.content.Context;
import android.content.SharedPreferences;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.profile.cache.AppContextHolder;
import com.tencent.tmf.shark.api.JceStructUtil;

import java.security.MessageDigest;

/**
 * Digest of the last upload enqueued per profile id, so the same upload is not queued twice in a
 * row.
 */
public class UploadRecordStore {
    private static final UploadRecordStore INSTANCE = new UploadRecordStore();

    public static UploadRecordStore getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AppContextHolder.getAppContext().getSharedPreferences("tmf_profile_upload", Context.MODE_PRIVATE);
    }

    public static String digest(Protocol.profile.ProfileRequest request) {
        return md5(request);
    }

    public static String digestTag(Protocol.customtag.CustomTagRequest request) {
        return md5(request);
    }

    private static String md5(JceStruct struct) {
        // A null struct or a failed serialisation yields an empty digest, as does any digest error
        // below.
        byte[] data = struct == null ? null : JceStructUtil.jceStructToUTF8ByteArray(struct);
        if (data == null) {
            return "";
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // Each byte is masked to 0..255 and written as two lowercase hex digits, giving a
                // 32-character string.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public boolean isSameAsLast(Protocol.profile.ProfileRequest request) {
        return request != null && digest(request).equals(prefs().getString("last_" + request.profileId, null));
    }

    public boolean isSameAsLastTag(Protocol.customtag.CustomTagRequest request) {
        return request != null && digestTag(request).equals(prefs().getString("last_10", null));
    }

    public void saveLast(int profileId, String digest) {
        prefs().edit().putString("last_" + profileId, digest).commit();
    }

    public long getCount() {
        // Counts every stored entry, one per profile id saved.
        return prefs().getAll().size();
    }
}
