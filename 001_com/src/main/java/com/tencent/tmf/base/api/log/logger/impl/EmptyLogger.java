/*
 * Implements every Logger method as a no-op. Nothing here reads its arguments, so no toString or
 * formatting work runs inside these calls.
 */
package com.tencent.tmf.base.api.log.logger.impl;

import com.tencent.tmf.base.api.log.logger.Logger;

/**
 * The logger handed out when debug logging is off: drops every message.
 */
public class EmptyLogger implements Logger {

    /**
     * Returns an empty string rather than null, so callers that use the name as a tag or in string
     * concatenation never get null.
     */
    @Override
    public String getName() {
        return "";
    }

    @Override
    public void trace(String msg) {
    }

    @Override
    public void trace(String format, Object arg1) {
    }

    @Override
    public void trace(String format, Object arg1, Object arg2) {
    }

    /**
     * The caller still builds the varargs array before the call; only the formatting work is
     * avoided.
     */
    @Override
    public void trace(String format, Object... args) {
    }

    /**
     * The Throwable is dropped too, and its stack trace is never printed.
     */
    @Override
    public void trace(String msg, Throwable t) {
    }

    @Override
    public void debug(String msg) {
    }

    @Override
    public void debug(String format, Object arg1) {
    }

    @Override
    public void debug(String format, Object arg1, Object arg2) {
    }

    @Override
    public void debug(String format, Object... args) {
    }

    @Override
    public void debug(String msg, Throwable t) {
    }

    @Override
    public void info(String msg) {
    }

    @Override
    public void info(String format, Object arg1) {
    }

    @Override
    public void info(String format, Object arg1, Object arg2) {
    }

    @Override
    public void info(String format, Object... args) {
    }

    @Override
    public void info(String msg, Throwable t) {
    }

    @Override
    public void warn(String msg) {
    }

    @Override
    public void warn(String format, Object arg1) {
    }

    @Override
    public void warn(String format, Object arg1, Object arg2) {
    }

    @Override
    public void warn(String format, Object... args) {
    }

    @Override
    public void warn(String msg, Throwable t) {
    }

    @Override
    public void error(String msg) {
    }

    @Override
    public void error(String format, Object arg1) {
    }

    @Override
    public void error(String format, Object arg1, Object arg2) {
    }

    @Override
    public void error(String format, Object... args) {
    }

    /**
     * Errors are dropped like every other level, and nothing is kept for later output.
     */
    @Override
    public void error(String msg, Throwable t) {
    }

    @Override
    public void json(String msg) {
    }

    /**
     * obj is never turned into a string, unlike LogWriter.json(Object), which calls String.valueOf
     * first.
     */
    @Override
    public void json(Object obj) {
    }

    @Override
    public void write(String tag, String message) {
    }

    /**
     * content is ignored as well, so writeF costs only the call itself.
     */
    @Override
    public void writeF(String tag, Object content) {
    }
}
