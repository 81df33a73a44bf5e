/*
 * Encodes one cloud command as a JCE struct. cmdId and conchSeqno are always written at tags 0 and
 * 1, while params and time are written at tags 2 and 3 when non-null. params stays as raw bytes
 * here, so the arguments need a second decode before a caller can use them.
 */
package Protocol.MConch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * One cloud command: its id, sequence number, JCE arguments (NewCommonConchArgs) and validity.
 */
public final class Conch extends JceStruct {
    public int cmdId = 0;
    public int conchSeqno = 0;
    public byte[] params = null;
    public TimeCtrl time = null;
    /**
     * A one-byte prototype that only marks tag 2 as a byte array.
     */
    private static final byte[] cache_params = new byte[] {0};
    /**
     * A template for tag 3. No identity check follows in readFrom, unlike in SCSharkConf.
     */
    private static final TimeCtrl cache_time = new TimeCtrl();

    @Override
    public JceStruct newInit() {
        return new Conch();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(cmdId, 0);
        _os.write(conchSeqno, 1);
        if (params != null) {
            _os.write(params, 2);
        }
        if (time != null) {
            _os.write(time, 3);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        cmdId = _is.read(cmdId, 0, false);
        conchSeqno = _is.read(conchSeqno, 1, false);
        // The bytes are stored undecoded, and decoding them as NewCommonConchArgs is left to the
        // caller.
        params = _is.read(cache_params, 2, false);
        time = (TimeCtrl) _is.read(cache_time, 3, false);
    }
}
