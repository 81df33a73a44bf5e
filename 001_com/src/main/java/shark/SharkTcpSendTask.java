/*
 * Puts one send on the wire over TCP as its own timed task. Each packet's step is first reported
 * to the http channel. The send is then registered in the sending map under its seq, and a timeout
 * message is armed on the timeout handler. Only after both does the data go to the TCP network.
 */
package shark;

import android.os.Message;

import java.util.ArrayList;

final class SharkTcpSendTask extends TimedRunnable {
    final SharkNetwork sharkNetwork;
    final ArrayList bufList;
    final SharkNetwork.SharkSend send;

    SharkTcpSendTask(SharkNetwork sharkNetwork, String name, ArrayList list, SharkNetwork.SharkSend sharkSend) {
        super(name);
        this.sharkNetwork = sharkNetwork;
        this.bufList = list;
        this.send = sharkSend;

    }

    @Override
    public final void doRun() {
        try {
            for (CSSashimi buf : (ArrayList<CSSashimi>) bufList) {
                if (buf == null) {
                    continue;
                }
                sharkNetwork.config.httpChannel.reportStep("SharkNetwork", buf.cmd, buf.seqNo, buf, 24);
            }
            // Registered before the write, so an answer that comes back quickly can still be
            // matched to this send by its seq.
            synchronized (sharkNetwork.sendingMap) {
                sharkNetwork.sendingMap.put(send.sharkSeq, send);
            }
            // 未指定超时时间时默认 10 分钟
            long timeout = send.sendTimeout > 0L ? send.sendTimeout : 600000L;
            // The message carries the send itself; with sendTimeout 0 or below, the delay is
            // 600000 ms.
            Message timeoutMessage = Message.obtain(sharkNetwork.timeoutHandler, 1, send);
            sharkNetwork.timeoutHandler.sendMessageDelayed(timeoutMessage, timeout);
            sharkNetwork.tcpNetwork.sendData2(send);
        } catch (Exception e) {
            Logger3.d("SharkNetwork", "[shark_e]submitSharkSend(), exception: ", e);
        }
    }
}
