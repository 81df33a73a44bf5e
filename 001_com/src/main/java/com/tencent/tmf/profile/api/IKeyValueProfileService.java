package com.tencent.tmf.profile.api;

/**
 * Key-value profile of the user: values are kept in the local table and queued for upload.
 */
public interface IKeyValueProfileService {
    void setKVProfileInt(int key, int value);

    int getKVProfileInt(int key, int defaultValue);

    void setKVProfileString(int key, String value);

    String getKVProfileString(int key, String defaultValue);

    void setKVProfileBool(int key, boolean value);

    boolean getKVProfileBool(int key, boolean defaultValue);

    void setKVProfileLong(int key, long value);

    long getKVProfileLong(int key, long defaultValue);

    void setKVProfileString(String key, String value);

    String getKVProfileString(String key, String defaultValue);
}
