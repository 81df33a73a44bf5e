/*
 * Implements IVidCallback with an empty onCallback, so the return code and message are discarded
 * on completion.
 */
package shark;

import com.tencent.tmf.shark.api.IVidCallback;

final class NoOpVidCallback implements IVidCallback {
    final SharkNetwork sharkNetwork;

    NoOpVidCallback(SharkNetwork sharkNetwork) {
        this.sharkNetwork = sharkNetwork;

    }

    @Override
    public final void onCallback(int retCode, String message) {
    }
}
