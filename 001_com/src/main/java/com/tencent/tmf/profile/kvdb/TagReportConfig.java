package com.tencent.tmf.profile.kvdb;

import com.qq.taf.jce.JceStruct;

/**
 * Profile Report config
 */
public interface TagReportConfig {

    /**
     * 上报参数
     */
    class ReportParams {
        /**
         * 上报的内容
         */
        public JceStruct data = null;
        /**
         * 上报的动作
         */
        public int action = 3;
        /**
         * 上报模式
         */
        public int mode = 1;
        /**
         * 内容类型：1 数值项，3 字符串项
         */
        public int type = 0;
    }
}
