/*
 * Encodes the request that closes a chunked upload, at JCE tags 0 to 5: business id, file name,
 * total length, md5, upload id and an optional string map of extra parameters. writeTo skips null
 * strings and a null map. readFrom decodes the map using a one-entry static sample for its types.
 */
package Protocol.TMF;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

/**
 * Request of cmd 1106: all chunks are sent; the server joins them.
 */
public final class CSFragmentFinishReq extends JceStruct {
    public String businessId = "";
    public String name = "";
    public long length = 0;
    public String md5 = "";
    public String uploadId = "";
    public Map<String, String> params = null;
    /**
     * Type sample only: its single "" to "" entry tells the reader the key and value types.
     */
    private static final Map<String, String> cache_params = new HashMap<String, String>();
    static {
        cache_params.put("", "");
    }

    @Override
    public JceStruct newInit() {
        return new CSFragmentFinishReq();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (businessId != null) {
            _os.write(businessId, 0);
        }
        if (name != null) {
            _os.write(name, 1);
        }
        _os.write(length, 2);
        if (md5 != null) {
            _os.write(md5, 3);
        }
        if (uploadId != null) {
            _os.write(uploadId, 4);
        }
        if (params != null) {
            _os.write(params, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        businessId = _is.readString(0, false);
        name = _is.readString(1, false);
        length = _is.read(length, 2, false);
        md5 = _is.readString(3, false);
        uploadId = _is.readString(4, false);
        // The decoded map is kept as the reader returns it, with no folding of an empty map into
        // null.
        params = _is.read(cache_params, 5, false);
    }
}
