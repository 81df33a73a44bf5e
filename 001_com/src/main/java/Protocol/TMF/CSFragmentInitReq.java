/*
 * Encodes the request that opens a chunked upload of one file: name, size, md5 and business id at
 * JCE tags 0 to 3. writeTo skips null strings, and readFrom reads the same tags back.
 */
package Protocol.TMF;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Request of cmd 1104: starts a fragment upload of a file.
 */
public final class CSFragmentInitReq extends JceStruct {
    public String name = "";
    /**
     * This length is an int, so it holds sizes only up to 2147483647 bytes. The chunk and finish
     * requests carry length as a long.
     */
    public int length = 0;
    public String md5 = "";
    public String businessId = "";

    @Override
    public JceStruct newInit() {
        return new CSFragmentInitReq();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (name != null) {
            _os.write(name, 0);
        }
        _os.write(length, 1);
        if (md5 != null) {
            _os.write(md5, 2);
        }
        if (businessId != null) {
            _os.write(businessId, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        name = _is.readString(0, false);
        length = _is.read(length, 1, false);
        md5 = _is.readString(2, false);
        businessId = _is.readString(3, false);
    }
}
