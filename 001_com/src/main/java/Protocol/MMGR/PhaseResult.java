/*
 * Encodes one phase event of a push message as six tags in field order. id is skipped when null,
 * and the numeric fields, including the two longs seqno and time, are always written.
 */
package Protocol.MMGR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * One phase of a push message (1 arrived, 2 shown, 3 clicked, 4 cancelled) for its task.
 */
public final class PhaseResult extends JceStruct {
    public String id = "";
    public long seqno = 0L;
    public int busiType = 0;
    public int phase = 0;
    public long time = 0L;
    public int source = 0;

    @Override
    public JceStruct newInit() {
        return new PhaseResult();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // id starts out as "", so it is written unless a caller sets it to null. On read it may
        // come back null.
        if (id != null) {
            _os.write(id, 0);
        }
        _os.write(seqno, 1);
        _os.write(busiType, 2);
        _os.write(phase, 3);
        // time is a long and keeps that width on the wire, so readFrom must pass a long default at
        // tag 4.
        _os.write(time, 4);
        _os.write(source, 5);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        id = _is.readString(0, false);
        seqno = _is.read(seqno, 1, false);
        busiType = _is.read(busiType, 2, false);
        phase = _is.read(phase, 3, false);
        time = _is.read(time, 4, false);
        source = _is.read(source, 5, false);
    }
}
