/*
 * Shows a centred 280dp white menu on a translucent dark backdrop, listing share and save actions
 * for the edited image at mImgPath. buildItems fills parallel label and id lists, initMenu turns
 * each pair into a Button, and onClick maps the id to an ImageScanUtils.shareImage call with type
 * 1, 2 or 3 followed by shareType and FinishEdit(null), or to FinishEdit(mImgPath) for save. A tap
 * on the backdrop itself hides the view. Without a callback every click is ignored.
 */
package com.tencent.mtt.miniqb.base.ui.ImageEdit.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.base.ui.ImageEdit.interfaces.IMGEditFinishMenuCallback;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.utils.IMGEditUtils;
import com.tencent.mtt.miniqb.base.ui.ImageScan.ImageScanUtils;
import com.tencent.mtt.miniqb.utils.MidPageUtils;

import java.util.ArrayList;

public class IMGEditFinishMenuView extends LinearLayout implements View.OnClickListener{

	/**
	 * Button ids, set in initMenu and matched in onClick.
	 */
	private static final int MENUDIALOG_ITEM_SENDTOFRIEND   = -2047;
	private static final int MENUDIALOG_ITEM_FAVORITES      = -2046;
	private static final int MENUDIALOG_ITEM_SHARE          = -2045;
	private static final int MENUDIALOG_ITEM_SAVETOLOCAL    = -2044;


	private static final long   ANIMATION_DURATION = 200;
	/**
	 * Labels and ids kept in parallel: index i in one list belongs to index i in the other.
	 */
	private ArrayList<String>   mItems = new ArrayList<String>();
	private ArrayList<Integer>  mItemIds = new ArrayList<Integer>();
	private ColorDrawable	mPressDrawable = new ColorDrawable(0x33000000);
	private final int mTextSize = 16;
	private final int mTextPadding  = MidPageUtils.dp2px(18);
	private final int mItemHeight   = MidPageUtils.dp2px(48);
	private final int mMarginHeight = MidPageUtils.dp2px(2);
	private final int mTextColor = Color.argb(255, 80, 80, 80);

	/**
	 * Pixel height of the default display, filled in by the constructor.
	 */
	public int mScreenHeight            = Integer.MAX_VALUE;

	private String mImgPath;
	private IMGEditFinishMenuCallback mIMGEditFinishMenuCallback  = null;

	/**
	 * Reads the default display's metrics before building the UI; the view listens to its own
	 * clicks, so taps outside the buttons reach onClick's default branch.
	 */
	public IMGEditFinishMenuView(Context context, String ImgPath, IMGEditFinishMenuCallback callback) {
		super(context);
		WindowManager wm  = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);

		mScreenHeight = outMetrics.heightPixels;
		mImgPath = ImgPath;

		mIMGEditFinishMenuCallback = callback;
		initUI();
		setOnClickListener(this);
	}

	private void buildItems() {
		Context appContext = getContext().getApplicationContext();
		final String packageName = appContext.getPackageName();
		// When isQbInstalled is true and the host package name contains com.tencent.mm, the menu
		// offers send-to-friend and favourites; otherwise a single share entry. Save is always
		// added last, so the menu has three or two items.
		if (ImageScanUtils.isQbInstalled(getContext()) && packageName.indexOf("com.tencent.mm") >= 0) {
			mItems.add("发送给朋友");
			mItemIds.add(MENUDIALOG_ITEM_SENDTOFRIEND);
			mItems.add("收藏");
			mItemIds.add(MENUDIALOG_ITEM_FAVORITES);
		} else {
			mItems.add("分享");
			mItemIds.add(MENUDIALOG_ITEM_SHARE);
		}
		mItems.add("保存图片");
		mItemIds.add(MENUDIALOG_ITEM_SAVETOLOCAL);
	}

	/**
	 * Builds a left-padded button whose StateListDrawable background shows translucent black only
	 * while pressed; the other padding values are copied from this view's own padding.
	 */
	private Button getItem(String text, boolean topLineEnable, boolean bottomEnable) {
		StateListDrawable sd = new StateListDrawable();
		sd.addState(new int[]{android.R.attr.state_pressed},mPressDrawable);
		Button item = new Button(getContext());

		item.setText(text);
		item.setTextColor(mTextColor);
		item.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
		item.setGravity(Gravity.LEFT);
		item.setGravity(Gravity.CENTER_VERTICAL);
		item.setPadding(mTextPadding, getPaddingTop(), getPaddingRight(), getPaddingBottom());
		IMGEditUtils.setBackgroundDrawable(item, sd);
		return item;
	}

	@SuppressLint("NewApi")
	private void initMenu(LinearLayout parent) {
		// Each button is mItemHeight tall; the first gets a top margin and the last a bottom
		// margin of mMarginHeight, which getTotalHeight accounts for.
		for (int i = 0; i< mItems.size(); i++) {
			String text = mItems.get(i);
			int id = mItemIds.get(i);

			boolean topLineEnable = i > 0;
			Button item = getItem(text, topLineEnable,false);
			item.setId(id);
			item.setClickable(true);
			item.setOnClickListener(this);

			LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
			if (i == 0) {
				itemParams.setMargins(0, mMarginHeight, 0, 0);
			} else if (mItems.size()-1 == i) {
				itemParams.setMargins(0, 0, 0, mMarginHeight);
			}
			Log.d("ImageScanMenu", "add item: " + text);
			parent.addView(item, itemParams);

			// The backdrop colour and a 200 ms alpha fade from 0 to 1 are applied on every pass of
			// the loop, so the fade restarts once per item.
			setBackgroundColor(0x99000000);
			ObjectAnimator mAnimation = ObjectAnimator.ofFloat(this, "alpha",new float [] {0.0f, 1.0f });
			mAnimation.setDuration(ANIMATION_DURATION);
			mAnimation.start();

		}
	}

	/**
	 * Sum of the item heights plus both margins; for example three items give 3 × 48dp + 2 × 2dp,
	 * about 148dp, in pixels.
	 */
	public int getTotalHeight() {
		return mItemHeight * mItems.size() + mMarginHeight * 2;
	}

	/**
	 * buildItems must run before initMenu, because initMenu reads the lists it fills.
	 */
	private void initUI () {
		setGravity(Gravity.CENTER);

		buildItems();

		LinearLayout contain = new LinearLayout(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MidPageUtils.dp2px(280), LinearLayout.LayoutParams.WRAP_CONTENT);
		contain.setBackgroundColor(Color.WHITE);
		lp.gravity = Gravity.CENTER;
		addView(contain, lp);
		contain.setOrientation(LinearLayout.VERTICAL);
		initMenu(contain);
	}

	@Override
	public void onClick(View v) {
		if (mIMGEditFinishMenuCallback != null){
			switch (v.getId()){
				case MENUDIALOG_ITEM_SENDTOFRIEND:
					// Types 1, 2 and 3 go to both shareImage and shareType; FinishEdit then gets
					// null, whereas the save branch passes the image path.
					ImageScanUtils.shareImage(getContext(), 1, mImgPath);
					mIMGEditFinishMenuCallback.shareType(1);
					mIMGEditFinishMenuCallback.FinishEdit(null);
					break;
				case MENUDIALOG_ITEM_FAVORITES:
					ImageScanUtils.shareImage(getContext(), 2, mImgPath);
					mIMGEditFinishMenuCallback.shareType(2);
					mIMGEditFinishMenuCallback.FinishEdit(null);
					break;
				case MENUDIALOG_ITEM_SHARE:
					ImageScanUtils.shareImage(getContext(), 3, mImgPath);
					mIMGEditFinishMenuCallback.shareType(3);
					mIMGEditFinishMenuCallback.FinishEdit(null);
					break;
				case MENUDIALOG_ITEM_SAVETOLOCAL:
					mIMGEditFinishMenuCallback.FinishEdit(mImgPath);
					break;
				default:
					// Reached for taps on the backdrop itself, which hide the menu.
					setVisibility(View.GONE);
					break;
			}
		}
	}
}
