/*
 * Decodes the reply to one chunk upload: a single int result at JCE tag 0, which writeTo always
 * writes and readFrom reads back.
 */
package Protocol.TMF;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Answer of cmd 1105: 0 when the chunk was taken.
 */
public final class SCFragmentUploadResp extends JceStruct {
    public int ret = 0;

    @Override
    public JceStruct newInit() {
        return new SCFragmentUploadResp();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(ret, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        ret = _is.read(ret, 0, false);
    }
}
