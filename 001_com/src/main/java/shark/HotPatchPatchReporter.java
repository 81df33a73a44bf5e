/*
 * Patch reporter that keeps the library's default failure handling and logs the error code of a
 * patch that failed the package check.
 */
package shark;

import android.content.Context;
import android.util.Log;

import com.tencent.tinker.lib.reporter.DefaultPatchReporter;

import java.io.File;

/**
 * Logs a patch that failed the library's package check.
 */
public class HotPatchPatchReporter extends DefaultPatchReporter {
    public HotPatchPatchReporter(Context context) {
        super(context);
    }

    @Override
    public void onPatchPackageCheckFail(File patchFile, int errorCode) {
        // The library's handling runs before the log line.
        super.onPatchPackageCheckFail(patchFile, errorCode);
        Log.i("TMF-HOTPATCH", "补丁校验失败 errorCode=" + errorCode);
    }
}
