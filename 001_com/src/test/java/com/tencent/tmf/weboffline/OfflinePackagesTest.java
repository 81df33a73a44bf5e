/*
 * Runs the web offline module on its own under Robolectric with a plain Application. start
 * initialises it with the app's reporter, a network channel over shark, the patcher, fallback, the
 * public key and a check on URL load. It then releases LG from assets, waits for release code 0
 * and returns a manager. page reads what shouldInterceptRequest serves for PAGE, or null, and
 * update checks LG and waits for the download end. Tests set the server's package before start and
 * then compare the served page with what was shipped or downloaded.
 */
package com.tencent.tmf.weboffline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebResourceResponse;

import com.garrevio.feportal.component.weboffline.MyBsPatch;
import com.garrevio.feportal.component.weboffline.MyNetworkChannel;
import com.garrevio.feportal.component.weboffline.MyReporter;
import com.google.gson.JsonParser;
import com.tencent.tmf.GatewayTestBase;
import com.tencent.tmf.weboffline.api.Callback;
import com.tencent.tmf.weboffline.api.OfflineConfig;
import com.tencent.tmf.weboffline.api.OfflineManager;
import com.tencent.tmf.weboffline.api.SimpleCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Web offline packages as the app runs them: released from assets, checked against the stand-in
 * gateway, downloaded, verified with the app's key and served to page requests.
 */
@RunWith(RobolectricTestRunner.class)
// The module on its own, without the app's start (which starts its own copy of the module).
@Config(application = android.app.Application.class)
public class OfflinePackagesTest extends GatewayTestBase {
    private static final String PAGE = "http://h5.feportal.local/lg/index.html?_bid=LG";
    /**
     * Holds callback entries as {state, code} in arrival order; the list may be added to from
     * other threads while await polls it.
     */
    private final List<int[]> states = new CopyOnWriteArrayList<int[]>();

    /** As TmfDelegaleApplication.initWebOffline and loadOffline start it. */
    private OfflineManager start() throws Exception {
        // The public key given here is the one that downloaded packages are verified against.
        OfflineManager.init(app, OfflineConfig.builder(new MyReporter(), new MyNetworkChannel(shark), new MyBsPatch())
            .fallbackEnable(true)
            .quickVerify(false)
            .publicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDFXIruitVOAqzGJjTiDA0pLqeUcyhwEt8bag+ORq+H6RCsVmCUXSj8fuwfgL7CGgEbhG2S4vcBVlfaWz5EoJen5wfYR7UCjfw/cRF8XeOjd52kTFGguPNaI9DGrbXeNdAsc/9BanVWNfLXsgqmXOoeaDzTNKXZ6AQVpr3oxzrVXwIDAQAB")
            .isCheckUpdateOnLoadUrl(true)
            .build());
        // 1 marks that no result has arrived yet. The callback overwrites it, the wait ends on any
        // other value, and the assertion requires 0.
        final int[] released = {1};
        OfflineManager.releaseBizFromAssets(app, "LG", new SimpleCallback<Integer>() {
            @Override
            public void callback(Integer value) {
                released[0] = value;
            }
        });
        await("LG released", () -> released[0] != 1);
        assertEquals(0, released[0]);
        // A manager is created over the app only after init and the asset release have completed.
        return new OfflineManager(app);
    }

    private String page(OfflineManager manager) throws Exception {
        WebResourceResponse response = manager.shouldInterceptRequest(app, PAGE);
        if (response == null) {
            return null;
        }
        InputStream in = response.getData();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /** Checks LG for updates and waits for the download's end; its code. */
    private int update(OfflineManager manager) throws Exception {
        manager.checkUpdateBiz(app, "LG", new Callback() {
            @Override
            public void callback(String bid, int code, int state) {
                states.add(new int[] {state, code});
            }
        }, true, false);
        // The wait ends as soon as any recorded entry has the download-end state.
        await("download end", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int[] s : states) {
                    if (s[0] == OfflineManager.OFFLINE_STATE_DOWNLOAD_END) {
                        return true;
                    }
                }
                return false;
            }
        });
        // Index 1 must carry the check result CHECK_CODE_SUCC_CAN_UPDATE, given that states held
        // nothing from earlier runs.
        assertEquals(OfflineManager.CHECK_CODE_SUCC_CAN_UPDATE, states.get(1)[1]);
        return states.get(states.size() - 1)[1];
    }

    @Test
    public void shippedPackageServesThePageAndTheNewerOneReplacesIt() throws Exception {
        OfflineManager manager = start();
        // Before any update, the package released from assets serves the page as Version 1.
        assertTrue(page(manager).contains("Version 1"));

        // The server's default package is newer, so the update downloads and installs it, and the
        // page then reads Version 2.
        assertEquals(OfflineManager.DOWNLOAD_CODE_SUCCESS, update(manager));

        String page = page(manager);
        assertNotNull(page);
        assertTrue(page, page.contains("Version 2"));
    }

    @Test
    public void patchIsAppliedToTheLocalPackage() throws Exception {
        // The version 4 patch is offered before start, so the diff is applied to the package just
        // released from assets.
        server.services().putOfflinePackage("LG", JsonParser.parseString("{\"version\": 4, \"patch\": true, \"files\": "
            + "{\"h5.feportal.local/lg/index.html\": \"<html>Version 4 by patch</html>\"}}").getAsJsonObject(), true);
        OfflineManager manager = start();

        assertEquals(OfflineManager.DOWNLOAD_CODE_SUCCESS, update(manager));

        assertEquals("<html>Version 4 by patch</html>", page(manager));
    }

    @Test
    public void packageThatFailsVerificationIsRefusedAndThePageLoadsOnline() throws Exception {
        // The package is put with false. In this module the update itself reports
        // DOWNLOAD_CODE_ERROR_S_FAIL, so refusal happens at download.
        server.services().putOfflinePackage("LG", JsonParser.parseString("{\"version\": 3, \"files\": "
            + "{\"h5.feportal.local/lg/index.html\": \"<html>forged</html>\"}}").getAsJsonObject(), false);
        OfflineManager manager = start();

        assertEquals(OfflineManager.DOWNLOAD_CODE_ERROR_S_FAIL, update(manager));

        // After the refused update nothing is served, not even the Version 1 package from assets.
        // The null leaves the request to the network.
        assertNull(page(manager));
    }
}
