/*
 * Lazily created singleton that logs each upgrade stage, records the time of the last reminder for
 * stages 1 and 2, and forwards a mapped result code and level to ReportManager. The holder class
 * creates the instance on the first getInstance call, and JVM class initialization makes that
 * creation thread-safe.
 */
package shark;

import android.util.Log;

import com.tencent.tmf.upgrade.api.IUpgradeReporter;

/**
 * 用于升级过程中的监控上报
 */
public final class UpgradeReporter implements IUpgradeReporter
{

    private UpgradeReporter()
    {
    }

    static final class InstanceHolder
    {
        private static UpgradeReporter instance = new UpgradeReporter();
    }

    public static UpgradeReporter getInstance()
    {
        return InstanceHolder.instance;
    }

    /**
     * 对升级阶段上报
     *
     * @param stage 上报的阶段信息
     */
    @Override
    public final void reportUpgradeStage(int stage)
    {
        Log.i("TMF_Upgrade", "reportUpgradeStage:" + stage);

        switch (stage)
        {
            case 1:
            case 2:
                // 记录最近一次提醒升级的时间
                RemindStore remindStore = RemindStore.InstanceHolder.instance;
                // Stored as milliseconds since the epoch.
                remindStore.preferences.putLong("last_remind_upgrade_time", System.currentTimeMillis());
                break;
            default:
                break;
        }

        int uploadResult;
        switch (stage)
        {
            case 1:
                uploadResult = 4;
                break;
            case 2:
                uploadResult = 5;
                break;
            case 3:
            case 5:
                uploadResult = 6;
                break;
            case 4:
            case 6:
                uploadResult = 7;
                break;
            case 7:
                uploadResult = 8;
                break;
            case 8:
            case 9:
                uploadResult = 3;
                break;
            case 10:
                uploadResult = 2;
                break;
            default:
                // Unknown stages are still reported, with result and level both -1.
                uploadResult = -1;
                break;
        }

        int uploadLevel;
        switch (stage)
        {
            case 5:
            case 6:
            case 9:
                // Example: stage 5 reports result 6 at level 2, while stage 3 reports the same
                // result 6 at level 1.
                uploadLevel = 2;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 7:
            case 8:
            case 10:
                uploadLevel = 1;
                break;
            default:
                uploadLevel = -1;
                break;
        }
        ReportManager.getDefault().report(uploadResult, uploadLevel);
    }
}
