/* Stand-in for the hot-patch library (Tinker): no patch can be loaded or merged on this runtime. */
package com.tencent.tinker.lib.reporter;

import java.io.File;

public interface PatchReporter {
    void onPatchPackageCheckFail(File patchFile, int errorCode);
}
