/* Stand-in for the reactive-streams library (RxJava core, repackaged in shark): only what the callers use. */
package shark;

/** The subscription set under its plain name (shark.bcv). */
public class DisposableSet extends bcv {
}
