/*
 * Forwards the shark calls of a secondary process to the main process by broadcast and matches the
 * answers to their waiting callbacks. flush, run when handler gets message 1, drains taskQueue,
 * moves each task into waiting under its ipcSeqNo and broadcasts it as a request Bundle.
 * onSendSharkCallback later removes the task and decodes the answer bytes with the task's resp
 * template. Push registration keeps the template and listener in this process and only tells the
 * main process the cmdId, flag and caller. lock guards taskQueue and waiting; pushListeners is
 * guarded by its own monitor.
 */
package shark;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.Pair;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.shark.api.ISharkCallBack;
import com.tencent.tmf.shark.api.ISharkOutlet;
import com.tencent.tmf.shark.api.ISharkPushListener;
import com.tencent.tmf.shark.api.JceStructUtil;
import com.tencent.tmf.shark.api.Shark;
import com.tencent.tmf.shark.api.SharkCommonConst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Channel of a shark instance in a secondary process (ipc2Main): requests and push registrations
 * travel as Bundles (the keys IShark.handleIPCCall reads) in the broadcast
 * "action.shark.ipc:<pkg>" to the main process, whose answers come back as Bundles for
 * IShark.handleIPCCallback. The app forwards those broadcasts to the two IShark methods.
 */
public final class SharkIpcChannel {
    /**
     * Requests go out under this action; answers use ACTION_IPC_CALLBACK_FORMAT. Both are
     * formatted with the package name.
     */
    public static final String ACTION_IPC_FORMAT = "action.shark.ipc:%s";
    public static final String ACTION_IPC_CALLBACK_FORMAT = "action.shark.ipccb:%s";

    final ISharkOutlet outlet;
    public final SharkImpl sharkImpl;
    public final int myPid = Process.myPid();
    /**
     * A counter of this channel, separate from the SeqNoGenerator counters.
     */
    final IdGenerator seqNoGenerator = new IdGenerator();
    final Object lock = new Object();
    final ArrayList<IpcTask> taskQueue = new ArrayList<IpcTask>();
    /**
     * Keyed by ipcSeqNo; a task stays here from flush until onSendSharkCallback removes it.
     */
    final Map<Integer, IpcTask> waiting = new HashMap<Integer, IpcTask>();
    /** cmdId -> (push template, listener) of pushes registered through the main process. */
    public final Map<Integer, Pair<JceStruct, ISharkPushListener>> pushListeners =
        new HashMap<Integer, Pair<JceStruct, ISharkPushListener>>();
    final Handler handler;

    public SharkIpcChannel(ISharkOutlet outlet, SharkImpl sharkImpl) {
        this.outlet = outlet;
        this.sharkImpl = sharkImpl;
        this.handler = new Handler(sharkImpl.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    flush();
                }
            }
        };
    }

    /** A request waiting in this process for the main process's answer. */
    final class IpcTask {
        final int ipcSeqNo;
        final int channelId;
        final long deadline;
        final long callerIdentity;
        final int cmdId;
        final JceStruct jceRequest;
        final byte[] byteRequest;
        final JceStruct resp;
        final int flag;
        final ISharkCallBack callback;
        final long callBackTimeout;
        final long callTimeout;
        /**
         * The only field that is not final; flush sends it under the key s.dt.
         */
        int maxRetryCount;

        IpcTask(int ipcSeqNo, int channelId, long deadline, long callerIdentity, int cmdId, JceStruct jceRequest,
            byte[] byteRequest, JceStruct resp, int flag, ISharkCallBack callback, long callBackTimeout, long callTimeout) {
            this.ipcSeqNo = ipcSeqNo;
            this.channelId = channelId;
            this.deadline = deadline;
            this.callerIdentity = callerIdentity;
            this.cmdId = cmdId;
            this.jceRequest = jceRequest;
            this.byteRequest = byteRequest;
            this.resp = resp;
            this.flag = flag;
            this.callback = callback;
            this.callBackTimeout = callBackTimeout;
            this.callTimeout = callTimeout;
        }
    }

    private void flush() {
        ArrayList<IpcTask> tasks;
        synchronized (lock) {
            // Copied and cleared under lock so that encoding and broadcasting happen without
            // holding it.
            tasks = new ArrayList<IpcTask>(taskQueue);
            taskQueue.clear();
        }
        for (IpcTask task : tasks) {
            Bundle b = new Bundle();
            // s.rt 1 marks a request; registerPush sends 2 and unregisterSharkPush sends 3.
            b.putInt("s.rt", 1);
            b.putInt("s.pid", myPid);
            b.putInt("s.cm", task.cmdId);
            b.putLong("s.ci", task.callerIdentity);
            b.putInt("s.isn", task.ipcSeqNo);
            b.putInt("s.psn", task.channelId);
            b.putLong("s.phid", task.deadline);
            // A JCE request is encoded here; otherwise the raw bytes are sent.
            b.putByteArray("s.rqd", task.jceRequest != null
                ? JceStructUtil.jceStructToUTF8ByteArray(task.jceRequest) : task.byteRequest);
            b.putInt("s.f", task.flag);
            b.putLong("s.t", task.callBackTimeout);
            b.putLong("s.pht", task.callTimeout);
            b.putInt("s.dt", task.maxRetryCount);
            // The task is put into waiting before its broadcast goes out, so an early answer still
            // finds it.
            synchronized (lock) {
                waiting.put(task.ipcSeqNo, task);
            }
            send(ACTION_IPC_FORMAT, b);
        }
    }

    void send(String actionFormat, Bundle data) {
        try {
            android.content.Context context = Shark.getAppContext();
            // The intent is limited to this app's package and needs the shark permission to be
            // received; a failure is logged and that message is lost.
            Intent intent = new Intent(String.format(actionFormat, context.getPackageName()));
            intent.setPackage(context.getPackageName());
            intent.putExtras(data);
            context.sendBroadcast(intent, Shark.getPermissionString());
        } catch (Throwable t) {
            Logger3.w("SharkProcessProxy", "[shark_w][shark_ipc]send(), " + t);
        }
    }

    /**
     * The template and listener stay in this process; the main process gets only the caller, cmdId
     * and flag.
     */
    public void registerPush(long callerIdentity, int cmdId, JceStruct template, int flag, ISharkPushListener listener) {
        synchronized (pushListeners) {
            pushListeners.put(cmdId, new Pair<JceStruct, ISharkPushListener>(template, listener));
        }
        Bundle b = new Bundle();
        b.putInt("s.rt", 2);
        b.putLong("s.ci", callerIdentity);
        b.putInt("s.cm", cmdId);
        b.putInt("s.f", flag);
        send(ACTION_IPC_FORMAT, b);
    }

    /**
     * The unregister notice is sent even when nothing was registered here for cmdId.
     */
    public ISharkPushListener unregisterSharkPush(int cmdId, int flag) {
        Pair<JceStruct, ISharkPushListener> pair;
        synchronized (pushListeners) {
            pair = pushListeners.remove(cmdId);
        }
        Bundle b = new Bundle();
        b.putInt("s.rt", 3);
        b.putInt("s.cm", cmdId);
        b.putInt("s.f", flag);
        send(ACTION_IPC_FORMAT, b);
        return pair != null ? pair.second : null;
    }

    /** The main process's answer to request ipcSn of this process. */
    public void onSendSharkCallback(int ipcSn, int seqNo, int cmdId, byte[] respData, int retCode, int dataRetCode) {
        IpcTask task;
        synchronized (lock) {
            task = waiting.remove(ipcSn);
        }
        // An unknown ipcSn or a task without a callback is dropped; either way the task has
        // already been removed.
        if (task == null || task.callback == null) {
            return;
        }
        JceStruct resp = null;
        // Decoding needs retCode 0, a response template and answer bytes; otherwise the callback
        // gets null.
        if (retCode == 0 && task.resp != null && respData != null) {
            resp = JceStructUtil.getJceStructInner(respData, task.resp, true);
        }
        task.callback.onFinish(seqNo, cmdId, retCode, dataRetCode, resp);
    }

    /** Sends an answer Bundle (s.rt 100 request answer, 101 push) back to the asking process. */
    void reply(Bundle data) {
        send(ACTION_IPC_CALLBACK_FORMAT, data);
    }

    /** Answers a push with the body the listener returned. */
    void answerPush(int seqNo, long pushId, int cmdId, JceStruct body) {
        // Same argument layout as the push answer in dispatchPush, with callerIdentity fixed at 1
        // and the push's seqNo in the channelId slot.
        sharkImpl.sendShark(myPid, 0, seqNo, pushId, 1, cmdId, body, null, null,
            SharkCommonConst.PUSH_RESPONSE, null, null, 0, 0, 0);
    }
}
