/*
 * Guid callback that passes the result code on to the network only when it is not the main shark.
 */
package shark;

import com.tencent.tmf.shark.api.IGuidCallback;

/**
 * shark的guid查询回调
 */
final class GuidRegisterCallback implements IGuidCallback {
    final SharkNetwork sharkNetwork;

    GuidRegisterCallback(SharkNetwork sharkNetwork) {
        this.sharkNetwork = sharkNetwork;
    }

    @Override
    public final void onCallback(int retCode, String message) {
        Logger3.i("SharkNetwork", "[shark_guid]handleOnNeedGuid()-onCallback, invoke onGuidRegisterResult? " + !sharkNetwork.config.builder.isMainShark);
        // The main shark ignores the result here, and the message argument is never used.
        if (!sharkNetwork.config.builder.isMainShark) {
            sharkNetwork.onGuidRegisterResult(retCode);
        }
    }
}
