/* Stand-in for the repackaged download library: one block (byte range) of a download. */
package shark;

public class BlockInfo {
    public final long startOffset;
    public final long contentLength;
    public long currentOffset;

    public BlockInfo(long startOffset, long contentLength) {
        this.startOffset = startOffset;
        this.contentLength = contentLength;
    }
}
