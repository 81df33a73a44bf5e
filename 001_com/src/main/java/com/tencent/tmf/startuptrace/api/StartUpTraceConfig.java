/*
 * Carries the IReport that StartUpTrace sends events to; the Builder is the only way to create
 * one, and build throws RuntimeException rather than produce a config without a reporter.
 */
package com.tencent.tmf.startuptrace.api;

public class StartUpTraceConfig {
    public IReport mReporter;

    private StartUpTraceConfig(Builder builder) {
        this.mReporter = builder.reporter;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private IReport reporter;

        public Builder setReporter(IReport reporter) {
            this.reporter = reporter;
            return this;
        }

        public StartUpTraceConfig build() {
            if (reporter == null) {
                throw new RuntimeException("reporter can not be null");
            }
            return new StartUpTraceConfig(this);
        }
    }
}
