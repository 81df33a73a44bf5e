package Protocol.MVendorIDBase;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Answer to cmd 5010: code and the JCE bytes of TextContent.
 * An absent optional field reads as null.
 */
public final class DataBlock extends JceStruct {
    public int code = 0;
    public byte[] buffer = null;


    @Override
    public JceStruct newInit() {
        return new DataBlock();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(code, 0);
        if (buffer != null) {
            _os.write(buffer, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        code = _is.read(code, 0, false);
        buffer = _is.read((byte[]) null, 1, false);
    }
}
