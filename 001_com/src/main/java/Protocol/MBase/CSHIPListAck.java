package Protocol.MBase;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Answer to an address list push.
 * An absent optional field reads as null.
 */
public final class CSHIPListAck extends JceStruct {
    public int hash = 0;


    @Override
    public JceStruct newInit() {
        return new CSHIPListAck();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(hash, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        hash = _is.read(hash, 0, false);
    }
}
