package com.garrevio.feportal.util;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The signed-in user's tokens and info (the YD004 record), kept in MMKV. accessToken, refreshToken and
 * userInfoTemp hold a login in progress until it is stored; the setters keep the in-memory token in step with the
 * stored one.
 */
public class UserInfoUtil {
    private static final String KEY_ACCESS_TOKEN = "accessToken";
    private static final String KEY_REFRESH_TOKEN = "refreshToken";
    private static final String KEY_ADMIN_TOKEN = "adminToken";
    private static final String KEY_ADMIN_REFRESH_TOKEN = "adminRefreshToken";
    private static final String KEY_USER_INFO = "userInfo";
    /** The user-info member that marks an administrator (who may impersonate other users). */
    private static final String KEY_ADMIN_FLAG = "admin";

    public static String accessToken = "";
    public static String refreshToken = "";
    public static String userInfoTemp = "";

    private static String get(String key) {
        return MMKVUtil.getMMKV().getString(key, "");
    }

    public static String getAccessToken() {
        return get(KEY_ACCESS_TOKEN);
    }

    public static void setAccessToken(String token) {
        accessToken = token == null ? "" : token;
        MMKVUtil.setKeyAndValue(KEY_ACCESS_TOKEN, accessToken);
    }

    public static String getRefreshToken() {
        return get(KEY_REFRESH_TOKEN);
    }

    public static void setRefreshToken(String token) {
        refreshToken = token == null ? "" : token;
        MMKVUtil.setKeyAndValue(KEY_REFRESH_TOKEN, refreshToken);
    }

    /** The administrator's own token while impersonating, or null when none is kept. */
    public static String getAdminToken() {
        String token = get(KEY_ADMIN_TOKEN);
        return TextUtils.isEmpty(token) ? null : token;
    }

    public static void setAdminToken(String token) {
        MMKVUtil.setKeyAndValue(KEY_ADMIN_TOKEN, token);
    }

    public static String getAdminRefreshToken() {
        String token = get(KEY_ADMIN_REFRESH_TOKEN);
        return TextUtils.isEmpty(token) ? null : token;
    }

    public static void setAdminRefreshToken(String token) {
        MMKVUtil.setKeyAndValue(KEY_ADMIN_REFRESH_TOKEN, token);
    }

    public static void setUserInfo(String userInfoJson) {
        MMKVUtil.setKeyAndValue(KEY_USER_INFO, userInfoJson);
    }

    /** The stored user record as JSON text ("" when nobody is signed in). */
    public static String getUserInfo() {
        return get(KEY_USER_INFO);
    }

    private static JsonObject userInfoObject() {
        String json = getUserInfo();
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A member of the stored user record as text; "" when absent or null. */
    public static String getUserInfoWithKey(String key) {
        JsonObject user = userInfoObject();
        if (user == null || !user.has(key) || user.get(key).isJsonNull()) {
            return "";
        }
        JsonElement value = user.get(key);
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    public static String getUserName() {
        return getUserInfoWithKey("username");
    }

    public static String getEmpName() {
        return getUserInfoWithKey("empName");
    }

    /** Whether the stored user is an administrator. */
    public static boolean getUserInfoOfAdmin() {
        return "true".equalsIgnoreCase(getUserInfoWithKey(KEY_ADMIN_FLAG));
    }

    /** Signs out: the stored record and all tokens, kept and in memory, are dropped. */
    public static void clear() {
        accessToken = "";
        refreshToken = "";
        userInfoTemp = "";
        MMKVUtil.removeValueWithKey(KEY_USER_INFO);
        MMKVUtil.removeValueWithKey(KEY_ACCESS_TOKEN);
        MMKVUtil.removeValueWithKey(KEY_REFRESH_TOKEN);
        MMKVUtil.removeValueWithKey(KEY_ADMIN_TOKEN);
        MMKVUtil.removeValueWithKey(KEY_ADMIN_REFRESH_TOKEN);
    }
}
