/*
 * Implements IVidTicketCallback with an empty onCallback, so the ticket result's code and message
 * are dropped without any action.
 */
package shark;

import com.tencent.tmf.shark.api.IVidTicketCallback;

final class NoOpVidTicketCallback implements IVidTicketCallback {
    final SharkNetwork sharkNetwork;

    NoOpVidTicketCallback(SharkNetwork sharkNetwork) {
        this.sharkNetwork = sharkNetwork;
    }

    @Override
    public final void onCallback(int retCode, String message) {
    }
}
