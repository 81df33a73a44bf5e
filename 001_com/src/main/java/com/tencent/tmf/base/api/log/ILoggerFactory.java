package com.tencent.tmf.base.api.log;

import com.tencent.tmf.base.api.log.logger.Logger;

public interface ILoggerFactory {

    /**
     * 获取Logger
     *
     * @param tag TAG
     * @param className  子TAG，区分不同功能模块
     * @return logger 实例
     */
     Logger getLogger(String tag, String className);
}
