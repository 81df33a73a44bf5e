/*
 * When run, it builds a "client_info_update" notification carrying the account's app id, a fresh
 * id and device extras, and sends it through PushServiceClient. It skips everything when
 * PackageUtils.isXmsf is true or no IMEI is returned.
 */
package shark;

import android.text.TextUtils;

import java.util.HashMap;

final class ClientInfoUpdater implements Runnable {
    @Override
    public final void run() {
        boolean isXMSF = PackageUtils.isXmsf();
        if (isXMSF || DeviceInfo.getImei(PushClient.appContext) == null) {
            return;
        }
        ActionNotification builder = new ActionNotification();
        builder.appId = HybridAppStore.getInstance(PushClient.appContext).accountInfo.appId;
        builder.type = "client_info_update";
        builder.id = IdGenerator.generate();
        builder.extras = new HashMap<>();
        // With an MD5 hash "h" and serial "S" the value becomes "h,S"; the serial is appended only
        // after a non-empty hash.
        String imeis = "";
        String imei = DeviceInfo.getImei(PushClient.appContext);
        if (!TextUtils.isEmpty(imei)) {
            imeis = imeis + HashUtils.md5(imei);
        }
        String serial = DeviceInfo.getSerial(PushClient.appContext);
        if (!TextUtils.isEmpty(imeis) && !TextUtils.isEmpty(serial)) {
            imeis = imeis + "," + serial;
        }
        if (!TextUtils.isEmpty(imeis)) {
            builder.extras.put("imei_md5", imeis);
        }
        int spaceId = DeviceInfo.getSpaceId();
        // A negative space id is left out of the extras.
        if (spaceId >= 0) {
            builder.extras.put("space_id", Integer.toString(spaceId));
        }
        PushServiceClient.getInstance(PushClient.appContext).sendMessage(builder, ActionType.Notification, false, null);
    }
}
