/*
 * Reporting facade created through with(config). It asks ReportBackendFactory for a backend built
 * from the config and forwards each report call to it unchanged.
 */
package com.tencent.tmf.base.api.report;

import com.tencent.tmf.base.internal.report.ReportBackendFactory;
import com.tencent.tmf.base.api.TMFBaseConfig;

public class ReportService implements IReport{

    private IReport mReportServiceImpl;

    public static ReportService with(TMFBaseConfig config) {
        if (config == null) {
            throw new RuntimeException("ReportConfig can not be null");
        }

        return new ReportService(config);
    }

    private ReportService(TMFBaseConfig config) {

        mReportServiceImpl = ReportBackendFactory.create(config);
    }

    @Override
    public void report(long module, int subModule, int code, int reportType, byte[] msg) {
        // If the factory produced no backend, reports are dropped quietly instead of failing.
        if (mReportServiceImpl != null) {
            mReportServiceImpl.report(module, subModule, code, reportType, msg);
        }
    }
}
