/*
 * Encodes the server's answer to a command-result report as one int ret at tag 0. It is always
 * written and read with its current value as the default.
 */
package Protocol.MConch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Answer of cmd 21.
 */
public final class SCConchResults extends JceStruct {
    public int ret = 0;


    @Override
    public JceStruct newInit() {
        return new SCConchResults();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(ret, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        ret = _is.read(ret, 0, false);
    }
}
