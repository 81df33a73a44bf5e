package shark;

import android.text.Editable;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

/**
 * Value sent after the text of a {@link TextView} has changed.
 */
public final class TextViewAfterTextChangeEvent {
    /**
     * The view associated with this event.
     */
    private final TextView view;
    /**
     * The editable of the view, may be null.
     */
    private final Editable editable;

    /**
     * Constructor.
     *
     * @param textView The view associated with this event.
     * @param editable The editable of the view.
     */
    public TextViewAfterTextChangeEvent(TextView textView, Editable editable) {
        Intrinsics.checkParameterIsNotNull(textView, "view");
        this.view = textView;
        this.editable = editable;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof TextViewAfterTextChangeEvent) {
            final TextViewAfterTextChangeEvent textViewAfterTextChangeEvent = (TextViewAfterTextChangeEvent) o;
            if (Intrinsics.areEqual(this.view, textViewAfterTextChangeEvent.view) && Intrinsics.areEqual(this.editable, textViewAfterTextChangeEvent.editable)) {
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public int hashCode() {
        final TextView textView = this.view;
        int editableHash = 0;
        int viewHash;
        if (textView != null) {
            viewHash = textView.hashCode();
        } else {
            viewHash = 0;
        }
        final int result = viewHash * 31;
        final Editable editable = this.editable;
        if (editable != null) {
            editableHash = editable.hashCode();
        }
        return result + editableHash;
    }

    @Override
    public String toString() {
        return "TextViewAfterTextChangeEvent(view=" + this.view + ", editable=" + this.editable + ")";
    }
}
