package shark;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import kotlin.jvm.internal.Intrinsics;

/**
 * Observable that sends an initial value to each observer after its listeners are registered.
 */
public abstract class ValueObservable<T> extends Observable<T> {
    @Override
    public final void subscribeActual(Observer<? super T> observer) {
        Intrinsics.checkParameterIsNotNull(observer, "observer");
        onSubscribe(observer);
        // Send the initial value.
        observer.onNext(initialValue());
    }

    /**
     * Override to add listeners when a new subscriber connects.
     *
     * @param sub is the active subscriber
     */
    protected abstract void onSubscribe(Observer<? super T> sub);

    /**
     * Initial value of the observable.
     *
     * @return an initial value
     */
    protected abstract T initialValue();
}
