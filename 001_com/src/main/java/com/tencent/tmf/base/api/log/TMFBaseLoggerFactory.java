/*
 * Static entry point for loggers. getLogger delegates to whichever ILoggerFactory
 * getILoggerFactory returns. That is the factory registered through setILoggerFactory if there is
 * one, otherwise a lazily created AndroidLogLoggerFactory built with isDebug false.
 */
package com.tencent.tmf.base.api.log;

import com.tencent.tmf.base.api.log.logger.Logger;

/**
 * 提供注册日志工厂和获取日志实例的方法。
 * 一般情况下，不需要主动创建Logger实例，可直接调用 {@link #getLogger(String, String)} 方法获取对应的日志实例。
 */
public final class TMFBaseLoggerFactory {
    private static volatile ILoggerFactory sILoggerFactory;
    private static volatile ILoggerFactory sDefaultILoggerFactory;

    /**
     * 注册自定义日志工厂实现
     */
    public static void setILoggerFactory(ILoggerFactory ILoggerFactory) {
        // Only one registration is accepted and a second call throws. Calls made before any
        // registration fall back to the default factory.
        if (sILoggerFactory != null) {
            throw new RuntimeException("不能重复初始化");
        }
        sILoggerFactory = ILoggerFactory;
    }

    /**
     * 获取Logger实例
     * @param fileName Logger 名，用于定位问题
     * @param className 类名标识
     * @return Logger实例
     */
    public static final Logger getLogger(String fileName, String className) {
        return getILoggerFactory().getLogger(fileName, className);
    }

    public static ILoggerFactory getILoggerFactory() {
        ILoggerFactory factory = sILoggerFactory;
        if (factory == null) {
            if (sDefaultILoggerFactory == null) {
                sDefaultILoggerFactory = new AndroidLogLoggerFactory(false);
            }
            return sDefaultILoggerFactory;
        }
        return factory;
    }

}
