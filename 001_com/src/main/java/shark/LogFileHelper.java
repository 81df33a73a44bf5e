/*
 * Picks the logger that ExceptionLogger uses from two inputs: the handler passed in and whether
 * storage logging is possible. It also schedules log uploads and finds a log file in a directory.
 */
package shark;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

final public class LogFileHelper {

    private static boolean checkWritePermission = false;
    private static PushHandler pushHandler;

    public static void initLogger(Context context, PushHandler handler) {
        pushHandler = handler;
        // Despite its name, this flag is true exactly when a handler was supplied.
        boolean ignorePushLogs = pushHandler != null;
        FileLogger fileLogger = new FileLogger(context);
        PushHandler handler1;
        // Storage logging is possible when checkWritePermission is false and the permission is
        // declared. If so, a handler gives CompositeLogger(handler, file) and no handler gives the
        // file logger alone. If not, a handler is used alone and no handler gives
        // CompositeLogger(null, null).
        if (checkWritePermission || !hasStoragePermission(context) || !ignorePushLogs) {
            if (checkWritePermission || !hasStoragePermission(context)) {
                if (ignorePushLogs) {
                    handler1 = LogFileHelper.pushHandler;
                } else {
                    handler1 = new CompositeLogger(null, null);
                }
            } else {
                ExceptionLogger.setLogger(fileLogger);
                return;
            }
        } else {
            handler1 = new CompositeLogger(LogFileHelper.pushHandler, fileLogger);
        }

        // install the selected logger
        ExceptionLogger.setLogger(handler1);
    }

    public static void uploadLogs(final Context context, final boolean cleanAfterUpload) {
        TaskScheduler.getInstance(context).schedule(new LogUploadTask(context, cleanAfterUpload), 0);
    }


    /**
     * Checks only the permissions declared in the manifest, not whether they were granted. Any
     * exception gives false.
     */
    private static boolean hasStoragePermission(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] requestPermissions = packageInfo.requestedPermissions;
            if (requestPermissions != null) {
                for (String permission : requestPermissions) {
                    if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return false;
    }

    /**
     * Returns the first entry in listFiles order that is a file whose name contains "log" but not
     * "lock". For example, "a.log.lock" is skipped and "a.log" is taken. Returns null if the path
     * is not a directory or nothing matches.
     */
    public static File findLogFile(String logFilePath) {
        try {
            File currentlyUsedFile = null;
            File file = new File(logFilePath);
            if (file.exists() && file.isDirectory()) {
                File[] log_files = file.listFiles();
                for (int i = 0; i < log_files.length; ++i) {
                    // skip lock files and take the first log file
                    if (log_files[i].isFile()
                            && !log_files[i].getName().contains("lock")
                            && log_files[i].getName().contains("log")) {
                        currentlyUsedFile = log_files[i];
                        break;
                    }
                }
                return currentlyUsedFile;
            }
        } catch (NullPointerException e) {
            ExceptionLogger.logError("null pointer exception while retrieve file.");
        }
        return null;
    }

    protected static PushHandler getHandler() {
        return pushHandler;
    }
}
