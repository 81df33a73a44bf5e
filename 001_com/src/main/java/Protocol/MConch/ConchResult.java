/*
 * Encodes one result of one command in one phase, as eight tags written in field order. The first
 * four fields hold the same ids as ConchPushResult, and phase selects which of the next three
 * fields means something.
 */
package Protocol.MConch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Result of one command in one phase (1 received: action, 2 confirmed: confirmType, 3 done: result).
 */
public final class ConchResult extends JceStruct {
    public long taskId = 0L;
    public long taskSeqno = 0L;
    public int cmdId = 0;
    public int conchSeqno = 0;
    public int phase = 0;
    public int action = 0;
    public int confirmType = 0;
    public int result = 0;


    @Override
    public JceStruct newInit() {
        return new ConchResult();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(taskId, 0);
        _os.write(taskSeqno, 1);
        _os.write(cmdId, 2);
        _os.write(conchSeqno, 3);
        // All eight fields are always written. A phase-1 result therefore still carries
        // confirmType and result at their current values, which are 0 unless set, and the reader
        // must look at phase to know which field counts.
        _os.write(phase, 4);
        _os.write(action, 5);
        _os.write(confirmType, 6);
        _os.write(result, 7);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        // Tags are read in the same ascending order as they were written, each with its current
        // value as default.
        taskId = _is.read(taskId, 0, false);
        taskSeqno = _is.read(taskSeqno, 1, false);
        cmdId = _is.read(cmdId, 2, false);
        conchSeqno = _is.read(conchSeqno, 3, false);
        phase = _is.read(phase, 4, false);
        action = _is.read(action, 5, false);
        confirmType = _is.read(confirmType, 6, false);
        result = _is.read(result, 7, false);
    }
}
