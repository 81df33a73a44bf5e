/* Stand-in for the reactive-streams library (RxJava core, repackaged in shark): only what the callers use. */
package shark;

/** A value consumer (Consumer). */
public interface bdl<T> {
    void accept(T value) throws Exception;
}
