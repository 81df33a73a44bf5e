/* Stand-in for the UI kit's (QMUI) message dialog under a second repackaged name: Dialog.Builder is shark.afv.h. */
package shark;

import android.content.Context;

public class Dialog extends afv {
    public Dialog(Context context) {
        super(context);
    }

    public static class Builder extends afv.h {
        public Builder(Context context) {
            super(context);
        }
    }
}
