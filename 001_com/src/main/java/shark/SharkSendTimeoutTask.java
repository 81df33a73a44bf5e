package shark;

final class SharkSendTimeoutTask extends TimedRunnable {
    final SharkNetwork sharkNetwork;
    final SharkNetwork.SharkSend val$sharkSend;

    SharkSendTimeoutTask(SharkNetwork sharkNetwork, SharkNetwork.SharkSend sharkSend) {
        this.sharkNetwork = sharkNetwork;
        this.val$sharkSend = sharkSend;


    }

    @Override
    public final void doRun() {
        SharkNetwork.SharkSend sharkSend = sharkNetwork.removeSendingBySeqNo2(val$sharkSend.sharkSeq);
        if (sharkSend == null) {
            return;
        }
        int retCode;
        if (sharkSend.isSent) {
            retCode = -21050000;
        } else {
            retCode = -21000020;
        }
        Logger3.i("SharkNetwork", "onTimeout(), sharkSend.seqNoTag: " + val$sharkSend.sharkSeq + " isSent: " + val$sharkSend.isSent + " retCode: " + retCode);
        sharkNetwork.handleSharkSendFinish2(val$sharkSend.sentByTcp, sharkSend, retCode, 0, null);
    }
}
