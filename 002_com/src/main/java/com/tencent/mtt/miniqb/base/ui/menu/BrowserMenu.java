/*
 * Runs the single more-menu panel of the mid page: a BrowserPopupView placed in a
 * FloatViewManager's menu layer over a black background whose alpha is animated. getInstance
 * builds the one instance lazily from the host activity. show attaches the panel on first use,
 * parks it one full height below its resting place, then slides it to translationY 0 while fading
 * the background up to alpha 102. hide runs the reverse, and both last 256 ms. Cached runnables
 * run at animation start or end to toggle the layer's visibility and enable the content.
 */
package com.tencent.mtt.miniqb.base.ui.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MiniqbStateManager;
import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.base.ui.FloatViewManager;
import com.tencent.mtt.miniqb.base.ui.MidPageView;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.CurvedInterpolator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBIntEvaluator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBObjectAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.QBViewPropertyAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewCompat;

/**
 * 主页面 - 菜单面板
 */
public class BrowserMenu implements MiniqbStateManager.MiniqbStateObserver {
	public static final int SHOW_ANIM_DURATION = 256;
	public static final int HIDE_ANIM_DURATION = 256;
	/**
	 * Peak background alpha on the 0 to 255 scale, reached when show finishes.
	 */
	private final static int BG_MAX_ALPHA = 102;
	private final static String TAG = "BrowserMenu";

	private int mBgAlpha;
	protected BrowserPopupView mContentView;

	private FloatViewManager mFloatViewManager;

	/**
	 * When set, the next show re-applies layout params to the already attached panel instead of
	 * leaving them as they are.
	 */
	private boolean mScreenRotated;

	private static BrowserMenu mInstance;

	private Context mContext;

	/**
	 * Static, so it is shared across instances and survives releaseMemory; show sets it true and
	 * hide sets it false.
	 */
	private static boolean sIsShowing;

	final byte RUNNABLE_TYPE_SHOW_START = 1;
	final byte RUNNABLE_TYPE_SHOW_END = 2;
	final byte RUNNABLE_TYPE_HIDE_END = 3;

	private boolean mFirst = true;

	private boolean mDayOrNight = true;

	private boolean mAutoImage = true;

	/**
	 * Drops the singleton so that the next getInstance builds a fresh one from the current host
	 * activity.
	 */
	public static void releaseMemory() {
		mInstance = null;
	}

	/**
	 * Forwards to the popup view, then records the flag that getDayOrNight returns.
	 */
	public void switchNightMode(boolean nightModeOn) {
		mContentView.switchNightMode(nightModeOn);
		mDayOrNight = nightModeOn;
	}

	public void switchAutoImage(boolean autoImageOn) {
		mAutoImage = autoImageOn;
	}

	public boolean getDayOrNight() {
		return mDayOrNight;
	}

	public boolean getAutoImage() {
		return mAutoImage;
	}

	/**
	 * Called once from the constructor. It makes a tap on the layer's blank area close the menu
	 * through the mid page toolbar, pushes the starting alpha 0 to the layer and subscribes to the
	 * show-image state.
	 */
	private void init() {
		mContentView = new BrowserPopupView(mContext);

		// make the menu popup layer to handle the key event when it shows
		mContentView.setFocusableInTouchMode(false);
		mContentView.setFocusable(false);

		mFloatViewManager = new FloatViewManager(
				mContext.getApplicationContext());
		mFloatViewManager.setMenuLayerBackgroundColor(Color.BLACK);

		mFloatViewManager.setBlankOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MidPageController.mMidPage != null
						&& MidPageController.mMidPage.getToolBar() != null) {
					MidPageController.mMidPage.getToolBar().hideMoreMenu();
				}
			}
		});

		setBgAlpha(mBgAlpha);

		MiniqbStateManager.getInstance().addStateObserver(
				"MINIQB_STATE_SHOW_IMAGE", this);
	}

	/**
	 * Returns null while there is no host activity, so callers must check; a later call tries
	 * again.
	 */
	public static BrowserMenu getInstance() {
		if (null == mInstance) {
			Activity activity = BaseUiManager.getInstance().getHostActivity();
			if (activity != null) {
				mInstance = new BrowserMenu(activity);
			}
		}
		return mInstance;
	}

	public static boolean isShowing() {
		return sIsShowing;
	}

	public static void setIsShowing(boolean isShowing) {
		sIsShowing = isShowing;
	}

	private BrowserMenu(Context context) {
		mContext = context;
		init();
	}

	/**
	 * Runs on each show. The first call prepares the content and adds the panel, and later calls
	 * re-apply params only when a rotation was flagged. In every case the panel is then reset to
	 * its hidden start and the layer is left invisible until the show start action reveals it.
	 */
	private void addBrowserMenuRootView() {

		if (null == mContentView) {
			return;
		}

		if (mFirst) {
			mContentView.prepareContent();
			mFloatViewManager.addViewToMenuLayer(mContentView,
					updateContentViewParams(mContentView.getLayoutParams()));
			mFloatViewManager.updateMenuLayerLayoutParams();
			mFirst = false;
		} else if (mScreenRotated) {
			// Resume the attached state since we are in rotating state
			mScreenRotated = false;

			mFloatViewManager.updateMenuView(mContentView,
					updateContentViewParams(mContentView.getLayoutParams()));
			mFloatViewManager.updateMenuLayerLayoutParams();
		}

		setInitialTranslation(true);

		mFloatViewManager.setMenuLayerVisibity(View.INVISIBLE);
	}

	/**
	 *
	 * @param resetY
	 *            了解最初状态y==menuHeight，动画目标状态y == 0
	 */
	private void setInitialTranslation(boolean resetY) {
		// The total is the header plus the content height; translating by it puts the panel fully
		// below its resting place. For example, a 380 px panel starts at translationY 380 and
		// animates to 0.
		int totalHeight = mContentView.updateContentHeight(1);
		if (resetY) {
			ViewCompat.setTranslationY(mContentView, totalHeight);
		}
		// Without resetY, alpha is reset to 0 only when it is at the peak value.
		if (resetY || mBgAlpha == BG_MAX_ALPHA) {
			setBgAlpha(0);
		}
		if (resetY) {
			LogUtils.d(TAG,
					"setInitialTrasnlation-->y="
							+ ViewCompat.getTranslationY(mContentView));
		}
	}

	/**
	 * Reuses the existing params when they are FrameLayout ones, and otherwise creates
	 * match-parent params. Either way the height becomes the full panel height and the panel is
	 * pinned bottom-right.
	 */
	private FrameLayout.LayoutParams updateContentViewParams(
			ViewGroup.LayoutParams layoutParams) {
		if (null == mContentView) {
			return null;
		}

		// Set the default params here
		FrameLayout.LayoutParams params;

		if (layoutParams != null
				&& layoutParams instanceof FrameLayout.LayoutParams) {
			params = (FrameLayout.LayoutParams) layoutParams;
		} else {
			params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// Update the layout-params
		params.height = mContentView.updateContentHeight(1);
		params.gravity = Gravity.RIGHT | Gravity.BOTTOM;

		return params;
	}

	/**
	 * Toolbar items stay hidden while the menu is open; hide calls showToolBarItem to bring them
	 * back.
	 */
	public void show() {
		// 展现更多菜单时，底部按钮暂时不响应用户的点击事件
		MidPageController.getInstance();
		if (MidPageController.mMidPage != null) {
			MidPageController.getInstance();
			MidPageView view = MidPageController.mMidPage;
			view.hideToolBarItem();
		}
		if (null != mContentView) {
			setIsShowing(true);
			addBrowserMenuRootView();
			// The following statement only sets the duration, curve and actions; the slide itself
			// starts with the translationY call after it.
			mContentView.updateStatus();

			// 展现菜单的动画
			QBViewPropertyAnimator
					.animate(mContentView)
					.setDuration(BrowserMenu.SHOW_ANIM_DURATION)
					.setInterpolator(new CurvedInterpolator(1))
					.withStartAction(getAnimRunnable(RUNNABLE_TYPE_SHOW_START))
					.withEndAction(getAnimRunnable(RUNNABLE_TYPE_SHOW_END));

			// Update the translation-y
			QBViewPropertyAnimator.animate(mContentView)
					.translationY(0).start();

			// Update the alpha
			QBIntEvaluator alphaEvaluator = new QBIntEvaluator();
			// Runs alongside the slide for the same duration and moves the property named bgAlpha,
			// which matches setBgAlpha and getBgAlpha, to 102.
			QBObjectAnimator alphaShowAnim = QBObjectAnimator.ofObject(this,
					"bgAlpha", alphaEvaluator, BG_MAX_ALPHA);
			alphaShowAnim.setDuration(BrowserMenu.SHOW_ANIM_DURATION);
			alphaShowAnim.start();
		}
	}

	public void hide() {

		if (null != mContentView) {
			MidPageController.getInstance();
			if (MidPageController.mMidPage != null) {
				MidPageController.getInstance();
				MidPageView view = MidPageController.mMidPage;
				view.showToolBarItem();
			}
			setIsShowing(false);
			QBViewPropertyAnimator
					.animate(mContentView)
					.setDuration(BrowserMenu.HIDE_ANIM_DURATION)
					.setInterpolator(new CurvedInterpolator(1))
					.withEndAction(getAnimRunnable(RUNNABLE_TYPE_HIDE_END));
			// The panel slides down by its laid-out height, and the layer becomes invisible only
			// in the end action.
			QBViewPropertyAnimator.animate(mContentView)
					.translationY(mContentView.getHeight()).start();

			QBIntEvaluator alphaEvaluator = new QBIntEvaluator();
			QBObjectAnimator alphaHideAnim = QBObjectAnimator.ofObject(this,
					"bgAlpha", alphaEvaluator, 0);
			alphaHideAnim.setDuration(BrowserMenu.HIDE_ANIM_DURATION);
			alphaHideAnim.start();
		}
	}

	Runnable mShowEndRunnable = null;
	Runnable mShowStartRunnable = null;
	Runnable mHideEndRunnable = null;

	/**
	 * Each runnable is created on first request and the same object is returned afterwards. An
	 * unknown type returns null.
	 */
	Runnable getAnimRunnable(byte type) {
		Runnable run = null;
		switch (type) {
		case RUNNABLE_TYPE_SHOW_START:

			if (null == mShowStartRunnable) {
				mShowStartRunnable = new Runnable() {
					@Override
					public void run() {
						LogUtils.d(
								TAG,
								"show start!! transY="
										+ ViewCompat
												.getTranslationY(mContentView));
						// The layer was made invisible in addBrowserMenuRootView, so the panel
						// appears only once the slide begins.
						mFloatViewManager.setMenuLayerVisibity(View.VISIBLE);

						// 菜单项弹出的同时
						// 多标签管理器和消息泡弹出时都要切换到最前面
						MidPageView miniqbView = MidPageController.mMidPage;
						if (miniqbView != null && miniqbView.isMsgBubbleShown()) {
							// 将消息泡及菜单浮层切换到最前面
							mFloatViewManager.brintToFontBefore();
						}
						mContentView.updateStatus();
					}
				};
			}

			run = mShowStartRunnable;
			break;

		case RUNNABLE_TYPE_SHOW_END:

			if (null == mShowEndRunnable) {
				mShowEndRunnable = new Runnable() {
					@Override
					public void run() {
						Log.d(TAG,
								"show end!! transY="
										+ ViewCompat
												.getTranslationY(mContentView));
						mContentView.setEnabled(true);
					}
				};
			}

			run = mShowEndRunnable;
			break;

		case RUNNABLE_TYPE_HIDE_END:

			if (null == mHideEndRunnable) {
				mHideEndRunnable = new Runnable() {
					@Override
					public void run() {
						Log.d(TAG,
								"hide end!! transY="
										+ ViewCompat
												.getTranslationY(mContentView));
						mFloatViewManager.setMenuLayerVisibity(View.INVISIBLE);
					}
				};
			}

			run = mHideEndRunnable;
			break;
		}
		return run;
	}

	/**
	 * Pushes the alpha to the layer before storing it. It is called from init,
	 * setInitialTranslation and both alpha animations.
	 */
	public void setBgAlpha(int alpha) {
		// Update the menu layer's background
		mFloatViewManager.setMenuLayerBackgroundAlpha(alpha);

		this.mBgAlpha = alpha;
	}

	public int getBgAlpha() {
		return mBgAlpha;
	}

	public void onMenuGrayBtnPressed(String filterId, String filterApkId) {
		onMenuGrayBtnPressed(filterId, filterApkId, null);
	}

	public void onMenuGrayBtnPressed(String filterId, String filterApkId,
                                     Intent extra) {

	}

	@Override
	public void onStateChanged(String stateName, Object stateValue) {
		// Only a Boolean value for the show-image state is applied; any other state or type is
		// ignored.
		if ("MINIQB_STATE_SHOW_IMAGE".equals(stateName)
				&& stateValue instanceof Boolean) {
			boolean isNoImage = (Boolean) stateValue;
			this.switchAutoImage(isNoImage);
		}
	}

}
