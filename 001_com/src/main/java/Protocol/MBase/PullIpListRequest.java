package Protocol.MBase;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Pull of the server address list; ip is the client's address as it knows it.
 * An absent optional field reads as null.
 */
public final class PullIpListRequest extends JceStruct {
    public String ip = "";


    @Override
    public JceStruct newInit() {
        return new PullIpListRequest();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (ip != null) {
            _os.write(ip, 0);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        ip = _is.readString(0, false);
    }
}
