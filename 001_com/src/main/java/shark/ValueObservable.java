package shark;

/**
 * Observable that sends an initial value to each observer after its listeners are registered.
 */
public abstract class ValueObservable<T> extends bcm<T> {
    @Override
    public final void a(bcr<? super T> observer) {
        bjy.i(observer, "observer");
        onSubscribe(observer);
        // Send the initial value.
        observer.P(initialValue());
    }

    /**
     * Override to add listeners when a new subscriber connects.
     *
     * @param sub is the active subscriber
     */
    protected abstract void onSubscribe(bcr<? super T> sub);

    /**
     * Initial value of the observable.
     *
     * @return an initial value
     */
    protected abstract T initialValue();
}
