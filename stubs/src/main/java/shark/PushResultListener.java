package shark;

import java.util.List;

/** Stand-in for a phone vendor's push SDK callback (OPPO): results of its commands. */
public interface PushResultListener {
    void onRegisterResult(int code, String msg);

    void onUnregisterResult(int code);

    void onGetAlias(int code, List<PushItem> list);

    void onSetAlias(int code, List<PushItem> list);

    void onUnsetAlias(int code, List<PushItem> list);

    void onSetAccount(int code, List<PushItem> list);

    void onUnsetAccount(int code, List<PushItem> list);

    void onGetAccount(int code, List<PushItem> list);

    void onSetTopic(int code, List<PushItem> list);

    void onUnsetTopic(int code, List<PushItem> list);

    void onGetTopic(int code, List<PushItem> list);

    void onPushStatus(int code, int status);

    void onNotifyStatus(int code, int status);

    void onSetAcceptTime(int code, String msg);
}
