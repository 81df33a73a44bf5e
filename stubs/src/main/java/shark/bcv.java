/* Stand-in for the reactive-streams library (RxJava core, repackaged in shark): only what the callers use. */
package shark;

import java.util.ArrayList;
import java.util.List;

/** A set of subscriptions released together (CompositeDisposable). */
public class bcv implements bcw {
    private final List<bcw> items = new ArrayList<>();
    private boolean disposed;

    public synchronized boolean add(bcw disposable) {
        if (disposed) {
            disposable.dispose();
            return false;
        }
        items.add(disposable);
        return true;
    }

    public synchronized boolean addAll(bcw... disposables) {
        boolean all = true;
        for (bcw d : disposables) {
            all &= add(d);
        }
        return all;
    }

    /** Releases the members; the set stays usable. */
    public void clear() {
        List<bcw> old;
        synchronized (this) {
            old = new ArrayList<>(items);
            items.clear();
        }
        for (bcw d : old) {
            d.dispose();
        }
    }

    public synchronized int size() {
        return items.size();
    }

    @Override
    public void dispose() {
        synchronized (this) {
            disposed = true;
        }
        clear();
    }

    @Override
    public synchronized boolean isDisposed() {
        return disposed;
    }
}
