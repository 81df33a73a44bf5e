/*
 * Adapter for a fixed two-row settings list. Row 0 is a switch that saves a Wi-Fi auto-download
 * preference as soon as it is toggled. Row 1 is a tappable entry whose click opens the feedback
 * view on the controller. Each row is built completely in onCreateContentView, and
 * onBindContentView does nothing, since no row depends on data. getItemCount, getItemViewType and
 * getTotalHeight all assume exactly two rows of SETTING_ITEM_HEIGHT.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview.QBContentHolder;
import com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview.QBRecyclerAdapter;
import com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview.QBRecyclerView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBSwitch;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.tencent.mtt.miniqb.utils.SharePreferenceUtils;
import com.tencent.mtt.miniqb.utils.UIUtils;

public class ReaderAboutListAdapter extends QBRecyclerAdapter
                                    implements QBRecyclerAdapter.QBRecyclerViewItemListener {
    /**
     * Used as the view id of the switch, not as a value returned by getItemViewType; the two row
     * types are 1 and 2.
     */
    static final int VIEW_TYPE_BTN_ID = 0;
    static final int VIEW_TYPE_SWITCH_SETTING_ITEM = 1;
    static final int VIEW_TYPE_BTN_SETTING_ITEM = 2;
    static final int SETTING_ITEM_HEIGHT = MidPageUtils.dp2px(48);

    /**
     * Must be non-null before row 1 is tapped, because onItemClick calls it without a check.
     */
    FileReaderView mController = null;

    public ReaderAboutListAdapter(QBRecyclerView aRecyclerView, FileReaderView controller) {
        super(aRecyclerView);
        mController = controller;
        // The adapter registers itself as its own item listener, so row taps reach onItemClick.
        setQBItemClickListener(this);
    }

    @Override
    public QBContentHolder onCreateContentView(ViewGroup parent, int viewType) {
        QBContentHolder holder = new QBContentHolder();
        Context context = parent.getContext();
        View view = null;
        // Any other view type leaves view null, so the holder is returned with no content view.
        switch (viewType) {
            case VIEW_TYPE_SWITCH_SETTING_ITEM:
            {
                LinearLayout linearLayout = new LinearLayout(context);
                LinearLayout.LayoutParams Lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                linearLayout.setLayoutParams(Lp);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                LinearLayout toolbarLayout = new LinearLayout(context);
                LinearLayout.LayoutParams toolbarLp = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(48));
                toolbarLayout.setOrientation(LinearLayout.HORIZONTAL);
                toolbarLayout.setBackgroundColor(Color.WHITE);
                linearLayout.addView(toolbarLayout,toolbarLp);

                TextView mWifiTv = new TextView(context);
                LinearLayout.LayoutParams clearParams = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
                clearParams.gravity = Gravity.CENTER_VERTICAL;
                mWifiTv.setTextColor(Color.parseColor("#ff333333"));
                // The size is given in pixel units, so the already converted dp2px value is not
                // scaled a second time.
                mWifiTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(16));
                mWifiTv.setText("Wi-Fi下自动下载升级安装包");
                mWifiTv.setPadding(UIUtils.dp2px(24,context), 0, MidPageUtils.dp2px(24), 0);
                toolbarLayout.addView(mWifiTv,clearParams);

                QBSwitch mSwitchBtn = new QBSwitch(context);
                LinearLayout.LayoutParams addListIconLp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                addListIconLp.gravity = Gravity.CENTER_VERTICAL;
                addListIconLp.rightMargin = MidPageUtils.dp2px(24);
                mSwitchBtn.setLayoutParams(addListIconLp);
                toolbarLayout.addView(mSwitchBtn);
                mSwitchBtn.setId(VIEW_TYPE_BTN_ID);
                // Every toggle writes the preference right away; there is no separate save step.
                mSwitchBtn.setOnSwitchListener(new QBSwitch.OnSwitchListener() {
                    @Override
                    public void onSwitched(View switchBtn, boolean isSwitchOn) {
                        SharePreferenceUtils.putUpdateQbWifiControlFileReaderStatus(
                                context,isSwitchOn);
                    }
                });
                // The switch's starting state is read from the same preference each time the row
                // is created, so a rebuilt row shows the stored value.
                boolean status = SharePreferenceUtils.getUpdateQbWifiControlFileReaderStatus(context);
                mSwitchBtn.initButton(status);
                view = linearLayout;
            }
            break;
            case VIEW_TYPE_BTN_SETTING_ITEM:
            {
                QBFrameLayout entranceLayout = new QBFrameLayout(context);
                // A state drawable whose first color is white and whose other two states share the
                // same light gray, giving the row visible press feedback.
                entranceLayout.setBackgroundDrawable(UIUtils.addStateColorDrawable(
                        Color.parseColor("#ffffff"),
                        Color.parseColor("#f5f6fa"),
                        Color.parseColor("#f5f6fa")));
                // add text1
                {
                    QBTextView textView = new QBTextView(context);
                    textView.setText("我要反馈");
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    textView.setTextColor(Color.parseColor("#ff333333"));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.dp2px(16, context));
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                    params.leftMargin = UIUtils.dp2px(24, context);
                    entranceLayout.addView(textView, params);
                }

                // add text2
                {
                    QBTextView textView = new QBTextView(context);
                    textView.setText("");
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    textView.setTextColor(Color.parseColor("#ff777777"));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.dp2px(12, context));
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    // The 31 dp right margin places this text to the left of the arrow, which sits
                    // 16 dp from the right edge.
                    params.rightMargin = UIUtils.dp2px(31, context);
                    params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    entranceLayout.addView(textView, params);
                }

                // add more
                {
                    QBImageView imageView = new QBImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                    imageView.setImageDrawable(TESResources.getDrawable("x5_midpage_arrow_icon"));
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    params.rightMargin = UIUtils.dp2px(16, context);
                    params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                    entranceLayout.addView(imageView, params);
                }

                view = entranceLayout;
            }
            break;
            default:        break;
        }

        holder.mContentView = view;
        return holder;
    }

    @Override
    public void onBindContentView(QBContentHolder holder, int position, int layoutType) {

    }

    @Override
    public int getItemHeight(int position) {
        // Every row has the same fixed height, whatever its type.
        return SETTING_ITEM_HEIGHT;
    }

    @Override
    public int getTotalHeight() {
        // Two rows of 48 dp each give 96 dp. This must change along with getItemCount.
        return SETTING_ITEM_HEIGHT * 2;
    }

    @Override
    public int getCardItemViewType(int index) {
        // Returns the same constant for every index.
        return 2147483543;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the switch row; every other position, including any beyond 1, is treated
        // as the button row.
        return position == 0 ? VIEW_TYPE_SWITCH_SETTING_ITEM :
                position == 1 ? VIEW_TYPE_BTN_SETTING_ITEM : VIEW_TYPE_BTN_SETTING_ITEM;
    }

    public void setItemOnClickListener(ReaderOutlineView outlinePage) {
    }

    @Override
    public int getItemCount() {
        // The row count is fixed, matching the two branches in getItemViewType.
        return 2;
    }

    @Override
    public void onItemClickInEditMode(View view, int position, QBContentHolder contentHolder) {

    }

    @Override
    public void onItemClick(View view, int position, QBContentHolder contentHolder) {
        LogUtils.d("jdoe","onItemClick");
        // Only the button row responds; row 0's changes go through the switch's own listener.
        if (position == 1){
            mController.showFeedbackView();
        }
    }

    @Override
    public void onCheckedChanged(View view, int position, boolean is_checked) {

    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        // Returning false leaves the long-press unconsumed.
        return false;
    }
}
