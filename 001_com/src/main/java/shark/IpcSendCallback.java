/*
 * Returns the result of a request made for another process. Both onFinish variants funnel into
 * send, which packs the seqNo, cmd, both return codes, the customArg and the response bytes into
 * an s.rt 100 Bundle and replies over the channel.
 */
package shark;

import android.os.Bundle;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.shark.api.ISharkCallBackPro;
import com.tencent.tmf.shark.api.JceStructUtil;

/** Answer of a request sent for another process: returned to it as an s.rt 100 Bundle. */
public final class IpcSendCallback implements ISharkCallBackPro {
    final SharkIpcChannel channel;
    final String customArg;
    /**
     * Set by the first send, so at most one reply Bundle is sent for this callback, even if both
     * onFinish variants fire.
     */
    private boolean sent = false;

    public IpcSendCallback(SharkIpcChannel channel, String customArg) {
        this.channel = channel;
        this.customArg = customArg;
    }

    @Override
    public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct resp) {
        // The struct form is serialized with JceStructUtil first, so the Bundle always carries raw
        // bytes under s.rpd.
        send(seqNo, cmdId, retCode, dataRetCode, JceStructUtil.jceStructToUTF8ByteArray(resp));
    }

    @Override
    public void onFinish(int cmdId, int serviceId, int subserviceId, int seqNo, int retCode, int errCode,
        byte[] responseData) {
        // errCode fills the dataRetCode slot, s.drc.
        send(seqNo, cmdId, retCode, errCode, responseData);
    }

    /**
     * synchronized makes the check-and-set of sent atomic across threads; any later call returns
     * without sending.
     */
    private synchronized void send(int seqNo, int cmdId, int retCode, int dataRetCode, byte[] data) {
        if (sent) {
            return;
        }
        sent = true;
        Bundle b = new Bundle();
        b.putInt("s.rt", 100);
        b.putString("s.cia", customArg);
        b.putInt("s.sn", seqNo);
        b.putInt("s.cm", cmdId);
        b.putInt("s.rc", retCode);
        b.putInt("s.drc", dataRetCode);
        b.putByteArray("s.rpd", data);
        channel.reply(b);
    }
}
