/*
 * Runs the web-core start under Robolectric with a plain Application. One test calls init and then
 * registers a callback with onX5CoreInited. It waits up to ten seconds on a latch for the reported
 * flag and expects it to be true. The other test creates a core_share/lib directory under the
 * app_tbs folder of the app's data directory and runs CoreInfoManager.fixX5Core. It then expects
 * core_share to be gone and the stored core info to read "3".
 */
package com.tencent.tmf.webview.x5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;


import com.tencent.tmf.webview.x5.coreinfo.CoreInfoManager;
import com.tencent.tmf.webview.x5.coreinfo.CoreInfoSp;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The web-core start as the app does it (TMFX5Core.init, then onX5CoreInited) over the web SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TMFX5CoreTest {

    @Test
    public void initReportsTheCoreInUse() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TMFX5Core.getInstance().init(context);
        // The latch lets the test thread wait for the callback, which may run on another thread;
        // the AtomicBoolean carries the reported value back across that thread boundary.
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicBoolean isX5 = new AtomicBoolean();
        TMFX5Core.getInstance().onX5CoreInited(value -> {
            isX5.set(value);
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(isX5.get());
    }

    @Test
    public void fixX5CoreClearsCoreShareOfAnotherCoreVersion() {
        Context context = RuntimeEnvironment.getApplication();
        File share = new File(context.getFilesDir().getParent() + "/app_tbs/core_share/lib");
        assertTrue(share.mkdirs());
        CoreInfoManager.fixX5Core(context);
        assertFalse(share.getParentFile().exists());
        assertEquals("3", CoreInfoSp.getInstance(context).getTmfX5CoreInfo());
    }
}
