package shark;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/** Stream reads of the gateway client. */
public final class StreamUtil {
    private StreamUtil() {
    }

    /**
     * Reads exactly size bytes into buffer (a new array when null) from offset; EOFException when
     * the stream ends first.
     */
    public static byte[] readBytes(InputStream in, int offset, int size, byte[] buffer) throws IOException {
        byte[] out = buffer != null ? buffer : new byte[offset + size];
        int read = 0;
        while (read < size) {
            int n = in.read(out, offset + read, size - read);
            if (n < 0) {
                throw new EOFException("stream ended after " + read + " of " + size + " bytes");
            }
            read += n;
        }
        return out;
    }
}
