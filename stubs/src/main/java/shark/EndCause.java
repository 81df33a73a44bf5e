/* Stand-in for the repackaged download library (okdownload-style): why a task ended. */
package shark;

public enum EndCause {
    COMPLETED, ERROR, CANCELED
}
