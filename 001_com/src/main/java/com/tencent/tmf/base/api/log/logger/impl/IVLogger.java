/*
 * Logger that writes to Android logcat under a fixed tag and prefixes each message with the
 * bracketed name, so name "Http" and message "ok" give "[Http]ok". Every trace, debug, info, warn
 * and error overload first formats its arguments through MessageFormatter when it has any. It then
 * passes the text into the private log method, which picks the Log call by level. The json, write
 * and writeF methods skip that path and hand their data straight to LogWriter.
 */
package com.tencent.tmf.base.api.log.logger.impl;

import android.util.Log;

import com.tencent.tmf.base.internal.log.LogWriter;
import com.tencent.tmf.base.api.log.format.MessageFormatter;
import com.tencent.tmf.base.api.log.logger.Logger;

public class IVLogger implements Logger {
    /**
     * These levels serve only as switch keys inside log; no code in this class compares their
     * numeric order.
     */
    private static final int LOG_LEVEL_ERROR = 1;
    private static final int LOG_LEVEL_WARN = 2;
    private static final int LOG_LEVEL_INFO = 3;
    private static final int LOG_LEVEL_DEBUG = 4;
    private static final int LOG_LEVEL_TRACE = 5;
    private static final int LOG_LEVEL_JSON = 6;
    private static final int LOG_LEVEL_FILE = 7;
    /**
     * The tag becomes the logcat tag for every line, and the name becomes the bracketed prefix.
     */
    private String tag;
    private String name;

    /**
     * Both values are stored as given, so a null name would print as "[null]" in every message.
     */
    public IVLogger(String tag, String name) {
        this.tag = tag;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * Builds the prefixed text once, then uses the Log overload that takes a Throwable only when t
     * is non-null, so stack traces appear only when one is supplied. Levels without a case log
     * nothing.
     */
    private void log(int level, String message, Throwable t) {
        String info = "[" + name + "]" + message;
        switch (level) {
            case LOG_LEVEL_INFO:
                if (t == null) {
                    Log.i(tag, info);
                } else {
                    Log.i(tag, info, t);
                }
                break;
            case LOG_LEVEL_ERROR:
                if (t == null) {
                    Log.e(tag, info);
                } else {
                    Log.e(tag, info, t);
                }
                break;
            case LOG_LEVEL_WARN:
                if (t == null) {
                    Log.w(tag, info);
                } else {
                    Log.w(tag, info, t);
                }
                break;
            // Trace has no logcat level of its own, so it shares the debug output.
            case LOG_LEVEL_DEBUG:
            case LOG_LEVEL_TRACE:
                if (t == null) {
                    Log.d(tag, info);
                } else {
                    Log.d(tag, info, t);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void trace(String msg) {
        log(LOG_LEVEL_TRACE, msg, null);
    }

    @Override
    public void trace(String format, Object arg1) {
        // The formatted text is read from MessageFormatter's result via getMessage. No Throwable
        // is passed here, so the (msg, Throwable) overload is the way to attach a stack trace.
        log(LOG_LEVEL_TRACE, MessageFormatter.format(format, arg1).getMessage(), null);
    }

    @Override
    public void trace(String format, Object arg1, Object arg2) {
        log(LOG_LEVEL_TRACE, MessageFormatter.format(format, arg1, arg2).getMessage(), null);
    }

    @Override
    public void trace(String format, Object... args) {
        // The varargs form goes through arrayFormat so that any number of arguments can fill the
        // placeholders.
        log(LOG_LEVEL_TRACE, MessageFormatter.arrayFormat(format, args).getMessage(), null);

    }

    @Override
    public void trace(String msg, Throwable t) {
        log(LOG_LEVEL_TRACE, msg, t);
    }

    @Override
    public void debug(String msg) {
        log(LOG_LEVEL_DEBUG, msg, null);
    }

    @Override
    public void debug(String format, Object arg1) {
        log(LOG_LEVEL_DEBUG, MessageFormatter.format(format, arg1).getMessage(), null);
    }

    @Override
    public void debug(String format, Object arg1, Object arg2) {
        log(LOG_LEVEL_DEBUG, MessageFormatter.format(format, arg1, arg2).getMessage(), null);
    }

    @Override
    public void debug(String format, Object... args) {
        log(LOG_LEVEL_DEBUG, MessageFormatter.arrayFormat(format, args).getMessage(), null);
    }

    @Override
    public void debug(String msg, Throwable t) {
        log(LOG_LEVEL_DEBUG, msg, t);
    }

    @Override
    public void info(String msg) {
        log(LOG_LEVEL_INFO, msg, null);
    }

    @Override
    public void info(String format, Object arg1) {
        log(LOG_LEVEL_INFO, MessageFormatter.format(format, arg1).getMessage(), null);
    }

    @Override
    public void info(String format, Object arg1, Object arg2) {
        log(LOG_LEVEL_INFO, MessageFormatter.format(format, arg1, arg2).getMessage(), null);
    }

    @Override
    public void info(String format, Object... args) {
        log(LOG_LEVEL_INFO, MessageFormatter.arrayFormat(format, args).getMessage(), null);
    }

    @Override
    public void info(String msg, Throwable t) {
        log(LOG_LEVEL_INFO, msg, t);
    }

    @Override
    public void warn(String msg) {
        log(LOG_LEVEL_WARN, msg, null);
    }

    @Override
    public void warn(String format, Object arg1) {
        log(LOG_LEVEL_WARN, MessageFormatter.format(format, arg1).getMessage(), null);
    }

    @Override
    public void warn(String format, Object arg1, Object arg2) {
        log(LOG_LEVEL_WARN, MessageFormatter.format(format, arg1, arg2).getMessage(), null);
    }

    @Override
    public void warn(String format, Object... args) {
        log(LOG_LEVEL_WARN, MessageFormatter.arrayFormat(format, args).getMessage(), null);
    }

    @Override
    public void warn(String msg, Throwable t) {
        log(LOG_LEVEL_WARN, msg, t);
    }

    @Override
    public void error(String msg) {
        log(LOG_LEVEL_ERROR, msg, null);
    }

    @Override
    public void error(String format, Object arg1) {
        log(LOG_LEVEL_ERROR, MessageFormatter.format(format, arg1).getMessage(), null);
    }

    @Override
    public void error(String format, Object arg1, Object arg2) {
        log(LOG_LEVEL_ERROR, MessageFormatter.format(format, arg1, arg2).getMessage(), null);
    }

    @Override
    public void error(String format, Object... args) {
        log(LOG_LEVEL_ERROR, MessageFormatter.arrayFormat(format, args).getMessage(), null);
    }

    @Override
    public void error(String msg, Throwable t) {
        log(LOG_LEVEL_ERROR, msg, t);
    }

    @Override
    public void json(String msg) {
        // JSON output goes to LogWriter with this logger's tag; the name prefix and the level
        // switch are not applied.
        LogWriter.json(tag, msg);
    }

    @Override
    public void json(Object obj) {
        LogWriter.json(tag, obj);
    }

    @Override
    public void write(String tag, String message) {
        // The tag parameter shadows the field here, so LogWriter receives the caller's tag, not
        // this logger's.
        LogWriter.write(tag, message);
    }

    @Override
    public void writeF(String tag, Object content) {
        // Works like write but passes an arbitrary content object, and the name prefix is not
        // added.
        LogWriter.writeF(tag, content);
    }
}
