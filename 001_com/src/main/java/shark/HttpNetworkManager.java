/*
 * Throttles outgoing HTTP sends so that at most four run at once. enqueue adds a SendTask to a
 * FIFO queue and posts message 1 to a handler on the config looper, which starts a queued task on
 * a thread pool when a slot is free. Each task picks candidate URLs from the IP list manager's
 * stack rule. It then sends either with no network bound, or over a cellular network requested
 * from ConnectivityManager when the request asks for that and the device allows it. Results pass
 * through notifyReceiveData, which maps the code, calls the listener on a pool thread and posts
 * another message while work is still queued.
 */
package shark;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Message;

import com.tencent.tmf.shark.api.ISharkOutlet;
import com.tencent.tmf.shark.api.SDKUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 对HTTP访问进行限制
 * 控制同时执行的HTTP请求个数在4个以内
 */
public final class HttpNetworkManager {

    static String TAG = "HttpNetworkManager";
    /**
     * sharkOutlet answers hasSIM for the forced-mobile check and is handed to every HttpSender
     * this class creates.
     */
    ISharkOutlet sharkOutlet;
    Context mContext;
    /**
     * sharkEnvironment supplies the handler's looper, the channel state that picks the normal or
     * urgent pool, and the config passed to HttpSender.
     */
    SharkNetwork sharkEnvironment;
    /**
     * reporter gives the IP stack rule and URL lists for each send, and receives the IPv4 report
     * check after the first successful result.
     */
    IpListManager reporter;

    /**
     * lock guards runningTasks, pendingTasks and firstSuccessReported; the handler, the send
     * runnables and the result runnables all take it, each on its own thread.
     */
    final Object lock = new Object();
    /**
     * Counts sends holding one of the four slots. It rises only in the handler and falls once per
     * task: after the send on the normal path, or before the cellular network is requested on the
     * forced path, so a cellular wait holds no slot.
     */
    int runningTasks = 0;
    /**
     * FIFO queue: enqueue appends at the tail and the handler polls from the head.
     */
    private LinkedList<SendTask> pendingTasks = new LinkedList<SendTask>();
    /**
     * Bound to the config looper, so all task starts run one at a time on that thread.
     */
    private Handler handler;

    /**
     * Set once, under lock, by the first result with code 0, so checkIPv4Report("http_1st_succ")
     * runs at most once per manager.
     */
    private boolean firstSuccessReported = false;

    public HttpNetworkManager(Context context, ISharkOutlet outlet, IpListManager ipListReporter, SharkNetwork network) {
        this.mContext = context;
        this.sharkOutlet = outlet;
        this.reporter = ipListReporter;
        this.sharkEnvironment = network;
        this.handler = new Handler(this.sharkEnvironment.config.getLooper()) {
            @Override
            public final void handleMessage(Message message) {
                // Only what 1 is acted on; it is the one message this class sends.
                switch(message.what) {
                case 1:
                    synchronized(lock) {
                        // Runs on the config looper thread. Each message starts at most one queued
                        // task, and only while fewer than 4 are running. A message that finds 4
                        // running is dropped, and the task stays queued until a task frees its
                        // slot and posts a new message.
                        if (runningTasks < 4) {
                            // poll returns null when the queue is empty, for example when an extra
                            // message arrives after the queue was drained; the slot count then
                            // stays as it was.
                            HttpNetworkManager.SendTask task = pendingTasks.poll();
                            if (task != null) {
                                ++runningTasks;
                                Logger3.i(TAG, "[shark_http]handleMessage(), allow start, running tasks: " + runningTasks);
                                // The task's fields are copied into locals that the runnable and
                                // the network callback capture; the SendTask itself is not kept
                                // after this point.
                                SharkNetwork.SharkSend request = task.request;
                                byte[] finalData = task.data;
                                HttpSender.ResultListener finalCallback = task.callback;
                                // Runs on a pool thread, not on the looper, so a slow send never
                                // blocks the handler from starting other tasks.
                                TimedRunnable sendDataTask = new TimedRunnable() {
                                    @Override
                                    public final void doRun() {
                                        boolean forceMobile = false;
                                        AtomicReference resultRef = new AtomicReference();
                                        IpListManager ipListManager = reporter;
                                        int requestType = request.channelFlag;
                                        ArrayList candidateUrls = new ArrayList();
                                        // channelFlag picks the URL set: 2560 uses the whole IPv4
                                        // report list, 2048 uses the special lists, and any other
                                        // value uses the normal lists.
                                        if (requestType == 2560) {
                                            candidateUrls.addAll(ipListManager.sharkSession.config.getIPv4ReportUrls());
                                            Logger3.i("HIPListManager", "[shark_ipv6_report][shark_http] getCandidateUrls(), use *IPv4* to report, ret: " + candidateUrls);
                                        }
                                        else {
                                            // The stack rule sets order and count: rule 1 tries
                                            // IPv6 then IPv4, rule 2 IPv4 then IPv6, rule 3 IPv6
                                            // only, any other value IPv4 only. Each takes only the
                                            // first URL of its list, so each chosen list must be
                                            // non-empty. For example rule 2 with flag 2048 gives
                                            // [first special IPv4 URL, first special IPv6 URL].
                                            int ipStackRule = ipListManager.getIPStackRule();
                                            boolean special;
                                            if (requestType == 2048) {
                                                special = true;
                                            }
                                            else {
                                                special = false;
                                            }
                                            switch(ipStackRule) {
                                            case 1:
                                                if (special) {
                                                    candidateUrls.add(ipListManager.sharkSession.config.getSpecialIPv6Urls().get(0));
                                                    candidateUrls.add(ipListManager.sharkSession.config.getSpecialIPv4Urls().get(0));
                                                }
                                                else {
                                                    candidateUrls.add(ipListManager.sharkSession.config.getIPv6Urls().get(0));
                                                    candidateUrls.add(ipListManager.sharkSession.config.getIPv4Urls().get(0));
                                                }
                                                break;
                                            case 2:
                                                if (special) {
                                                    candidateUrls.add(ipListManager.sharkSession.config.getSpecialIPv4Urls().get(0));
                                                    candidateUrls.add(ipListManager.sharkSession.config.getSpecialIPv6Urls().get(0));
                                                }
                                                else {
                                                    candidateUrls.add(ipListManager.sharkSession.config.getIPv4Urls().get(0));
                                                    candidateUrls.add(ipListManager.sharkSession.config.getIPv6Urls().get(0));
                                                }
                                                break;
                                            case 3:
                                                if (special) {
                                                    candidateUrls.add(ipListManager.sharkSession.config.getSpecialIPv6Urls().get(0));
                                                }
                                                else {
                                                    candidateUrls.add(ipListManager.sharkSession.config.getIPv6Urls().get(0));
                                                }
                                                break;
                                            default:
                                                if (special) {
                                                    candidateUrls.add(ipListManager.sharkSession.config.getSpecialIPv4Urls().get(0));
                                                }
                                                else {
                                                    candidateUrls.add(ipListManager.sharkSession.config.getIPv4Urls().get(0));
                                                }
                                            }
                                        }

                                        // Forcing mobile needs all four checks to pass: the
                                        // request flag, API 21 or higher, network type 2 from
                                        // NetworkUtil3, and a SIM reported by sharkOutlet. Any
                                        // failed check falls back to the normal send below.
                                        if (request != null && request.forceRunOnMobileNetwork) {
                                            if (SDKUtil.getSDKVersion() < 21) {
                                                Logger3.w(TAG, "[force_mobile] isSupportForceRunOnMobileNetwork， false for version < 21: " + SDKUtil.getSDKVersion());
                                            }
                                            else {
                                                int networkType = NetworkUtil3.getNetworkType();
                                                if (2 != networkType) {
                                                    Logger3.w(TAG, "[force_mobile] isSupportForceRunOnMobileNetwork, false for not WiFi: " + networkType);
                                                }
                                                else if (!sharkOutlet.hasSIM(mContext)) {
                                                    Logger3.w(TAG, "[force_mobile] isSupportForceRunOnMobileNetwork, false for no sim card");
                                                }
                                                else {
                                                    forceMobile = true;
                                                }
                                            }
                                        }

                                        // On the forced path the slot is given back at once and
                                        // the next queued task is kicked, because the cellular
                                        // request may wait until its timeout and the result then
                                        // arrives on a ConnectivityManager callback, not on this
                                        // thread.
                                        if (forceMobile) {
                                            synchronized(lock) {
                                                --runningTasks;
                                                Logger3.i(TAG, "[shark_http][force_mobile] fake done one task, running tasks: " + runningTasks);
                                                if (pendingTasks.size() > 0) {
                                                    handler.sendEmptyMessage(1);
                                                }
                                            }

                                            try {
                                                Logger3.i(TAG, "[force_mobile] forceSendOnMobileNetwork...");
                                                // The process default network is only logged here;
                                                // it plays no part in the send.
                                                Network defaultNetwork = ConnectivityManager.getProcessDefaultNetwork();
                                                Logger3.i(TAG, "[force_mobile] process default network: " + defaultNetwork);
                                                Logger3.i(TAG, "[force_mobile] start requestNetwork...");
                                                final ConnectivityManager connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                                                NetworkRequest.Builder requestBuilder = new NetworkRequest.Builder();
                                                // Capability 12 and transport 0 are the platform's
                                                // NET_CAPABILITY_INTERNET and TRANSPORT_CELLULAR, so
                                                // the request asks for a cellular network with
                                                // internet access.
                                                requestBuilder.addCapability(12);
                                                requestBuilder.addTransportType(0);
                                                ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
                                                    // Makes the callback act once: whichever of
                                                    // onAvailable or onUnavailable comes first sends or
                                                    // fails, and any later call is ignored.
                                                    private boolean handled = false;

                                                    @Override
                                                    public void onAvailable(Network network) {
                                                        super.onAvailable(network);
                                                        Logger3.i(TAG, "[force_mobile] onAvailable");
                                                        if (this.handled) {
                                                            Logger3.w(TAG, "[force_mobile] onAvailable, already done, ignore");
                                                        }
                                                        else {
                                                            this.handled = true;

                                                            int ret;
                                                            try {
                                                                // The send runs on the callback's thread with the
                                                                // granted network and the same candidate URLs as the
                                                                // normal path; resultRef is read back as the
                                                                // response data in notifyReceiveData, and any throw
                                                                // becomes -1200.
                                                                ret = (new HttpSender(mContext, sharkOutlet, sharkEnvironment.config)).sendData3(request, finalData, resultRef, network, candidateUrls);
                                                            } catch (Throwable e) {
                                                                Logger3.f(TAG, "[shark_w][force_mobile] forceSendOnMobileNetwork-HttpNetwork.sendData, exception: ", e);
                                                                ret = -1200;
                                                            }

                                                            Logger3.i(TAG, "[force_mobile] forceSendOnMobileNetwork, network: " + network + " ret: " + ret);

                                                            try {
                                                                // Unregistering the callback also releases the
                                                                // requested network. Each non-null sashimi then gets
                                                                // step 51 reported with the send result before the
                                                                // listener is notified.
                                                                connectivityManager.unregisterNetworkCallback(this);
                                                                for (CSSashimi sashimi : request.csSashimis) {
                                                                    if (sashimi == null) {
                                                                        continue;
                                                                    }
                                                                    sharkEnvironment.config.httpChannel.reportStep(TAG, sashimi.cmd, sashimi.seqNo, sashimi, 51, ret, null);
                                                                }
                                                                notifyReceiveData(ret, resultRef, finalCallback);
                                                            } catch (Throwable e) {
                                                                // If unregistering or reporting throws, the listener
                                                                // still gets a result, with code -1200.
                                                                Logger3.w(TAG, "[shark_w][force_mobile] forceSendOnMobileNetwork-requestNetwork-onAvailable, network: " + network + ", exception: " + e);
                                                                notifyReceiveData(-1200, resultRef, finalCallback);
                                                            }
                                                        }
                                                    }

                                                    // This and the other callbacks below only log; a
                                                    // network lost after onAvailable does not change a
                                                    // result already delivered.
                                                    @Override
                                                    public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                                                        Logger3.w(TAG, "[force_mobile] onCapabilitiesChanged");
                                                    }

                                                    @Override
                                                    public void onLinkPropertiesChanged(Network network, LinkProperties properties) {
                                                        Logger3.w(TAG, "[force_mobile] onLinkPropertiesChanged");
                                                    }

                                                    @Override
                                                    public void onLosing(Network network, int maxMsToLive) {
                                                        Logger3.w(TAG, "[force_mobile] onLosing: " + network + ", maxMsToLive: " + maxMsToLive);
                                                    }

                                                    @Override
                                                    public void onLost(Network network) {
                                                        Logger3.w(TAG, "[force_mobile] onLost: " + network);
                                                    }

                                                    // Called when no cellular network came within the
                                                    // timeout or none can be granted. The caller then
                                                    // gets the no-network code.
                                                    @Override
                                                    public void onUnavailable() {
                                                        Logger3.w(TAG, "[force_mobile] onUnavailable");
                                                        if (!this.handled) {
                                                            this.handled = true;
                                                            try {
                                                                // Unregistering is wrapped in its own catch so that
                                                                // the listener is still told of the failure.
                                                                connectivityManager.unregisterNetworkCallback(this);
                                                            } catch (Throwable e) {
                                                                Logger3.w(TAG, "[shark_w][force_mobile] onUnavailable, exception: " + e);
                                                            }
                                                            notifyReceiveData(-220000, resultRef, finalCallback);
                                                        }
                                                    }
                                                };
                                                // The wait for the network is bounded by the send
                                                // timeout (10 minutes when none is given), where the
                                                // platform supports one (API 26).
                                                if (SDKUtil.getSDKVersion() >= 26) {
                                                    // The timeout form of requestNetwork takes an int,
                                                    // so sendTimeout is capped at Integer.MAX_VALUE
                                                    // milliseconds; for example 30000 passes as 30000,
                                                    // while 0 or a negative value becomes 600000.
                                                    connectivityManager.requestNetwork(requestBuilder.build(), networkCallback, request.sendTimeout > 0L ? (int) Math.min(request.sendTimeout, Integer.MAX_VALUE) : 600000);
                                                } else {
                                                    connectivityManager.requestNetwork(requestBuilder.build(), networkCallback);
                                                }
                                            } catch (Throwable e) {
                                                // A throw while building or registering the request
                                                // reports -1200; the slot was already freed above,
                                                // so nothing more is released here.
                                                Logger3.f(TAG, "[shark_w][force_mobile] forceSendOnMobileNetwork, exception: ", e);
                                                notifyReceiveData(-1200, resultRef, finalCallback);
                                            }
                                        }
                                        else {
                                            int ret;
                                            try {
                                                // Normal path: no network is bound, the send blocks
                                                // this pool thread, and any throw becomes -1200.
                                                ret = (new HttpSender(mContext, sharkOutlet, sharkEnvironment.config)).sendData3(request, finalData, resultRef, (Network)null, candidateUrls);
                                            } catch (Throwable e) {
                                                Logger3.d(TAG, "[shark_e]sendDataAsyn(), exception:", e);
                                                ret = -1200;
                                            }

                                            // The slot is freed before notifyReceiveData, so the
                                            // message that method posts finds room to start the
                                            // next queued task.
                                            synchronized(lock) {
                                                --runningTasks;
                                                Logger3.i(TAG, "[shark_http] done one task, running tasks: " + runningTasks);
                                            }

                                            notifyReceiveData(ret, resultRef, finalCallback);
                                        }

                                    }
                                };
                                // Fast boot mode or pending HTTP channel work sends the task to
                                // the urgent pool; otherwise it goes to the normal pool.
                                boolean isFastBootMode = sharkEnvironment.config.directChannel.isFastBootMode();
                                boolean withUrgentTask = sharkEnvironment.config.httpChannel.hasPending();
                                if (!isFastBootMode && !withUrgentTask) {
                                    Logger3.i(TAG, "[shark_fbm] doSendDataAsyn(), use thread pool normal task");
                                    ThreadPoolUtil.addTask(sendDataTask, "shark-http-send");
                                } else {
                                    Logger3.i(TAG, "[shark_fbm] doSendDataAsyn(), isFastBootMode or withUrgentTask, use thread pool urgent task, " + isFastBootMode + " " + withUrgentTask);
                                    ThreadPoolUtil.addUrgentTask(sendDataTask, "shark-http-urgent-send");
                                }
                            } else {
                                // Reached when an extra message finds the queue empty; nothing
                                // changes.
                                Logger3.i(TAG, "[shark_http]handleMessage(), allow start but no data to send, running tasks: " + runningTasks);
                            }

                        } else {
                            Logger3.w(TAG, "[shark_w][shark_http]handleMessage(), not allow start, running tasks(>=4): " + runningTasks);
                        }
                    }
                default:
                }
            }
        };
    }

    /**
     * Holds one queued send: the payload, the request it belongs to and the listener for its
     * result. It lives only in pendingTasks until the handler polls it.
     */
    final class SendTask {
        public byte[] data = null;
        public SharkNetwork.SharkSend request = null;
        public HttpSender.ResultListener callback = null;

        public SendTask(byte[] data, SharkNetwork.SharkSend request, HttpSender.ResultListener callback) {
            this.data = data;
            this.request = request;
            this.callback = callback;
        }
    }

    /**
     * Adds the task under the lock, then posts message 1 outside it. Tasks start in enqueue order,
     * since the queue is polled from its head on the single looper thread.
     */
    public final void enqueue(SharkNetwork.SharkSend request, byte[] data, HttpSender.ResultListener callback) {
        synchronized(this.lock) {
            this.pendingTasks.add(new HttpNetworkManager.SendTask(data, request, callback));
        }

        this.handler.sendEmptyMessage(1);
    }

    /**
     * Maps the send result and delivers it to the callback on a pool thread, then posts message 1
     * if tasks are waiting; this is how the queue keeps moving after each normal send.
     */
    private void notifyReceiveData(final int resultCode, final AtomicReference<byte[]> resultRef, final HttpSender.ResultListener callback) {
        TimedRunnable task = new TimedRunnable() {
            @Override
            public final void doRun() {
                // A null callback drops the result; a null resultRef gives null data.
                if (callback != null) {
                    byte[] data = resultRef != null ? resultRef.get() : null;
                    int code = resultCode;
                    // Negative codes are shifted down by 42000000, so -1200 becomes -42001200 and
                    // -220000 becomes -42220000. Zero is a success and passes through as 0.
                    // Positive codes pass through unchanged.
                    if (resultCode <= 0) {
                        if (resultCode < 0) {
                            code = resultCode - 42000000;
                        } else {
                            boolean first;
                            // The flag is tested and set under the lock, so when two results
                            // succeed at once on different threads, only one runs the IPv4 report
                            // check.
                            synchronized (HttpNetworkManager.this.lock) {
                                first = !firstSuccessReported;
                                firstSuccessReported = true;
                            }
                            if (first) {
                                reporter.checkIPv4Report("http_1st_succ");
                            }
                        }
                    }
                    callback.onResult(code, data);
                }
            }
        };
        // The pool choice is made the same way as for sends, but read again now, since the state
        // may have changed while the send ran.
        boolean isFastBootMode = this.sharkEnvironment.config.directChannel.isFastBootMode();
        boolean withUrgentTask = this.sharkEnvironment.config.httpChannel.hasPending();
        if (!isFastBootMode && !withUrgentTask) {
            Logger3.i(TAG, "[shark_fbm] notifyOnReceiveData(), use thread pool normal task");
            ThreadPoolUtil.addTask(task, "shark-http-handleReqResult");
        } else {
            Logger3.i(TAG, "[shark_fbm] notifyOnReceiveData(), isFastBootMode or withUrgentTask, use thread pool urgent task, " + isFastBootMode + " " + withUrgentTask);
            ThreadPoolUtil.addUrgentTask(task, "shark-http-urgent-handleReqResult");
        }
        // This check runs after every result, including on the forced path where a message was
        // already posted; an extra message with an empty queue is just logged by the handler.
        synchronized (this.lock) {
            if (this.pendingTasks.size() > 0) {
                this.handler.sendEmptyMessage(1);
            }
            Logger3.i(TAG, "[shark_http] handleReqResult(), running tasks: " + runningTasks + ", waiting tasks: " + pendingTasks.size());
        }
    }
}
