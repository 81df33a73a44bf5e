/*
 * Load reporter that keeps the library's default handling and adds a log line with the load code
 * and its cost.
 */
package shark;

import android.content.Context;
import android.util.Log;

import com.tencent.tinker.lib.reporter.DefaultLoadReporter;

import java.io.File;

/**
 * Logs the patch load result at start.
 */
public class HotPatchLoadReporter extends DefaultLoadReporter {
    public HotPatchLoadReporter(Context context) {
        super(context);
    }

    @Override
    public void onLoadResult(File patchDirectory, int loadCode, long cost) {
        // The default handling runs first; the log line only adds to it.
        super.onLoadResult(patchDirectory, loadCode, cost);
        Log.i("TMF-HOTPATCH", "补丁加载结果 loadCode=" + loadCode + ", cost=" + cost);
    }
}
