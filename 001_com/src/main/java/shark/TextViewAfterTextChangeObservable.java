package shark;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public final class TextViewAfterTextChangeObservable extends ValueObservable<TextViewAfterTextChangeEvent> {
    private final TextView view;

    public TextViewAfterTextChangeObservable(TextView textView) {
        super();
        bjy.i(textView, "view");
        this.view = textView;
    }

    @Override
    public void onSubscribe(bcr<? super TextViewAfterTextChangeEvent> observer) {
        bjy.i(observer, "observer");
        final AfterTextChangeListener afterTextChangeListener = new AfterTextChangeListener(this.view, observer);
        observer.a((bcw) afterTextChangeListener);
        this.view.addTextChangedListener((TextWatcher) afterTextChangeListener);
    }

    @Override
    public TextViewAfterTextChangeEvent initialValue() {
        final TextView view = this.view;
        return new TextViewAfterTextChangeEvent(view, view.getEditableText());
    }

    static final class AfterTextChangeListener extends bcg implements TextWatcher {
        private final TextView view;
        private final bcr<? super TextViewAfterTextChangeEvent> observer;

        public AfterTextChangeListener(final TextView view, final bcr<? super TextViewAfterTextChangeEvent> observer) {
            super();
            bjy.i(view, "view");
            bjy.i(observer, "observer");
            this.view = view;
            this.observer = observer;
        }

        @Override
        public void afterTextChanged(final Editable editable) {
            bjy.i(editable, "s");
            this.observer.P(new TextViewAfterTextChangeEvent(this.view, editable));
        }

        @Override
        public void gv() {
            this.view.removeTextChangedListener((TextWatcher) this);
        }

        @Override
        public void beforeTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
            bjy.i(charSequence, "charSequence");
        }

        @Override
        public void onTextChanged(final CharSequence charSequence, final int n, final int n2, final int n3) {
            bjy.i(charSequence, "charSequence");
        }
    }
}
