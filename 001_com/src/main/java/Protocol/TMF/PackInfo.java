/*
 * Describes one chunk of a chunked upload as three always-written JCE numbers at tags 0 to 2: its
 * index, its byte offset and its byte size. For example, a chunk at offset 1048576 with size
 * 1048576 covers bytes 1048576 to 2097151.
 */
package Protocol.TMF;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * One chunk of a fragment upload: its index, byte offset and size.
 */
public final class PackInfo extends JceStruct {
    public int partIndex = 0;
    public long offset = 0;
    public long size = 0;

    @Override
    public JceStruct newInit() {
        return new PackInfo();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(partIndex, 0);
        _os.write(offset, 1);
        _os.write(size, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        partIndex = _is.read(partIndex, 0, false);
        offset = _is.read(offset, 1, false);
        size = _is.read(size, 2, false);
    }
}
