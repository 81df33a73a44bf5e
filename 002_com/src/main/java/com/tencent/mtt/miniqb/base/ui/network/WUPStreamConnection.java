/*
 * Carries WUP packets over a TCP socket to one of the socket servers the core lists. connectServer
 * starts a background thread that tries the servers in turn, beginning at the shared serverIndex.
 * The first server that connects gets a reader thread and is sent, in order, the frames queued
 * while there was no connection. sendData writes at once when connected; otherwise it queues the
 * frame and asks for a connection. The socket, its stream and the queue are shared with these
 * threads and guarded by the instance lock.
 */
package com.tencent.mtt.miniqb.base.ui.network;

import com.qq.jce.wup.UniPacket;
import com.tencent.mtt.miniqb.base.SmttService;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * WUP packets over a TCP stream to the socket servers the core names ("host:port"), tried in
 * turn from serverIndex: each packet is its own length-prefixed frame, and a reader thread hands
 * each reply frame to the listener. Packets sent before the connection stands wait for it (all of
 * them, or only the last unless pending-all is set).
 */
public class WUPStreamConnection implements IWUPConnection {
    private static final int CONNECT_TIMEOUT_MS = 10000;
    /** The server to try first; it stays on the one that answered. */
    public static int serverIndex = 0;
    public int mFailedCount;

    private WUPConnectionListener mListener;
    /**
     * When false, a frame queued while disconnected replaces any frame already waiting.
     */
    private boolean mPendingAll = true;
    private byte mFromWhere;
    private final List<byte[]> mPending = new ArrayList<byte[]>();
    private Socket mSocket;
    private OutputStream mOut;
    /**
     * Set while a connect thread runs, so repeated connectServer calls start at most one. It is
     * volatile because the thread clears it outside the lock.
     */
    private volatile boolean mConnecting;

    /** A short name of the network failure for reports. */
    public static String getStaticNetworkException(Throwable e) {
        if (e instanceof SocketTimeoutException) {
            return "timeout";
        }
        if (e instanceof UnknownHostException) {
            return "unknownhost";
        }
        return e == null ? "" : e.getClass().getSimpleName();
    }

    @Override
    public void setFromWhere(byte from) {
        mFromWhere = from;
    }

    @Override
    public void setWupConnectionListener(WUPConnectionListener listener) {
        mListener = listener;
    }

    @Override
    public void setIsNeedPenddingAll(boolean pendingAll) {
        mPendingAll = pendingAll;
    }

    @Override
    public synchronized boolean isConnected() {
        return mSocket != null && mSocket.isConnected() && !mSocket.isClosed();
    }

    @Override
    public synchronized void reset(int failCount) {
        mFailedCount = failCount;
        // Drops the current socket but keeps the queued frames, so a later connect still sends
        // them.
        closeSocket();
    }

    protected List<String> servers() {
        List<String> list = SmttService.getInstance().getSocketServerList();
        // A missing list counts as empty; connect then tries nothing and reports that all servers
        // failed.
        return list == null ? new ArrayList<String>() : list;
    }

    @Override
    public void connectServer(final long delayMillis) {
        synchronized (this) {
            // Returns at once when a connection exists or is being made, so sendData calls during
            // a connect start no more threads.
            if (mConnecting || isConnected()) {
                return;
            }
            mConnecting = true;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (delayMillis > 0) {
                        Thread.sleep(delayMillis);
                    }
                    connect();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } finally {
                    mConnecting = false;
                }
            }
        }, "miniqb-wup-connect");
        t.setDaemon(true);
        t.start();
    }

    private void connect() {
        List<String> servers = servers();
        for (int i = 0; i < servers.size(); i++) {
            // Walks the list round from the last good server: with three servers and serverIndex 2
            // the order is 2, 0, 1.
            int index = (serverIndex + i) % servers.size();
            String server = servers.get(index);
            // An entry without a colon, or with a non-numeric port, throws in substring or
            // parseInt and counts as a failed server, like a refused connection.
            int colon = server.lastIndexOf(':');
            try {
                Socket s = new Socket();
                s.connect(new InetSocketAddress(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1))),
                        CONNECT_TIMEOUT_MS);
                List<byte[]> pending;
                // Installs the socket and takes the queue in one locked step, so a frame sent at
                // the same time either lands in the copied queue or sees the connection and is
                // written directly.
                synchronized (this) {
                    mSocket = s;
                    mOut = s.getOutputStream();
                    pending = new ArrayList<byte[]>(mPending);
                    mPending.clear();
                }
                serverIndex = index;
                startReader(s);
                for (byte[] frame : pending) {
                    write(frame);
                }
                return;
            } catch (Exception e) {
                mFailedCount++;
                if (mListener != null) {
                    mListener.onConnectionFail(e, index);
                }
            }
        }
        if (mListener != null) {
            mListener.onAllServerFail();
        }
    }

    private void startReader(final Socket s) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    while (true) {
                        // Each frame starts with a 4-byte big-endian length that counts itself: a
                        // length of 20 means 16 more bytes follow. A length below 4 cannot hold
                        // its own prefix and ends the reader like an I/O error.
                        int len = in.readInt();
                        if (len < 4) {
                            throw new IOException("bad frame length " + len);
                        }
                        byte[] frame = new byte[len];
                        // The prefix is written back into the buffer, so the decoder gets the
                        // whole frame, prefix included.
                        frame[0] = (byte) (len >>> 24);
                        frame[1] = (byte) (len >>> 16);
                        frame[2] = (byte) (len >>> 8);
                        frame[3] = (byte) len;
                        in.readFully(frame, 4, len - 4);
                        UniPacket packet = new UniPacket();
                        packet.setEncodeName("UTF-8");
                        packet.setProtocolClassNamePrefs("com.tencent.mtt.miniqb.basemodule.MTT");
                        try {
                            packet.decode(frame);
                        } catch (RuntimeException e) {
                            if (mListener != null) {
                                mListener.onReceiveDataError();
                            }
                            // A frame that fails to decode is reported and skipped; the stream
                            // stays open for the next one.
                            continue;
                        }
                        if (mListener != null) {
                            mListener.onReceiveData(packet);
                        }
                    }
                } catch (IOException e) {
                    // On a read error or end of stream, the socket is closed only if it is still
                    // the current one. A reader left from an earlier connection therefore cannot
                    // close a newer one.
                    synchronized (WUPStreamConnection.this) {
                        if (mSocket == s) {
                            closeSocket();
                        }
                    }
                }
            }
        }, "miniqb-wup-read");
        t.setDaemon(true);
        t.start();
    }

    private void write(byte[] frame) {
        try {
            OutputStream out;
            synchronized (this) {
                // The stream is fetched under the lock but written outside it, so a slow write
                // does not block isConnected or sendData.
                out = mOut;
            }
            if (out != null) {
                out.write(frame);
                out.flush();
            }
        } catch (IOException e) {
            if (mListener != null) {
                mListener.onConnectionFail(e, serverIndex);
            }
            // A failed write reports the current serverIndex and drops the connection; the frame
            // is not queued again.
            synchronized (this) {
                closeSocket();
            }
        }
    }

    @Override
    public void sendData(UniPacket packet) {
        byte[] frame = packet.encode();
        synchronized (this) {
            if (!isConnected()) {
                // Without pending-all only the newest frame waits: three packets sent while
                // disconnected leave just the third queued.
                if (!mPendingAll) {
                    mPending.clear();
                }
                mPending.add(frame);
                // Null marks the frame as queued, so the code below asks for a connection instead
                // of writing.
                frame = null;
            }
        }
        if (frame != null) {
            write(frame);
        } else {
            connectServer(0);
        }
    }

    @Override
    public synchronized void disConnectServer() {
        // Unlike reset, this also drops the queued frames, so the next connection sends nothing
        // left over.
        mPending.clear();
        closeSocket();
    }

    private void closeSocket() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                // already closed
            }
        }
        mSocket = null;
        mOut = null;
    }
}
