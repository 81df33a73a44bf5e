/* Stand-in for the reactive-streams library (RxJava core, repackaged in shark): only what the callers use. */
package shark;

/** The value consumer under its plain name (shark.bdl). */
public interface Consumer<T> extends bdl<T> {
}
