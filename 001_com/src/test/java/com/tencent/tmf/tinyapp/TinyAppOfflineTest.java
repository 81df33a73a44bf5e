/*
 * Drives the tiny-app offline flow under Robolectric against the gateway server from
 * GatewayTestBase. start clears the library's singletons and the interceptor's static list of
 * verified ids. It then initialises OfflineManager with a channel that forwards every request to
 * the shared shark client. update runs a check for LG, records each callback as {state, code} in
 * states, waits for the download-end state and returns the last code. page asks
 * shouldInterceptRequest for PAGE and returns the body as UTF-8, or null when nothing is served.
 * Between calls, tests change the package the server offers through server.services() and clear
 * states, because update reads fixed positions in it.
 */
package com.tencent.tmf.tinyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.webkit.WebResourceResponse;

import com.garrevio.feportal.component.weboffline.MyBsPatch;
import com.google.gson.JsonParser;
import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.GatewayTestBase;
import com.tencent.tmf.shark.api.ISharkCallBack;
import com.tencent.tmf.tinyapp.api.AppInfo;
import com.tencent.tmf.tinyapp.api.Callback;
import com.tencent.tmf.tinyapp.api.INetworkChannel;
import com.tencent.tmf.tinyapp.api.OfflineConfig;
import com.tencent.tmf.tinyapp.api.OfflineManager;
import com.tencent.tmf.tinyapp.api.TinyAppCallback;
import com.tencent.tmf.tinyapp.api.TinyAppManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shark.OfflineDataManager;
import shark.OfflineDownloader;
import shark.OfflineInterceptor;
import shark.OfflineReporter2;
import shark.OfflineUpdateChecker;
import shark.ThreadPoolHelper;

/**
 * The tiny-app offline packages: an update checked against the stand-in gateway (cmd 5002),
 * downloaded, unpacked, verified when first served (signature with the app's offline key, each
 * file's md5) and served to the page's requests.
 */
@RunWith(RobolectricTestRunner.class)
public class TinyAppOfflineTest extends GatewayTestBase {
    /**
     * Every package these tests put on the server holds the file h5.feportal.local/lg/index.html,
     * which is the file this URL is expected to serve.
     */
    private static final String PAGE = "http://h5.feportal.local/lg/index.html?_appkey=LG";
    /**
     * Holds callback entries as {state, code} in arrival order. It is a copy-on-write list because
     * entries may be added from other threads while await polls it.
     */
    private final List<int[]> states = new CopyOnWriteArrayList<int[]>();

    /** The tiny-app manager as a host starts it, beside the app's web offline (its key verifies packages). */
    private Application start() throws Exception {
        // Nulling each singleton's instance field makes the library build fresh ones against this
        // test's app and server, so objects from an earlier test are not reused.
        for (Class<?> single : new Class<?>[] {ThreadPoolHelper.class, OfflineReporter2.class, OfflineDownloader.class}) {
            setStatic(single, "instance", null);
        }
        // OfflineUpdateChecker keeps its singleton in sInstance rather than instance, so it is
        // reset on its own.
        setStatic(OfflineUpdateChecker.class, "sInstance", null);
        // verifiedBusinessIds is a static list reached by reflection; clearing it means no
        // business counts as verified from an earlier test or an earlier start.
        java.lang.reflect.Field verified = OfflineInterceptor.class.getDeclaredField("verifiedBusinessIds");
        verified.setAccessible(true);
        ((List<?>) verified.get(null)).clear();
        // Adapts the library's channel to the shark client: every send is passed on with the same
        // arguments, and the shark callback's five values are relayed unchanged to the library's
        // callback.
        INetworkChannel channel = new INetworkChannel() {
            @Override
            public void send(int cmd, JceStruct req, JceStruct resp, int timeout, final INetworkCallback callback, long id) {
                shark.sendShark(cmd, req, resp, timeout, new ISharkCallBack() {
                    @Override
                    public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct response) {
                        callback.onFinish(seqNo, cmdId, retCode, dataRetCode, response);
                    }
                }, id);
            }
        };
        // The patch lambda builds a new MyBsPatch for each call and writes old plus diff into
        // target; patchIsAppliedToTheLastPackage depends on it.
        OfflineManager.init(app, OfflineConfig.builder(null, channel, (old, diff, target) -> new MyBsPatch().patch(old, diff, target))
            .quickVerify(false).build());
        return app;
    }

    /** Checks LG for updates and waits for the download's end; its code. */
    private int update(OfflineManager manager) throws Exception {
        // Each callback is stored, not checked here, so the assertions below can read the check
        // result and the download result by position.
        manager.checkUpdateBiz(app, "LG", new Callback() {
            @Override
            public void callback(String bid, int code, int state) {
                states.add(new int[] {state, code});
            }
        }, true, false);
        await("download end", () -> states.stream().anyMatch(s -> s[0] == OfflineManager.OFFLINE_STATE_DOWNLOAD_END));
        // Index 1 must carry the check result CHECK_CODE_SUCC_CAN_UPDATE. This only holds when
        // states was empty before the call, which is why tests clear it between updates.
        assertEquals(OfflineManager.CHECK_CODE_SUCC_CAN_UPDATE, states.get(1)[1]);
        // Returns the code of the newest entry, which after the wait is the download end's, for
        // example DOWNLOAD_CODE_SUCCESS.
        return states.get(states.size() - 1)[1];
    }

    private String page(OfflineManager manager) throws Exception {
        WebResourceResponse response = manager.shouldInterceptRequest(app, PAGE);
        // A null response means the manager serves nothing for the URL; tests assert on this null
        // to check that a package was refused.
        if (response == null) {
            return null;
        }
        InputStream in = response.getData();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        // Copies the stream in 1024-byte chunks until read reports no more bytes.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    @Test
    public void tinyAppUpdateIsDownloadedAndServesThePage() throws Exception {
        TinyAppManager manager = new TinyAppManager(start());
        // Before any update there is no installed package, so the page is not served.
        assertNull(page(manager));
        final List<String> events = new CopyOnWriteArrayList<String>();

        // Each listener step appends one event, so the list below checks both which steps ran and
        // their order.
        manager.checkUpdateForTinyApp(app, new TinyAppCallback() {
            @Override
            public void onCheckStart() {
                events.add("check");
            }

            @Override
            public void onCheckFinish(int status, Map<String, AppInfo> successList, Map<String, AppInfo> failerList) {
                events.add("checked " + status);
            }

            @Override
            public void onDownloadStart(String businessId) {
                events.add("download " + businessId);
            }

            @Override
            public void onDownloadFinish(int status, String msg) {
                events.add("downloaded " + status + " " + msg);
            }
        });
        await("download end", () -> events.stream().anyMatch(e -> e.startsWith("downloaded")));

        // Expects the check start, the check finish with status 10, the download start naming LG,
        // then the download finish with status 0 and message LG, in that order.
        assertEquals(Arrays.asList("check", "checked 10", "download LG", "downloaded 0 LG"), events);
        assertTrue(page(manager).contains("Version 2"));
        // The installed version is reported as the string "2", matching the page text just read.
        assertEquals("2", OfflineManager.getBizVersion(app, "LG"));
    }

    @Test
    public void patchIsAppliedToTheLastPackage() throws Exception {
        // The first update installs the server's current package; the version 4 package put after
        // it is marked as a patch, so the second update must apply a diff to the installed one.
        OfflineManager manager = new OfflineManager(start());
        assertEquals(OfflineManager.DOWNLOAD_CODE_SUCCESS, update(manager));
        server.services().putOfflinePackage("LG", JsonParser.parseString("{\"version\": 4, \"patch\": true, \"files\": "
            + "{\"h5.feportal.local/lg/index.html\": \"<html>Version 4 by patch</html>\"}}").getAsJsonObject(), true);
        // Cleared so the next update reads index 1 and the last entry from its own run only.
        states.clear();

        assertEquals(OfflineManager.DOWNLOAD_CODE_SUCCESS, update(manager));

        // An exact match shows the served file is the patched content and not the earlier version.
        assertEquals("<html>Version 4 by patch</html>", page(manager));
    }

    @Test
    public void unverifiedPackagesAndFilesAreNotServedAndRecentChecksAreNotRepeated() throws Exception {
        // This package is put with false. The download below still reports success, because here
        // refusal comes when the package is first served.
        server.services().putOfflinePackage("LG", JsonParser.parseString("{\"version\": 3, \"files\": "
            + "{\"h5.feportal.local/lg/index.html\": \"<html>forged</html>\"}}").getAsJsonObject(), false);
        OfflineManager manager = new OfflineManager(start());
        assertEquals(OfflineManager.DOWNLOAD_CODE_SUCCESS, update(manager));
        // The package directory exists after download, before anything has been served.
        String bizDir = OfflineDataManager.getInstance().getBizDir(app, "LG");
        assertTrue(new File(bizDir).isDirectory());

        // The first request for the page checks the package's signature, fails, and serves
        // nothing.
        assertNull("bad signature", page(manager));
        // Refusal also removes the package directory from disk.
        assertFalse("refused package is deleted", new File(bizDir).exists());

        server.services().putOfflinePackage("LG", JsonParser.parseString("{\"version\": 4, \"files\": "
            + "{\"h5.feportal.local/lg/index.html\": \"<html>Version 4</html>\"}}").getAsJsonObject(), true);
        states.clear();
        // A new start resets the singletons and the verified list, so the good version 4 package
        // is checked and verified from scratch.
        manager = new OfflineManager(start());
        assertEquals(OfflineManager.DOWNLOAD_CODE_SUCCESS, update(manager));
        assertEquals("<html>Version 4</html>", page(manager));
        states.clear();
        // Uses the four-argument checkUpdateBiz right after a successful update, and only waits
        // for two entries because only the check code at index 1 is read.
        manager.checkUpdateBiz(app, "LG", new Callback() {
            @Override
            public void callback(String bid, int code, int state) {
                states.add(new int[] {state, code});
            }
        });
        await("check end", () -> states.size() >= 2);
        assertEquals("checked again within 10 minutes", OfflineManager.CHECK_CODE_IGNORE_HAD_UPDATE_IN_A_SHORT_TIME, states.get(1)[1]);

        // Overwrites the served file inside the package directory that has already been accepted.
        // The next request returns null, so each file's md5 is checked on a request even after the
        // package has been verified.
        FileOutputStream out = new FileOutputStream(new File(bizDir, "h5.feportal.local/lg/index.html"));
        out.write("<html>changed on disk</html>".getBytes("UTF-8"));
        out.close();
        assertNull("file whose md5 differs from verify.json", page(manager));
    }

    @Test
    public void aRequestWhileAnotherChecksThePackageChecksItToo() throws Exception {
        // A forged package again, so the download succeeds but serving must fail once the
        // signature is checked.
        server.services().putOfflinePackage("LG", JsonParser.parseString("{\"version\": 3, \"files\": "
            + "{\"h5.feportal.local/lg/index.html\": \"<html>forged</html>\"}}").getAsJsonObject(), false);
        final OfflineManager manager = new OfflineManager(start());
        assertEquals(OfflineManager.DOWNLOAD_CODE_SUCCESS, update(manager));
        // checking opens when the first request reaches its second getFilesDir call. secondDone
        // keeps that request parked until the second request has finished.
        final CountDownLatch checking = new CountDownLatch(1);
        final CountDownLatch secondDone = new CountDownLatch(1);
        // The first request reads the package's config, then is held as it looks up the package to check it.
        final Context held = new ContextWrapper(app) {
            // Counts getFilesDir calls on this context only. The second call is taken as the
            // moment the first request looks up the package to check it.
            private int calls;

            @Override
            public File getFilesDir() {
                // Only the second call blocks, and for at most 20 seconds, so the first request
                // cannot hang the test.
                if (++calls == 2) {
                    checking.countDown();
                    try {
                        secondDone.await(20, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag that await cleared when it threw.
                        Thread.currentThread().interrupt();
                    }
                }
                return super.getFilesDir();
            }
        };
        // The first request runs on its own thread with the held context, so the test thread can
        // issue a second request while it is parked.
        FutureTask<WebResourceResponse> first = new FutureTask<WebResourceResponse>(() -> manager.shouldInterceptRequest(held, PAGE));
        new Thread(first).start();
        // Fails the test if the first request never reaches the point where it checks the package.
        assertTrue(checking.await(20, TimeUnit.SECONDS));

        // Runs on the test thread with the plain app while the first request is mid-check. It must
        // not be served merely because another check is under way.
        String second = page(manager);
        // Releases the first request only after the second has its result.
        secondDone.countDown();
        assertNull("served while the first request checks the signature", second);
        // The first request, once released, also refuses the forged package.
        assertNull(first.get(20, TimeUnit.SECONDS));
    }
}
