/*
 * Checks for a newer build of this app through the gateway. A manual check sends a request and
 * compares the answer's build number with the installed versionCode. A newer answer is saved in
 * the RemindStore preferences, then given to the callback and to every registered listener. The
 * local check rebuilds the same result from those saved keys without any network. A generation
 * counter lets a cancel or a later check make an earlier answer be dropped.
 */
package shark;

import Protocol.MUpgrade.CSCheckUpgrade;
import Protocol.MUpgrade.SCCheckUpgrade;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.shark.api.ISharkCallBack;
import com.tencent.tmf.upgrade.api.IUpgradeChecker;
import com.tencent.tmf.upgrade.api.UpgradeInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The upgrade checker: asks the gateway (cmd 2300, CSCheckUpgrade with the check bit and this
 * app's version) for the newest version and keeps the last newer one found for local checks.
 */
public final class UpgradeCheckerHolder {
    public static final int CMD_CHECK_UPGRADE = 2300;
    private static final String TAG = "TMF_Upgrade";
    /**
     * One checker shared by every caller of getChecker.
     */
    private static final Checker CHECKER = new Checker();

    public static IUpgradeChecker getChecker() {
        return CHECKER;
    }

    /**
     * 0 when the lookup fails, so then any answer build above 0 counts as newer.
     */
    static int currentBuildNo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    static final class Checker implements IUpgradeChecker {
        /**
         * Copy-on-write, so a listener registered while an answer is being delivered does not
         * disturb the loop.
         */
        private final List<UpgradeCheckListener> listeners = new CopyOnWriteArrayList<UpgradeCheckListener>();
        /**
         * Each manual check takes the next number. Example: a check takes 3, a cancel moves the
         * counter to 4, and the answer for 3 is dropped.
         */
        private volatile int manualGeneration;

        @Override
        public void manualCheckUpgrade(final UpgradeCheckCallback callback) {
            final int generation = ++manualGeneration;
            final Context context = AppContextHolder.appContext;
            // Without a gateway client or context, the result is NETWORK_ERROR at once, on the
            // caller's thread.
            if (SharkHolder.shark == null || context == null) {
                deliver(callback, NETWORK_ERROR, null);
                return;
            }
            final int buildNo = currentBuildNo(context);
            CSCheckUpgrade req = new CSCheckUpgrade();
            req.checkBit = SharedState.checkBit;
            req.pkgName = context.getPackageName();
            req.buildNo = buildNo;
            try {
                // An empty versionName is sent when the package lookup fails.
                req.versionName = context.getPackageManager().getPackageInfo(req.pkgName, 0).versionName;
            } catch (Exception e) {
                req.versionName = "";
            }
            req.guid = SharkHolder.shark.getGuid();
            // The answer is waited for up to 15000 ms.
            SharkHolder.shark.sendShark(CMD_CHECK_UPGRADE, req, new SCCheckUpgrade(), 0, new ISharkCallBack() {
                @Override
                public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct resp) {
                    // A superseded answer reaches neither the callback nor the listeners.
                    if (generation != manualGeneration) {
                        Log.i(TAG, "manual check canceled, answer dropped");
                        return;
                    }
                    // A transport error, a data error and an answer of the wrong type all become
                    // NETWORK_ERROR.
                    if (retCode != 0 || dataRetCode != 0 || !(resp instanceof SCCheckUpgrade)) {
                        Log.w(TAG, "check failed, retCode=" + retCode + " dataRetCode=" + dataRetCode);
                        deliver(callback, NETWORK_ERROR, null);
                        return;
                    }
                    SCCheckUpgrade answer = (SCCheckUpgrade) resp;
                    // Needs both the hasNew flag and a build above the installed one. Installed
                    // 120 with an answer of 120 and hasNew 1 gives NO_NEW_VERSION.
                    if (answer.hasNew != 1 || answer.buildNo <= buildNo) {
                        deliver(callback, NO_NEW_VERSION, null);
                        return;
                    }
                    UpgradeInfo info = toInfo(answer);
                    // Saved before anyone is told, so a localUpgradeCheck made from the callback
                    // already sees it.
                    save(answer);
                    deliver(callback, HAS_NEW_VERSION, info);
                    // Listeners hear only of newer versions, never of failures or of no new
                    // version.
                    for (UpgradeCheckListener l : listeners) {
                        l.onUpgrade(info);
                    }
                }
            }, 15000L);
        }

        @Override
        public void cancelManualUpgradeChecker() {
            // The request is not stopped; only its answer is ignored.
            manualGeneration++;
        }

        @Override
        public void localUpgradeCheck(UpgradeCheckCallback callback) {
            Context context = AppContextHolder.appContext;
            KeyValueStore2 p = RemindStore.InstanceHolder.instance.preferences;
            SCCheckUpgrade last = new SCCheckUpgrade();
            last.buildNo = p.getInt("new_build_no", 0);
            // 0 means nothing was saved. Once the app reaches the saved build, the saved answer no
            // longer counts as new.
            if (context == null || last.buildNo <= currentBuildNo(context)) {
                deliver(callback, NO_NEW_VERSION, null);
                return;
            }
            last.apkUrl = p.getString("new_apk_url", "");
            last.title = p.getString("new_title", "");
            last.content = p.getString("new_content", "");
            last.versionName = p.getString("new_version_name", "");
            last.type = p.getInt("new_type", UpgradeInfo.UPGRADE_TYPE_NORMAL);
            deliver(callback, HAS_NEW_VERSION, toInfo(last));
        }

        @Override
        public void registerUpgradeCheck(UpgradeCheckListener listener) {
            if (listener != null) {
                listeners.add(listener);
            }
        }

        private static UpgradeInfo toInfo(SCCheckUpgrade answer) {
            UpgradeInfo info = new UpgradeInfo();
            info.setApkUrl(answer.apkUrl);
            info.setTitle(answer.title);
            info.setContent(answer.content);
            info.setVersionName(answer.versionName);
            info.setBuildNo(answer.buildNo);
            info.setType(answer.type);
            return info;
        }

        private static void save(SCCheckUpgrade answer) {
            KeyValueStore2 p = RemindStore.InstanceHolder.instance.preferences;
            // The six keys are written between beginTransaction and commit, in the same set that
            // localUpgradeCheck reads back.
            p.beginTransaction();
            p.putInt("new_build_no", answer.buildNo);
            p.putString("new_apk_url", answer.apkUrl);
            p.putString("new_title", answer.title);
            p.putString("new_content", answer.content);
            p.putString("new_version_name", answer.versionName);
            p.putInt("new_type", answer.type);
            p.commit();
        }

        private static void deliver(UpgradeCheckCallback callback, int result, UpgradeInfo info) {
            // A null callback is allowed; the result is then not delivered.
            if (callback != null) {
                callback.onResult(result, info);
            }
        }
    }
}
