/*
 * Decides whether ColorLog's xlog output should run and keeps the log directory within its size
 * and age limits. Each limit and the on/off switch come from the config field, and each can be
 * replaced through ColorLogConfigOverride while its override is enabled. checkLogOpenAndUpdate
 * compares the current switch with lastLogEnabled and, only when they differ, calls applyLogState.
 * applyLogState prunes old files, checks the size of today's file and then opens or closes xlog.
 * config must be set before checkLogMaxSize, deleteOutOfDateLogs or applyLogState run; only
 * isColorLogEnabled treats a null config as disabled.
 */
package shark;

import android.util.Log;

import com.tencent.tmf.colorlog.api.ColorLogConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ColorLogController {

    /**
     * Log 当前配置信息
     */
    ColorLogConfig config;

    /**
     * 上次日志开关状态
     */
    boolean lastLogEnabled;

    /**
     * Today's file is named <prefix>_yyyyMMdd.xlog inside dir, and a missing file counts as size
     * 0. When the size reaches or passes the limit, today's date is recorded in
     * ColorLog.oversizeDate and the method returns true; otherwise that field is cleared to an
     * empty string.
     */
    public final boolean checkLogMaxSize(String dir, String namePrefix) {
        long mServerLogMaxSize = config.getLogMaxSize();
        if (ColorLogConfigOverride.ConfigHolder.INSTANCE.isOverrideEnabled()) {
            mServerLogMaxSize = ColorLogConfigOverride.ConfigHolder.INSTANCE.overrideLogMaxSize(mServerLogMaxSize);
        }
        long size = 0;
        String todayLogName = namePrefix + "_" +
                new SimpleDateFormat("yyyyMMdd").format(new Date()) +
                ".xlog";
        File todayLogFile = new File(dir, todayLogName);
        if (todayLogFile.exists()) {
            size = todayLogFile.length();
        }
        Log.i("ColorLogController",
                "checkLogMaxSize :ColorLg[" + todayLogName
                        + "],size[" + size
                        + "],logMaxSize[" + mServerLogMaxSize + "]");
        if (size >= mServerLogMaxSize) {
            ColorLog.oversizeDate = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
            return true;
        } else {
            ColorLog.oversizeDate = "";
            return false;
        }
    }

    public final void deleteOutOfDateLogs(String dir) {
        int mLogKeepDays = config.getLogMaxKeepDays();
        if (ColorLogConfigOverride.ConfigHolder.INSTANCE.isOverrideEnabled()) {
            mLogKeepDays = ColorLogConfigOverride.ConfigHolder.INSTANCE.overrideLogMaxKeepDays(mLogKeepDays);
        }
        try {
            File rootFile = new File(dir);
            File[] colorLogFiles = rootFile.listFiles();
            int thisFunctionDurationDay;
            long thisRunTimeMillis = System.currentTimeMillis();
            long thisFunctionDurationTime;
            // Keep window in milliseconds. The long literal keeps the product from overflowing
            // int: 30 days is 2,592,000,000 ms, which is above Integer.MAX_VALUE.
            long logKeepDaysTime = mLogKeepDays * 24L * 60 * 60 * 1000;

            // listFiles returns null when dir is missing or is not a directory, and then nothing
            // is deleted.
            if (colorLogFiles != null) {
                for (File file : colorLogFiles) {
                    String fileName = file.getName();
                    if (!fileName.endsWith(".xlog")) {
                        continue;
                    }
                    // Age is measured from midnight of the date in the file name. With one keep
                    // day, a file dated yesterday and checked at 10:00 is 34 hours old, which is
                    // over 24, so it is deleted. A name that does not parse gives 0, so its age
                    // equals the current epoch time and that file is deleted as well.
                    long logDate = parseLogDate(file);
                    thisFunctionDurationTime = (thisRunTimeMillis - logDate);
                    // Whole days, truncated, are used only for the log line; the delete decision
                    // below compares milliseconds.
                    thisFunctionDurationDay = (int) (thisFunctionDurationTime / (24 * 60 * 60 * 1000));
                    Log.i(
                            "ColorLogController",
                            "check logs dates :ColorLg[" + fileName
                                    + "],durationDay[" + thisFunctionDurationDay
                                    + "],logKeepDays[" + mLogKeepDays + "]");
                    if (thisFunctionDurationTime > logKeepDaysTime) {
                        Log.d("ColorLogController", "deleteOutOfDateLogs: delete log[" + file + "]");
                        file.delete();
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析出日志的日期（毫秒级）
     */
    private long parseLogDate(File file) {
        if (file != null) {
            final String fileName = file.getName();
            if (fileName.endsWith(".xlog")) {
                // Removes the .xlog suffix and takes the text after the last underscore as the
                // yyyyMMdd date, so the prefix may itself contain underscores.
                String[] splits = fileName.replaceAll("\\.xlog", "").split("_");
                final String dateString = splits[splits.length - 1];
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                    Date logDate = sdf.parse(dateString);
                    return logDate.getTime();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Null, non-.xlog and unparsable names all give 0, which deleteOutOfDateLogs treats as a
        // very old file.
        return 0;
    }


    /**
     * 判断ColorLog是否開啟
     */
    public final boolean isColorLogEnabled() {
        if (config == null) {
            return false;
        }
        boolean isLogEnabled = config.colorLogEnabled();
        if (ColorLogConfigOverride.ConfigHolder.INSTANCE.isOverrideEnabled()) {
            isLogEnabled = ColorLogConfigOverride.ConfigHolder.INSTANCE.overrideColorLogEnabled(isLogEnabled);
        }
        return isLogEnabled;
    }

    /**
     * 检查日志是否打开，并且处理开关变化
     *
     * @param start 强制打开
     * @return 日志开关状态
     */
    public final boolean checkLogOpenAndUpdate(boolean start) {

        // A forced start returns true without reading config or updating lastLogEnabled, so the
        // next unforced call still compares against the older state.
        if (start) {
            // 强制打开ColorLog日志
            return true;
        }

        // 检测开关变化，是否有修改
        boolean isCurEnabled = isColorLogEnabled();
        // lastLogEnabled starts false, so the first unforced call made while logging is enabled
        // counts as a change and opens xlog.
        if (isCurEnabled != lastLogEnabled) {
            Log.i("ColorLogController", "checkLogOpenAndUpdate:isLogEnabled=" + isCurEnabled
                    + ",mLastLogEnabled=" + lastLogEnabled);
            boolean lastLogEnabled = this.lastLogEnabled;
            this.lastLogEnabled = isCurEnabled;
            // The previous state is passed rather than the new one, because applyLogState decides
            // what to do from it.
            applyLogState(lastLogEnabled);
        }

        return isCurEnabled;
    }

    private void applyLogState(boolean lastLogEnabled) {

        // 删除过期的日志文件
        Log.i("ColorLogController", "update: 删除过期的日志文件");
        deleteOutOfDateLogs(config.getLogDir());
        boolean overSize = checkLogMaxSize(config.getLogDir(), config.getLogNamePrefix());
        if (overSize) {
            Log.i("ColorLogController", "update:日志文件大小达到临界值，关闭日志");
        }

        // 当前开关配置与上次配置不同，关闭或开启
        Log.i("ColorLogController", "update:当前开关配置与上次配置不同，需要开关xlog，上次开关状态=" + lastLogEnabled);

        // xlog opens only on a false-to-true switch while today's file is under the size limit; a
        // true-to-false switch, or an oversize file, closes it.
        if (!lastLogEnabled && !overSize) {
            ColorLog.openXLog();
        } else {
            ColorLog.closeXLog();
        }
    }
}
