package Protocol.MShark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Answer to cmd 1/2: the guid the gateway gave this device.
 * An absent optional field reads as null.
 */
public final class SCRegist extends JceStruct {
    public String guid = "";


    @Override
    public JceStruct newInit() {
        return new SCRegist();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (guid != null) {
            _os.write(guid, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        guid = _is.readString(0, false);
    }
}
