/*
 * Receives the result of a vid ticket query for one SharkNetwork. For a network whose builder is
 * not the main shark, the code is passed to onTicketRegisterResult; for the main shark it is only
 * logged.
 */
package shark;

import com.tencent.tmf.shark.api.IVidTicketCallback;

/**
 * shark的vid票据查询回调
 */
final class VidTicketRegisterCallback implements IVidTicketCallback {
    final SharkNetwork sharkNetwork;

    VidTicketRegisterCallback(SharkNetwork sharkNetwork) {
        this.sharkNetwork = sharkNetwork;
    }

    @Override
    public final void onCallback(int retCode, String message) {
        Logger3.i("SharkNetwork", "[shark_vid]handleOnNeedVidTicket()-onCallback, invoke onTicketRegisterResult? " + !sharkNetwork.config.builder.isMainShark);
        if (!sharkNetwork.config.builder.isMainShark) {
            sharkNetwork.onTicketRegisterResult(retCode);
        }
    }
}
