/*
 * Runnable that hands one TCP connect outcome to the outlet. It first passes the result code with
 * host and port, then a map of string details about the attempt for upload. Every value except the
 * network type is captured when the task is built, so a later run reports the attempt as it was.
 */
package shark;

import android.content.Context;

import com.tencent.tmf.shark.api.ISharkOutlet;

import java.util.HashMap;

/**
 * Reports the final result of a TCP connect attempt to the app's outlet: the connect result and
 * the connection details (onTcpInfoUpload).
 */
final class ConnectInfoReportTask implements Runnable {
    /**
     * Reported as "tries".
     */
    private final int connectedCount;
    private final long totalTime;
    private final SocketAddress address;
    private final long connectTime;
    private final int errorCode;
    private final String errorMsg;
    private final Context context;
    private final int ipStackRule;
    private final int taskId;
    private final boolean triedAll;
    private final boolean detectNetwork;
    private final ISharkOutlet outlet;

    ConnectInfoReportTask(int connectedCount, long totalTime, SocketAddress address, long connectTime, int errorCode,
        String errorMsg, Context context, int ipStackRule, int taskId, boolean triedAll, boolean detectNetwork,
        ISharkOutlet outlet) {
        this.connectedCount = connectedCount;
        this.totalTime = totalTime;
        this.address = address;
        this.connectTime = connectTime;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.context = context;
        this.ipStackRule = ipStackRule;
        this.taskId = taskId;
        this.triedAll = triedAll;
        this.detectNetwork = detectNetwork;
        this.outlet = outlet;
    }

    @Override
    public void run() {
        // The address must be non-null. The connect result goes out before the details map is
        // built.
        outlet.onConnectResult(errorCode, address.host, address.port);
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("host", address.host);
        info.put("port", String.valueOf(address.port));
        info.put("ipv6", String.valueOf(address.ipv6));
        info.put("retCode", String.valueOf(errorCode));
        // A null message is sent as an empty string. All other values go through String.valueOf,
        // so booleans become "true" or "false".
        info.put("errMsg", errorMsg == null ? "" : errorMsg);
        info.put("tries", String.valueOf(connectedCount));
        info.put("triedAll", String.valueOf(triedAll));
        info.put("connectMillis", String.valueOf(connectTime));
        info.put("totalMillis", String.valueOf(totalTime));
        info.put("ipStackRule", String.valueOf(ipStackRule));
        info.put("taskId", String.valueOf(taskId));
        // The network type is read when the task runs, not when it is built.
        info.put("netType", String.valueOf(NetworkUtil3.getPhoneModelType(context)));
        info.put("detectNetwork", String.valueOf(detectNetwork));
        outlet.onTcpInfoUpload(info);
    }
}
