/*
 * Shows a dialog that lists apps able to handle an intent and reports the user's choice to an
 * IntentFilterCallback. initUI builds the view tree in code and fills the list through a
 * BrowserListAdapter built by resetListView. onStart and onStop register and unregister a receiver
 * for package install and removal, and each broadcast rebuilds the list. The two buttons read the
 * adapter's checked entry, pass its ResolveInfo to the callback with a true or false flag, then
 * dismiss. enableButtons lets other code in the package toggle both buttons.
 */
package com.tencent.mtt.miniqb.basemodule.ui.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.interfaces.TBSDialogBase;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;

import java.util.List;

public class TBSActivityPicker extends TBSDialogBase {

    private static final String TAG = TBSActivityPicker.class.getSimpleName();

    static final String QQ_PACKAGE = "com.tencent.mobileqq";
    static final String WECHAT_PACKAGE = "com.tencent.mm";

    private ListView mList;
    private BrowserListAdapter mAdapter;
    private Intent mIntent;
    private TextView mTitle;

    private Button mButtonAlways;
    private Button mButtonOnce;

    private Context mResContext;

    private IntentFilterCallback mIntentCallback;

    private BroadcastReceiver mReceiver;

    private List<String> mFilter;

    private int mType;

    /**
     * Delegates with no filter list and a type of -1, so getType returns -1 and the title uses the
     * default text.
     */
    public TBSActivityPicker(Context context, IntentFilterCallback intentCallback, Intent i) {
        this(context, intentCallback, i, null, -1);
    }

    public TBSActivityPicker(Context context, IntentFilterCallback intentCallback, Intent i,
            List<String> filter, int type) {
        super(context);
        mFilter = filter;
        // The receiver is created once here, so onStart and onStop register and unregister the
        // same instance on every start/stop cycle.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                resetListView();
            }
        };
        mIntentCallback = intentCallback;
        mIntent = i;
        mType = type;
    }
    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package added and removed broadcasts carry a package-scheme data URI, and an
        // IntentFilter with no data scheme would not match them.
        filter.addDataScheme("package");
        // Any failure to register is swallowed, so the dialog still shows, but its list will not
        // refresh on package changes.
        try {
            getContext().registerReceiver(mReceiver, filter);
            LogUtils.d(TAG, "register broadcast receiver success");
        } catch (Throwable e) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The callback hears about the dismissal before the receiver is unregistered; this runs on
        // every stop, whether or not a button was pressed.
        if (mIntentCallback != null) {
            mIntentCallback.onDialogDismissed();
        }
        // unregisterReceiver throws if the receiver is not registered, for example after a failed
        // registration in onStart, so the Throwable is ignored.
        try {
            getContext().unregisterReceiver(mReceiver);
            LogUtils.d(TAG, "unregister broadcast receiver success");
        } catch (Throwable e) {
        }
    }

    @Override
    public void initUI() {
        String packageName = getContext().getApplicationInfo().packageName;
        // The layout must be set first, because resetListView calls setAdapter on mList, which
        // createWXLayout creates.
        setContentView(createWXLayout(getContext()));
        resetListView();

        mButtonAlways.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BrowsingActivityInfo checked = mAdapter.getCheckedActivityInfo();
                // With nothing checked, or a checked entry without a ResolveInfo, the click does
                // nothing and the dialog stays open.
                if (checked == null || checked.getResolveInfo() == null)
                    return;
                if (mIntentCallback != null) {
                    // The "always" button passes false as the third argument; the "once" button
                    // below passes true, and that flag is the only difference between them.
                    mIntentCallback.onSendingIntent(mIntent, checked.getResolveInfo(), false);
                }
                dismiss();
            }
        });

        mButtonOnce.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BrowsingActivityInfo checked = mAdapter.getCheckedActivityInfo();
                if (checked == null || checked.getResolveInfo() == null)
                    return;
                if (mIntentCallback != null) {
                    mIntentCallback.onSendingIntent(mIntent, checked.getResolveInfo(), true);
                }
                dismiss();
            }
        });
    }

    private View createWXLayout(Context context) {

        // The window background is made transparent, so only the 280dp white panel shows, centred
        // over the content, which is dimmed at half strength.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);

        FrameLayout fl = new FrameLayout(context);

        LinearLayout root = new LinearLayout(context);
        // In these layout params, -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
        FrameLayout.LayoutParams parparams = new FrameLayout.LayoutParams(dip2px(280), -1);
        parparams.gravity = Gravity.CENTER;
        root.setLayoutParams(parparams);
        root.setBackgroundColor(Color.WHITE);
        root.setOrientation(LinearLayout.VERTICAL);

        // ----------add title----------
        mTitle = new TextView(context);
        LinearLayout.LayoutParams parparams2 = new LinearLayout.LayoutParams(-2, dip2px(65));
        parparams2.weight = 0;
        mTitle.setGravity(Gravity.CENTER_VERTICAL);
        mTitle.setLayoutParams(parparams2);
        mTitle.setPadding(dip2px(18), 0, 0, 0);
        mTitle.setTextColor(Color.rgb(0x45, 0xC0, 0x1A));
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        String title = "选择其他应用打开";
        // Type 5 switches the title text; any other value, including -1 from the short
        // constructor, keeps the default.
        if (mType == 5) {
            title = "发送到";
        }
        mTitle.setText(title);
        root.addView(mTitle);

        // ----------add divider----------
        ImageView checkedBg = new ImageView(context);
        LinearLayout.LayoutParams parparams3 = new LinearLayout.LayoutParams(-1, 1);
        parparams3.weight = 0;
        checkedBg.setLayoutParams(parparams3);
        checkedBg.setBackgroundColor(Color.argb(0x3D, 0, 0, 0));
        root.addView(checkedBg);

        // ----------add list view----------
        mList = new ListView(context);
        // Weight 1 lets the list take whatever height is left after the 65dp title, the two 1px
        // dividers and the 49dp button row.
        LinearLayout.LayoutParams parparams4 = new LinearLayout.LayoutParams(-1, -1);
        parparams4.weight = 1;
        parparams4.gravity = Gravity.CENTER_VERTICAL;
        mList.setLayoutParams(parparams4);
        mList.setDivider(new ColorDrawable(Color.argb(0x29, 0, 0, 0)));
        mList.setDividerHeight(1);
        root.addView(mList);

        // ----------add divider----------
        ImageView checkedBg2 = new ImageView(context);
        LinearLayout.LayoutParams parparams5 = new LinearLayout.LayoutParams(-1, 1);
        parparams5.weight = 0;
        checkedBg2.setLayoutParams(parparams5);
        checkedBg2.setBackgroundColor(Color.argb(0x3D, 0, 0, 0));
        root.addView(checkedBg2);

        // ----------add buttons----------
        LinearLayout buttonLayout = new LinearLayout(context);
        LinearLayout.LayoutParams parparams6 = new LinearLayout.LayoutParams(-1, -2);
        parparams6.weight = 0;
        buttonLayout.setLayoutParams(parparams6);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setContentDescription("x5_tbs_activity_picker_btn_container");

        // add always button
        mButtonAlways = new Button(context);
        // Both buttons have weight 1 and equal params, so they split the row evenly on either side
        // of the 1px divider.
        LinearLayout.LayoutParams parparams7 = new LinearLayout.LayoutParams(-1, dip2px(49));
        parparams7.weight = 1;
        mButtonAlways.setLayoutParams(parparams7);
        StateListDrawable alwaysDrawable = new StateListDrawable();
        // Pressed shows a translucent dark fill and not pressed shows a transparent one, so the
        // button gives visual press feedback without a background of its own.
        alwaysDrawable.addState(new int[] {
                android.R.attr.state_pressed
        }, new ColorDrawable(Color.argb(0x29, 0x00, 0x00, 0x00)));
        alwaysDrawable.addState(new int[] {
                -android.R.attr.state_pressed
        }, new ColorDrawable(0x00000000));
        mButtonAlways.setBackgroundDrawable(alwaysDrawable);
        mButtonAlways.setText("总是");
        mButtonAlways.setTextColor(Color.rgb(0x1D, 0x1D, 0x1D));
        mButtonAlways.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        buttonLayout.addView(mButtonAlways);

        // add button left divider
        ImageView buttonDivider = new ImageView(context);
        LinearLayout.LayoutParams parparams8 = new LinearLayout.LayoutParams(1, -1);
        parparams8.weight = 0;
        buttonDivider.setLayoutParams(parparams8);
        buttonDivider.setBackgroundColor(Color.rgb(0xD9, 0xD9, 0xD9));
        buttonLayout.addView(buttonDivider);

        // add once button
        mButtonOnce = new Button(context);
        LinearLayout.LayoutParams parparams9 = new LinearLayout.LayoutParams(-1, dip2px(49));
        parparams9.weight = 1;
        mButtonOnce.setLayoutParams(parparams9);
        StateListDrawable onceDrawable = new StateListDrawable();
        onceDrawable.addState(new int[] {
                android.R.attr.state_pressed
        }, new ColorDrawable(Color.argb(0x29, 0x00, 0x00, 0x00)));
        onceDrawable.addState(new int[] {
                -android.R.attr.state_pressed
        }, new ColorDrawable(0x00000000));
        mButtonOnce.setBackgroundDrawable(onceDrawable);
        mButtonOnce.setText("仅一次");
        mButtonOnce.setTextColor(Color.rgb(0x1D, 0x1D, 0x1D));
        mButtonOnce.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        buttonLayout.addView(mButtonOnce);

        root.addView(buttonLayout);

        fl.addView(root);
        return fl;

    }

    private void resetListView() {
        // The checked entry is read before the adapter is replaced and handed to the new adapter,
        // so a package broadcast does not simply throw the selection away.
        BrowsingActivityInfo oldSelected = null;
        if (mAdapter != null) {
            oldSelected = mAdapter.getCheckedActivityInfo();
        }

        String name = "QQ浏览器";
        String pkg = "com.tencent.mtt";
        String res = "application_icon_qb";

        // A new adapter is built on every call rather than refreshing the old one. It gets the
        // intent, a fixed entry made from the name, package and icon resource above, the callback,
        // the previous selection, this dialog, the list and the filter.
        mAdapter = new BrowserListAdapter(getContext(), mIntent, new BrowsingActivityInfo(
                getContext(), TESResources.getDrawable(res), name,
                pkg), mIntentCallback, oldSelected, this, mList, mFilter);
        mList.setAdapter(mAdapter);

    }

    /**
     * Returns the type given at construction, or -1 when the three-argument constructor was used.
     */
    public int getType() {
        return mType;
    }

    /**
     * The buttons exist only after createWXLayout runs, so the null checks make this a no-op if it
     * is called before initUI.
     */
    void enableButtons(boolean enable) {
        if (mButtonOnce != null) {
            mButtonOnce.setEnabled(enable);
        }
        if (mButtonAlways != null) {
            mButtonAlways.setEnabled(enable);
        }
    }
}
