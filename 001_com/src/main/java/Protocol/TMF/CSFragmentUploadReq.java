/*
 * Encodes one chunk of a chunked upload, at JCE tags 0 to 6: business id, file name, total length,
 * upload id, chunk index, the chunk's bytes and an md5. writeTo skips null strings and null data.
 * readFrom decodes the bytes with a one-byte static sample that only marks the field as a byte
 * array.
 */
package Protocol.TMF;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Request of cmd 1105: one chunk of the file.
 */
public final class CSFragmentUploadReq extends JceStruct {
    public String businessId = "";
    public String name = "";
    public long length = 0;
    public String uploadId = "";
    public int chunkIndex = 0;
    public byte[] data = null;
    public String md5 = "";
    private static final byte[] cache_data = new byte[]{0};

    @Override
    public JceStruct newInit() {
        return new CSFragmentUploadReq();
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
        if (uploadId != null) {
            _os.write(uploadId, 3);
        }
        // chunkIndex is always written, so chunk 0 still sends tag 4.
        _os.write(chunkIndex, 4);
        if (data != null) {
            _os.write(data, 5);
        }
        if (md5 != null) {
            _os.write(md5, 6);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        businessId = _is.readString(0, false);
        name = _is.readString(1, false);
        length = _is.read(length, 2, false);
        uploadId = _is.readString(3, false);
        chunkIndex = _is.read(chunkIndex, 4, false);
        data = _is.read(cache_data, 5, false);
        md5 = _is.readString(6, false);
    }
}
