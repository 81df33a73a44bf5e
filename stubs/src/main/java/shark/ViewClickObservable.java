/* Stand-in for the view-binding library's click source (RxBinding clicks), repackaged in shark. */
package shark;

import android.view.View;

/** Each click on the view is one value; releasing the subscription removes the click listener. */
public final class ViewClickObservable extends bcm<Object> {
    public static final Object UNIT = new Object();
    private final View view;

    public ViewClickObservable(View view) {
        bjy.i(view, "view");
        this.view = view;
    }

    @Override
    public void a(bcr<? super Object> observer) {
        bjy.i(observer, "observer");
        Listener listener = new Listener(view, observer);
        observer.a(listener);
        view.setOnClickListener(listener);
    }

    static final class Listener extends bcg implements View.OnClickListener {
        private final View view;
        private final bcr<? super Object> observer;

        Listener(View view, bcr<? super Object> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override
        public void onClick(View v) {
            if (!isDisposed()) {
                observer.P(UNIT);
            }
        }

        @Override
        protected void gv() {
            view.setOnClickListener(null);
        }
    }
}
