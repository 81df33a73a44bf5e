package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Session key for the server: enc = the random key sealed with the server public key keyId (eAlgo 0 RSA, 1 SM2).
 * An absent optional field reads as null.
 */
public final class CSSecret extends JceStruct {
    public int ver = 0;
    public int eAlgo = 0;
    public String keyId = "";
    public byte[] enc = null;


    @Override
    public JceStruct newInit() {
        return new CSSecret();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(ver, 0);
        _os.write(eAlgo, 1);
        if (keyId != null) {
            _os.write(keyId, 2);
        }
        if (enc != null) {
            _os.write(enc, 3);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        ver = _is.read(ver, 0, false);
        eAlgo = _is.read(eAlgo, 1, false);
        keyId = _is.readString(2, false);
        enc = _is.read((byte[]) null, 3, false);
    }
}
