/*
 * Handles a push that reached this process. The raw push bytes are decoded against the listener's
 * template struct and handed to the listener. The listener's answer, if any, goes back through the
 * IPC channel.
 */
package shark;

import android.util.Pair;

import com.qq.taf.jce.JceStruct;
import com.tencent.tmf.shark.api.ISharkPushListener;
import com.tencent.tmf.shark.api.JceStructUtil;
import com.tencent.tmf.shark.api.Triple;

/** A push forwarded from the main process, delivered to this process's listener. */
public final class IpcPushCallback extends SafeTask {
    final SharkIpcChannel channel;
    final Pair<JceStruct, ISharkPushListener> pair;
    final int seqNo;
    final long pushId;
    final int cmdId;
    final byte[] pushData;

    public IpcPushCallback(SharkIpcChannel channel, Pair pair, int seqNo, long pushId, int cmdId, byte[] pushData) {
        this.channel = channel;
        // The cast is unchecked because the constructor takes a raw Pair. first is the template
        // struct and may be null; second is the listener.
        this.pair = (Pair<JceStruct, ISharkPushListener>) pair;
        this.seqNo = seqNo;
        this.pushId = pushId;
        this.cmdId = cmdId;
        this.pushData = pushData;
    }

    @Override
    public void runSafely() {
        // body stays null when either the template or the data is missing; otherwise JceStructUtil
        // decodes pushData with pair.first as the template.
        JceStruct body = pair.first == null || pushData == null ? null
            : JceStructUtil.getJceStructInner(pushData, pair.first, true);
        Triple<Long, Integer, JceStruct> answer = pair.second.onRecvPush(seqNo, pushId, cmdId, body);
        // A reply is sent only when the listener returns a Triple whose Integer element is
        // non-null; a null Triple sends nothing.
        if (answer != null && answer.second != null) {
            channel.answerPush(seqNo, pushId, answer.second, answer.third);
        }
    }
}
