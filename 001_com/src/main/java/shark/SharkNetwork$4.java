package shark;

import com.tencent.tmf.shark.api.IVidCallback;

final class SharkNetwork$4 implements IVidCallback {
    final SharkNetwork sharkNetwork;

    SharkNetwork$4(SharkNetwork sharkNetwork) {
        this.sharkNetwork = sharkNetwork;

    }

    @Override
    public final void onCallback(int retCode, String message) {
    }
}
