/*
 * Builds a CSUpgradeReport from the given result and level, plus the shared check bit, the current
 * build number and the wall-clock time. It sends the report over the gateway with cmd 2301 and no
 * callback.
 */
package shark;

import Protocol.MUpgrade.CSUpgradeReport;

import android.util.Log;

/**
 * Sends upgrade stages to the gateway (cmd 2301, CSUpgradeReport; no answer body).
 */
public final class ReportManager {
    public static final int CMD_REPORT_UPGRADE = 2301;
    private static final ReportManager DEFAULT = new ReportManager();

    public static ReportManager getDefault() {
        return DEFAULT;
    }

    public void report(int result, int level) {
        // Without a gateway client the report is dropped with a warning; it is not queued for
        // later.
        if (SharkHolder.shark == null) {
            Log.w("TMF_Upgrade", "report " + result + " without shark, dropped");
            return;
        }
        CSUpgradeReport req = new CSUpgradeReport();
        req.checkBit = SharedState.checkBit;
        // The build number is 0 while no application context is set.
        req.buildNo = AppContextHolder.appContext == null ? 0 : UpgradeCheckerHolder.currentBuildNo(AppContextHolder.appContext);
        req.result = result;
        req.level = level;
        req.time = System.currentTimeMillis();
        SharkHolder.shark.sendShark(CMD_REPORT_UPGRADE, req, null, 0, null);
    }
}
