/* Stand-in for the hot-patch library (Tinker): no patch can be loaded or merged on this runtime. */
package com.tencent.tinker.lib.reporter;

public interface LoadReporter {
    void onLoadResult(java.io.File patchDirectory, int loadCode, long cost);
}
