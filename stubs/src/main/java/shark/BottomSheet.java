/*
 * Stand-in for the UI kit's (QMUI) bottom sheet: a list of items at the bottom of the screen.
 * BottomSheet.ListBuilder is its list builder: addItem adds an item, itemClickListener is the item click
 * listener, build builds the sheet.
 */
package shark;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BottomSheet extends Dialog {
    public BottomSheet(Context context) {
        super(context);
    }

    public static class ListBuilder {
        public interface OnItemClickListener {
            void onClick(BottomSheet dialog, View itemView, int position, String tag);
        }

        private final Context context;
        private final List<String> items = new ArrayList<>();
        public OnItemClickListener itemClickListener;

        public ListBuilder(Context context) {
            this.context = context;
        }

        public ListBuilder addItem(String item) {
            items.add(item);
            return this;
        }

        public BottomSheet build() {
            BottomSheet sheet = new BottomSheet(context);
            sheet.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            list.setBackgroundColor(Color.WHITE);
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            for (int i = 0; i < items.size(); i++) {
                final int position = i;
                TextView row = new TextView(context);
                row.setText(items.get(i));
                row.setGravity(Gravity.CENTER);
                row.setPadding(pad, pad, pad, pad);
                row.setOnClickListener(v -> {
                    if (itemClickListener != null) {
                        itemClickListener.onClick(sheet, v, position, items.get(position));
                    }
                });
                list.addView(row);
            }
            sheet.setContentView(list);
            // Only the gravity is set, so the window keeps the dialog's default width and
            // animation, whereas the kit's sheet spans the screen width and slides up from the
            // bottom.
            if (sheet.getWindow() != null) {
                sheet.getWindow().setGravity(Gravity.BOTTOM);
            }
            return sheet;
        }
    }
}
