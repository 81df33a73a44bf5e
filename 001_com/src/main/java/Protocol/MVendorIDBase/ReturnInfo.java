package Protocol.MVendorIDBase;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Vid request (cmd 5011): resultCode and the ticket as message.
 * An absent optional field reads as null.
 */
public final class ReturnInfo extends JceStruct {
    public int resultCode = 0;
    public String message = "";


    @Override
    public JceStruct newInit() {
        return new ReturnInfo();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(resultCode, 0);
        if (message != null) {
            _os.write(message, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        resultCode = _is.read(resultCode, 0, false);
        message = _is.readString(1, false);
    }
}
