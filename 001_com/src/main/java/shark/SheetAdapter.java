/*
 * Supplies a list of strings as rows for a ListView and shows each string in the row's title
 * TextView. A recycled row is reused through the ViewHolder stored in its tag.
 */
package shark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.tmf.webview.R;

import java.util.List;

public final class SheetAdapter extends BaseAdapter {
  public int selectedPosition = 0;
  private List<String> items;
  private Context context;

  public SheetAdapter(Context context, List<String> customItems) {
    this.items = customItems;
    this.context = context;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int i) {
    return items.get(i);
  }

  @Override
  public long getItemId(int i) {
    // The position also serves as the row id.
    return i;
  }

  @Override
  public View getView(int i, View view, ViewGroup viewGroup) {
    ViewHolder holder;
    if (view == null) {
      holder = new ViewHolder();
      // Inflating with a null parent means the root layout parameters from the row XML are not
      // applied.
      view = LayoutInflater.from(context).inflate(R.layout.layout_sheet_item, null);
      holder.title = (TextView) view.findViewById(R.id.item);
      holder.container = (LinearLayout) view.findViewById(R.id.container);
      view.setTag(holder);
    } else {
      // A recycled row already carries its holder, so its child views are not looked up again.
      holder = (ViewHolder) view.getTag();
    }

    String item = items.get(i);
    holder.title.setText(item);
    return view;
  }

  final class ViewHolder {
    TextView title;
    LinearLayout container;
  }
}
