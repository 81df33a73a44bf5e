/* Stand-in for the repackaged download library: bytes fetched so far and the speed since the last report. */
package shark;

import android.os.SystemClock;

public class TaskProgress {
    private long total;
    private long sinceReport;
    private long reportTime = SystemClock.uptimeMillis();
    private long bytesPerSecond;

    public synchronized void increase(long bytes) {
        total += bytes;
        sinceReport += bytes;
    }

    /** Closes the current interval: the speed becomes the bytes of the interval over its length. */
    public synchronized void flush() {
        long now = SystemClock.uptimeMillis();
        long span = Math.max(1, now - reportTime);
        bytesPerSecond = sinceReport * 1000 / span;
        sinceReport = 0;
        reportTime = now;
    }

    public synchronized long getTotal() {
        return total;
    }

    public synchronized String getSpeed() {
        return SizeFormatter.formatSize(bytesPerSecond, true) + "/s";
    }
}
