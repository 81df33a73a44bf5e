package com.tencent.tmf.base.api.report;

public interface  IReport {
    /**
     * 上报入口
     * @param module 上报模块
     * @param subModule 子模块
     * @param code 错误码
     * @param reportType 上报类型
     * @param msg 上报内容
     */
    void report(long module, int subModule, int code, int reportType, byte[] msg);
}
