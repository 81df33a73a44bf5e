// Stand-in for the crash-report SDK's CrashReport (the maker's library, not rebuilt): nothing is uploaded; what it
// is given (init settings, SDK extra data, caught exceptions, uncaught crashes, and the extra data the crash
// callback adds) is appended as plain-text reports to <files dir>/crashreport/reports.txt.
package com.tencent.bugly.tbscore.crashreport;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class CrashReport {
    private static final String TAG = "CrashReport";
    private static final int TYPE_CRASH = 0;
    private static final int TYPE_CAUGHT = 1;

    private static final Map<String, String> sSdkExtraData = new LinkedHashMap<String, String>();
    private static Context sContext;
    private static UserStrategy sStrategy;

    public static class UserStrategy {
        String soFilePath;
        boolean logUpload;
        boolean enableUserInfo;
        boolean recordUserInfoOnceADay;
        CrashHandleCallback callback;

        public UserStrategy(Context context) {
        }

        public void setLibBuglySOFilePath(String path) {
            soFilePath = path;
        }

        public void setBuglyLogUpload(boolean upload) {
            logUpload = upload;
        }

        public void setEnableUserInfo(boolean enable) {
            enableUserInfo = enable;
        }

        public void setRecordUserInfoOnceADay(boolean once) {
            recordUserInfoOnceADay = once;
        }

        public void setCrashHandleCallback(CrashHandleCallback callback) {
            this.callback = callback;
        }
    }

    /** Called as a report is made: what it returns is added to the report. */
    public static class CrashHandleCallback {
        public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage,
                String errorStack) {
            return null;
        }

        public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage,
                String errorStack) {
            return null;
        }
    }

    public static synchronized void setSdkExtraData(Context context, String appId, String data) {
        sSdkExtraData.put(appId, data);
    }

    public static synchronized void initCrashReport(Context context, String appId, boolean debug,
            UserStrategy strategy) {
        sContext = context.getApplicationContext();
        sStrategy = strategy != null ? strategy : new UserStrategy(context);
        write("init", "appId=" + appId + "\ndebug=" + debug + "\nso=" + sStrategy.soFilePath
                + "\nlogUpload=" + sStrategy.logUpload + "\nuserInfo=" + sStrategy.enableUserInfo
                + "\nuserInfoOnceADay=" + sStrategy.recordUserInfoOnceADay + "\nsdkExtraData=" + sSdkExtraData);
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                report(TYPE_CRASH, e);
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }

    /** Records a caught exception; ignored before initCrashReport. */
    public static void postCatchedException(Throwable throwable) {
        if (throwable != null) {
            report(TYPE_CAUGHT, throwable);
        }
    }

    private static void report(int type, Throwable e) {
        UserStrategy strategy;
        synchronized (CrashReport.class) {
            strategy = sStrategy;
        }
        if (strategy == null) {
            return;
        }
        String stack = Log.getStackTraceString(e);
        StringBuilder body = new StringBuilder(stack);
        if (strategy.callback != null) {
            Map<String, String> extra = strategy.callback.onCrashHandleStart(type, e.getClass().getName(),
                    String.valueOf(e.getMessage()), stack);
            if (extra != null) {
                for (Map.Entry<String, String> entry : extra.entrySet()) {
                    body.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
                }
            }
            byte[] data = strategy.callback.onCrashHandleStart2GetExtraDatas(type, e.getClass().getName(),
                    String.valueOf(e.getMessage()), stack);
            if (data != null) {
                // Only the length of the callback's extra bytes goes into the report in this stub,
                // while the crash-report SDK attaches the bytes themselves.
                body.append("extraData=").append(data.length).append(" bytes\n");
            }
        }
        write(type == TYPE_CRASH ? "crash" : "caught", body.toString());
    }

    private static synchronized void write(String kind, String body) {
        File dir = new File(sContext.getFilesDir(), "crashreport");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.e(TAG, "cannot create " + dir);
            return;
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(dir, "reports.txt"), true),
                StandardCharsets.UTF_8)) {
            out.write("--- " + kind + " " + System.currentTimeMillis() + "\n" + body + "\n");
        } catch (IOException e) {
            Log.e(TAG, "cannot write the report", e);
        }
    }
}
