/* Stand-in for the hot-patch library (Tinker): no patch can be loaded or merged on this runtime. */
package com.tencent.tinker.lib.tinker;

import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.listener.PatchListener;
import com.tencent.tinker.lib.patch.AbstractPatch;
import com.tencent.tinker.lib.reporter.LoadReporter;
import com.tencent.tinker.lib.reporter.PatchReporter;
import com.tencent.tinker.lib.service.AbstractResultService;
import com.tencent.tinker.lib.util.TinkerLog;
import com.tencent.tinker.loader.TinkerRuntimeException;
import com.tencent.tinker.loader.shareutil.ShareIntentUtil;

public class TinkerInstaller {
    public static void setLogIml(TinkerLog.TinkerLogImp logImp) {
        TinkerLog.setTinkerLogImp(logImp);
    }

    /** Registers the reporters and listener; the load result the Application recorded is handed to the load reporter. */
    public static Tinker install(ApplicationLike applicationLike, LoadReporter loadReporter, PatchReporter patchReporter,
                                 PatchListener listener, Class<? extends AbstractResultService> resultServiceClass,
                                 AbstractPatch upgradePatchProcessor) {
        if (applicationLike == null || applicationLike.getApplication() == null) {
            throw new TinkerRuntimeException("applicationLike must not be null");
        }
        Tinker tinker = Tinker.with(applicationLike.getApplication());
        tinker.loadReporter = loadReporter;
        tinker.patchReporter = patchReporter;
        tinker.patchListener = listener;
        // The result service class and upgrade patch processor are ignored, and the load reporter
        // gets a null directory and zero cost, unlike the library.
        int code = ShareIntentUtil.getIntentReturnCode(applicationLike.getTinkerResultIntent());
        tinker.loaded = code == 0;
        if (loadReporter != null) {
            loadReporter.onLoadResult(null, code, 0);
        }
        return tinker;
    }
}
