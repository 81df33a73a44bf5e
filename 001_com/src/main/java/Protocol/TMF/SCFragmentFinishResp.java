/*
 * Decodes the reply that closes a chunked upload: a url string at tag 0 and a raw byte result at
 * tag 1. readFrom reads the bytes with a one-byte static sample that only marks the type, and
 * writeTo skips either field when it is null.
 */
package Protocol.TMF;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Answer of cmd 1106: where the file is now, and the server's own reply.
 */
public final class SCFragmentFinishResp extends JceStruct {
    public String url = "";
    public byte[] result = null;
    private static final byte[] cache_result = new byte[]{0};

    @Override
    public JceStruct newInit() {
        return new SCFragmentFinishResp();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (url != null) {
            _os.write(url, 0);
        }
        if (result != null) {
            _os.write(result, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        url = _is.readString(0, false);
        result = _is.read(cache_result, 1, false);
    }
}
