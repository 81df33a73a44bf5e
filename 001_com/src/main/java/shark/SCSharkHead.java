package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Head of a reply envelope: seqNo, refSeqNo (request seqNo; 0 = push), skinCode (0 ok, 2 session key expired) and flag (bit value 2: body not encrypted, 1: not compressed).
 * An absent optional field reads as null.
 */
public final class SCSharkHead extends JceStruct {
    public int seqNo = 0;
    public int refSeqNo = 0;
    public int skinCode = 0;
    public int flag = 0;


    @Override
    public JceStruct newInit() {
        return new SCSharkHead();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(seqNo, 0);
        _os.write(refSeqNo, 1);
        _os.write(skinCode, 2);
        _os.write(flag, 3);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        seqNo = _is.read(seqNo, 0, false);
        refSeqNo = _is.read(refSeqNo, 1, false);
        skinCode = _is.read(skinCode, 2, false);
        flag = _is.read(flag, 3, false);
    }
}
