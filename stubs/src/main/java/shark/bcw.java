/* Stand-in for the reactive-streams library (RxJava core, repackaged in shark): only what the callers use. */
package shark;

/** A subscription that can be cancelled (Disposable). */
public interface bcw {
    void dispose();

    boolean isDisposed();
}
