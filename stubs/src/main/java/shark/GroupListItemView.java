/* Stand-in for the UI kit's (QMUI) list row as QMUIGroupListView.createItemView makes it (a CommonListItemView). */
package shark;

import android.content.Context;

public class GroupListItemView extends CommonListItemView {
    public GroupListItemView(Context context) {
        super(context);
    }
}
