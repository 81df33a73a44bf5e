package com.tencent.tmf.profile.api;

import android.app.Application;
import android.content.IntentFilter;

import com.tencent.tmf.profile.cache.AppContextHolder;
import com.tencent.tmf.profile.cache.SharkHolder;
import com.tencent.tmf.profile.kvdb.CustomTagReporter;
import com.tencent.tmf.profile.kvdb.KvProfileService;
import com.tencent.tmf.profile.kvdb.NetworkChangeReceiver;
import com.tencent.tmf.profile.kvdb.ProfileUploadManager;
import com.tencent.tmf.shark.api.IShark;

/**
 * Entry of the user profile: user id, push token and custom tags, stored locally and sent to the
 * gateway (queued profile upload, cmd 30; custom tags at once, cmd 1200).
 */
public class ProfileManager {
    /** Profile keys of the user id and the vendor push token. */
    public static final String KEY_USER_ID = "tmf_user_id";
    public static final String KEY_PUSH_TOKEN = "tmf_push_token";

    private static boolean sInited;

    public static synchronized void init(Application application, IShark shark) {
        AppContextHolder.setAppContext(application.getApplicationContext());
        SharkHolder.setShark(shark);
        if (!sInited) {
            sInited = true;
            application.registerReceiver(NetworkChangeReceiver.getInstance(),
                    new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }

    public static void setUserId(String userId) {
        KvProfileService.getInstance().setKVProfileString(KEY_USER_ID, userId == null ? "" : userId);
    }

    public static void setPushToken(String token) {
        KvProfileService.getInstance().setKVProfileString(KEY_PUSH_TOKEN, token == null ? "" : token);
    }

    public static void setTagWithCallback(String tagKey, String tagValue, ISetTagCallback callback) {
        CustomTagReporter.getInstance().setTagWithCallback(tagKey, tagValue, callback);
    }

    public static void setTagErrorListener(ITagErrorListener listener) {
        ProfileUploadManager.getInstance().setTagErrorListener(listener);
    }

    public static IKeyValueProfileService getKeyValueProfileService() {
        return KvProfileService.getInstance();
    }
}
