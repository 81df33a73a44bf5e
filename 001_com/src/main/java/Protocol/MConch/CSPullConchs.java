/*
 * Encodes the pull request for waiting cloud commands as a single int at tag 0. The int is always
 * written and is read back with its current value as the default.
 */
package Protocol.MConch;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Request of cmd 11: pull the waiting cloud commands (cmdId 0: all).
 */
public final class CSPullConchs extends JceStruct {
    public int cmdId = 0;


    @Override
    public JceStruct newInit() {
        return new CSPullConchs();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(cmdId, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        cmdId = _is.read(cmdId, 0, false);
    }
}
