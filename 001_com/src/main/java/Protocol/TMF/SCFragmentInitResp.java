/*
 * Decodes the reply that opens a chunked upload: the upload id at tag 0 and the list of chunks to
 * send at tag 1. readFrom decodes the list with a static one-element sample, so the reader knows
 * the elements are PackInfo structs.
 */
package Protocol.TMF;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * Answer of cmd 1104: the upload id and the chunks to send.
 */
public final class SCFragmentInitResp extends JceStruct {
    public String uploadId = "";
    public ArrayList<PackInfo> chunkInfo = null;
    /**
     * Sample only: its single default PackInfo gives the element type.
     */
    private static final ArrayList<PackInfo> cache_chunkInfo = new ArrayList<PackInfo>();
    static {
        cache_chunkInfo.add(new PackInfo());
    }

    @Override
    public JceStruct newInit() {
        return new SCFragmentInitResp();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (uploadId != null) {
            _os.write(uploadId, 0);
        }
        if (chunkInfo != null) {
            _os.write(chunkInfo, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        uploadId = _is.readString(0, false);
        chunkInfo = (ArrayList<PackInfo>) _is.read(cache_chunkInfo, 1, false);
    }
}
