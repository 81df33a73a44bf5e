/*
 * Ends a send whose timer ran out: it takes the send out of the network's sending table and
 * finishes it with a timeout code, one for a send that had left and another for one that never
 * did.
 */
package shark;

final class SharkSendTimeoutTask extends TimedRunnable {
    final SharkNetwork sharkNetwork;
    final SharkNetwork.SharkSend send;

    SharkSendTimeoutTask(SharkNetwork sharkNetwork, SharkNetwork.SharkSend sharkSend) {
        this.sharkNetwork = sharkNetwork;
        this.send = sharkSend;


    }

    @Override
    public final void doRun() {
        // The removal doubles as a guard: when another path has already taken this seq out of the
        // table, null comes back and the send is not finished a second time.
        SharkNetwork.SharkSend sharkSend = sharkNetwork.removeSendingBySeqNo2(send.sharkSeq);
        if (sharkSend == null) {
            return;
        }
        int retCode;
        if (sharkSend.isSent) {
            retCode = SharkDirectChannel.ERR_CALL_TIMEOUT;
        } else {
            retCode = -21000020;
        }
        Logger3.i("SharkNetwork", "onTimeout(), sharkSend.seqNoTag: " + send.sharkSeq + " isSent: " + send.isSent + " retCode: " + retCode);
        sharkNetwork.handleSharkSendFinish2(send.sentByTcp, sharkSend, retCode, 0, null);
    }
}
