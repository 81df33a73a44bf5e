package com.tencent.tmf.hotpatchsupport;

import static org.junit.Assert.assertEquals;

import Protocol.MConch.ConchResult;
import Protocol.MConch.ConchTask;

import android.os.Environment;

import com.tencent.tinker.loader.shareutil.ShareConstants;
import com.tencent.tmf.GatewayTestBase;
import com.tencent.tmf.cipher.api.TMFCipher;
import com.tencent.tmf.conch.api.ConchConfig;
import com.tencent.tmf.conch.api.ConchService;
import com.tencent.tmf.hotpatch.api.HotPatchManager;
import com.tencent.tmf.hotpatch.impl.service.DownloadManager2;
import com.tencent.tmf.hotpatchsupport.Protocol.HotPatchPushInfoVec;
import com.tencent.tmf.hotpatchsupport.api.HotpatchPushConfig;
import com.tencent.tmf.hotpatchsupport.api.HotpatchPushService;
import com.tencent.tmf.utils.ContextHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import shark.ConchServiceImpl;
import shark.HotpatchUpgradeManager;
import stubserver.gateway.ServiceCommands;

/**
 * A hot patch command (6009) from the gateway: the patch is downloaded, checked and handed to the
 * hot-patch library, which cannot load patches on this runtime; each step is reported.
 */
@RunWith(RobolectricTestRunner.class)
// The module on its own, without the app's start (which starts its own copy of the module).
@Config(application = android.app.Application.class)
public class HotpatchPushTest extends GatewayTestBase {

    private static byte[] patchZip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        zip.putNextEntry(new ZipEntry("classes.dex"));
        zip.write("patched classes".getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();
        return bytes.toByteArray();
    }

    /** Starts the hot patch module as TmfDelegaleApplication does, and pushes a 6009 command. */
    private void pushPatch(byte[] served, String md5, int size) throws Exception {
        setStatic(HotpatchUpgradeManager.class, "instance", null);
        setStatic(HotPatchManager.class, "mInstance", null);
        setStatic(DownloadManager2.class, "instance", null);
        // As TmfDelegaleApplication: context holder, then the cipher the patch list is stored with.
        ContextHolder.sContext = app;
        TMFCipher.init(app);
        HotpatchPushService.with(HotpatchPushConfig.builder(app).setIShark(shark).build());
        server.services().putFile("patch_1.zip", served);
        ConchTask task = new ConchTask();
        task.taskId = 77;
        task.taskSeqno = 1;
        task.conchList = new ArrayList<>();
        task.conchList.add(ServiceCommands.conch(6009, 770, Arrays.asList("1", "1", "feportal_base_1.0", "1",
            server.services().fileUrl("patch_1.zip"), "1", md5, String.valueOf(size)), 0));
        // The module registers its commands shortly after it starts; the push then rides on a reply.
        await("6009 registered", () -> registered());
        server.services().pushConchs(task);
        ConchService.with(ConchConfig.builder(app).setIShark(shark).build()).pullConch();
    }

    private boolean registered() throws Exception {
        java.lang.reflect.Field f = ConchServiceImpl.class.getDeclaredField("pushListeners");
        f.setAccessible(true);
        Object listeners = f.get(ConchServiceImpl.getInstance(null));
        return ((android.util.SparseArray<?>) listeners).get(6009) != null;
    }

    /** The results reported for the task in one phase, in order, e.g. "9,1". */
    private String results(int phase) {
        return results(77, phase);
    }

    private String results(long taskId, int phase) {
        StringBuilder sb = new StringBuilder();
        for (ConchResult r : new ArrayList<>(server.services().conchResults())) {
            if (r.taskId == taskId && r.phase == phase) {
                sb.append(sb.length() == 0 ? "" : ",").append(phase == 1 ? r.action : r.result);
            }
        }
        return sb.toString();
    }

    private void awaitResults(final int phase, final String prefix) throws Exception {
        await("phase " + phase + " reported as " + prefix, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return results(phase).startsWith(prefix);
            }
        });
    }

    @Test
    public void patchIsDownloadedCheckedAndHandedToTheLibrary() throws Exception {
        byte[] patch = patchZip();
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(patch)));
        pushPatch(patch, md5, patch.length);

        // received (1), download started (9) and done (1), then the library's answer
        awaitResults(12, String.valueOf(ShareConstants.ERROR_PATCH_DISABLE));
        assertEquals("1", results(1));
        // phase 11's last result may travel in an earlier call than phase 12's and arrive later
        awaitResults(11, "9,1");
    }

    @Test
    public void partOfThePatchLeftByAnEarlierDownloadIsReplacedByTheWholeFile() throws Exception {
        byte[] patch = patchZip();
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(patch)));
        // an earlier download stopped after 10 bytes; this server answers a range request with the whole file
        FileOutputStream part = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), md5 + ".tmp"));
        part.write(patch, 0, 10);
        part.close();
        pushPatch(patch, md5, patch.length);

        awaitResults(11, "9,1");
    }

    @Test
    public void patchWithWrongMd5IsRefusedBeforeTheLibrary() throws Exception {
        byte[] patch = patchZip();
        pushPatch(patch, "0123456789abcdef0123456789abcdef", patch.length);

        awaitResults(11, "9,2");
        assertEquals("", results(12));
    }

    /** A revoke command (1701) naming the patch command's id and seqno; its result (phase 3). */
    private String revoke(long taskId, String revokedSeqno) throws Exception {
        ConchTask task = new ConchTask();
        task.taskId = taskId;
        task.taskSeqno = 1;
        task.conchList = new ArrayList<>();
        task.conchList.add(ServiceCommands.conch(1701, 1, Arrays.asList("", "", "6009", revokedSeqno), 0));
        server.services().pushConchs(task);
        ConchService.with(ConchConfig.builder(app).setIShark(shark).build()).pullConch();
        await("revoke " + taskId + " reported", () -> !results(taskId, 3).isEmpty());
        return results(taskId, 3);
    }

    @Test
    public void revokeVoidsThePushedPatchAndAnUnknownOneIsReportedNotFound() throws Exception {
        byte[] patch = patchZip();
        pushPatch(patch, "0123456789abcdef0123456789abcdef", patch.length);
        awaitResults(1, "1");

        assertEquals("5", revoke(78, "771"));
        assertEquals("1", revoke(79, "770"));
    }

    @Test
    public void deleteCommandWithThePatchsNetIdentityDisablesIt() throws Exception {
        byte[] patch = patchZip();
        pushPatch(patch, "0123456789abcdef0123456789abcdef", patch.length);
        awaitResults(1, "1");

        // 6014 names the patch by its command's network identity (task 77, seqno 770).
        ConchTask task = new ConchTask();
        task.taskId = 77;
        task.taskSeqno = 2;
        task.conchList = new ArrayList<>();
        task.conchList.add(ServiceCommands.conch(6014, 770, Arrays.asList(), 0));
        server.services().pushConchs(task);
        ConchService.with(ConchConfig.builder(app).setIShark(shark).build()).pullConch();
        android.content.SharedPreferences states = app.getSharedPreferences("tmf_hotpatch_state", 0);
        await("patch disabled", () -> "STATE_DISABLED".equals(states.getString("feportal_base_1.0_1", null)));
        // and it leaves the list of pushed patches, so no later download check fetches it again
        java.lang.reflect.Method load = HotpatchUpgradeManager.class.getDeclaredMethod("loadPatchInfo", String.class);
        load.setAccessible(true);
        HotpatchUpgradeManager manager = HotpatchUpgradeManager.getInstance(null);
        await("patch forgotten", () -> {
            HotPatchPushInfoVec pushed = (HotPatchPushInfoVec) load.invoke(manager, "");
            return pushed != null && pushed.infoVec.isEmpty();
        });
    }

    /** Runs a delete command (type, name) as the delete task; returns the stored patch's valid end time. */
    private int deleteAndReadValidEndTime(long taskId, String type, String name) throws Exception {
        java.lang.reflect.Constructor<?> task = Class.forName("shark.HotpatchDeleteTask")
            .getDeclaredConstructor(HotpatchUpgradeManager.class, com.tencent.tmf.conch.api.IConchService.ConchPushInfo.class);
        task.setAccessible(true);
        HotpatchUpgradeManager manager = HotpatchUpgradeManager.getInstance(null);
        ((Runnable) task.newInstance(manager, new com.tencent.tmf.conch.api.IConchService.ConchPushInfo(taskId, 1,
            ServiceCommands.conch(6014, 1, Arrays.asList(type, name), 0)))).run();
        java.lang.reflect.Method load = HotpatchUpgradeManager.class.getDeclaredMethod("loadPatchInfo", String.class);
        load.setAccessible(true);
        return ((HotPatchPushInfoVec) load.invoke(manager, "")).infoVec.get(0).patchValidEndTime;
    }

    @Test
    public void deleteOfOnePatchNameVoidsOnlyPatchesOfThatName() throws Exception {
        byte[] patch = patchZip();
        pushPatch(patch, "0123456789abcdef0123456789abcdef", patch.length);
        awaitResults(11, "9,2");

        // the pushed patch is name 1: a delete of name 2 leaves it, a delete of name 1 voids it
        assertEquals(0, deleteAndReadValidEndTime(80, "1", "2"));
        assertEquals(1, deleteAndReadValidEndTime(81, "1", "1"));
    }
}
