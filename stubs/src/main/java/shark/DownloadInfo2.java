/* Stand-in for the repackaged download library: what the server told about a download. */
package shark;

public class DownloadInfo2 {
    public boolean chunked;
    private final long totalLength;

    public DownloadInfo2(long totalLength, boolean chunked) {
        this.totalLength = totalLength;
        this.chunked = chunked;
    }

    public long getTotalLength() {
        return totalLength;
    }
}
