/* Stand-in for the UI kit's (QMUI) message dialog under a second repackaged name: Dialog.Builder is QMUIDialog.MessageDialogBuilder. */
package shark;

import android.content.Context;

public class Dialog extends QMUIDialog {
    public Dialog(Context context) {
        super(context);
    }

    public static class Builder extends QMUIDialog.MessageDialogBuilder {
        public Builder(Context context) {
            super(context);
        }
    }
}
