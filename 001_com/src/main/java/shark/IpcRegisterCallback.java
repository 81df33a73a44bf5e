/*
 * Forwards pushes to another process instead of handling them here. The byte-array onRecvPush
 * packs the seqNo, cmd, push id, raw data and the registrant's customArg into a Bundle tagged s.rt
 * 101, then replies with it over the channel.
 */
package shark;

import android.os.Bundle;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.shark.api.ISharkPushListenerPro;
import com.tencent.tmf.shark.api.Triple;

/** Push registered for another process: each push goes to it as an s.rt 101 Bundle. */
public final class IpcRegisterCallback implements ISharkPushListenerPro {
    final SharkIpcChannel channel;
    final String customArg;

    public IpcRegisterCallback(SharkIpcChannel channel, String customArg) {
        this.channel = channel;
        this.customArg = customArg;
    }

    @Override
    public Triple<Long, Integer, JceStruct> onRecvPush(int seqNo, long pushId, int cmdId, byte[] data) {
        Bundle b = new Bundle();
        b.putInt("s.rt", 101);
        b.putString("s.cia", customArg);
        b.putInt("s.sn", seqNo);
        b.putInt("s.cm", cmdId);
        b.putLong("s.phid", pushId);
        b.putByteArray("s.phd", data);
        channel.reply(b);
        // Returning null means this callback itself gives no answer to the push.
        return null;
    }

    /**
     * The decoded-struct variant does nothing and returns null; only the raw-bytes variant
     * forwards.
     */
    @Override
    public Triple<Long, Integer, JceStruct> onRecvPush(int seqNo, long pushId, int cmdId, JceStruct body) {
        return null;
    }
}
