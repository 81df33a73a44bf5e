package Protocol.MBase;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Keep-alive rule from a second of the day on: how long the TCP link is kept (keepAlive) and closed (connPan), in seconds.
 * An absent optional field reads as null.
 */
public final class KeepAlivePolicy extends JceStruct {
    public int start = 0;
    public int keepAlive = 0;
    public int connPan = 0;


    @Override
    public JceStruct newInit() {
        return new KeepAlivePolicy();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(start, 0);
        _os.write(keepAlive, 1);
        _os.write(connPan, 2);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        start = _is.read(start, 0, false);
        keepAlive = _is.read(keepAlive, 1, false);
        connPan = _is.read(connPan, 2, false);
    }
}
