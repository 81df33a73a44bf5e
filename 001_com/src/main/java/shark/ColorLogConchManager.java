/*
 * Handles the colour log's cloud commands pushed through the conch service and reports each
 * outcome back. The push listener decodes the command's JCE arguments, then runs an upload for
 * 6380 or applies new log settings for 6383, and calls report with the result. Other command ids
 * are ignored without a report. conchService and mSharkService must be set before a push arrives,
 * because report and upload use them directly.
 */
package shark;

import Protocol.MConch.NewCommonConchArgs;

import android.util.Log;

import com.tencent.tmf.colorlog.api.ColorLogConfig;
import com.tencent.tmf.colorlog.api.IColorLogUploadCallback;
import com.tencent.tmf.conch.api.IConchService;
import com.tencent.tmf.shark.api.IShark;
import com.tencent.tmf.shark.api.JceStructUtil;

/**
 * The colour log's cloud commands: 6380 uploads the logs of the given days
 * ({@link ColorLogUploadConfig}: [1 Wi-Fi only | 0, "yyyyMMdd,..."]), 6383 sets the log on or off
 * with its limits ({@link ColorLogConfigOverride}). Each result is reported (phase 3: 1 done,
 * 2 failed, 3 bad parameters).
 */
public final class ColorLogConchManager {
    public ColorLogConfig colorLogConfig;
    public IShark mSharkService;
    public IConchService conchService;
    public IConchService.IConchPushListener conchPushListener;

    public static final class Holder {
        private static final ColorLogConchManager INSTANCE = new ColorLogConchManager();

        public static ColorLogConchManager getInstance() {
            return INSTANCE;
        }
    }

    void report(IConchService.ConchPushInfo info, int result) {
        Log.i("ColorLogConchManager", "report task " + info.mTaskId + " cmd " + info.mConch.cmdId + " result " + result);
        // Sends the task id, task sequence, command id and conch sequence back, so the server can
        // match the report to the command it pushed.
        conchService.reportConchResult(info.mTaskId, info.mTaskSeqno, info.mConch.cmdId, info.mConch.conchSeqno, 3, result);
    }

    public static final class ConchPushListener extends IConchService.IConchPushListener {
        private final ColorLogConchManager manager;

        public ConchPushListener(ColorLogConchManager manager) {
            this.manager = manager;
        }

        @Override
        public void onRecvPush(final IConchService.ConchPushInfo info) {
            if (info == null || info.mConch == null) {
                return;
            }
            // Missing params leave args null; for 6380 the parser then decides, and for 6383 a
            // null args is reported as 3.
            NewCommonConchArgs args = info.mConch.params == null ? null
                : JceStructUtil.getJceStruct(info.mConch.params, new NewCommonConchArgs(), false);
            if (info.mConch.cmdId == 6380) {
                ColorLogUploadConfig upload = ColorLogUploadConfig.parse(info.mTaskId, args);
                // Arguments that cannot be parsed are reported as 3 straight away, and no upload
                // is started.
                if (upload == null) {
                    manager.report(info, 3);
                    return;
                }
                ColorLogUploader.getInstance().upload(manager.mSharkService, upload.dates, upload.onlyWifi, upload.taskId,
                    new IColorLogUploadCallback() {
                        @Override
                        public void onUploadResult(int result) {
                            // The report waits for the uploader's callback, where ERR_NONE becomes
                            // 1 and any other code becomes 2.
                            manager.report(info, result == ERR_NONE ? 1 : 2);
                        }
                    });
            } else if (info.mConch.cmdId == 6383) {
                // newParam goes to the override's update, which accepts it only when the first
                // three entries all parse as numbers.
                boolean ok = args != null && ColorLogConfigOverride.ConfigHolder.INSTANCE.update(args.newParam);
                if (ok) {
                    // The controller is reapplied only after a successful update, so a rejected
                    // command leaves the current log settings in place.
                    XlogController.update();
                }
                manager.report(info, ok ? 1 : 3);
            }
        }
    }
}
