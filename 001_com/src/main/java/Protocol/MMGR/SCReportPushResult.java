/*
 * Carries the single int result of a cmd 23 reply at JCE tag 0. writeTo and readFrom use the same
 * tag, so either side can encode or decode it.
 */
package Protocol.MMGR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Answer of cmd 23.
 */
public final class SCReportPushResult extends JceStruct {
    public int ret = 0;

    @Override
    public JceStruct newInit() {
        return new SCReportPushResult();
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
