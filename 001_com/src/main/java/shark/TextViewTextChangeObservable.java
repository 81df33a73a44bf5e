/*
 * Turns a TextView's onTextChanged callbacks into a stream of its text. Each subscriber gets its
 * own listener, which serves as its Disposable and as a TextWatcher on the view. ValueObservable
 * sends the current text right after the listener is registered. Disposing removes the listener
 * from the view.
 */
package shark;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import io.reactivex.rxjava3.android.MainThreadDisposable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import kotlin.jvm.internal.Intrinsics;

final class TextViewTextChangeObservable extends ValueObservable<CharSequence> {
    private final TextView view;

    public TextViewTextChangeObservable(TextView textView) {
        super();
        Intrinsics.checkParameterIsNotNull(textView, "view");
        this.view = textView;
    }

    @Override
    public void onSubscribe(Observer<? super CharSequence> observer) {
        Intrinsics.checkParameterIsNotNull(observer, "observer");
        final TextChangeListener textChangeListener = new TextChangeListener(this.view, observer);
        // The Disposable goes to the observer before the watcher is added, so the observer can
        // stop the stream before the first callback.
        observer.onSubscribe((Disposable) textChangeListener);
        this.view.addTextChangedListener((TextWatcher) textChangeListener);
    }

    @Override
    public CharSequence initialValue() {
        // This is the view's own text object, not a copy. For an editable view it is the live
        // buffer, so a subscriber that keeps it sees later edits.
        return this.view.getText();
    }

    static final class TextChangeListener extends MainThreadDisposable implements TextWatcher {
        private final TextView view;
        private final Observer<? super CharSequence> observer;

        public TextChangeListener(final TextView view, final Observer<? super CharSequence> observer) {
            super();
            Intrinsics.checkParameterIsNotNull(view, "view");
            Intrinsics.checkParameterIsNotNull(observer, "observer");
            this.view = view;
            this.observer = observer;
        }

        @Override
        public void onTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
            Intrinsics.checkParameterIsNotNull(charSequence, "s");
            // Drops callbacks that arrive after dispose but before onDispose has removed the
            // watcher on the main thread.
            if (!isDisposed()) {
                this.observer.onNext(charSequence);
            }
        }

        @Override
        public void onDispose() {
            this.view.removeTextChangedListener((TextWatcher) this);
        }

        /**
         * Only onTextChanged sends values. This callback and beforeTextChanged just check that
         * their argument is not null.
         */
        @Override
        public void afterTextChanged(final Editable editable) {
            Intrinsics.checkParameterIsNotNull(editable, "s");
        }

        @Override
        public void beforeTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
            Intrinsics.checkParameterIsNotNull(charSequence, "s");
        }
    }
}
