/*
 * Turns the afterTextChanged callbacks of a TextView into a stream of events, each pairing the
 * view with its Editable. Each subscriber gets its own listener, which serves as the observer's
 * Disposable and as a TextWatcher on the view. ValueObservable then sends an event built from the
 * view's current editable text. Disposing removes that listener from the view.
 */
package shark;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import io.reactivex.rxjava3.android.MainThreadDisposable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import kotlin.jvm.internal.Intrinsics;

public final class TextViewAfterTextChangeObservable extends ValueObservable<TextViewAfterTextChangeEvent> {
    private final TextView view;

    public TextViewAfterTextChangeObservable(TextView textView) {
        super();
        Intrinsics.checkParameterIsNotNull(textView, "view");
        this.view = textView;
    }

    @Override
    public void onSubscribe(Observer<? super TextViewAfterTextChangeEvent> observer) {
        Intrinsics.checkParameterIsNotNull(observer, "observer");
        final AfterTextChangeListener afterTextChangeListener = new AfterTextChangeListener(this.view, observer);
        // The observer receives its Disposable before the watcher is added, so it can dispose
        // before any event arrives.
        observer.onSubscribe((Disposable) afterTextChangeListener);
        this.view.addTextChangedListener((TextWatcher) afterTextChangeListener);
    }

    @Override
    public TextViewAfterTextChangeEvent initialValue() {
        final TextView view = this.view;
        // getEditableText can be null for a TextView that is not editable. The event accepts a
        // null editable and sends it unchanged.
        return new TextViewAfterTextChangeEvent(view, view.getEditableText());
    }

    static final class AfterTextChangeListener extends MainThreadDisposable implements TextWatcher {
        private final TextView view;
        private final Observer<? super TextViewAfterTextChangeEvent> observer;

        public AfterTextChangeListener(final TextView view, final Observer<? super TextViewAfterTextChangeEvent> observer) {
            super();
            Intrinsics.checkParameterIsNotNull(view, "view");
            Intrinsics.checkParameterIsNotNull(observer, "observer");
            this.view = view;
            this.observer = observer;
        }

        @Override
        public void afterTextChanged(final Editable editable) {
            Intrinsics.checkParameterIsNotNull(editable, "s");
            // Each callback builds a new event. Two events are equal when their view and editable
            // are equal, so repeated callbacks on the same buffer give equal events.
            this.observer.onNext(new TextViewAfterTextChangeEvent(this.view, editable));
        }

        @Override
        public void onDispose() {
            this.view.removeTextChangedListener((TextWatcher) this);
        }

        @Override
        public void beforeTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
            Intrinsics.checkParameterIsNotNull(charSequence, "charSequence");
        }

        @Override
        public void onTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
            Intrinsics.checkParameterIsNotNull(charSequence, "charSequence");
        }
    }
}
