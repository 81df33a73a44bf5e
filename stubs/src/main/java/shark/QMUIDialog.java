/*
 * Stand-in for the UI kit's (QMUI) QMUIDialog: a plain dialog with a title, a content and a row of action
 * buttons. Builders: MessageDialogBuilder (a message), CustomDialogBuilder (a custom layout in mLayoutId),
 * EditTextDialogBuilder (a text field).
 */
package shark;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QMUIDialog extends Dialog {

    public QMUIDialog(Context context) {
        super(context);
    }

    public QMUIDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /** The common builder: title, content made by the subclass, action buttons. */
    public abstract static class DialogBuilder<T extends DialogBuilder<T>> {
        protected final Context mContext;
        protected String mTitle;
        private final List<String> actionLabels = new ArrayList<>();
        private final List<DialogAction.ActionListener> actionListeners = new ArrayList<>();
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public DialogBuilder(Context context) {
            mContext = context;
        }

        @SuppressWarnings("unchecked")
        T self() {
            return (T) this;
        }

        public T setTitle(String title) {
            mTitle = title;
            return self();
        }

        public T addAction(String label, DialogAction.ActionListener listener) {
            actionLabels.add(label);
            actionListeners.add(listener);
            return self();
        }

        /** icon and prop (e.g. a negative/positive colour) are not drawn differently here. */
        public T addAction(int iconRes, String label, int prop, DialogAction.ActionListener listener) {
            return addAction(label, listener);
        }

        /** Whether back (and, below, a touch outside) may dismiss the dialog. */
        public T setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return self();
        }

        public T setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return self();
        }

        protected abstract void onCreateContent(QMUIDialog dialog, LinearLayout parent, Context context);

        public QMUIDialog create() {
            // create() passes style 0, so the dialog takes the platform's default dialog theme,
            // whereas QMUI's own create() applies its QMUI_Dialog style.
            return create(0);
        }

        /** Creates the dialog and shows it. */
        public QMUIDialog show() {
            QMUIDialog dialog = create();
            dialog.show();
            return dialog;
        }

        public QMUIDialog create(int style) {
            QMUIDialog dialog = style == 0 ? new QMUIDialog(mContext) : new QMUIDialog(mContext, style);
            dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);
            int pad = (int) (20 * mContext.getResources().getDisplayMetrics().density);
            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(Color.WHITE);
            root.setPadding(pad, pad, pad, pad / 2);
            if (!TextUtils.isEmpty(mTitle)) {
                TextView title = new TextView(mContext);
                title.setText(mTitle);
                title.setTextColor(Color.BLACK);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                root.addView(title);
            }
            onCreateContent(dialog, root, mContext);
            if (!actionLabels.isEmpty()) {
                LinearLayout actions = new LinearLayout(mContext);
                actions.setGravity(Gravity.END);
                for (int i = 0; i < actionLabels.size(); i++) {
                    final int index = i;
                    Button button = new Button(mContext);
                    button.setText(actionLabels.get(i));
                    button.setBackgroundColor(Color.TRANSPARENT);
                    button.setTextColor(0xFF1E6FD9);
                    button.setOnClickListener(v -> {
                        DialogAction.ActionListener listener = actionListeners.get(index);
                        if (listener != null) {
                            listener.onClick(dialog, index);
                        }
                    });
                    actions.addView(button);
                }
                root.addView(actions);
            }
            dialog.setContentView(root, new ViewGroup.LayoutParams(
                    (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT));
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            return dialog;
        }
    }

    /** Message dialog builder. */
    public static class MessageDialogBuilder extends DialogBuilder<MessageDialogBuilder> {
        protected CharSequence mMessage;

        public MessageDialogBuilder(Context context) {
            super(context);
        }

        public MessageDialogBuilder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        @Override
        protected void onCreateContent(QMUIDialog dialog, LinearLayout parent, Context context) {
            if (!TextUtils.isEmpty(mMessage)) {
                TextView message = new TextView(context);
                message.setText(mMessage);
                message.setTextColor(Color.DKGRAY);
                message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                message.setPadding(0, parent.getPaddingTop() / 2, 0, 0);
                parent.addView(message);
            }
        }
    }

    /** Custom content builder: inflates mLayoutId as the content. */
    public static class CustomDialogBuilder extends DialogBuilder<CustomDialogBuilder> {
        public int mLayoutId;

        public CustomDialogBuilder(Context context) {
            super(context);
        }

        @Override
        protected void onCreateContent(QMUIDialog dialog, LinearLayout parent, Context context) {
            if (mLayoutId != 0) {
                LayoutInflater.from(context).inflate(mLayoutId, parent, true);
            }
        }
    }

    /** The text-input dialog builder. */
    public static class EditTextDialogBuilder extends DialogBuilder<EditTextDialogBuilder> {
        private EditText editText;

        public EditTextDialogBuilder(Context context) {
            super(context);
        }

        public EditText getEditText() {
            return editText;
        }

        @Override
        protected void onCreateContent(QMUIDialog dialog, LinearLayout parent, Context context) {
            editText = new EditText(context);
            parent.addView(editText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }
}
