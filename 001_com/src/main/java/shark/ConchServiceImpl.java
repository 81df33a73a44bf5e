/*
 * Receives server-pushed conch tasks over the Shark channel, hands each conch to the listener
 * registered for its command id, and reports delivery and execution results back to the server. A
 * single ConchHandler thread runs the listener callbacks, batched result reports, replay of cached
 * conches and push registration, and the push callback and public methods post messages to it. A
 * conch with no registered listener is saved in ConchStorage under "id_<cmdId>_<conchSeqno>".
 * Registering a listener schedules a cache check that either delivers such conches or turns them
 * into "rst_<conchSeqno>" results. Those results are sent in one batch and are removed only after
 * the server accepts them. Instances come only from getInstance, whose constructor starts the
 * thread and schedules push registration.
 */
package shark;

import Protocol.MConch.CSConchPushResult;
import Protocol.MConch.CSConchResults;
import Protocol.MConch.CSPullConchs;
import Protocol.MConch.Conch;
import Protocol.MConch.ConchPushResult;
import Protocol.MConch.ConchResult;
import Protocol.MConch.ConchTask;
import Protocol.MConch.NewCommonConchArgs;
import Protocol.MConch.SCConchPushResult;
import Protocol.MConch.SCConchResults;
import Protocol.MConch.SCPullConchs;
import Protocol.MConch.SCPushConchs;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.conch.api.ConchConfig;
import com.tencent.tmf.conch.api.ConvertUtil;
import com.tencent.tmf.conch.api.IConchService;
import com.tencent.tmf.shark.api.JceStructUtil;
import com.tencent.tmf.shark.api.IShark;
import com.tencent.tmf.shark.api.ISharkCallBack;
import com.tencent.tmf.shark.api.ISharkPushListener;
import com.tencent.tmf.shark.api.Triple;

import conch.ConnectivityReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConchServiceImpl implements IConchService {
    /**
     * Message codes for ConchHandler. MSG_ON_RECEIVE_PUSH carries a ConchPushInfo in obj for a
     * real delivery. For a pull that delivered nothing, obj is null and arg1 holds the command id,
     * so the listener gets onRecvPush(null).
     */
    private static final int MSG_ON_RECEIVE_PUSH = 0;
    private static final int MSG_REPORT_CONCH_RESULTS = 1;
    private static final int MSG_CHECK_CONCH_PUSH_CACHE = 2;
    private static final int MSG_REPORT_CACHE_PUSH_RESULTS = 3;
    private static final int MSG_REGISTER_CONCH = 4;

    /**
     * Volatile so the double-checked test in getInstance sees a fully constructed instance from
     * any thread.
     */
    private static volatile ConchServiceImpl sInstance;
    static final String TAG = "bbx";
    /**
     * Read on every send for the context and the IShark. When mIShark is null, each send step
     * returns without sending.
     */
    ConchConfig config;
    /**
     * Registered only after a failed cache-result report, and unregistered at the start of the
     * next MSG_REPORT_CACHE_PUSH_RESULTS step.
     */
    private ConnectivityReceiver connectivityReceiver;
    /**
     * Zero-length array used only as the monitor that guards pushListeners and pendingResults
     * across the caller threads and the handler thread.
     */
    private byte[] lock = new byte[0];
    /**
     * Holds at most one listener per command id. Registration keeps the first listener and only
     * logs later duplicates.
     */
    private SparseArray<IConchService.IConchPushListener> pushListeners = new SparseArray<IConchService.IConchPushListener>();
    /**
     * Filled by reportConchResult and drained all at once by MSG_REPORT_CONCH_RESULTS, so several
     * reports can go out in one request.
     */
    private List<ConchResult> pendingResults = new ArrayList<ConchResult>();
    /**
     * True while a batch of cached rst_ results is in flight, and reset in that send's callback.
     * Callers check it so a second batch is not started on top of the first.
     */
    private boolean reporting = false;
    /**
     * Registered by MSG_REGISTER_CONCH. It returns the push id, the command and a
     * CSConchPushResult with one entry per conch, or one per task that has no conches. It returns
     * null, producing no result list, for other commands, a null body or an empty task list.
     */
    private ISharkPushListener sharkPushListener = new ISharkPushListener() {
        @Override
        public final Triple<Long, Integer, JceStruct> onRecvPush(int seqno, long guid, int cmd, JceStruct jceStruct) {
            Log.i(ConchServiceImpl.TAG, "ConchServiceImpl onRecvPush" + seqno + ":pushId:" + guid + " cmdId:" + cmd);
            Log.i(ConchServiceImpl.TAG, "1|" + seqno + "|" + guid + "|" + cmd);
            // The log names 10010 as the conch push command; any other command is ignored.
            if (cmd != 10010) {
                Log.i(ConchServiceImpl.TAG, "onRecvPush|cmdId != ECmd.Cmd_SCPushConch : " + cmd);
                return null;
            }
            Log.i(ConchServiceImpl.TAG, "onRecvPush|recv conch push");
            SCPushConchs scPushConchs = (SCPushConchs) jceStruct;
            if (scPushConchs == null) {
                Log.i(ConchServiceImpl.TAG, "onRecvPush|scPushConchs == null");
                Log.i(ConchServiceImpl.TAG, "1|e1");
                return null;
            }
            List<ConchTask> conchTasks = scPushConchs.conchTaskList;
            if ((conchTasks == null) || (conchTasks.size() == 0)) {
                Log.i(ConchServiceImpl.TAG, "onRecvPush|scPushConchs is not null but conchTasks is null!");
                Log.i(ConchServiceImpl.TAG, "1|e2");
                return null;
            }

            // Entries are added in conch order and carry a result code chosen by each branch
            // below.
            CSConchPushResult conchPushResult = new CSConchPushResult();
            conchPushResult.conchResultList = new ArrayList<ConchPushResult>(1);

            for (ConchTask conchTask : conchTasks) {
                if ((conchTask.conchList != null) && (conchTask.conchList.size() != 0)) {
                    for (Conch conch : conchTask.conchList) {
                        // validEndTime is in seconds, and zero means no end. Multiplying by 1000L
                        // gives milliseconds in long arithmetic. For example, 1700000000 becomes
                        // 1700000000000 and is compared with currentTimeMillis. An expired conch
                        // gets code 4 and is neither delivered nor cached.
                        if ((conch.time != null) && (conch.time.validEndTime != 0) && (conch.time.validEndTime * 1000L < System.currentTimeMillis())) {
                            Log.i(TAG, "onRecvPush|expired conch! taskId:" + conchTask.taskId + ",cmdId:" + conch.cmdId + ", validEndTime:" + conch.time.validEndTime * 1000L + ", currentTime:" + System.currentTimeMillis());
                            conchPushResult.conchResultList.add(createPushResult(conchTask.taskId, conchTask.taskSeqno, conch, 4));
                            continue;
                        }
                        Log.i(TAG, "onRecvPush|conch cmdId:" + conch.cmdId);
                        // This object is what listeners receive and what gets serialized into the
                        // "id_" cache. For a revocation, mRevokeInfo is filled in below.
                        final ConchPushInfo conchPushInfo = new ConchPushInfo(conchTask.taskId, conchTask.taskSeqno, conch);
                        //如果是撤销消息
                        if (conch.cmdId == 1701) {
                            // Stays null when a revocation's target is not in the cache, so the
                            // revocation falls through to normal listener dispatch. Set to a
                            // result when the revocation is settled here.
                            ConchPushResult rstPush = null;
                            // A revocation with no params cannot name a target. It gets code 3 and
                            // skips listener dispatch.
                            if (conchPushInfo.mConch.params == null) {
                                rstPush = createPushResult(conchPushInfo.mTaskId, conchPushInfo.mTaskSeqno, conchPushInfo.mConch, 3);
                            } else {
                                // Entries 2 and 3 of newParam hold the target command id and conch
                                // seqno. parseInt turns a missing or non-numeric entry into -1.
                                NewCommonConchArgs newParam = JceStructUtil.getJceStruct(conchPushInfo.mConch.params, new NewCommonConchArgs(), false);
                                int revokeCmdId = parseInt(newParam.newParam.get(2));
                                int revokeConchSeqno = parseInt(newParam.newParam.get(3));
                                conchPushInfo.mRevokeInfo = new RevokeTaskInfo(revokeCmdId, revokeConchSeqno);

                                // Uses the same key format as undelivered conches, so a revocation
                                // finds a target that is still waiting in the cache. For example,
                                // target cmdId 1200 with seqno 5 gives "id_1200_5".
                                String cacheKey = "id_" + revokeCmdId + "_" + revokeConchSeqno;
                                String val = (String) ConchStorage.get(config.mContext, cacheKey, "");
                                // Only a cached target is revoked here. Its entry moves from "id_"
                                // to "rst_" with code 11, and a cache report is triggered unless
                                // one is already in flight. The revocation itself is answered with
                                // code 1 and also queued as a phase-3 result.
                                if (!TextUtils.isEmpty(val)) {
                                    ConchPushInfo cacheConchPushInfo = ConchPushInfo.string2ConchPushInfo(val);
                                    if ((cacheConchPushInfo != null) && (cacheConchPushInfo.mConch != null)) {
                                        Log.i(TAG, "handleRevokeTask|ER_Revoke|" + cacheConchPushInfo.mTaskId + "|" + cacheConchPushInfo.mConch.cmdId);
                                        saveResultToCache(cacheKey, cacheConchPushInfo, 11);
                                        if (!reporting) {
                                            handler.removeMessages(MSG_REPORT_CACHE_PUSH_RESULTS);
                                            handler.sendEmptyMessage(MSG_REPORT_CACHE_PUSH_RESULTS);
                                        }
                                    }
                                    rstPush = createPushResult(conchPushInfo.mTaskId, conchPushInfo.mTaskSeqno, conchPushInfo.mConch, 1);
                                    reportConchResult(conchPushInfo.mTaskId, conchPushInfo.mTaskSeqno, conchPushInfo.mConch.cmdId, conchPushInfo.mConch.conchSeqno, 3, 1);
                                }
                            }

                            // Reached with rstPush null only when the target was not cached. The
                            // revocation then goes to the listener found by the target command id
                            // below.
                            if (rstPush != null) {
                                conchPushResult.conchResultList.add(rstPush);
                                continue;
                            }
                        }

                        // A revocation with a parsed target is routed to the listener of the
                        // revoked command, not to a listener for the revocation's own command id.
                        int cmdId = (conchPushInfo.mRevokeInfo == null ? conch.cmdId : conchPushInfo.mRevokeInfo.mRevokeCmdId);
                        IConchPushListener conchPushListener;
                        // Only the lookup is locked. The listener is looked up again on the
                        // handler thread when the message runs.
                        synchronized (lock) {
                            conchPushListener = pushListeners.get(cmdId);
                        }
                        if (conchPushListener != null) {
                            Log.i(TAG, "onRecvPush|conch cmdId:" + conch.cmdId + "mLocalConchPushListener is not null");
                            Log.i(TAG, "1|c1|" + conchTask.taskId + "|" + conch.cmdId);
                            // Code 1 is recorded as soon as the message is posted, before the
                            // listener actually runs. A listener removed before handling means the
                            // conch is dropped with only a log.
                            handler.sendMessage(handler.obtainMessage(MSG_ON_RECEIVE_PUSH, conchPushInfo));
                            conchPushResult.conchResultList.add(createPushResult(conchTask.taskId, conchTask.taskSeqno, conch, 1));
                        } else {
                            Log.i(TAG, "onRecvPush|conch cmdId:" + conch.cmdId + "no registered!");
                            Log.i(TAG, "1|c2|" + conchTask.taskId + "|" + conch.cmdId);

                            Log.i(TAG, "onRecvPush|conch cmdId:" + conch.cmdId + "no registered ER_Publish_Delayed");
                            // With no listener, the reply carries code 6 and the conch is
                            // persisted so MSG_CHECK_CONCH_PUSH_CACHE can deliver it after a later
                            // registration. The key uses the conch's own cmdId, even for a
                            // revocation.
                            conchPushResult.conchResultList.add(createPushResult(conchTask.taskId, conchTask.taskSeqno, conch, 6));
                            // An empty serialized form is not stored, so that conch is only
                            // answered with code 6.
                            String val = ConchPushInfo.conchPushInfo2String(conchPushInfo);
                            if (!TextUtils.isEmpty(val)) {
                                ConchStorage.put(config.mContext, "id_" + conch.cmdId + "_" + conch.conchSeqno, val);
                            }
                        }
                    }
                } else {
                    Log.i(TAG, "onRecvPush|(conchTask.conchList == null) || (conchTask.conchList.size() == 0)|conchTask.taskId:" + conchTask.taskId);
                    // A task without conches yields one entry whose cmdId and conchSeqno stay at
                    // their defaults, with code 3.
                    conchPushResult.conchResultList.add(createPushResult(conchTask.taskId, conchTask.taskSeqno, null, 3));
                    Log.i(TAG, "1|e3|" + conchTask.taskId + "|" + conchTask.taskSeqno);
                }
            }
            return new Triple<Long, Integer, JceStruct>(guid, cmd, conchPushResult);
        }
    };
    /**
     * The single background thread on which every ConchHandler step runs in posting order.
     */
    private HandlerThread handlerThread = new HandlerThread("ConchHandler");
    Handler handler;

    /**
     * The thread must be started before getLooper() so the handler can attach to it. last_vc is
     * written only when absent, so the cache check later compares against the version seen at
     * first run. Push registration is posted rather than run inline.
     */
    private ConchServiceImpl(ConchConfig config) {
        handlerThread.start();
        handler = new ConchHandler(handlerThread.getLooper());
        this.config = config;

        // Zero is the default for an absent key and means no version has been stored yet.
        int lastversion = (Integer) ConchStorage.get(this.config.mContext, "last_vc", 0);
        if (lastversion == 0) {
            ConchStorage.put(this.config.mContext, "last_vc", getVersionCode(this.config.mContext));
        }

        handler.sendEmptyMessage(MSG_REGISTER_CONCH);
    }

    /**
     * Double-checked creation. Only the first caller's config is used; later calls return the
     * existing instance and ignore their argument.
     */
    public static ConchServiceImpl getInstance(ConchConfig config) {
        if (sInstance == null) {
            synchronized (ConchServiceImpl.class) {
                if (sInstance == null) {
                    sInstance = new ConchServiceImpl(config);
                }
            }
        }
        return sInstance;
    }

    /**
     * A null listener is ignored. Each new registration drops any pending cache check and
     * schedules one for 1 s later, so a burst of registrations leads to a single scan of cached
     * conches.
     */
    @Override
    public void registerConchPush(final int cmdId, final IConchService.IConchPushListener conchPushListener) {
        Log.i(ConchServiceImpl.TAG, "registerConchPush cmdId:" + cmdId);
        if (conchPushListener == null) {
            Log.i(ConchServiceImpl.TAG, "registerConchPush listener is null!");
            return;
        }
        synchronized (lock) {
            if (ConchChecks.isEmpty(pushListeners.get(cmdId))) {
                pushListeners.put(cmdId, conchPushListener);
                handler.removeMessages(MSG_CHECK_CONCH_PUSH_CACHE);
                handler.sendEmptyMessageDelayed(MSG_CHECK_CONCH_PUSH_CACHE, 1000);
            } else {
                Log.i(ConchServiceImpl.TAG, "registerConchPush cmdId " + cmdId + " duplicate");
            }
        }
    }

    /**
     * A null or empty id list, or a null listener, rejects the whole call. Otherwise the one
     * listener is stored for every id not already taken, and each stored id re-arms the 1 s cache
     * check.
     */
    @Override
    public void registerConchPush(List<Integer> cmdIds, IConchService.IConchPushListener conchPushListener) {
        if (ConchChecks.isEmpty(cmdIds) || ConchChecks.isEmpty(conchPushListener)) {
            Log.i(ConchServiceImpl.TAG, "registerConchPush cmdIds or listener is null!");
            return;
        }
        Log.i(ConchServiceImpl.TAG, "registerConchPush cmdIds:" + cmdIds.size());
        synchronized (lock) {
            for (Integer cmdId : cmdIds) {
                if (ConchChecks.isEmpty(pushListeners.get(cmdId))) {
                    Log.i(ConchServiceImpl.TAG, "registerConchPush cmdId:" + cmdId);
                    pushListeners.put(cmdId, conchPushListener);
                    handler.removeMessages(MSG_CHECK_CONCH_PUSH_CACHE);
                    handler.sendEmptyMessageDelayed(MSG_CHECK_CONCH_PUSH_CACHE, 1000);
                } else {
                    Log.i(ConchServiceImpl.TAG, "registerConchPush cmdId " + cmdId + " duplicate");
                }
            }
        }
    }

    /**
     * Removes the listener only if one is present. Conches already cached for that id stay in
     * storage.
     */
    @Override
    public void unRegisterConchPush(final int cmdId) {
        Log.i(ConchServiceImpl.TAG, "unRegisterConchPush cmdId:" + cmdId);
        synchronized (lock) {
            if (!ConchChecks.isEmpty(pushListeners.get(cmdId))) {
                pushListeners.remove(cmdId);
                Log.i(ConchServiceImpl.TAG, "unRegisterConchPush remove cmdId:" + cmdId);
            }
        }
    }

    /**
     * Each id in the list is removed independently; ids without a listener are skipped silently.
     */
    @Override
    public void unRegisterConchPush(List<Integer> cmdIds) {
        if (ConchChecks.isEmpty(cmdIds)) {
            Log.i(ConchServiceImpl.TAG, "unRegisterConchPush cmdIds is empty!");
            return;
        }
        Log.i(ConchServiceImpl.TAG, "unRegisterConchPush cmdIds:");
        synchronized (lock) {
            for (Integer cmdId : cmdIds) {
                if (!ConchChecks.isEmpty(pushListeners.get(cmdId))) {
                    Log.i(ConchServiceImpl.TAG, "unRegisterConchPush cmdId:" + cmdId);
                    pushListeners.remove(cmdId);
                }
            }
        }
    }

    /**
     * The phase picks which field carries the value: phase 1 sets action, phase 2 sets
     * confirmType, and phase 3 or any other phase sets result. For example, phase 2 with result 5
     * gives confirmType 5. The result is queued under the lock, and any earlier unhandled report
     * message is replaced, so quick successive calls go out as one batch.
     */
    @Override
    public void reportConchResult(final long taskId, long taskSeqno, final int cmdId, int conchSeqno, int phase, int result) {
        Log.i(ConchServiceImpl.TAG, "reportConchResult result :" + cmdId + ":" + taskId);
        Log.i(ConchServiceImpl.TAG, "2|c0|" + taskId + "|" + cmdId);
        ConchResult conchResult = new ConchResult();
        conchResult.taskId = taskId;
        conchResult.taskSeqno = taskSeqno;
        conchResult.cmdId = cmdId;
        conchResult.conchSeqno = conchSeqno;
        conchResult.phase = phase;
        switch (phase) {
            case 1:
                conchResult.action = result;
                break;
            case 2:
                conchResult.confirmType = result;
                break;
            case 3:
                conchResult.result = result;
                break;
            default:
                conchResult.result = result;
                break;
        }

        synchronized (lock) {
            pendingResults.add(conchResult);
        }

        handler.removeMessages(MSG_REPORT_CONCH_RESULTS);
        handler.sendMessage(handler.obtainMessage(MSG_REPORT_CONCH_RESULTS));
    }

    /**
     * Requests conches for every command, using cmdId 0, on request command 11. The callback only
     * logs, and nothing from the response is dispatched here.
     */
    @Override
    public void pullConch() {
        Log.i(ConchServiceImpl.TAG, "pullConch");

        IShark mIShark = config.mIShark;
        if (mIShark == null) {
            return;
        }

        CSPullConchs cspc = new CSPullConchs();
        cspc.cmdId = 0;
        mIShark.sendShark(11, cspc, new SCPullConchs(), 2, new ISharkCallBack() {
            @Override
            public final void onFinish(int seqno, int retcode, int flow, int dataRetCode, JceStruct resp) {
                Log.i(ConchServiceImpl.TAG, "seqNo:" + seqno + "  cmdId:" + retcode + "  retCode:" + flow + "  dataRetCode:" + dataRetCode);
            }
        });
    }

    /**
     * Works only for a command with a registered listener. The callback sets mErrorCode on that
     * listener: retCode minus 8000 when retCode is nonzero (for example, 3 gives -7997), otherwise
     * dataRetCode minus 8080, otherwise -4000 when the response command is not 10011, otherwise 0.
     * Any error gives the listener onRecvPush(null).
     */
    @Override
    public void pullConch(final int conchCmdId) {
        Log.i(ConchServiceImpl.TAG, "pullConch : conchCmdId:" + conchCmdId);
        final IConchPushListener pushListener = pushListeners.get(conchCmdId);
        if (ConchChecks.isEmpty(pushListener)) {
            Log.i(ConchServiceImpl.TAG, "pullConch cmdId " + conchCmdId + " listener == null");
            return;
        }

        IShark mIShark = config.mIShark;
        if (mIShark == null) {
            return;
        }

        CSPullConchs cspc = new CSPullConchs();
        cspc.cmdId = conchCmdId;
        mIShark.sendShark(11, cspc, new SCPullConchs(), 2, new ISharkCallBack() {
            @Override
            public final void onFinish(int seqno, int cmdId, int retCode, int dataRetCode, JceStruct resp) {
                // Reset first so a value from an earlier pull does not carry over.
                pushListener.mErrorCode = 0;
                if (retCode != 0) {
                    pushListener.mErrorCode = retCode - 8000;
                } else if (dataRetCode != 0) {
                    pushListener.mErrorCode = dataRetCode - 8080;
                } else if (cmdId != 10011) {
                    pushListener.mErrorCode = -4000;
                }

                if (pushListener.mErrorCode != 0) {
                    handler.sendMessage(handler.obtainMessage(MSG_ON_RECEIVE_PUSH, conchCmdId, 0, null));
                    return;
                }
                if (!ConchChecks.isEmpty(resp)) {
                    SCPullConchs respData = (SCPullConchs) resp;
                    if (!ConchChecks.isEmpty(respData.conchTaskList)) {
                        CSConchPushResult conchPushResult = new CSConchPushResult();
                        conchPushResult.conchResultList = new ArrayList<ConchPushResult>(1);

                        // Becomes true for any conch with the requested command id, including
                        // expired ones. If none match, the listener still gets a null-info
                        // callback so it learns the pull ended.
                        boolean isMatched = false;

                        for (ConchTask conchTask : respData.conchTaskList) {
                            if (ConchChecks.isEmpty(conchTask.conchList)) {
                                Log.i(ConchServiceImpl.TAG, "pullConch|(conchTask.conchList == null) || (conchTask.conchList.size() == 0)|conchTask.taskId:" + conchTask.taskId);
                                conchPushResult.conchResultList.add(createPushResult(conchTask.taskId, conchTask.taskSeqno, null, 3));
                                continue;
                            }
                            for (Conch conch : conchTask.conchList) {
                                // Conches for other commands in the same response are answered
                                // with code 5 and are neither delivered nor cached.
                                if (conch.cmdId == conchCmdId) {
                                    Log.i(ConchServiceImpl.TAG, "isMatched = true");
                                    if ((conch.time != null) && (conch.time.validEndTime != 0) && (conch.time.validEndTime * 1000L < System.currentTimeMillis())) {
                                        Log.i(TAG, "pullConch|expired conch! taskId:" + conchTask.taskId + ",cmdId:" + conch.cmdId + ", validEndTime:" + conch.time.validEndTime * 1000L + ", currentTime:" + System.currentTimeMillis());
                                        conchPushResult.conchResultList.add(createPushResult(conchTask.taskId, conchTask.taskSeqno, conch, 4));
                                        isMatched = true;
                                        continue;
                                    }
                                    handler.sendMessage(handler.obtainMessage(MSG_ON_RECEIVE_PUSH, new IConchService.ConchPushInfo(conchTask.taskId, conchTask.taskSeqno, conch)));
                                    conchPushResult.conchResultList.add(createPushResult(conchTask.taskId, conchTask.taskSeqno, conch, 1));
                                    isMatched = true;
                                } else {
                                    conchPushResult.conchResultList.add(createPushResult(conchTask.taskId, conchTask.taskSeqno, conch, 5));
                                }
                            }
                        }
                        if (!isMatched) {
                            handler.sendMessage(handler.obtainMessage(MSG_ON_RECEIVE_PUSH, conchCmdId, 0, null));
                        }
                        // The per-conch results go back on command 13 without a callback, so a
                        // failure there is not retried.
                        if (conchPushResult.conchResultList.size() > 0) {

                            IShark mIShark = config.mIShark;
                            if (mIShark == null) {
                                return;
                            }

                            mIShark.sendShark(13, conchPushResult, new SCConchPushResult(), 2, null);
                            return;
                        }
                        return;
                    }
                }
                // Reached when the response body or its task list is empty, and gives the listener
                // the same null-info callback as an error.
                handler.sendMessage(handler.obtainMessage(MSG_ON_RECEIVE_PUSH, conchCmdId, 0, null));
                Log.i(ConchServiceImpl.TAG, "resp == null");
            }
        });
    }

    /**
     * A null conch leaves cmdId and conchSeqno at their defaults. Only the task fields and the
     * code are set.
     */
    private ConchPushResult createPushResult(long taskId, long taskSeqno, Conch conch, int result) {
        Log.i(ConchServiceImpl.TAG, "createConchPushResult :taskId" + taskId);

        ConchPushResult conchPushResult = new ConchPushResult();
        conchPushResult.taskId = taskId;
        conchPushResult.taskSeqno = taskSeqno;
        if (conch != null) {
            Log.i(ConchServiceImpl.TAG, "createConchPushResult :taskId" + taskId + " conch:" + conch.cmdId);
            conchPushResult.cmdId = conch.cmdId;
            conchPushResult.conchSeqno = conch.conchSeqno;
        }
        conchPushResult.result = result;
        return conchPushResult;
    }

    /**
     * Turns a cached conch into a stored result. The "rst_" entry is written before the "id_"
     * entry is removed, so the conch is never absent from storage in between. The rst_ key carries
     * only the conch seqno.
     */
    private void saveResultToCache(String cacheKey, ConchPushInfo conchPushInfo, int result) {
        String cacheVal;
        ConchPushResult conchPushResult = createPushResult(conchPushInfo.mTaskId, conchPushInfo.mTaskSeqno, conchPushInfo.mConch, result);
        cacheVal = conchPushResult2String(conchPushResult);
        String cacheKey2 = "rst_" + conchPushInfo.mConch.conchSeqno;
        ConchStorage.put(config.mContext, cacheKey2, cacheVal);
        ConchStorage.remove(config.mContext, cacheKey);
    }

    // Jce-encodes the result and stores it as a hex string
    private static String conchPushResult2String(ConchPushResult conchPushResult) {
        if (conchPushResult == null) {
            return null;
        }
        JceOutputStream out = new JceOutputStream();
        // UTF-8 and tag 0 here must match string2ConchPushResult, or stored results will not
        // decode.
        out.setServerEncoding("UTF-8");
        out.write(conchPushResult, 0);
        return ConvertUtil.bytesToHexString(out.toByteArray());
    }

    /**
     * The inverse of conchPushResult2String. A null or empty string gives null, which the report
     * step skips.
     */
    private static ConchPushResult string2ConchPushResult(String val) {
        if (TextUtils.isEmpty(val)) {
            return null;
        }
        JceInputStream in = new JceInputStream(ConvertUtil.hexStringToByte(val));
        in.setServerEncoding("UTF-8");
        return (ConchPushResult) in.read(new ConchPushResult(), 0, false);
    }

    /**
     * Returns -1 for null, blank or non-numeric input. The trim is used only for the blank test,
     * so " 12" reaches Integer.valueOf untrimmed, throws, and also yields -1.
     */
    private static int parseInt(String number) {
        try {
            if ((number != null) && (number.trim().length() > 0)) {
                return Integer.valueOf(number);
            }
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Returns 0 when the package lookup fails. A stored last_vc of 0 is then treated as unset by
     * the constructor.
     */
    private static int getVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        int code = 0;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
        } catch (Throwable t) {

        }
        return code;
    }

    /**
     * Runs on handlerThread, so these steps never overlap one another. The callbacks from
     * sendShark and the connectivity receiver post back here.
     */
    final class ConchHandler extends Handler {
        public ConchHandler(Looper l) {
            super(l);
        }

        @Override
        public final void handleMessage(Message msg) {
            Log.i(ConchServiceImpl.TAG, "handleMessage :msg:" + msg.what);
            switch (msg.what) {
                // The listener is looked up at handling time. Anything it throws is swallowed so
                // the handler thread keeps processing later messages.
                case MSG_ON_RECEIVE_PUSH: {
                    Log.i(ConchServiceImpl.TAG, "handleMessage :MSG_ON_RECEIVE_PUSH:");
                    ConchPushInfo conchPushInfo = null;
                    if (msg.obj != null) {
                        conchPushInfo = (ConchPushInfo) msg.obj;
                    }
                    // arg1 is used only for null-info messages. With a ConchPushInfo, the id comes
                    // from the conch, and a revocation is routed by its target id.
                    int cmdId = msg.arg1;
                    if (conchPushInfo != null) {
                        cmdId = conchPushInfo.mConch.cmdId;
                    }
                    IConchService.IConchPushListener conchPushListener;
                    synchronized (lock) {
                        conchPushListener = pushListeners.get(conchPushInfo == null ? cmdId : (conchPushInfo.mRevokeInfo == null ? cmdId : conchPushInfo.mRevokeInfo.mRevokeCmdId));
                    }
                    if (conchPushListener != null) {
                        try {
                            conchPushListener.onRecvPush(conchPushInfo);
                        } catch (Throwable t) {
                        }
                        Log.i(ConchServiceImpl.TAG, "handleMessage :listener.onRecvPush");
                        if (conchPushInfo != null) {
                            Log.i(ConchServiceImpl.TAG, "push 10|cmdId:" + cmdId + "|taskId:" + conchPushInfo.mTaskId);
                        } else {
                            Log.i(ConchServiceImpl.TAG, "pull 10|cmdId:" + cmdId);
                        }
                    } else {
                        Log.i(ConchServiceImpl.TAG, "listener is null when handle!");
                        if (conchPushInfo != null) {
                            Log.i(ConchServiceImpl.TAG, "push -10|cmdId:" + cmdId + "|taskId:" + conchPushInfo.mTaskId);
                        } else {
                            Log.i(ConchServiceImpl.TAG, "pull -10|cmdId:" + cmdId);
                        }
                    }
                }
                break;
                // The queue is copied and cleared under the lock, and the send happens outside it.
                // A failed send is only logged, and the batch is not queued again.
                case MSG_REPORT_CONCH_RESULTS:
                    Log.i(ConchServiceImpl.TAG, "handleMessage :MSG_REPORT_CONCH_RESULTS:");

                    CSConchResults csConchResults = null;
                    synchronized (lock) {
                        if (pendingResults.size() > 0) {
                            csConchResults = new CSConchResults();
                            csConchResults.conchResultList = new ArrayList<ConchResult>(pendingResults);
                            pendingResults.clear();
                        }
                    }

                    if ((csConchResults != null) && (csConchResults.conchResultList != null)) {
                        // The builder is used only for the log line. Its initial capacity has no
                        // effect on the result.
                        StringBuilder sb = new StringBuilder(csConchResults.conchResultList.size());
                        for (ConchResult conchResult : csConchResults.conchResultList) {
                            sb.append(conchResult.taskId + "|" + conchResult.cmdId + "|" + conchResult.taskSeqno + "|");
                        }
                        Log.i(ConchServiceImpl.TAG, "2|c2|" + sb.toString());
                        // With no IShark, the batch already drained from pendingResults is
                        // dropped.
                        IShark mIShark = config.mIShark;
                        if (mIShark == null) {
                            return;
                        }

                        mIShark.sendShark(21, csConchResults, new SCConchResults(), 2, new ISharkCallBack() {
                            @Override
                            public final void onFinish(int seqno, int cmdId, int retCode, int dataRetCode, JceStruct resp) {
                                Log.i(ConchServiceImpl.TAG, "2|c2|seqNo:" + seqno + "retCode:" + retCode + "|dataRetCode:" + dataRetCode);
                            }
                        });

                        Log.i(ConchServiceImpl.TAG, "handleMessage :MSG_REPORT_CONCH_RESULTS:sendShark");
                    }
                    break;
                // Scans every stored entry. When the app version differs from last_vc, last_vc is
                // updated and every cached conch is failed with code 7 instead of being delivered.
                // Otherwise an expired conch gets code 8, and one with a listener is delivered and
                // gets code 9. Any other conch stays cached. Existing rst_ entries only mark that
                // a report is needed.
                case MSG_CHECK_CONCH_PUSH_CACHE: {
                    Log.i(ConchServiceImpl.TAG, "handleMessage:MSG_CHECK_CONCH_PUSH_CACHE");
                    Map<String, ?> caches = ConchStorage.getAll(config.mContext);
                    if ((caches == null) || caches.isEmpty()) {
                        Log.i(ConchServiceImpl.TAG, "checkConchCache|(caches == null) || caches.isEmpty()!");
                        // An empty store ends the step before the version check, so last_vc is not
                        // updated in that case.
                        return;
                    }
                    int lastversion = (Integer) ConchStorage.get(config.mContext, "last_vc", 0);
                    int currentVersion = getVersionCode(config.mContext);
                    boolean isVersionChanged = false;
                    if (lastversion != currentVersion) {
                        isVersionChanged = true;
                        ConchStorage.put(config.mContext, "last_vc", currentVersion);
                    }
                    boolean needReport = false;
                    for (Map.Entry<String, ?> entry : caches.entrySet()) {
                        String key = entry.getKey();
                        if (key.startsWith("id_")) {
                            Log.i(ConchServiceImpl.TAG, "checkConchCache|key" + key);
                            String val = (String) entry.getValue();
                            ConchPushInfo conchPushInfo = ConchPushInfo.string2ConchPushInfo(val);
                            if ((conchPushInfo == null) || (conchPushInfo.mConch == null)) {
                                continue;
                            }
                            if (isVersionChanged) {
                                Log.i(ConchServiceImpl.TAG, "checkConchCache|ER_Publish_Delayed_Failed|" + conchPushInfo.mTaskId + "|" + conchPushInfo.mConch.cmdId);
                                saveResultToCache(key, conchPushInfo, 7);
                                needReport = true;
                            } else if ((conchPushInfo.mConch.time != null) && (conchPushInfo.mConch.time.validEndTime != 0) && (conchPushInfo.mConch.time.validEndTime * 1000L < System.currentTimeMillis())) {
                                Log.i(ConchServiceImpl.TAG, "checkConchCache|ER_Publish_Delayed_Expired|" + conchPushInfo.mTaskId + "|" + conchPushInfo.mConch.cmdId);
                                saveResultToCache(key, conchPushInfo, 8);
                                needReport = true;
                            } else {
                                // The command id comes back out of the key. For example,
                                // "id_1200_5" splits into ["id", "1200", "5"], giving 1200. A key
                                // with fewer than three parts gives -1.
                                String[] keyarr = key.split("_");
                                int id = -1;
                                if ((keyarr != null) && (keyarr.length > 2)) {
                                    id = parseInt(keyarr[1]);
                                }
                                if (pushListeners != null) {
                                    // A cached revocation is stored under its own cmdId but is
                                    // delivered to the listener of its target command.
                                    IConchService.IConchPushListener conchPushListener = pushListeners.get(conchPushInfo.mRevokeInfo == null ? id : conchPushInfo.mRevokeInfo.mRevokeCmdId);
                                    if (conchPushListener != null) {
                                        Log.i(ConchServiceImpl.TAG, "checkConchCache|ER_Publish_Delayed_success|" + conchPushInfo.mTaskId + "|" + conchPushInfo.mConch.cmdId);
                                        // Posted rather than called inline, so the listener runs
                                        // after this scan finishes. The result is saved before the
                                        // listener has actually run.
                                        handler.sendMessage(handler.obtainMessage(MSG_ON_RECEIVE_PUSH, conchPushInfo));
                                        saveResultToCache(key, conchPushInfo, 9);
                                        needReport = true;
                                    }
                                }
                            }
                        } else if (key.startsWith("rst_")) {
                            needReport = true;
                        }
                    }

                    // A report already in flight will not pick up the results added here; a later
                    // trigger has to send them.
                    if (needReport && !reporting) {
                        handler.removeMessages(MSG_REPORT_CACHE_PUSH_RESULTS);
                        handler.sendEmptyMessage(MSG_REPORT_CACHE_PUSH_RESULTS);
                    }
                    break;
                }
                // Any receiver left from an earlier failure is dropped first; unregistering when
                // none is registered throws and is ignored. Every decodable rst_ entry goes into
                // one batch on command 13. On success, exactly the sent keys are removed. On
                // failure, a connectivity receiver is registered so a later reconnect posts this
                // step again.
                case MSG_REPORT_CACHE_PUSH_RESULTS: {
                    Log.i(ConchServiceImpl.TAG, "handleMessage:MSG_REPORT_CACHE_PUSH_RESULTS");
                    try { //del the connectivity receiver
                        config.mContext.unregisterReceiver(connectivityReceiver);
                    } catch (Throwable t) {
                    }
                    if (reporting) {
                        return;
                    }
                    Map<String, ?> caches = ConchStorage.getAll(config.mContext);
                    if ((caches == null) || caches.isEmpty()) {
                        Log.i(ConchServiceImpl.TAG, "handleMessage:MSG_REPORT_CACHE_PUSH_RESULTS|(caches == null) || caches.isEmpty()");
                        return;
                    }

                    CSConchPushResult conchPushResult = new CSConchPushResult();
                    conchPushResult.conchResultList = new ArrayList<ConchPushResult>(1);

                    // Records the keys sent in this batch, so entries added while the request is
                    // in flight are not removed on success.
                    final List<String> cachesKeys = new ArrayList<String>(1);
                    for (Map.Entry<String, ?> entry : caches.entrySet()) {
                        String key = entry.getKey();
                        if (!key.startsWith("rst_")) {
                            continue;
                        }
                        String val = (String) entry.getValue();
                        ConchPushResult result = string2ConchPushResult(val);
                        if (result != null) {
                            conchPushResult.conchResultList.add(result);
                            cachesKeys.add(key);
                        }
                    }
                    if (conchPushResult.conchResultList.size() > 0) {
                        reporting = true;
                        Log.i(ConchServiceImpl.TAG, "handleMessage:MSG_REPORT_CACHE_PUSH_RESULTS|sendShark");

                        IShark mIShark = config.mIShark;
                        if (mIShark == null) {
                            return;
                        }

                        mIShark.sendShark(13, conchPushResult, new SCConchPushResult(), 2, new ISharkCallBack() {
                            @Override
                            public final void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct resp) {
                                Log.i(ConchServiceImpl.TAG, "5|c1|seqNo" + seqNo + "retCode:" + retCode + "|dataRetCode:" + dataRetCode);
                                boolean succ = false;
                                // Counts as success only when both the transport code and the data
                                // code are zero. Anything else leaves the rst_ entries in storage.
                                if ((retCode == 0) && (dataRetCode == 0)) {
                                    succ = true;
                                }

                                if (succ) {
                                    Log.i(ConchServiceImpl.TAG, "handleMessage:MSG_REPORT_CACHE_PUSH_RESULTS|sendShark|success");
                                    for (String key : cachesKeys) {
                                        ConchStorage.remove(config.mContext, key);
                                        Log.i(ConchServiceImpl.TAG, "handleMessage:MSG_REPORT_CACHE_PUSH_RESULTS|sendShark|success|remove|" + key);
                                    }
                                } else {
                                    Log.i(ConchServiceImpl.TAG, "handleMessage:MSG_REPORT_CACHE_PUSH_RESULTS|sendShark|failure|retCode:" + retCode + "|dataRetCode:" + dataRetCode);
                                    // retry the report once connectivity changes
                                    try {
                                        IntentFilter filter = new IntentFilter();
                                        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                                        connectivityReceiver = new ConnectivityReceiver();
                                        config.mContext.registerReceiver(connectivityReceiver, filter);
                                        // Each reconnect reposts the report step, and that step
                                        // unregisters this receiver before trying again.
                                        connectivityReceiver.listener = new ConnectivityReceiver.Listener() {
                                            @Override
                                            public void onConnected() {
                                                handler.removeMessages(MSG_REPORT_CACHE_PUSH_RESULTS);
                                                handler.sendEmptyMessage(MSG_REPORT_CACHE_PUSH_RESULTS);
                                            }
                                        };
                                    } catch (Throwable t) {

                                    }
                                }
                                // Cleared whether the send succeeded or failed, so the next
                                // trigger can start a new batch.
                                reporting = false;
                            }
                        });
                    }
                }
                break;
                // Posted once from the constructor. It registers sharkPushListener for command
                // 10010 with an SCPushConchs prototype. With no IShark, nothing is registered and
                // the step is not repeated.
                case MSG_REGISTER_CONCH: {
                    IShark mIShark = config.mIShark;
                    if (mIShark == null) {
                        break;
                    }
                    mIShark.registerSharkPush(10010, new SCPushConchs(), 2, sharkPushListener);
                    Log.i(ConchServiceImpl.TAG, "conch push register finish");
                    break;
                }
                default:
                    break;
            }
        }
    }
}
