package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * One command in a request: cmd id, its sequence number, the JCE bytes of the request struct and the data type (0 JCE struct, 1 HTTP-proxy SharkHttpEntity).
 * An absent optional field reads as null.
 */
public final class CSSashimi extends JceStruct {
    public int cmd = 0;
    public int seqNo = 0;
    public byte[] data = null;
    public int dataType = 0;


    @Override
    public JceStruct newInit() {
        return new CSSashimi();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(cmd, 0);
        _os.write(seqNo, 1);
        if (data != null) {
            _os.write(data, 2);
        }
        _os.write(dataType, 3);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        cmd = _is.read(cmd, 0, false);
        seqNo = _is.read(seqNo, 1, false);
        data = _is.read((byte[]) null, 2, false);
        dataType = _is.read(dataType, 3, false);
    }
}
