package shark;

import com.tencent.tmf.shark.api.IVidTicketCallback;

final class SharkNetwork$9 implements IVidTicketCallback {
    final SharkNetwork sharkNetwork;

    SharkNetwork$9(SharkNetwork sharkNetwork) {
        this.sharkNetwork = sharkNetwork;
    }

    @Override
    public final void onCallback(int retCode, String message) {
    }
}
