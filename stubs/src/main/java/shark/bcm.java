/* Stand-in for the reactive-streams library (RxJava core, repackaged in shark): only what the callers use. */
package shark;

/**
 * The source of values (Observable). Subclasses deliver to the subscriber in a(bcr); subscribe/a(bdl) attach a
 * consumer and give back the subscription, after which no value reaches the consumer once it is disposed.
 */
public abstract class bcm<T> {

    public abstract void a(bcr<? super T> observer);

    public final Disposable subscribe(bdl<? super T> onNext) {
        LambdaObserver<T> observer = new LambdaObserver<>(onNext);
        a(observer);
        return observer;
    }

    public final Disposable a(bdl<? super T> onNext) {
        return subscribe(onNext);
    }

    static final class LambdaObserver<T> implements bcr<T>, Disposable {
        private final bdl<? super T> onNext;
        private bcw upstream;
        private volatile boolean disposed;

        LambdaObserver(bdl<? super T> onNext) {
            this.onNext = onNext;
        }

        @Override
        public void a(bcw disposable) {
            upstream = disposable;
            if (disposed) {
                disposable.dispose();
            }
        }

        @Override
        public void P(T value) {
            if (disposed) {
                return;
            }
            try {
                onNext.accept(value);
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void dispose() {
            disposed = true;
            if (upstream != null) {
                upstream.dispose();
            }
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }
}
