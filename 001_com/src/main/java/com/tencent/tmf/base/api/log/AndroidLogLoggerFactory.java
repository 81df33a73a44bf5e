package com.tencent.tmf.base.api.log;

import com.tencent.tmf.base.api.log.logger.Logger;
import com.tencent.tmf.base.api.log.logger.impl.EmptyLogger;
import com.tencent.tmf.base.api.log.logger.impl.IVLogger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Android环境下的日志工厂默认实现
 * 上层只需调用 {@link TMFBaseLoggerFactory#getLogger(String, String)} 进行日志获取
 */
public class AndroidLogLoggerFactory implements ILoggerFactory {
    private final ConcurrentMap<String, Logger> loggerMap;
    private boolean isDebug = false;

    /**
     * @param isDebug true表示调试版本，此时会输出日志，false表示正式版本，此时不输出日志
     */
    public AndroidLogLoggerFactory(boolean isDebug) {
        loggerMap = new ConcurrentHashMap<>();
        this.isDebug = isDebug;
    }

    /**
     *
     * @param className 获取日志管理器的类名称
     */
    @Override
    public Logger getLogger(String fileName, String className) {
        if (!isDebug) {
            return new EmptyLogger();
        }

        String key = fileName + "\u0000" + className;
        Logger logger = loggerMap.get(key);
        if (logger != null) {
            return logger;
        }
        Logger newInstance = new IVLogger(fileName, className);
        logger = loggerMap.putIfAbsent(key, newInstance);
        return logger == null ? newInstance : logger;
    }
}
