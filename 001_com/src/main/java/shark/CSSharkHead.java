package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Head of a request envelope: protocol version, sender guid, symmetric cipher (1 XXTEA, 2 SM4), sequence numbers, session id and the HMAC-SHA256 sign (hex) of the encrypted body.
 * An absent optional field reads as null.
 */
public final class CSSharkHead extends JceStruct {
    public int sharkVer = 0;
    public String guid = "";
    public int encrytedType = 0;
    public int seqNo = 0;
    public int refSeqNo = 0;
    public String sessionId = "";
    public String sign = "";


    @Override
    public JceStruct newInit() {
        return new CSSharkHead();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(sharkVer, 0);
        if (guid != null) {
            _os.write(guid, 1);
        }
        _os.write(encrytedType, 2);
        _os.write(seqNo, 3);
        _os.write(refSeqNo, 4);
        if (sessionId != null) {
            _os.write(sessionId, 5);
        }
        if (sign != null) {
            _os.write(sign, 6);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        sharkVer = _is.read(sharkVer, 0, false);
        guid = _is.readString(1, false);
        encrytedType = _is.read(encrytedType, 2, false);
        seqNo = _is.read(seqNo, 3, false);
        refSeqNo = _is.read(refSeqNo, 4, false);
        sessionId = _is.readString(5, false);
        sign = _is.readString(6, false);
    }
}
