/*
 * Opens one TCP socket by racing connection tasks over a preferred and a backup address list,
 * keeping the first socket that connects. connect3 picks a plan: one task on the preferred list
 * alone, the preferred list now and the backup list after a main-looper delay, or one task on both
 * lists merged in order. Each doConnect task walks its list with growing timeouts and meets the
 * others under lock, where the first success claims winnerTaskId and publishes the socket and
 * streams while later sockets are closed. connect3 blocks until a winner appears or every started
 * task has failed.
 */
package shark;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.tmf.shark.api.ESharkCode;
import com.tencent.tmf.shark.api.ISharkOutlet;
import com.tencent.tmf.shark.api.Shark;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

/**
 * 从两个地址列表获取socket address进行连接（可配置为并行连接），以第一个连接成功的socket为最终返回的socket.
 */
public final class ParallelConnector
{
    private static String TAG = "TcpParallelConnector";
    /**
     * Per-attempt connect timeouts in milliseconds, indexed by the address position within a
     * task's list; positions past the end reuse the last value, so the 5th and later addresses
     * also get 32000.
     */
    private static final int[] CONNECT_TIMEOUTS = {4 * 1000, 8 * 1000, 16 * 1000, 32 * 1000};

    /**
     * Overall result read by connect3: -1 while undecided, 0 once a task wins, otherwise the
     * failure code of the last task to finish; written only inside lock.
     */
    private int errorCode = -1;
    private final Object lock = new Object();
    /**
     * Id of the task whose socket was kept, or -1 while none has connected; guarded by lock and
     * checked by every task before and after each attempt.
     */
    private int winnerTaskId = -1;
    /**
     * Count of started tasks that have not finished; connect3 sets it to the number of tasks it
     * launches, and each doConnect decrements it once at its end.
     */
    private int pendingTasks = 2;
    private Handler handler;
    private long startTime;
    /**
     * Results published by the winning task under lock; TcpNetwork.connect2 reads them after
     * connect3 returns 0.
     */
    Socket socket;
    DataInputStream inputStream;
    DataOutputStream outputStream;

    private SharkNetwork shark;
    private SharkAddressProvider connectorConfig;

    public ParallelConnector(SharkNetwork shark, SharkAddressProvider connectorConfig)
    {
        super();
        this.shark = shark;
        this.connectorConfig = connectorConfig;
        // The handler runs on the main looper only to time the delayed start of the backup list;
        // the connection work itself is handed back to the thread pool.
        handler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1)
                {
                    // The message carries the backup list passed by connect3; a null payload
                    // starts no task.
                    final AddressList addrs = (AddressList) msg.obj;
                    if (addrs == null)
                    {
                        return;
                    }
                    ThreadPoolUtil.addUrgentTask(new TimedRunnable("r_tcp_connector_second")
                    {
                        @Override
                        public final void doRun() {
                            // Task id 2 marks the delayed backup-list task.
                            doConnect(ParallelConnector.this, addrs, 2);
                        }
                    }, "t_tcp_connector_second");
                }
            }
        };
    }

    /**
     * Returns 0 with socket and streams set, or a negative error code. Task ids show the plan
     * taken: 0 for a preferred-only run, 1 and 2 for the parallel preferred and backup tasks, 10
     * for the merged sequential run.
     */
    public final int connect3(final AddressList firstHostPortList, final AddressList secondHostPortList) {
        startTime = System.currentTimeMillis();
        // An empty preferred list is rejected before any task is scheduled, so nothing is left
        // running or waiting.
        if (firstHostPortList.addresses.size() == 0)
        {
            throw new IllegalArgumentException("firstHostPortList must not be null or empty!");
        }
        if (secondHostPortList.addresses.size() == 0)
        {
            // 只有首选列表
            pendingTasks = 1;
            // 立即连接首选目标
            ThreadPoolUtil.addUrgentTask(new TimedRunnable("r_tcp_connector_first")
            {
                @Override
                public final void doRun()
                {
                    doConnect(ParallelConnector.this, firstHostPortList, 0);
                }
            }, "t_tcp_connector_first");
        }
        else
        {
            // In parallel mode the backup list starts only after connectionAttemptDelayMillis; if
            // the preferred task wins first, its completion removes message 1 and the backup task
            // never starts.
            if (shark.config.builder.parallelConnectEnable)
            {
                // 首选和备选列表，并行连接
                pendingTasks = 2;
                // 立即连接首选目标
                ThreadPoolUtil.addUrgentTask(new TimedRunnable("r_tcp_connector_first")
                {
                    @Override
                    public final void doRun()
                    {
                        doConnect(ParallelConnector.this, firstHostPortList, 1);
                    }
                }, "t_tcp_connector_first");
                // 延迟连接备选列表
                Message msg = handler.obtainMessage(1,
                        secondHostPortList);
                handler.sendMessageDelayed(msg, shark.config.builder.connectionAttemptDelayMillis);
            }
            else
            {
                // 不使用并行，首选和备选列表，顺序连接
                pendingTasks = 1;
                // Order is kept: for a preferred list [A, B] and backup list [C] the merged task
                // tries A, B, C with timeouts of 4000, 8000 and 16000 ms.
                final AddressList totalHostPortList = new AddressList();
                totalHostPortList.addAddresses(firstHostPortList.addresses);
                totalHostPortList.addAddresses(secondHostPortList.addresses);
                // 立即连接合并后的列表
                ThreadPoolUtil.addUrgentTask(new TimedRunnable("r_tcp_connector_first")
                {
                    @Override
                    public final void doRun()
                    {
                        doConnect(ParallelConnector.this, totalHostPortList, 10);
                    }
                }, "t_tcp_connector_first");
            }
        }
        // 等待
        synchronized (lock)
        {
            try
            {
                // The loop ends on either a decided errorCode or no pending tasks. When the
                // preferred task wins before the backup message fires, pendingTasks stays at 1, so
                // the errorCode test is what releases the wait; the loop also absorbs spurious
                // wakeups.
                while (errorCode == -1 && pendingTasks > 0)
                {
                    lock.wait();
                }
            }
            catch (InterruptedException e)
            {
                SharkLog.warn(TAG, "[shark_w][shark_tcp] connect(), LOCK.wait() exception: " + e, e);
            }
            SharkLog.v(TAG, "[shark_tcp_connect] connect(), "
                    + (winnerTaskId != -1 ? "succ on task " + winnerTaskId : "failed: " + errorCode)
                    + ", cost: " + (System.currentTimeMillis() - startTime));
            // Returning inside the lock means the socket and streams the winner wrote under the
            // same lock are visible to the caller.
            return errorCode;
        }
    }

    /**
     * One connection task: tries each address of hostPortList in order until one connects, a
     * failure code says a retry cannot help, or another task has already won, then reports its
     * outcome to the shared state and, if it decides the result, queues a report.
     */
    private static void doConnect(ParallelConnector connector, AddressList hostPortList, int taskId)
    {
        SharkLog.i(TAG, "[shark_tcp] doConnect, try connect with hostPortList: " + hostPortList.addresses
                + " on task: " + taskId);
        List<SocketAddress> addrList = hostPortList.addresses;
        int addrSize = addrList.size();
        // Number of addresses actually attempted; compared with addrSize later to tell whether the
        // whole list was tried.
        int connectedCount = 0;
        int errorCode = -1;
        // Set when this task connected after another had already won, so the attempt log marks the
        // result as ignored.
        boolean ignored = false;
        String errorMsg = null;
        long connectTime = 0;
        SocketAddress socketAddress = null;
        int timeout = 0;
        Socket tmpSocket = null;
        loop_attempt2:
        for (int i = 0; i < addrSize; ++i)
        {
            synchronized (connector.lock)
            {
                // A break inside the synchronized block leaves the for loop, so a task that finds
                // a winner before any attempt finishes with errorCode still -1.
                if (connector.winnerTaskId != -1) {
                    break ; // 已经有成功的任务,停止连接
                }
            }
            connectedCount++;
            socketAddress = addrList.get(i);
            timeout = i < CONNECT_TIMEOUTS.length ? CONNECT_TIMEOUTS[i]
                    : CONNECT_TIMEOUTS[CONNECT_TIMEOUTS.length - 1];
            SharkLog.d(TAG, "[shark_tcp] doConnect, (" + i + ") connect " + socketAddress + " on task "
                    + taskId + " with timeout: " + timeout);
            long dnsTime = 0;
            long connectTaskStartTime = System.currentTimeMillis();
            try
            {
                tmpSocket = null;
                // The address's ipv6 flag decides whether AAAA or A records are asked for, and
                // only the first resolved address is used.
                DnsResolver.ResolveType resolveType = socketAddress.ipv6 ? DnsResolver.ResolveType.RESOLVETYPE_AAAA
                        : DnsResolver.ResolveType.RESOLVETYPE_A;
                InetAddress[] inetAddresses = DnsResolver.resolveSmartly(socketAddress.host, resolveType);
                if (inetAddresses == null || inetAddresses.length == 0)
                {
                    throw new UnknownHostException("resolveSmartly: cannot resolve host: "
                            + socketAddress.host);
                }
                InetAddress inetAddr = inetAddresses[0];
                dnsTime = System.currentTimeMillis() - connectTaskStartTime;
                long connectStartTime = System.currentTimeMillis();
                tmpSocket = new Socket();
                // SO_LINGER off makes close() return without waiting for unsent data, which
                // matters when a losing socket is closed below.
                tmpSocket.setSoLinger(false, 0);
                tmpSocket.connect(new InetSocketAddress(inetAddr, socketAddress.port), timeout);
                DataOutputStream outputStream = new DataOutputStream(tmpSocket.getOutputStream());
                DataInputStream inputStream = new DataInputStream(tmpSocket.getInputStream());
                long connectTime1 = System.currentTimeMillis() - connectStartTime;
                SharkLog.v(TAG, "[shark_tcp_dns] doConnect, connect time: " + dnsTime + " + "
                        + connectTime1 + " = " + (dnsTime + connectTime1) + ". socket: " + tmpSocket
                        + " socketAddress: " + socketAddress + ", task: " + taskId);
                // Checked again after connecting because another task may have won while this
                // connect was in progress; the loser closes its own socket and ends with errorCode
                // 0 but without claiming the win.
                synchronized (connector.lock)
                {
                    if (connector.winnerTaskId != -1)
                    {
                        SharkLog.d(TAG,
                                "[shark_tcp] doConnect, another task connect succ firstly, close this socket "
                                        + tmpSocket + " on task: " + taskId);
                        // 其他连接已成功，关闭此socket
                        try
                        {
                            tmpSocket.close();
                        }
                        catch (Throwable e2)
                        {
                        }
                        ignored = true;
                        errorCode = 0;
                        errorMsg = "";
                        break loop_attempt2;
                    }
                    // Claiming the win and publishing socket and streams happen in one locked
                    // step, so no other task can see a winner without its socket.
                    connector.winnerTaskId = taskId;
                    connector.socket = tmpSocket;
                    connector.outputStream = outputStream;
                    connector.inputStream = inputStream;
                    SharkLog.i(TAG, "[shark_tcp] doConnect, connect succ on this task. socket: "
                            + tmpSocket + ", task: " + taskId);
                    errorCode = 0;
                    errorMsg = "";
                    break loop_attempt2;
                }
            }
            catch (UnknownHostException e1)
            {
                SharkLog.warn(TAG,
                        "[shark_w] doConnect(), UnknownHostException on task: " + taskId + " " + e1, e1);
                errorCode = -70000;
                errorMsg = e1.toString();
            }
            catch (SocketTimeoutException e1)
            {
                SharkLog.warn(TAG,
                        "[shark_w] doConnect(), SocketTimeoutException on task: " + taskId + " " + e1,
                        e1);
                errorCode = -130000;
                errorMsg = e1.toString();
            }
            catch (ConnectException e1)
            {
                SharkLog.warn(TAG, "[shark_w] doConnect(), ConnectException on task: " + taskId + " " + e1,
                        e1);
                // ESharkCode derives the final code from the exception text, using the second
                // argument as the base for this exception kind.
                errorCode = ESharkCode.getNetworkErrCode(e1.toString(), -500000);
                errorMsg = e1.toString();
            }
            catch (SocketException e1)
            {
                SharkLog.warn(TAG, "[shark_w] doConnect(), SocketException on task: " + taskId + " " + e1,
                        e1);
                errorCode = ESharkCode.getNetworkErrCode(e1.toString(), -420000);
                errorMsg = e1.toString();
            }
            catch (SecurityException e1)
            {
                SharkLog.warn(TAG, "[shark_w] doConnect(), SecurityException on task: " + taskId + " " + e1,
                        e1);
                errorCode = ESharkCode.getNetworkErrCode(e1.toString(), -440000);
                errorMsg = e1.toString();
            }
            catch (Throwable e1)
            {
                SharkLog.warn(TAG, "[shark_w] doConnect(), Throwable on task: " + taskId + " " + e1, e1);
                errorCode = -900000;
                errorMsg = e1.toString();
            }
            finally
            {
                // The finally block also runs when the try leaves through break loop_attempt2, so
                // the winning and ignored attempts are logged with their timing too.
                connectTime = System.currentTimeMillis() - connectTaskStartTime;
                // 连接情况日志
                SharkLog.i(TAG, "[shark_tcp_connect] doConnect()," + (ignored ? "[ignored]" : "")
                        + " ret: " + errorCode + " connectTime: " + connectTime + " timeout: " + timeout
                        + " socketAddress: " + socketAddress + " socket: " + tmpSocket);
            }
            // Stops on success or when ESharkCode says the failure is not worth retrying on the
            // next address; otherwise the next address is tried.
            if (errorCode == 0 || !ESharkCode.isRetryMaySucc(errorCode))
            {
                break;
            }
            // 需要重试
            // 首次失败时检查是否需要wifi授权
            if (i == 0 && connector.shark.config.builder.detectNetworkEnable) {
                if (NetworkUtil3.needWifiApprove2("tcp connect")) {
                    errorCode = -160000;
                    break;
                }
            }
        }
        boolean isFinalResult = false;
        final int finalResultTaskId;
        synchronized (connector.lock)
        {
            // Every task decrements exactly once here, whether it won, lost the race or failed.
            connector.pendingTasks--;
            if (connector.winnerTaskId == taskId)
            {
                // 连接成功
                isFinalResult = true;
                // The winner sets errorCode 0 and wakes connect3; removing message 1 cancels a
                // backup task that has not started yet.
                connector.errorCode = 0;
                connector.lock.notify();
                finalResultTaskId = connector.winnerTaskId;
                connector.handler.removeMessages(1);
            }
            else if (connector.pendingTasks != 0)
            {
                SharkLog.d(TAG, "[shark_tcp] doConnect, finished on task " + taskId
                        + ", wait for another task finish...");
                finalResultTaskId = -1;
            }
            else
            {
                // The last task to finish reports failure only if no task won; its own errorCode
                // becomes the overall result, so with two failing tasks the later one's code is
                // returned.
                if (connector.winnerTaskId == -1)
                {
                    // 所有任务都连接失败
                    SharkLog.w(TAG, "[shark_tcp] doConnect, connect failed on all tasks");
                    isFinalResult = true;
                    connector.errorCode = errorCode;
                    connector.lock.notify();
                    finalResultTaskId = -1;
                }
                else
                {
                    SharkLog.d(TAG,
                            "[shark_tcp] doConnect, another task connect succ firstly, ignore this result on task "
                                    + taskId + ", cost: "
                                    + (System.currentTimeMillis() - connector.startTime));
                    finalResultTaskId = -1;
                }
            }
        }
        if (isFinalResult)
        {
            Context context = Shark.getAppContext();
            long totalTime = System.currentTimeMillis() - connector.startTime;
            // True when the loop tried every address, e.g. a list of 3 where all 3 failed; false
            // when it stopped early on success, a non-retryable code or a winner.
            boolean tryAllAddresses = connectedCount == addrSize;
            ISharkOutlet outlet = connector.shark.outlet;
            int netType = connector.connectorConfig.getCachedIPStackRule();
            boolean detectNetworkEnable = connector.shark.config.builder.detectNetworkEnable;
            // The report is skipped when no address was attempted, the app context is not set or
            // no outlet is set.
            if (context != null && socketAddress != null && outlet != null)
            {
                ThreadPoolUtil.addTask(new ConnectInfoReportTask(connectedCount, totalTime, socketAddress, connectTime,
                        errorCode, errorMsg, context, netType, finalResultTaskId, tryAllAddresses,
                        detectNetworkEnable, outlet), "reportConnectInfoAsyn");
            }
        }
    }
}
