/*
 * Renders one download task as a horizontal row: a file-type icon, a title and status column, and
 * a circular progress button. The row is built once in the constructor, and its widgets are public
 * so callers can reach them. setData fills the row from a DownloadTask: it formats the sizes and
 * speed with getFileSizeStr and picks the button state and drawable from the task status. When
 * asked to prevent layout, it stops layout requests from going up to the parent and instead
 * measures and lays out the row again in place at its current size.
 */
package com.tencent.mtt.miniqb.download.business;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.ui.widget.QBWebImageView;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.download.engine.mtt.base.utils.DLFileUtils;
import com.tencent.mtt.miniqb.download.engine.mtt.browser.download.engine.DownloadTask;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBAnnulusProgressButton;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.utils.UIUtils;

import java.io.File;
import java.text.DecimalFormat;

public class DownloadNormalView extends LinearLayout {
    public DownloadNormalView(Context context) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        // Children are appended left to right, so the order in initUI sets the visual order: icon,
        // text column, then button.
        initUI();
    }

    public QBWebImageView mIconIv;
    public QBTextView      mTitleTv;
    public TextView         mDesTv;
    public QBAnnulusProgressButton mDowloadBton;

    /**
     * While true, requestLayout swallows the requests that text and drawable changes make, so a
     * status refresh does not relayout the whole list.
     */
    protected boolean mPreventLayout = false;
    /**
     * Used by the adapter's traversal callback to ask each visible row to re-read its task status.
     */
    public static final int DOWNLOAD_TRAVERSAL_PURPOSE_REFRESH_STATUS = -1;

    /**
     * Sizes: a 40dp icon, a text column with weight 1 that takes the width left over, and a 32dp
     * button. Side margins are 24dp at the outer edges and 16dp around the column.
     */
    private void initUI() {
        mIconIv = new QBWebImageView(getContext());
        LinearLayout.LayoutParams layoutParams = new LayoutParams(UIUtils.dp2px(40, getContext())
                , UIUtils.dp2px(40, getContext()));
        layoutParams.leftMargin = UIUtils.dp2px(24, TESResources.getResourceContext());
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(mIconIv, layoutParams);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layoutParams = new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.leftMargin = UIUtils.dp2px(16, TESResources.getResourceContext());
        layoutParams.rightMargin = UIUtils.dp2px(16, TESResources.getResourceContext());
        layout.setPadding(0, UIUtils.dp2px(10, TESResources.getResourceContext()), 0, UIUtils.dp2px(10,
                TESResources.getResourceContext()));
        addView(layout, layoutParams);

        mTitleTv = new QBTextView(getContext());
        mTitleTv.setMaxLines(1);
        mTitleTv.setTextColor(Color.parseColor("#ff333333"));
        mTitleTv.setTruncateAtStyleFileName(true);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the dp2px result is applied as raw pixels and
        // the text is about 16dp.
        mTitleTv.setTextSize(0, UIUtils.dp2px(16, getContext()));
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layout.addView(mTitleTv, layoutParams);

        mDesTv = new TextView(getContext());
        mDesTv.setSingleLine();
        mDesTv.setTextColor(Color.parseColor("#ffaaaaaa"));
        mDesTv.setTextSize(0, UIUtils.dp2px(12, getContext()));
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = UIUtils.dp2px(2, TESResources.getResourceContext());
        layout.addView(mDesTv, layoutParams);

        mDowloadBton = new QBAnnulusProgressButton(getContext());
        layoutParams = new LayoutParams(UIUtils.dp2px(32, getContext())
                , UIUtils.dp2px(32, getContext()));
        layoutParams.rightMargin = UIUtils.dp2px(24, TESResources.getResourceContext());
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(mDowloadBton, layoutParams);
    }

    @Override
    public void requestLayout() {
        if (!mPreventLayout) {
            super.requestLayout();
        }
    }

    /**
     * Task id whose icon is currently shown; -1 means none yet, so the first setData always tries
     * to load an icon.
     */
    private int mLastTaskId = -1;
    /**
     * Called from bind with preventLayout false, and from the adapter's status traversal with
     * true.
     */
    public void setData(DownloadTask item, boolean preventLayout) {
        if (preventLayout)
            mPreventLayout = true;
        if (item == null)
            return;
        mTitleTv.setText(item.getFileName());
        // The description starts as downloaded|total, for example "512.00K|2.00M", and the status
        // text is appended after three spaces.
        String des = getFileSizeStr(item.getDownloadedSize()) + "|" + getFileSizeStr(item.getTotalSize());
        // Visibility is restored first, because a reused row may have hidden the button for a
        // finished task.
        mDowloadBton.setVisibility(VISIBLE);
        // Percent from the byte ratio: 524288 of 2097152 bytes gives 0.25 * 100 = 25.
        mDowloadBton.setProgress((int) (item.getDownloadedSize() / (float) item.getTotalSize() * 100));
        // Any status not listed keeps only the size text and leaves the button state and drawable
        // as they were from the row's last bind.
        switch (item.getStatus()) {
            case 0:
                // Shows "waiting" with a pause icon.
                des = des + "   " + "等待中";
                mDowloadBton.setState(QBAnnulusProgressButton.State.STATE_ONGING);
                mDowloadBton.setImageDrawable(TESResources.getDrawable("dl_operation_pause"));
                break;
            case 1:
            case 2:
            case 4:
                // These statuses show the current speed, for example "120.00K/S", with a pause
                // icon.
                des = des + "   " + getFileSizeStr(item.getSpeed()) + "/S";
                mDowloadBton.setState(QBAnnulusProgressButton.State.STATE_ONGING);
                mDowloadBton.setImageDrawable(TESResources.getDrawable("dl_operation_pause"));
                break;
            case 3:
                // A finished task replaces the whole text with "download complete", dropping the
                // sizes, and hides the button.
                des = "下载完成";
                mDowloadBton.setVisibility(GONE);
                break;
            case 5:
                // Shows "download failed"; the button switches to the paused state with a download
                // icon.
                des = des + "   " + "下载失败";
                mDowloadBton.setState(QBAnnulusProgressButton.State.STATE_PAUSED);
                mDowloadBton.setImageDrawable(TESResources.getDrawable("dl_operation_download"));
                break;
            case 6:
            case 11:
                // Shows "paused" with a download icon.
                des = des + "   " + "已暂停";
                mDowloadBton.setState(QBAnnulusProgressButton.State.STATE_PAUSED);
                mDowloadBton.setImageDrawable(TESResources.getDrawable("dl_operation_download"));
                break;
            case 10:
                des = des + "   " + "等待中";
                // Unlike status 0, this status clears the ring to 0 whatever the downloaded size
                // is.
                mDowloadBton.setProgress(0);
                mDowloadBton.setState(QBAnnulusProgressButton.State.STATE_ONGING);
                mDowloadBton.setImageDrawable(TESResources.getDrawable("dl_operation_pause"));
                break;
        }
        mDesTv.setText(des);

        // The icon is reloaded only when the row moves to a different task, so repeated status
        // refreshes do not load the image again.
        if (mLastTaskId != item.mTaskId) {
            String iconID = DLFileUtils.getFileIcon(item.getFileFolderPath() + File.separator + item.getFileName());
            if (!TextUtils.isEmpty(iconID)) {
                mIconIv.setDefaultBgId(iconID);
                if (!TextUtils.isEmpty(item.getIconUrl()))
                    mIconIv.setUrl(item.getIconUrl());
                LogUtils.d("ZHTAG", "item:" + item.getIconUrl());
                // The id is stored only when a file icon was found, so a task with no icon is
                // tried again on the next call.
                mLastTaskId = item.mTaskId;
            }
        }

        if (preventLayout) {
            forceLayout();
            // Both specs are EXACTLY at the current width and height, so children are laid out
            // again while the row keeps its size and position.
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
            mPreventLayout = false;
        }
    }

    /**
     * Always prints two decimals, so 1.5 becomes "1.50".
     */
    private DecimalFormat fnum = new DecimalFormat("##0.00");
    /**
     * Divides by 1024 until the value is at most 1024, and the bounds are inclusive: 1024 gives
     * "1024.00B", 1536 gives "1.50K", and 3 * 1024^3 gives "3.00G". There is no unit above G.
     */
    public String getFileSizeStr(long bSize) {
        String sizeString = null;
        if (bSize <= 1024) {
            sizeString = fnum.format(bSize) + "B";
        } else {
            float k = bSize / 1024f; // k
            if (k <= 1024) {
                sizeString = fnum.format(k) + "K";// kb
            } else {
                float m = k / 1024f;// M
                if (m <= 1024) {
                    sizeString = fnum.format(m) + "M";
                } else {
                    float g = m / 1024f;// g
                    sizeString = fnum.format(g) + "G";// gb
                }
            }
        }
        return sizeString;
    }

    /**
     * Float twin of the long version with the same thresholds and units; Java picks the overload
     * from the argument's static type.
     */
    public String getFileSizeStr(float bSize) {
        String sizeString = null;
        if (bSize <= 1024) {
            sizeString = fnum.format(bSize) + "B";
        } else {
            float k = bSize / 1024f; // k
            if (k <= 1024) {
                sizeString = fnum.format(k) + "K";// kb
            } else {
                float m = k / 1024f;// M
                if (m <= 1024) {
                    sizeString = fnum.format(m) + "M";
                } else {
                    float g = m / 1024f;// g
                    sizeString = fnum.format(g) + "G";// gb
                }
            }
        }
        return sizeString;
    }
}
