/*
 * Shows a full-screen popup at the bottom of the activity window that lists the given strings, and
 * dims the activity window while it is open. The constructor inflates the layout and makes taps on
 * the container or the button dismiss the popup. It fills the list through SheetAdapter and then
 * shows itself, so creating the object displays it. On dismiss, the window alpha returns to full
 * after a 290 ms delay.
 */
package shark;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.tmf.webview.R;

import java.util.List;

/**
 * 从底部弹出的选项菜单
 */
public final class SheetDialog extends PopupWindow {

  public final ListView listView;
  public Activity activity;
  public final TextView button;

  public SheetDialog(final Activity activity, List<String> modes) {
    super(activity);
    this.activity = activity;

    LayoutInflater inflater = (LayoutInflater) activity
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.layout_sheet_dialog, null);
    ((RelativeLayout) view.findViewById(R.id.container)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The dismissal is wrapped in QAPM click instrumentation enter and exit calls; the button
        // handler below does the same.
        QAPMActionInstrumentation.onClickEventEnter(view, this);
        SheetDialog.this.dismiss();
        QAPMActionInstrumentation.onClickEventExit();
      }
    });

    button = (TextView) view.findViewById(R.id.btn);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        QAPMActionInstrumentation.onClickEventEnter(view, this);
        SheetDialog.this.dismiss();
        QAPMActionInstrumentation.onClickEventExit();
      }
    });

    listView = (ListView) view.findViewById(R.id.list);
    listView.setAdapter(new SheetAdapter(activity, modes));

    setContentView(view);
    setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
    setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
    setFocusable(false);
    setOutsideTouchable(false);
    setBackgroundDrawable(new BitmapDrawable());
    setAnimationStyle(R.style.Animation);
    showAtLocation(SheetDialog.this.activity.getWindow().getDecorView(),
        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    // Dims the whole activity window to 65% opacity while the sheet is shown.
    setWindowAlpha(0.65f, activity);
    setOnDismissListener(new OnDismissListener() {
      @Override
      public void onDismiss() {
        // new Handler() binds to the calling thread's Looper, so the dismiss must happen on a
        // thread that has one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            setWindowAlpha(1, SheetDialog.this.activity);
          }
        }, 290);
      }
    });
  }

  /**
   * 设置窗体透明度
   *
   * @param alpha 0.0-1.0
   */
  public void setWindowAlpha(float alpha, Activity activity) {
    // lp.alpha applies to the whole activity window; a value of 1 restores full opacity.
    WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
    lp.alpha = alpha;
    activity.getWindow().setAttributes(lp);
  }
}
