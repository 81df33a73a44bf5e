/*
 * Keeps one long-lived TCP connection using length-prefixed frames: a 4-byte big-endian length
 * followed by that many payload bytes. connect2 gets a socket from ParallelConnector, swaps it in
 * under lock and starts a receive thread that reads frames and hands each payload to the callback
 * on the thread pool, while sendData writes frames in the same format. closeIfNeed2 and the flags
 * isClosing and ignoreCloseException decide whether a read failure ends the thread silently or
 * triggers onError and onClosed. Each receive thread compares the socket it started with against
 * the current one, so a thread left over from an earlier connection stops without touching the new
 * one.
 */
package shark;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.net.Socket;
import java.net.SocketException;

/**
 * 维护一条TCP长连接，负责socket创建、数据发送/接收及异常处理；
 *
 */
public final class TcpNetwork
{
    private final Object lock = new Object();
    /**
     * Starts true because no connection exists yet; connect2 clears it just before starting the
     * receive thread, and the loop exits at its next check once it is set again. Volatile because
     * other threads set it while the receive thread reads it.
     */
    volatile boolean isClosing = true;
    /**
     * 为true时，接收线程忽略关闭引起的异常，不再回调
     */
    boolean ignoreCloseException = false;

    TcpCallback callback;
    /**
     * Guarded by lock; set by connect2 and cleared by closeIfNeed2, and compared by
     * isCurrentSocket to tell which receive thread owns the connection.
     */
    private Socket socket;
    DataInputStream inputStream;
    private DataOutputStream outputStream;
    private SharkAddressProvider connectorConfig;
    private Thread rcvThread;
    SharkNetwork shark;

    TcpNetwork(Context mContext, TcpCallback callback, SharkAddressProvider connectorConfig,
            SharkNetwork shark)
    {
        super();
        this.callback = callback;
        this.connectorConfig = connectorConfig;
        this.shark = shark;
    }

    /**
     * Returns 0 once a socket is connected and the receive thread is running, -220000 when no
     * network is available, or ParallelConnector's error code; an IllegalArgumentException from
     * connect3 for an empty preferred list is not caught here.
     */
    final int connect2(boolean isReconnect)
    {
        SharkLog.i("TcpNetwork", "[shark_tcp]connect(), isReconnect: " + isReconnect);

        if (isReconnect)
        {
            // An active close first, so the old receive thread treats its socket's failure as
            // expected and issues no callbacks.
            closeIfNeed2(false, true);
        }
        if (!NetworkUtil3.isNetworkConnected())
        {
            return -220000;
        }
        // 获取连接地址列表
        AddressList firstHostPortList = new AddressList();
        AddressList secondHostPortList = new AddressList();
        connectorConfig.fillAddresses(firstHostPortList, secondHostPortList);
        ParallelConnector connector = new ParallelConnector(shark, connectorConfig);
        int iRet = connector.connect3(firstHostPortList, secondHostPortList);
        if (iRet != 0)
        {
            return iRet;
        }
        // Swapping the socket under lock makes isCurrentSocket false for any older receive thread
        // from this point on.
        synchronized (lock)
        {
            socket = connector.socket;
            inputStream = connector.inputStream;
            outputStream = connector.outputStream;
        }
        shark.outlet.onSocketCreate(connector.socket);
        SharkGlobals.addTcpSocket(connector.socket);

        SharkLog.i("TcpNetwork", "[shark_tcp]connect succ, startRcvThread()");
        // Captured so this receive thread can later tell whether the connection it serves is still
        // the current one.
        final Socket rcvSocket = connector.socket;
        // Both flags are reset before the thread starts; otherwise the loop would end at once or a
        // later failure would be ignored.
        ignoreCloseException = false;
        isClosing = false;

        // 开启接收数据线程
        rcvThread = new Thread("RcvThread")
        {
            @Override
            public final void run() {
                SharkLog.i("TcpNetwork", "[shark_tcp]recv()...");
                boolean shouldRead = true;
                while (shouldRead && !isClosing)
                {
                    try
                    {
                        // 读取数据长度
                        int size = inputStream.readInt();

                        // Oversized lengths, including one exactly equal to maxRespBytes, become a
                        // RuntimeException that the Throwable branch turns into error code 12 and
                        // a passive close.
                        if (size >= shark.config.builder.maxRespBytes)
                        {
                            SharkLog.e("TcpNetwork", "[shark_e][shark_flow_recv][shark_tcp]\u5305\u6709\u8bef\uff0c\u6570\u636e\u8fc7\u5927, [tcp receive] bytes: "
                                    + size);
                            throw new RuntimeException("Resp data must not be large than "
                                    + shark.config.builder.maxRespBytes + ", size: " + size);
                        }

                        SharkLog.i("TcpNetwork", "[shark_flow_recv][shark_tcp]recv(), [tcp receive] bytes: "
                                + size);
                        byte[] data = StreamUtil.readBytes(inputStream, 0, size, null);
                        if (data == null)
                        {
                            SharkLog.e("TcpNetwork", "[shark_e][shark_tcp]recv(), getBytesFromInputStream got null!");
                            // A null read drops this frame and goes back to reading the next
                            // length.
                            continue;
                        }
                        SharkLog.i("TcpNetwork", "[shark_tcp]recv(), notifyOnReceiveData, length: " + data.length);
                        // Delivery runs on a pool thread so a slow onReceive does not hold up
                        // reading, and an exception from the callback is logged without ending the
                        // receive loop.
                        TimedRunnable r = new TimedRunnable() {
                            @Override
                            public final void doRun() {
                                try {
                                    callback.onReceive(data);
                                } catch (Throwable e) {
                                    SharkLog.warn("TcpNetwork", "[shark_w]notifyOnReceiveData(), exception: " + e, e);
                                }
                            }
                        };
                        ThreadPoolUtil.addTask(r, "shark-notifyOnReceiveData-in-queue");
                    }
                    catch (SocketException e)
                    {
                        // Codes are 10 for SocketException, 11 for EOF and 12 for anything else.
                        // The order is onError, then a passive close, then onClosed. A passive
                        // close leaves ignoreCloseException false, but the close at loop end is
                        // skipped because the socket is already null.
                        if (!ignoreCloseException && isCurrentSocket(rcvSocket))
                        {
                            SharkLog.warn("TcpNetwork", "[shark_w][shark_tcp]recv(), SocketException: "
                                    + e, e);
                            callback.onError(10, e);
                            closeIfNeed2(true, false);
                            callback.onClosed(10, e);
                        }
                        else
                        {
                            SharkLog.logIgnored("TcpNetwork", "[shark_w][shark_tcp]recv(), ignore SocketException: "
                                    + e, e);
                            // Only the thread that owns the current socket may set isClosing,
                            // because for a stale thread the flag already belongs to a newer
                            // connection.
                            if (isCurrentSocket(rcvSocket)) {
                                isClosing = true;
                            }
                        }
                        shouldRead = false;
                    }
                    catch (EOFException e)
                    {
                        if (!ignoreCloseException && isCurrentSocket(rcvSocket))
                        {
                            SharkLog.warn("TcpNetwork", "[shark_w][shark_tcp]recv(), EOFException: " + e,
                                    e);
                            callback.onError(11, e);
                            closeIfNeed2(true, false);
                            callback.onClosed(11, e);
                        }
                        else
                        {
                            SharkLog.logIgnored("TcpNetwork", "[shark_w][shark_tcp]recv(), ignore EOFException: "
                                    + e, e);
                            if (isCurrentSocket(rcvSocket)) {
                                isClosing = true;
                            }
                        }
                        shouldRead = false;
                    }
                    catch (Throwable e)
                    {
                        if (!ignoreCloseException && isCurrentSocket(rcvSocket))
                        {
                            SharkLog.warn("TcpNetwork", "[shark_w][shark_tcp]recv(), Throwable: " + e, e);
                            callback.onError(12, e);
                            closeIfNeed2(true, false);
                            callback.onClosed(12, e);
                        }
                        else
                        {
                            SharkLog.logIgnored("TcpNetwork", "[shark_e][shark_tcp]recv(), ignore Throwable: " + e,
                                    e);
                            if (isCurrentSocket(rcvSocket)) {
                                isClosing = true;
                            }
                        }
                        shouldRead = false;
                    }
                }
                // Skipped after an active close, because that caller already closed the socket,
                // and once the socket is no longer this thread's.
                if (!ignoreCloseException && isCurrentSocket(rcvSocket)) {
                    closeIfNeed2(false, false);
                }
                SharkLog.i("TcpNetwork", "[shark_tcp]recv(), end!!!");
            }
        };
        // Started last, after the socket, streams and flags are all in place for the new
        // connection.
        rcvThread.setPriority(Thread.MAX_PRIORITY);
        rcvThread.start();
        return 0;
    }

    /**
     * 发送数据，数据前加4字节长度头
     *
     * @param data 数据包
     */
    final int sendData(SharkNetwork.SharkSend send, byte[] data)
    {
        if (send == null || data == null)
        {
            return -10;
        }
        if (send.isTimeout())
        {
            return -17;
        }
        try
        {
            // The frame is built in memory first so header and payload go out in one write; 100
            // data bytes become a 104-byte frame.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // 先写入数据的大小
            dos.writeInt(data.length);
            dos.write(data);
            byte[] packageData = baos.toByteArray();
            // Before any connection outputStream is null, and the resulting NullPointerException
            // is caught below as -320000.
            outputStream.write(packageData);
            SharkLog.i("TcpNetwork", "[shark_flow_send][shark_tcp]sendDataAsync(), succ, " + "[tcp send] bytes: "
                    + packageData.length + ", include header(4) and data(" + data.length + ")");
            // 通知 发送包的大小
            shark.config.httpChannel.trackBatch("TcpNetwork", 40, send, 0, packageData.length);
            return 0;
        }
        catch (SocketException e)
        {
            SharkLog.d("TcpNetwork", "[shark_e]sendDataAsync(), SocketException: " + e.toString(), e);
            return -330000;
        }
        catch (Throwable e)
        {
            SharkLog.d("TcpNetwork", "[shark_e]sendDataAsync(), Throwable: " + e.toString(), e);
            return -320000;
        }
    }

    private boolean isCurrentSocket(Socket s)
    {
        synchronized (lock)
        {
            return socket == s;
        }
    }

    /**
     * True only when a socket is set, not closed and connected; any other case gives false.
     */
    final boolean isConnected()
    {
        boolean connected = false;
        synchronized (lock)
        {
            if ((socket != null) && !socket.isClosed() && socket.isConnected())
            {
                return true;
            }
        }
        return connected;
    }

    /**
     * 关闭socket
     *
     * @param isPassive 是否被动关闭（如被其他socket断开、网络出现连接异常等）；<br/>
     *            非被动关闭时，接收线程将忽略关闭引起的异常
     * @param isReconnect 是否是重连情况下调用本方法
     * @return 关闭错误码
     */
    final int closeIfNeed2(boolean isPassive, boolean isReconnect)
    {
        SharkLog.i("TcpNetwork", "[shark_tcp]closeIfNeed(), isPassive: " + isPassive + " isReconnect: "
                + isReconnect);
        isClosing = true;
        if (!isPassive)
        {
            SharkLog.i("TcpNetwork", "[shark_tcp]closeIfNeed(), !isPassive, set: mIsIgnoreCloseExption = true");
            // An active close blocks the callbacks for the exception that closing the socket
            // raises in the blocked readInt; a passive close from the receive thread leaves the
            // flag alone because that thread has already sent onError and sends onClosed next.
            ignoreCloseException = true;
        }
        int iRet = 0;
        try
        {
            synchronized (lock)
            {
                if (socket != null && !socket.isClosed())
                {
                    socket.close();
                    SharkGlobals.removeTcpSocket(socket);
                    // Once cleared, isCurrentSocket is false for every receive thread, which keeps
                    // the end-of-loop close from running twice. If close throws, the field and the
                    // global registration are left as they were.
                    socket = null;
                }
            }
        }
        catch (Throwable e)
        {
            SharkLog.warn("TcpNetwork", "[shark_w] closeIfNeed(), Throwable: " + e, e);
            iRet = -900000;
        }
        return iRet;
    }

    /**
     * onReceive is called on pool threads, while onError and onClosed come from the receive thread
     * with code 10, 11 or 12.
     */
    interface TcpCallback
    {
        /**
         * 接收server返回的数据
         *
         * @param respData
         */
        void onReceive(byte[] respData);

        /**
         * socket关闭回调
         *
         * @param errCode 错误码
         */
        void onClosed(int errCode, Object errInfo);

        /**
         * 接收报错回调
         *
         * @param errCode
         */
        void onError(int errCode, Object errInfo);
    }
}
