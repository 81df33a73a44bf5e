/*
 * Declares the logging surface used across the framework: five levels, each with a plain,
 * one-argument, two-argument, varargs and Throwable form, plus JSON and tagged raw output.
 */
package com.tencent.tmf.base.api.log.logger;

/**
 * The framework's logger: messages take "{}" placeholders filled from the arguments in order.
 */
public interface Logger {

    String getName();

    void trace(String msg);

    /**
     * The one- and two-argument forms line up with MessageFormatter.format, and the varargs form
     * lines up with arrayFormat.
     */
    void trace(String format, Object arg1);

    void trace(String format, Object arg1, Object arg2);

    void trace(String format, Object... args);

    void trace(String msg, Throwable t);

    void debug(String msg);

    void debug(String format, Object arg1);

    void debug(String format, Object arg1, Object arg2);

    void debug(String format, Object... args);

    void debug(String msg, Throwable t);

    void info(String msg);

    void info(String format, Object arg1);

    void info(String format, Object arg1, Object arg2);

    void info(String format, Object... args);

    void info(String msg, Throwable t);

    void warn(String msg);

    void warn(String format, Object arg1);

    void warn(String format, Object arg1, Object arg2);

    void warn(String format, Object... args);

    void warn(String msg, Throwable t);

    void error(String msg);

    void error(String format, Object arg1);

    void error(String format, Object arg1, Object arg2);

    void error(String format, Object... args);

    void error(String msg, Throwable t);

    /**
     * Both JSON forms match LogWriter.json, which pretty-prints text that starts with { or [.
     */
    void json(String msg);

    void json(Object obj);

    /**
     * Takes its own tag on each call instead of using the logger's name.
     */
    void write(String tag, String message);

    void writeF(String tag, Object content);
}
