/*
 * Encodes the task and sequence numbers of a pushed configuration as tags 0 and 1. Both ints are
 * always written, and each is read back with its current value as default.
 */
package Protocol.MBase;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Task that pushed a keep-alive configuration.
 * An absent optional field reads as null.
 */
public final class ConfInfo extends JceStruct {
    public int taskNo = 0;
    public int seqNo = 0;


    @Override
    public JceStruct newInit() {
        return new ConfInfo();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Both fields go out even when 0, so the peer cannot tell an unset number from a zero one.
        _os.write(taskNo, 0);
        _os.write(seqNo, 1);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        taskNo = _is.read(taskNo, 0, false);
        seqNo = _is.read(seqNo, 1, false);
    }
}
