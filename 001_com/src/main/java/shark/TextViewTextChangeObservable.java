package shark;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

final class TextViewTextChangeObservable extends ValueObservable<CharSequence> {
    private final TextView view;

    public TextViewTextChangeObservable(TextView textView) {
        super();
        bjy.i(textView, "view");
        this.view = textView;
    }

    @Override
    public void onSubscribe(bcr<? super CharSequence> observer) {
        bjy.i(observer, "observer");
        final TextChangeListener textChangeListener = new TextChangeListener(this.view, observer);
        observer.a((bcw) textChangeListener);
        this.view.addTextChangedListener((TextWatcher) textChangeListener);
    }

    @Override
    public CharSequence initialValue() {
        return this.view.getText();
    }

    static final class TextChangeListener extends bcg implements TextWatcher {
        private final TextView view;
        private final bcr<? super CharSequence> observer;

        public TextChangeListener(final TextView view, final bcr<? super CharSequence> observer) {
            super();
            bjy.i(view, "view");
            bjy.i(observer, "observer");
            this.view = view;
            this.observer = observer;
        }

        @Override
        public void onTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
            bjy.i(charSequence, "s");
            if (!isDisposed()) {
                this.observer.P(charSequence);
            }
        }

        @Override
        public void gv() {
            this.view.removeTextChangedListener((TextWatcher) this);
        }

        @Override
        public void afterTextChanged(final Editable editable) {
            bjy.i(editable, "s");
        }

        @Override
        public void beforeTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
            bjy.i(charSequence, "s");
        }
    }
}
