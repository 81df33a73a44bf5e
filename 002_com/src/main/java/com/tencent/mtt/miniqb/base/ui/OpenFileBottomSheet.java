/*
 * Builds and shows a bottom-sheet dialog with two full-width text buttons: an
 * upgrade-to-QQ-Browser button and an open-another-way button. The constructor assembles the view
 * tree and puts it into a QBBottomSheet, so show and dismiss only operate on that prepared dialog.
 * A click on either button reports a fixed index to the listener (0 for the upgrade button, 1 for
 * the other) and then closes the sheet. show decides day or night styling from the mid-page view
 * each time it is called.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.ui.dialog.QBBottomSheet;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.tencent.mtt.miniqb.utils.UIUtils;

public class OpenFileBottomSheet {

    private Context mContext;
    private LinearLayout mContainer;
    /**
     * The sheet that hosts mContainer; show and dismiss delegate to it.
     */
    QBBottomSheet mDialog;

    private OnSheetItemClickListener mOnSheetItemClickListener;

    private LinearLayout mInfoFrame;
    private LinearLayout mBtnFrame;
    TextView mQQInstallBtn;
    TextView mOtherOpenBtn;

    /**
     * Registered on the dialog but reacts to nothing on dismiss.
     */
    class DLOnDismissListener implements DialogInterface.OnDismissListener{
        @Override
        public void onDismiss(DialogInterface dialog) {
        }
    }

    /**
     * The listener may be null; clicks then only dismiss the sheet.
     */
    public OpenFileBottomSheet(Context context, OnSheetItemClickListener onSheetItemClickListener) {
        mOnSheetItemClickListener = onSheetItemClickListener;
        mContext = context;
        mContainer = new LinearLayout(context);
        mContainer.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Alpha 0x0F is about 6% opaque white, so the container is nearly transparent.
        mContainer.setBackgroundColor(0x0FFFFFFF);

        mDialog = new QBBottomSheet(mContext);
        mDialog.setOnDismissListener(new DLOnDismissListener());
        mDialog.addContent(mContainer);
        mContext = context;

        mContainer.setOrientation(LinearLayout.VERTICAL);

        mContainer.addView(initDlgBtn());

    }



    /**
     * Stacks, top to bottom: a divider, the upgrade button, a divider, and the other-way button.
     * Dividers are 2 raw pixels high, while the button height of 64 dp is converted to pixels.
     */
    private LinearLayout initDlgBtn() {
        mBtnFrame = new LinearLayout(mContext);
        mBtnFrame.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams dividerParams1 =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        2);
        ImageView dividerInfo1 = new ImageView(mContext);
        dividerInfo1.setLayoutParams(dividerParams1);
        dividerInfo1.setBackgroundColor(0xFFE5E5E5);
        mBtnFrame.addView(dividerInfo1);
        int btnItemHeight = MidPageUtils.dp2px(64);
        mQQInstallBtn = new TextView(mContext);
        LinearLayout.LayoutParams mQQInstallBtndBtnParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, btnItemHeight);
        mQQInstallBtndBtnParams.gravity= Gravity.CENTER;
        mQQInstallBtn.setLayoutParams(mQQInstallBtndBtnParams);
        mQQInstallBtn.setSingleLine(true);
        // valueOf("END") resolves to TruncateAt.END, so single-line text overflowing the width
        // ends with an ellipsis.
        mQQInstallBtn.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        // The size is given in pixels already converted from 18 dp, so the user's font-scale
        // setting does not enlarge it.
        mQQInstallBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(18));
        mQQInstallBtn.setGravity(Gravity.CENTER);
        mQQInstallBtn.setText("升级QQ浏览器打开");
        mQQInstallBtn.setTextColor(0xFF4694FF);

        mQQInstallBtn.setBackgroundDrawable(UIUtils.addStateColorDrawable(Color.parseColor("#ffffff"),
                Color.parseColor("#f5f6fa"), Color.parseColor("#f5f6fa")));
        mBtnFrame.addView(mQQInstallBtn);
        LinearLayout.LayoutParams dividerParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        2);
        ImageView dividerInfo = new ImageView(mContext);
        dividerInfo.setLayoutParams(dividerParams);
        dividerInfo.setBackgroundColor(0xFFE5E5E5);
        mBtnFrame.addView(dividerInfo);

        mQQInstallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSheetItemClickListener != null) {
                    // Index 0 identifies the upgrade button to the listener.
                    mOnSheetItemClickListener.onSheetItemChick(0);
                }
                // The listener runs before dismissal, so it still sees the dialog open.
                dismiss();
            }
        });

        mOtherOpenBtn = new TextView(mContext);
        LinearLayout.LayoutParams mQQInstallBtndBtnParams1 =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, btnItemHeight);
        mOtherOpenBtn.setLayoutParams(mQQInstallBtndBtnParams1);
        mOtherOpenBtn.setSingleLine(true);
        mOtherOpenBtn.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        mOtherOpenBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(18));
        mOtherOpenBtn.setGravity(Gravity.CENTER);
        mOtherOpenBtn.setText("其他方式打开");
        mOtherOpenBtn.setTextColor(0xFF333333);
        mOtherOpenBtn.setBackgroundDrawable(UIUtils.addStateColorDrawable(Color.parseColor("#ffffff"),
                Color.parseColor("#f5f6fa"), Color.parseColor("#f5f6fa")));
        mBtnFrame.addView(mOtherOpenBtn);
        mOtherOpenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSheetItemClickListener != null) {
                    // Index 1 identifies the other-way button.
                    mOnSheetItemClickListener.onSheetItemChick(1);
                }
                dismiss();
            }
        });
        LinearLayout.LayoutParams downloadBtnFrameParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mBtnFrame.setLayoutParams(downloadBtnFrameParams);
        return  mBtnFrame;
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public void show() {

        // Night mode is the fallback: it is used unless a mid-page view exists and reports day
        // mode, so a missing view also gives night styling.
        if (BaseUiManager.getInstance().getMidpageView() != null
                && BaseUiManager.getInstance().getMidpageView().isDayMode()) {

            mDialog.setNightMode(false);
        } else {
            mDialog.setNightMode(true);
        }

        // The mode is set before showing, so the sheet appears with the matching styling.
        mDialog.show();
    }
    public interface OnSheetItemClickListener {
        /**
         * Receives 0 for the upgrade button and 1 for the other-way button.
         */
        void onSheetItemChick(int i);
    }
}
