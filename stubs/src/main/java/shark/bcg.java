/* Stand-in for the reactive-streams library (RxJava core, repackaged in shark): only what the callers use. */
package shark;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

/** A subscription whose release (gv) runs on the main thread (MainThreadDisposable). */
public abstract class bcg implements bcw {
    private final AtomicBoolean disposed = new AtomicBoolean();

    protected abstract void gv();

    @Override
    public final boolean isDisposed() {
        return disposed.get();
    }

    @Override
    public final void dispose() {
        if (disposed.compareAndSet(false, true)) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                gv();
            } else {
                new Handler(Looper.getMainLooper()).post(this::gv);
            }
        }
    }
}
