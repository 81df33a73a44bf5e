/* Stand-in for the reactive-streams library (RxJava core, repackaged in shark): only what the callers use. */
package shark;

/** The subscription type under its plain name (shark.bcw). */
public interface Disposable extends bcw {
}
