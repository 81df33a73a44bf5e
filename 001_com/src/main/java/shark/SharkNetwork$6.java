package shark;

import com.tencent.tmf.shark.api.IVidTicketCallback;

/**
 * shark的vid票据查询回调
 */
final class SharkNetwork$6 implements IVidTicketCallback {
    final SharkNetwork sharkNetwork;

    SharkNetwork$6(SharkNetwork sharkNetwork) {
        this.sharkNetwork = sharkNetwork;
    }

    @Override
    public final void onCallback(int retCode, String message) {
        Logger3.i("SharkNetwork", "[shark_vid]handleOnNeedVidTicket()-onCallback, invoke onTicketRegisterResult? " + !sharkNetwork.config.sharkOptions.isMainShark);
        if (!sharkNetwork.config.sharkOptions.isMainShark) {
            SharkNetwork.access$3200(sharkNetwork, retCode);
        }
    }
}
