/*
 * Builds a transparent overlay that fills the player, with a top bar holding back, menu, download,
 * small-window and share buttons, and a bottom bar holding a rotate button. Clicks, touches and
 * keys on it are sent to the H5VideoPlayer and the media controller. The constructor's Handler
 * runs three delayed jobs: hiding the top bar, closing the drop-down menu, and asking the parent
 * to lay out again. updateUIState reads player and controller state and sets every button's
 * visibility. When the tools bar is shorter than TOOLS_BAR_MIN_HEIGHT, the text buttons are hidden
 * and their actions move into the menu button's drop-down. As an IMenuContainer, the panel gives
 * up focus while a menu view is shown and takes it back when that view is hidden.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.player.ui.base.VideoImageButton;
import com.tencent.mtt.video.internal.player.ui.base.VideoTextButton;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.mtt.video.internal.utils.DomainUtils;
import com.tencent.mtt.video.internal.utils.PackageUtils;
import com.tencent.tbs.common.MTT.ShareVideoInfo;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;

import java.util.ArrayList;

public class VideoSameFullScreenPanel extends FrameLayout implements View.OnClickListener,
		View.OnTouchListener,IMenuContainer {
	/**
	 * Set through setPlayer. The window visibility and focus callbacks and most other methods use
	 * it without a null check, so setPlayer must be called before the panel is attached to a
	 * window.
	 */
	private H5VideoPlayer mPlayerController = null;
    private static final int ID_SWITCH_LITE = 1;
    public static final int MENUDIALOG_ITEM_CACHE = -64760;
    public static final int MENUDIALOG_ITEM_LITE_WND = -64761;
    /**
     * One id is shared by the share button and the share menu item, so onClick handles both alike.
     * Being an Integer, it is unboxed when compared with getId().
     */
    private static final Integer MENUDIALOG_ITEM_SHARE = -64759;
    /**
     * Message codes handled by the Handler built in the constructor.
     */
    protected static final int MSG_HIDE_TOOLS_BAR = 1;
    protected static final int MSG_HIDE_MENU = 2;
    protected static final int MSG_REQUEST = 3;
	private VideoImageButton ratoteButton = null;
	Handler mHandler = null;
	/**
	 * Pixel height that separates normal mode from compact mode in updateUIState; the bars are
	 * built with this same height.
	 */
	public final static int TOOLS_BAR_MIN_HEIGHT = VideoResources.getDimensionPixelSize("video_dp_69");
	H5VideoMediaController mMediaController = null;

	public VideoSameFullScreenPanel(Context context,H5VideoMediaController mediaController) {
		super(context);
		mMediaController = mediaController;
		mContext = context;
		// The no-argument Handler binds to the looper of the constructing thread, so every delayed
		// message runs on that thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_HIDE_TOOLS_BAR:
					hideToolsBar();
					break;
				case MSG_HIDE_MENU:
					dissmissMenuView();
					break;
				case MSG_REQUEST:
					request();
					break;
				}
			}

		};
		// initSelf sizes the panel and sets the touch listener. initChildren adds the top bar
		// before the bottom bar, so where they overlap the bottom bar is drawn on top.
		initSelf();
		initChildren();
	}
	/**
	 * Runs through MSG_REQUEST after window changes and does nothing while the panel has no
	 * parent.
	 */
	private void request(){
		if(getParent()!=null){
			getParent().requestLayout();
		}
	}
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		LogUtils.d("VideoSameFullScreenPanel", "onWindowVisibilityChanged");
		super.onWindowVisibilityChanged(visibility);
		mPlayerController.updateSystemNavigationBar(this);
		// Pending MSG_REQUEST messages are not removed first, so several visibility or focus
		// changes can queue several relayouts.
		mHandler.sendEmptyMessageDelayed(MSG_REQUEST, 800);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		LogUtils.d("VideoSameFullScreenPanel", "onWindowFocusChanged");
		mPlayerController.updateSystemNavigationBar(this);
		mHandler.sendEmptyMessageDelayed(MSG_REQUEST, 2800);
	}

	/**
	 * Removes the whole top bar, back button included; nothing in this class adds it back.
	 */
	void hideToolsBar() {
		removeView(mTopBarContainer);
	}

	private void initChildren() {
		initTopBar();
		initButtomBar();
	}

	private LinearLayout mButtomBarContainer;

	private void initButtomBar() {
		mButtomBarContainer = new LinearLayout(mContext);
		LayoutParams lp = null;
		{
			// -1 is MATCH_PARENT, so the bar spans the full width at a fixed height along the
			// bottom edge.
			lp = new LayoutParams(-1, VideoResources.getDimensionPixelSize("video_dp_69"));
			lp.gravity = Gravity.BOTTOM;
			mButtomBarContainer.setLayoutParams(lp);
		}
		mButtomBarContainer.setOrientation(LinearLayout.HORIZONTAL);
		mButtomBarContainer.setGravity(Gravity.CENTER);
		{
			mButtomBarContainer.setBackgroundDrawable(VideoResources
					.getDrawable("video_same_bottom_bg"));
		}
		addView(mButtomBarContainer);

		// Starts GONE; only updateRotateBtn makes it visible. Its id 63 has no case of its own in
		// onClick, so clicks reach mMediaController.onClick.
		ratoteButton = new VideoImageButton(mContext);
		ratoteButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		ratoteButton.setImageDrawable("video_rotate_protrait_btn_fg");
		ratoteButton.setId(63);
		
		LinearLayout.LayoutParams lp2 = null;
		int iRoate = VideoResources.getDimensionPixelSize("video_dp_2");
		int iBottomBarHeight = VideoResources.getDimensionPixelSize("video_dp_50");
		// Square button whose side is video_dp_50 plus video_dp_2 pixels.
		lp2 = new LinearLayout.LayoutParams(iRoate+iBottomBarHeight,
							iRoate+iBottomBarHeight);
		lp2.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		ratoteButton.setLayoutParams(lp2);
		ratoteButton.setOnClickListener(this);
		ratoteButton.setVisibility(View.GONE);
		
		// The weighted blank view takes all spare width and pushes the rotate button to the right
		// end.
		View blankView = getBlankView();
		mButtomBarContainer.addView(blankView);
		mButtomBarContainer.addView(ratoteButton);
	}

	private VideoImageButton mBackBtn;
	private VideoImageButton mMenuBtn;
	private VideoTextButton mDonwloadBtn;
	private VideoTextButton mLiteWndBtn;
	private VideoTextButton mShareBtn;
	private LinearLayout mTopBarContainer;
	private Context mContext = null;
	private VideoMenuAnimationView mMenuView = null;

	private void initTopBar() {
		mTopBarContainer = new LinearLayout(mContext);
		LayoutParams lp = null;
		{
			lp = new LayoutParams(-1, VideoResources.getDimensionPixelSize("video_dp_69"));
			lp.gravity = Gravity.TOP;
			mTopBarContainer.setLayoutParams(lp);
		}
		mTopBarContainer.setOrientation(LinearLayout.HORIZONTAL);
		{
			mTopBarContainer.setBackgroundDrawable(VideoResources
					.getDrawable("video_same_top_bg"));
		}
		addView(mTopBarContainer);

		mBackBtn = new VideoImageButton(mContext);
		mBackBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mBackBtn.setBackgroundColor(Color.TRANSPARENT);
		mBackBtn.setImageDrawable("video_back");
		// Id 32 makes onClick exit playback.
		mBackBtn.setId(32);
		mBackBtn.setOnClickListener(this);

		LinearLayout.LayoutParams lp2 = null;
		lp2 = new LinearLayout.LayoutParams(VideoResources.getDimensionPixelSize("video_dp_32"),
											VideoResources.getDimensionPixelSize("video_dp_40"));
		lp2.topMargin = VideoResources.getDimensionPixelSize("video_dp_8");
		lp2.leftMargin = VideoResources.getDimensionPixelSize("video_dp_8");
		lp2.gravity = Gravity.TOP;
		mTopBarContainer.addView(mBackBtn, lp2);

		{
			// The blank view splits the bar, leaving the back button on the left and pushing the
			// buttons added after it to the right.
			View blankView = getBlankView();
			mTopBarContainer.addView(blankView);
		}
		{
			mMenuBtn = new VideoImageButton(mContext);
			mMenuBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			mMenuBtn.setBackgroundColor(Color.TRANSPARENT);
			mMenuBtn.setImageDrawable("video_menu_btn_fg");
			// Id 35 makes onClick toggle the drop-down menu. The button stays GONE until
			// updateMenuBtn decides otherwise.
			mMenuBtn.setId(35);
			mMenuBtn.setOnClickListener(this);
			int bottomBarHeight = VideoResources.getDimensionPixelSize("video_dp_50");

			LinearLayout.LayoutParams mMenuBtnParams = new LinearLayout.LayoutParams(
					bottomBarHeight,VideoResources.getDimensionPixelSize("video_dp_40"));
			mMenuBtnParams.gravity = Gravity.RIGHT | Gravity.TOP;
			mMenuBtnParams.topMargin = VideoResources.getDimensionPixelSize("video_dp_8");
			mMenuBtn.setVisibility(View.GONE);
			mTopBarContainer.addView(mMenuBtn, mMenuBtnParams);
		}
		// Call order sets the left-to-right order after the menu button: download, small window,
		// share.
		addCacheButton();
		addLiteWndButton();
		addShareBtn();
	}

	void addCacheButton() {
		mDonwloadBtn = new VideoTextButton(mContext);
		mDonwloadBtn.setBackgroundColor(Color.TRANSPARENT);
		// Id 62 has no case of its own in onClick, so a click goes to mMediaController.onClick.
		// createMenuView reuses this id for its download item.
		mDonwloadBtn.setId(62);
		mDonwloadBtn.setText(VideoResources.getString("video_download"));
		mDonwloadBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, VideoResources.getDimensionPixelSize("video_dp_15"));
		mDonwloadBtn.setOnClickListener(this);
		mDonwloadBtn.setMaxLines(1);
		int width = VideoResources.getDimensionPixelSize("video_dp_46");
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,VideoResources.getDimensionPixelSize("video_dp_40"));
		btnParams.gravity = Gravity.TOP;
		mDonwloadBtn.setVisibility(View.GONE);
		btnParams.rightMargin = VideoResources.getDimensionPixelSize("video_dp_8");
		btnParams.topMargin = VideoResources.getDimensionPixelSize("video_dp_8");
		mTopBarContainer.addView(mDonwloadBtn, btnParams);
	}

	void addLiteWndButton() {
		mLiteWndBtn = new VideoTextButton(mContext);
		mLiteWndBtn.setBackgroundColor(Color.TRANSPARENT);
		// onClick maps this id to a switch from this screen to the small-window screen.
		mLiteWndBtn.setId(ID_SWITCH_LITE);
		mLiteWndBtn.setOnClickListener(this);
		mLiteWndBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, VideoResources.getDimensionPixelSize("video_dp_15"));
		String text = VideoResources.getString("video_switch_win")
				+ VideoResources.getString("video_switch_win_play");
		mLiteWndBtn.setText(text);
		int width = VideoResources.getDimensionPixelSize("video_dp_46");
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,VideoResources.getDimensionPixelSize("video_dp_40"));
		btnParams.rightMargin = VideoResources.getDimensionPixelSize("video_dp_8");
		btnParams.topMargin = VideoResources.getDimensionPixelSize("video_dp_8");
		btnParams.gravity = Gravity.TOP;
		mTopBarContainer.addView(mLiteWndBtn, btnParams);
		mLiteWndBtn.setVisibility(View.GONE);
	}

	void addShareBtn() {
		mShareBtn = new VideoTextButton(mContext);
		mShareBtn.setBackgroundColor(Color.TRANSPARENT);
		mShareBtn.setId(MENUDIALOG_ITEM_SHARE);
		mShareBtn.setOnClickListener(this);
		mShareBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, VideoResources.getDimensionPixelSize("video_dp_15"));
		mShareBtn.setText(VideoResources.getString("video_menu_item_share"));
		int width = VideoResources.getDimensionPixelSize("video_dp_46");
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,VideoResources.getDimensionPixelSize("video_dp_40"));
		btnParams.rightMargin = VideoResources.getDimensionPixelSize("video_dp_8");
		btnParams.topMargin = VideoResources.getDimensionPixelSize("video_dp_8");
		btnParams.gravity = Gravity.TOP;
		mTopBarContainer.addView(mShareBtn, btnParams);
		mShareBtn.setVisibility(View.GONE);
	}

	/**
	 * Returns a new view on each call, because a view can have only one parent and each bar needs
	 * its own spacer.
	 */
	private View getBlankView() {
		View blankView = new View(mContext);
		LinearLayout.LayoutParams lp2;
		lp2 = new LinearLayout.LayoutParams(-1, -1);
		lp2.weight = 1;
		blankView.setLayoutParams(lp2);
		blankView.setBackgroundColor(Color.TRANSPARENT);
		return blankView;
	}

	/**
	 * The touch listener lets a tap anywhere on the panel close an open menu.
	 */
	private void initSelf() {
		LayoutParams layoutParams = new LayoutParams(-1, -1);
		setLayoutParams(layoutParams);
		setBackgroundColor(Color.TRANSPARENT);
		setOnTouchListener(this);
	}

	/**
	 * Enabling does nothing if the panel already has focus, so repeated calls don't request focus
	 * again. FOCUS_AFTER_DESCENDANTS lets children take focus first. Disabling always clears
	 * focus, so keys can reach a shown menu view.
	 */
	private void setFocusEnable(boolean enabled) {
		if (enabled) {
			if (!hasFocus()) {
				setFocusable(true);
				setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
				setFocusableInTouchMode(true);
				requestFocus();
			}
		} else {
			setFocusable(false);
			setFocusableInTouchMode(false);
			clearFocus();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean ret = false;
		// The touch is consumed only when it closes a visible menu; otherwise false is returned
		// and the event continues.
		if (mMenuView != null && mMenuView.isShown()) {
			ret = true;
			dissmissMenuView();
		}
		return ret;
	}

	public void setPlayer(H5VideoPlayer playerController) {
		mPlayerController = playerController;
	}

	@Override
	public void onClick(View v) {
		// Share. If both the PackageUtils check and the DomainUtils check on the page URL pass, a
		// VIEW intent is sent to a fixed package; otherwise an in-panel share controller is shown.
		if (v.getId() == MENUDIALOG_ITEM_SHARE) {
			dissmissMenuView();
			if (PackageUtils.isSpecificQbInstalled(mContext, 7200000) && DomainUtils.isCallQbShare(mPlayerController.getWebUrl())) {
	            Intent intent = new Intent();
	            intent.setData(Uri.parse("mttbrowser://url=qb://share"));
	            intent.setAction(Intent.ACTION_VIEW);
	            ShareVideoInfo videoInfo = new ShareVideoInfo();
	            videoInfo.sTitle = mPlayerController.getVideoTitle();
	            videoInfo.sUrl = mPlayerController.getVideoUrl();
	            
	            intent.putExtra("title", mPlayerController.getVideoTitle());
	            intent.putExtra("url", mPlayerController.getWebUrl());
	            intent.putExtra("sharePicUrl", "http://res.example/hotvideo/res/img/videoshare.png");
	            intent.putExtra("eShareChannel", 15);
	            // The "url" extra carries the page URL, while customInfo carries serialized
	            // ShareVideoInfo with the title and the video URL.
	            intent.putExtra("customInfo", videoInfo.toByteArray());
	            intent.setPackage("com.tencent.mtt");
	            // startActivity throws if no activity handles the intent. The catch stops the
	            // exception there, so in that case the stat is not recorded.
	            try {
					mContext.startActivity(intent);
					TBSStatManager.getInstance().userBehaviorStatistics("ADNT90");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else {
				// A new controller is built on every click and kept in mShareMenu so
				// dispatchKeyEvent can send keys to it.
				mShareMenu = new VideoShareController(mContext,mMediaController,this,VideoResources.getDimensionPixelSize("video_dp_48"),1);
				mShareMenu.show();
				TBSStatManager.getInstance().userBehaviorStatistics("ADNT73");
			}
		}else if(v.getId() == 32){
			mPlayerController.doExitPlay(false);
			dissmissMenuView();
		}else if(v.getId() == ID_SWITCH_LITE){
			mMediaController.doSwitchSameFullScrreenToLiteScreen();
			dissmissMenuView();
		}else if(v.getId() == 35){
			if(mMenuView!=null && mMenuView.isShown()){
				dissmissMenuView();
			}else{
				showMenuView();
			}
		}else{
			// Any other id, such as download or rotate, first closes the menu and is then passed
			// to the media controller.
			dissmissMenuView();
			mMediaController.onClick(v);
		}
	}

	private VideoShareController mShareMenu = null;

	/**
	 * Kept here instead of being handed to View, so dispatchKeyEvent can offer each key to it
	 * first.
	 */
	private OnKeyListener mKeyListener;

	@Override
	public void setOnKeyListener(OnKeyListener l) {
		mKeyListener = l;
	}

	/**
	 * Key code of the last ACTION_DOWN handled below, either KEYCODE_BACK or -1. An ACTION_UP
	 * exits only when the matching down was BACK.
	 */
	private int mKeyDownCode;

	/**
	 * Order: the external listener, then a visible share menu, then the panel's own handling. A
	 * BACK down is consumed and recorded, and the BACK up then calls doExitPlay. Every ACTION_UP
	 * reaching the final stage is consumed, even when its down went to super.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		{
			if (mKeyListener != null
					&& mKeyListener.onKey(this, event.getKeyCode(), event)) {
				ret = true;
			} else {
				boolean needDispatch = false;
				if (mShareMenu != null && mShareMenu.isShowing()) {
					needDispatch = mShareMenu.dispatchKeyEvent(event);
					if(needDispatch){
						// When the share menu consumes the key, the panel takes focus again if it
						// lacks it.
						setFocusEnable(true);
						ret = true;
					}
				} 
				if (!needDispatch) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						switch (event.getKeyCode()) {
						case KeyEvent.KEYCODE_BACK: {
							mKeyDownCode = KeyEvent.KEYCODE_BACK;
							ret = true;
						}
							break;
						default: {
							mKeyDownCode = -1;
							ret = super.dispatchKeyEvent(event);
						}
						}
					} else if (event.getAction() == KeyEvent.ACTION_UP) {
						if (mKeyDownCode == KeyEvent.KEYCODE_BACK) {
							mPlayerController.doExitPlay(false);
						}
						ret = true;
					} else {
						ret = super.dispatchKeyEvent(event);
					}
				}
			}
		}
		return ret;
	}
	
    public void updateUIState(int playerState) {
    	// Button visibility is recomputed only in the played state, but the focus update below
    	// runs every time.
    	if(mPlayerController.isPlayedState()){
    		boolean isToolsBarMinMode = false;
    		// Compact mode. For example, a tools-bar height below the video_dp_69 pixel size hides
    		// the bottom bar and the top text buttons.
    		isToolsBarMinMode = mMediaController.getFakeFullScreenToolsBarHeight() < TOOLS_BAR_MIN_HEIGHT;
    		updateButtomBar(isToolsBarMinMode);
    		updateRotateBtn(mPlayerController.isVideoPortraitMode());
    		updateDownloadBtn(isToolsBarMinMode);
    		updateLiteWndBtn(isToolsBarMinMode);
    		updateShareMenuBtn(isToolsBarMinMode);
    		updateMenuBtn(isToolsBarMinMode);
    	}
    	// The panel takes focus only when the screen mode equals 107; in every other mode it drops
    	// focus.
    	if(mPlayerController.getScreenMode()==107){
    		setFocusEnable(true);
    	}else {
    		setFocusEnable(false);
    	}
    }
    
    private void updateMenuBtn(boolean isToolsBarMinMode){
    	if(!mPlayerController.isX5CoreVR()){
    		// Outside X5 VR, the button shows only in compact mode, and only if small window,
    		// download, or the can(1) check that createMenuView uses for its share item would give
    		// the menu at least one entry.
    		mMenuBtn.setVisibility((!isToolsBarMinMode||(disableLiteWndBtn()&&disableDownload()&&!mMediaController.can(1))) ? View.GONE : View.VISIBLE);
    	}else{
    		// In X5 VR the compact flag is ignored, and only the entry check decides.
    		mMenuBtn.setVisibility((disableLiteWndBtn()&&disableDownload()&&!mMediaController.can(1)) ? View.GONE : View.VISIBLE);
    	}
    }

    void updateShareMenuBtn(boolean isToolsBarMinMode) {
    	mShareBtn.setVisibility(isToolsBarMinMode || disableShareBtn() ? View.GONE : View.VISIBLE);
    }
    
    private boolean disableShareBtn() {
		boolean featureEnable = H5VideoMediaController.isVideoDownloadShareBtnEnable(mContext);
    	// Share is off in either VR mode, when can(1) is false, or when the download/share feature
    	// flag is off.
    	return mPlayerController.isVRMode() || mPlayerController.isX5CoreVR() || !mMediaController.can(1) || !featureEnable;
	}
    
    
    private void updateLiteWndBtn(boolean isToolsBarMinMode){
    	mLiteWndBtn.setVisibility(isToolsBarMinMode||disableLiteWndBtn() ? View.GONE : View.VISIBLE);
    }
    
    private boolean disableLiteWndBtn() {
		// No small window in either VR mode or when the player does not support it.
		return mPlayerController.isVRMode() || mPlayerController.isX5CoreVR() || !mPlayerController.supportLiteWnd();
	}
    
    
    private void updateDownloadBtn(boolean isToolsBarMinMode){
    	mDonwloadBtn.setVisibility(isToolsBarMinMode||disableDownload() || mPlayerController
				.isX5CoreVR() ? View.GONE : View.VISIBLE);
    }
    
    private boolean disableDownload() {
		boolean featureEnable = H5VideoMediaController.isVideoDownloadShareBtnEnable(mContext);
		// Download is off for live streams, videos that can't be downloaded, VR mode, or when the
		// feature flag is off. The X5 VR case is checked separately in updateDownloadBtn.
		return mPlayerController.isLiveStreaming()||!mPlayerController.canDownloadVideo()||mPlayerController.isVRMode()||!featureEnable;
	}

	private void updateRotateBtn(boolean isProtrait){
    	boolean bIsAdapt = false;
		// Rotate is hidden when the video is portrait and the page video is taller than
		// VideoManager's width; for example, a height of 1200 against a width of 1080 hides it.
		if(isProtrait&&mMediaController.getPageVideoHeight()>VideoManager.getInstance().getWidth()){
			bIsAdapt = true;
		}
		ratoteButton.setVisibility(bIsAdapt||mPlayerController.isVRMode()||mPlayerController.isX5CoreVR() ? View.GONE : View.VISIBLE);
    }
    
    private void updateButtomBar(boolean isToolsBarMinMode){
    	// The bottom bar, and with it the rotate button, is hidden in compact mode and in either
    	// VR mode.
    	mButtomBarContainer.setVisibility(isToolsBarMinMode||mPlayerController.isX5CoreVR()||mPlayerController.isVRMode() ? View.GONE : View.VISIBLE);
    }


	/**
	 * Builds a new menu on every call and schedules it to close after 3000 ms. Pending
	 * MSG_HIDE_MENU messages are removed first, so an older timer cannot close this menu early.
	 */
	public void showMenuView() {
		mMenuView = createMenuView();
		addView(mMenuView);
		mMenuView.prepairAnimation(1);
		mMenuBtn.setBtnStatus(3);
		mHandler.removeMessages(MSG_HIDE_MENU);
		mHandler.sendEmptyMessageDelayed(MSG_HIDE_MENU, 3000);
	}

	/**
	 * Labels and ids are parallel lists sharing each index, in the order small window, download,
	 * share. The ids match the top-bar buttons, so onClick treats a menu item and its button the
	 * same way.
	 */
	VideoMenuAnimationView createMenuView() {
		ArrayList<String> menuItems = new ArrayList<String>();
		ArrayList<Integer> itemsId = new ArrayList<Integer>();
		
		if(!disableLiteWndBtn()){
			String text = VideoResources.getString("video_switch_win") + VideoResources.getString("video_switch_win_play");
			menuItems.add(text);
			itemsId.add(ID_SWITCH_LITE);
		}
		if(!disableDownload()) {
			menuItems.add(VideoResources.getString("video_download"));
			itemsId.add(62);
		}

		 if (mMediaController.can(1)) {
			menuItems.add(VideoResources.getString("video_menu_item_share"));
			itemsId.add(MENUDIALOG_ITEM_SHARE);
		 }

		VideoMenuAnimationView menu = new VideoMenuAnimationView(
				mContext, menuItems, itemsId,this,
				getHeight());
		menu.setBackgroundDrawable(VideoResources.getDrawable("video_frame_adv_bkg"));
		// Width is video_dp_138 and height is the menu's own total; the menu sits at the top
		// right, video_dp_48 from the top.
		android.widget.FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				VideoResources.getDimensionPixelSize("video_dp_138"), menu.getTotalHeight());
		{
			layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
			layoutParams.topMargin = VideoResources.getDimensionPixelSize("video_dp_48");
			layoutParams.rightMargin = VideoResources.getDimensionPixelSize("video_dp_4");
		}
		menu.setLayoutParams(layoutParams);
		return menu;
	}

	/**
	 * Called on most clicks and by MSG_HIDE_MENU. It resets the menu button's status and clears
	 * mMenuView so later isShown checks find no menu.
	 */
	public void dissmissMenuView() {
		if (mMenuView != null) {
			mMenuView.prepairAnimation(2);
		}
		removeView(mMenuView);
		mMenuBtn.setBtnStatus(0);
		mMenuView = null;
	}
	
	/**
	 * Recomputes every visibility from current state, because compact mode depends on the
	 * tools-bar height.
	 */
	public void onToolsBarHeightChanged(int height) {
		updateUIState(mPlayerController.getPlayerState());
	}
	@Override
	public void reqShowMenu(View v) {
		// Adding a view that already has a parent throws, so the view is added only when it has
		// none. The panel then drops focus so the menu view can receive keys.
		if(v.getParent()==null){
			addView(v);
		}
		setFocusEnable(false);
	}

	@Override
	public void reqHideMenu(View v) {
		// Removes the view and takes focus back, so dispatchKeyEvent handles keys here again.
		super.removeView(v);
		setFocusEnable(true);
	}

	@Override
	public int getContainerHeight() {
		return getHeight();
	}
}
