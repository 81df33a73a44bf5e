package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * One answer or push in a reply: cmd, its seqNo, refSeqNo (request sashimi seqNo; 0 = push), gateway retCode, business dataRetCode and the JCE bytes of the answer struct.
 * An absent optional field reads as null.
 */
public final class SCSashimi extends JceStruct {
    public int cmd = 0;
    public int seqNo = 0;
    public int refSeqNo = 0;
    public int retCode = 0;
    public int dataRetCode = 0;
    public byte[] data = null;


    @Override
    public JceStruct newInit() {
        return new SCSashimi();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(cmd, 0);
        _os.write(seqNo, 1);
        _os.write(refSeqNo, 2);
        _os.write(retCode, 3);
        _os.write(dataRetCode, 4);
        if (data != null) {
            _os.write(data, 5);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        cmd = _is.read(cmd, 0, false);
        seqNo = _is.read(seqNo, 1, false);
        refSeqNo = _is.read(refSeqNo, 2, false);
        retCode = _is.read(retCode, 3, false);
        dataRetCode = _is.read(dataRetCode, 4, false);
        data = _is.read((byte[]) null, 5, false);
    }
}
