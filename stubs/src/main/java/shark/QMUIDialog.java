/* Stand-in for the UI kit's (QMUI) QMUIDialog under its repackaged name: the message and text-input builders of shark.afv. */
package shark;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

public class QMUIDialog extends afv {
    public QMUIDialog(Context context) {
        super(context);
    }

    public static class MessageDialogBuilder extends afv.h {
        public MessageDialogBuilder(Context context) {
            super(context);
        }
    }

    /** The text-input dialog builder. */
    public static class e extends afv.f<e> {
        private EditText editText;

        public e(Context context) {
            super(context);
        }

        public EditText getEditText() {
            return editText;
        }

        @Override
        protected void onCreateContent(afv dialog, LinearLayout parent, Context context) {
            editText = new EditText(context);
            parent.addView(editText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}
