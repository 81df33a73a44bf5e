/*
 * Holds the logging settings as read-only values built through the nested Builder. Builder.build
 * first replaces unset or empty fields with defaults. The private constructor then copies every
 * builder field and derives the cache directory from the context's internal files directory. The
 * built object has getters only and no setters.
 */
package com.tencent.tmf.colorlog.api;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * Description: color log config
 */

public class ColorLogConfig {

    //是否开启color log日志
    private boolean mColorLogEnabled;
    //可以保留几天的日志 默认10天
    private int mLogMaxKeepDays;
    //保留的日志可以最大多大,默认20M
    private long mLogMaxSize;
    // log 日志存放目录，
    private String mLogDir;
    // 产生Log文件的前缀，默认ColorLog
    private String mLogNamePrefix;
    // Log文件使用的key
    private String mLogKey;
    // xlog日志存放目录
    private String mLogCacheDir;

    private Context mContext;

    private ILibraryAdapter mAdapter;

    private ColorLogConfig(Builder builder) {
        mColorLogEnabled = builder.colorLogEnabled;
        mLogMaxKeepDays = builder.logMaxKeepDays;
        mLogMaxSize = builder.logMaxSize;
        mLogDir = builder.logDir;
        mLogNamePrefix = builder.logNamePrefix;
        mLogKey = builder.logKey;
        mContext = builder.context;
        mAdapter = builder.adapter;
        // The cache path ignores logDir: a files dir of /data/app/files yields
        // /data/app/files/xlog.
        mLogCacheDir = mContext.getFilesDir().getAbsolutePath()
                + File.separator
                + // 日志目录,
                "xlog";
    }

    /**
     * Rejecting null here matters because the constructor calls getFilesDir on this context.
     */
    public static Builder builder(Context context) {
        if (context == null) {
            throw new RuntimeException("context can not be null");
        }
        return new Builder(context);
    }

    public boolean colorLogEnabled() {
        return mColorLogEnabled;
    }

    public int getLogMaxKeepDays() {
        return mLogMaxKeepDays;
    }

    public long getLogMaxSize() {
        return mLogMaxSize;
    }

    public String getLogKey() {
        return mLogKey;
    }

    public String getLogNamePrefix() {
        return mLogNamePrefix;
    }

    public String getLogDir() {
        return mLogDir;
    }

    public String getLogCacheDir() {
        return mLogCacheDir;
    }

    public Context getContext() {
        return mContext;
    }

    public ILibraryAdapter getLibraryAdapter() {
        return mAdapter;
    }

    @Override
    public String toString() {
        // Only four fields are printed; the key, prefix, cache dir, context and adapter are left
        // out.
        return "ColorLogConfig{" +
                "mColorLogEnabled=" + mColorLogEnabled +
                ", mLogMaxKeepDays=" + mLogMaxKeepDays +
                ", mLogMaxSize=" + mLogMaxSize +
                ", mLogDir=" + mLogDir +
                '}';
    }

    public static class Builder {
        /**
         * Logging stays disabled unless setColorLogEnabled(true) is called.
         */
        private boolean colorLogEnabled = false;

        /**
         * -1 marks a value as unset and build swaps it for a default, so passing -1 explicitly
         * also gives the default.
         */
        private int logMaxKeepDays = -1;

        private long logMaxSize = -1;

        private String logDir;

        private String logNamePrefix;

        private String logKey;

        private ILibraryAdapter adapter;

        private Context context;

        /**
         * Private so that builders come only from builder(Context), which checks the context.
         */
        private Builder(Context context) {
            this.context = context;
        }

        public Builder setColorLogEnabled(boolean enabled) {
            colorLogEnabled = enabled;
            return this;
        }

        public Builder setLogMaxKeepDays(int days) {
            logMaxKeepDays = days;
            return this;
        }

        public Builder setLogMaxSize(long size) {
            logMaxSize = size;
            return this;
        }

        public Builder setLogDir(String logDir) {
            this.logDir = logDir;
            return this;
        }

        public Builder setLogNamePrefix(String logNamePrefix) {
            this.logNamePrefix = logNamePrefix;
            return this;
        }

        public Builder setColorLogKey(String logKey) {
            this.logKey = logKey;
            return this;
        }

        public Builder setLibraryAdapter(ILibraryAdapter adapter) {
            this.adapter = adapter;
            return this;
        }

        /**
         * Defaults are written back into the builder fields, so a second build sees them as
         * already set.
         */
        public ColorLogConfig build() {
            if (logMaxKeepDays == -1) {
                logMaxKeepDays = 10;
            }

            if (logMaxSize == -1) {
                // 20971520 is 20 * 1024 * 1024 bytes, i.e. 20 MB.
                logMaxSize = 20971520;
            }

            if (TextUtils.isEmpty(logDir)) {
                // A null or empty dir falls back to the external storage root plus color_log, e.g.
                // <root>/color_log.
                logDir = Constants.LOG_DIR_BASE + File.separator + "color_log";
            }

            // The prefix defaults to ColorLog for null or empty input.
            if (TextUtils.isEmpty(logNamePrefix)) {
                logNamePrefix = "ColorLog";
            }

            if (TextUtils.isEmpty(logKey)) {
                // Null becomes an empty string, so getLogKey never returns null.
                logKey = "";
            }

            return new ColorLogConfig(this);
        }
    }

}
