package shark;

import android.widget.TextView;

import androidx.annotation.CheckResult;

import kotlin.jvm.internal.Intrinsics;

public final class TextViewChangesKt {
    /**
     * Creates an observable that sends the current text of the given view on subscription and then its text changes.
     *
     * @param textView the view to observe
     * @return an observable of the view's text
     */
    @CheckResult
    public static final ValueObservable<CharSequence> textChanges(TextView textView) {
        Intrinsics.checkParameterIsNotNull(textView, "$this$textChanges");
        return (ValueObservable<CharSequence>) new TextViewTextChangeObservable(textView);
    }
}
