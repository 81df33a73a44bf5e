/*
 * Encodes how one pushed command was handled, as five tags written in field order. taskId and
 * taskSeqno mirror the ids of ConchTask, and cmdId and conchSeqno mirror those of Conch.
 */
package Protocol.MConch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * How one pushed command was taken (1 delivered, 3 empty, 4 expired, 5 other cmd, 6 delayed, 7-9 delayed outcome, 11 revoked).
 */
public final class ConchPushResult extends JceStruct {
    public long taskId = 0L;
    public long taskSeqno = 0L;
    public int cmdId = 0;
    public int conchSeqno = 0;
    public int result = 0;


    @Override
    public JceStruct newInit() {
        return new ConchPushResult();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Every field is always written, with the two task ids as longs and the rest as ints.
        // readFrom must keep the same types at tags 0 to 4 so that the peer decodes them
        // correctly.
        _os.write(taskId, 0);
        _os.write(taskSeqno, 1);
        _os.write(cmdId, 2);
        _os.write(conchSeqno, 3);
        _os.write(result, 4);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        taskId = _is.read(taskId, 0, false);
        taskSeqno = _is.read(taskSeqno, 1, false);
        cmdId = _is.read(cmdId, 2, false);
        conchSeqno = _is.read(conchSeqno, 3, false);
        // result holds the outcome code and keeps its current value, 0 unless set, when tag 4 is
        // absent.
        result = _is.read(result, 4, false);
    }
}
