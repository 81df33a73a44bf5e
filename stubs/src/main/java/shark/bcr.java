/* Stand-in for the reactive-streams library (RxJava core, repackaged in shark): only what the callers use. */
package shark;

/** The subscriber (Observer): a = onSubscribe, P = onNext. */
public interface bcr<T> {
    void a(bcw disposable);

    void P(T value);
}
