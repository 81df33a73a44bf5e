/*
 * Overlay panel for inline (non-fullscreen) playback, with a centered play button, a right-side
 * column of function buttons and a top-right fullscreen button. The constructor fills shared size
 * fields from resources, builds a main-thread handler and creates the buttons, but attaches only
 * the play button. updateUIState later decides, from URL domain rules, settings and player
 * capabilities, whether the lite-window button or the fullscreen button is attached. Clicks go
 * through onClick by view id to the player or the media controller. A touch restores the
 * fullscreen button to full opacity and starts a 5-second timer that dims it again. setPlayer and
 * setH5VideoMediaController must run before state updates, clicks or window visibility changes,
 * since those dereference both.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.engine.VideoSettingManager;
import com.tencent.mtt.video.internal.player.H5VideoPlayer;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.mtt.video.internal.utils.DomainUtils;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;

public class VideoInlinePanel extends FrameLayout implements View.OnClickListener, View.OnTouchListener
		{
	
	/**
	 * Multiplied by FUNCS_BTN_HEIGHT to give FUNCS_CONTAINER_HEIGHT.
	 */
	static final int FUNCS_BTNS_COUNTS = 3;			//3个功能按钮	
	
	static final float HIDE_POPORTION = 2.5f;
	
	static final float ALPHA_1_0 = 1.0f;			//1.0透明
	static final float ALPHA_0_5 = 0.6f;
	
	/**
	 * Static and overwritten from resources by every constructor, so all panels share the latest
	 * values.
	 */
	public static int FUNCS_BTN_WITDH = 150;
	public static int FUNCS_BTN_HEIGHT = 120;
	public static int EXPAND_BTN_HEIGHT = 0;
	public static int EXPAND_BTN_WIDTH = 0;
	public static int FUNCS_CONTAINER_HEIGHT = 0;	//容器 高
	
	/**
	 * View ids given to the buttons; onClick switches on them.
	 */
	private static final int ID_DROP_DOWN = 1;
	public static final int ID_FULL_SCREEN = 2;		//切换到全屏按钮
	public static final int ID_DOWNLOAD = 3;
	public static final int ID_LITE_WND = 4;		//切换到小窗按钮
	private static final int ID_BTN_PLAY = 5;		//播放按钮	
	
	private static final int ANIMA_DURATION = 90;
	private static final int ALPHA_DURATION = 160;	
	/**
	 * Message codes handled by mHandler.
	 */
	private static final int MSG_HIDE_CONTROLS = 1;
	protected static final int MSG_CLEAR_FISRT_CLICK = 2;
	
	//当前的控制器
	private H5VideoMediaController mH5VideoMediaController;
	
	//播放器对象
	H5VideoPlayer mPlayer;
	
	//播放按钮
	private ImageButton mTriggerPlayBtn;
	
	//切换到全屏按钮
	private View mFullScreenBtn;
	
	//切换到小窗按钮
	private Button mLiteWndBtn;
	
	private ImageButton mPullOutBtn;

	private ImageView mTopFullScreenBtn;
	
	private AnimationSet mPullOutAnimation;
	
	private AnimationSet mBackInAnimation; 
	
	//上下文
	private Context mContext;
	
	/**
	 * Bound to the main looper, so the dimming and click-reset messages run on the UI thread.
	 */
	Handler mHandler = null;
	
	protected String TAG = "VideoInlinePanel";
	
	LinearLayout mBtnContainer = null;
	
	public void setPlayer(H5VideoPlayer player)
	{
		mPlayer = player;
	}

	
	/**
	 * Builds a 40x30 dp transparent button whose text is blue while pressed or focused and white
	 * otherwise; the empty state set last matches every state, which is why it must come after the
	 * other two.
	 */
	public static Button createLiteWndBtn(Context ctx, String text, int btnId, OnClickListener onClickListener){
		Button button = new Button(ctx);
		int mWidth = VideoResources.getDimensionPixelSize("video_dp_40");
		int mHeight = VideoResources.getDimensionPixelSize("video_dp_30");
		LinearLayout.LayoutParams lp  = new LinearLayout.LayoutParams(mWidth,mHeight);
		button.setLayoutParams(lp);
		button.setText(text);
		button.setId(btnId);
		button.setGravity(Gravity.CENTER);
		button.setBackgroundColor(Color.TRANSPARENT);
		int fontColor = Color.rgb(36, 139, 242);
        ColorStateList onlineStateList = new ColorStateList(
            new int[][] { new int[] { android.R.attr.state_pressed }, new int[] {android.R.attr.state_focused},
                          new int[] {}, },
            new int[] { fontColor, fontColor, Color.WHITE, });
		button.setTextColor(onlineStateList);
		button.setOnClickListener(onClickListener);
		int textSize = VideoResources.getDimensionPixelSize("video_dp_12");
		// The dimension is already in pixels, so the size unit is px and not sp.
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		button.setPadding(0, 0, 0, 0);
		return button;
	}
	
	/**
	 * Builds a 56x40 dp clickable container pinned top-right with 8 dp top and right padding,
	 * holding a 40 by (25-2) dp icon. It also assigns mTopFullScreenBtn, which the handler and
	 * onTouch use.
	 */
	public FrameLayout createFullScreenWndBtn(Context ctx, String text, int btnId, OnClickListener onClickListener){
		FrameLayout  fullBtnContainer = new FrameLayout(ctx);
		int mWidth = VideoResources.getDimensionPixelSize("video_dp_56");
		int mHeight = VideoResources.getDimensionPixelSize("video_dp_40");
		LayoutParams lp  = new LayoutParams(mWidth,mHeight);
		lp.gravity = Gravity.TOP | Gravity.RIGHT;
		fullBtnContainer.setLayoutParams(lp);
		fullBtnContainer.setId(btnId);
		fullBtnContainer.setClickable(true);
		fullBtnContainer.setOnClickListener(onClickListener);
		fullBtnContainer.setPadding(0,VideoResources.getDimensionPixelSize("video_dp_8"), VideoResources.getDimensionPixelSize("video_dp_8"), 0);
		//内层上方全屏播放按钮
		mTopFullScreenBtn = new ImageView(ctx);
		mTopFullScreenBtn.setImageDrawable(VideoResources.getDrawable("video_inline_full_screen_btn"));
		LayoutParams fullBtnLp = new LayoutParams(VideoResources.getDimensionPixelSize("video_dp_40"), VideoResources.getDimensionPixelSize("video_dp_25")-VideoResources.getDimensionPixelSize("video_dp_2"));
		fullBtnLp.gravity = Gravity.RIGHT;
		fullBtnContainer.addView(mTopFullScreenBtn,fullBtnLp);
		return fullBtnContainer;
	}

	/**
	 * Built only once, at zero height; addFunBtn grows the height by each button it adds.
	 */
	public void createBtnContainer(){
		if(mBtnContainer == null){
			int mWidth = VideoResources.getDimensionPixelSize("video_dp_40");
			mBtnContainer = new LinearLayout(mContext);
			LayoutParams lp  = new LayoutParams(mWidth,0);
			lp.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			mBtnContainer.setLayoutParams(lp);
			mBtnContainer.setOrientation(LinearLayout.VERTICAL);
			mBtnContainer.setBackgroundDrawable(VideoResources.getDrawable("video_inline_folded_bg"));
			addCtrl(this, mBtnContainer);
		}
	}
	
	/**
	 * Only the play button is attached here; the lite-window and fullscreen buttons are created
	 * detached and attached later by updateUIState.
	 */
	void initContent() {

		initTriggerPlayBtn();
		addCtrl(this, mTriggerPlayBtn);
		String text = VideoResources.getString("video_switch_win")
				+ "\n" + VideoResources.getString("video_switch_win_play");
		mLiteWndBtn = createLiteWndBtn(getContext(),text, ID_LITE_WND,this);
		mFullScreenBtn = createFullScreenWndBtn(getContext(), "全屏", ID_FULL_SCREEN, this);
		setOnTouchListener(this);
	}

	public VideoInlinePanel(Context context) {
		super(context);
		
		// The handler is created before initContent, and initContent creates mTopFullScreenBtn,
		// which the handler and onTouch later use.
		mHandler=new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				
				case MSG_HIDE_CONTROLS:
					// ImageView.setAlpha(int) takes 0-255, so this dims the icon to 153.
					mTopFullScreenBtn.setAlpha((int)(0.6 * 255));
					break;
				case MSG_CLEAR_FISRT_CLICK:
					// Sets the click time back to the -1 sentinel.
					mLastClickTime = -1L;
					break;
				}
			}
		};
		
		mContext = context;
		// The sizes must be set before initContent, and the container height is derived from them:
		// three times FUNCS_BTN_HEIGHT.
		FUNCS_BTN_WITDH = VideoResources.getDimensionPixelSize("video_dp_45");
		FUNCS_BTN_HEIGHT = VideoResources.getDimensionPixelSize("video_dp_37");
		EXPAND_BTN_HEIGHT = VideoResources.getDimensionPixelSize("video_dp_37");
		EXPAND_BTN_WIDTH = VideoResources.getDimensionPixelSize("video_dp_64");
		FUNCS_CONTAINER_HEIGHT = FUNCS_BTN_HEIGHT * FUNCS_BTNS_COUNTS;  
		initContent();
		setBackgroundColor(Color.TRANSPARENT);
	}
	
	public void initTriggerPlayBtn()
	{
		mTriggerPlayBtn = new ImageButton(mContext);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		mTriggerPlayBtn.setLayoutParams(lp);
		mTriggerPlayBtn.setId(ID_BTN_PLAY);
		mTriggerPlayBtn.setImageDrawable(VideoResources.getDrawable("video_mid_play_fullscreen"));
		mTriggerPlayBtn.setOnClickListener(this);
		mTriggerPlayBtn.setBackgroundColor(Color.TRANSPARENT);
	}
		
	
	/**
	 * -1 means no click has been recorded.
	 */
	protected long mLastClickTime = -1;

	void showFuncsBtns() {
		removeView(mPullOutBtn);
	}
	
	/**
	 * Skips null views and views that already have a parent, so repeated calls do not hit the
	 * exception addView throws for a child that is already attached.
	 */
	void addCtrl(ViewGroup parent, View v) {
		if (v == null || v.getParent() != null) {
			return;
		}
		if (parent != null) {
			parent.addView(v);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case ID_DROP_DOWN:
			mPullOutBtn.startAnimation(mPullOutAnimation);
			break;
		case ID_DOWNLOAD:
			mH5VideoMediaController.requestDonwload();
			break;
		case ID_FULL_SCREEN:
			TBSStatManager tbsStatManager = TBSStatManager.getInstance();
			tbsStatManager.userBehaviorStatistics("ADNT48");
			// Records the statistic, then switches the player to its default fullscreen mode.
			mPlayer.switchScreen(mPlayer.getDefaultFullscreenMode());
			break;
		case ID_LITE_WND:
			tbsStatManager = TBSStatManager.getInstance();
			tbsStatManager.userBehaviorStatistics("ADNT144_1");
			mH5VideoMediaController.doSwitchInlineToLiteScreen();
			break;
		case ID_BTN_PLAY: {
			// Sets trigger mode 2 before dispatching play.
			mPlayer.setTriggerMode(2);
			// 直接启动播放，而不先启动全屏
			
			mPlayer.dispatchPlay(1);
			}
			break;
		}
	}

	/**
	 * Clears any pending dim first, so every call restarts one 5000 ms countdown instead of
	 * queuing several.
	 */
	private void sendChangedBtnStatusMsg() {
		mHandler.removeMessages(MSG_HIDE_CONTROLS);		
		mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 5000);
	}
	
	public void setH5VideoMediaController(H5VideoMediaController videoMediaController) {
		this.mH5VideoMediaController   = videoMediaController;
	}

	
	/**
	 * Records the decision inputs through setTestDes. State 0 leaves the layout alone; any other
	 * state removes the play button. When same-layer buttons are allowed, the lite-window button
	 * is attached if settings enable it for this URL and the player supports it; otherwise the
	 * fullscreen button is attached and the dim timer starts.
	 */
	public void updateUIState(int state) {
		String url = mPlayer.getWebUrl();
		
		boolean  isQQDomainUrl = DomainUtils.isQQDomainUrl(url);
		
		/*
		 *当前url是否需要显示小窗按钮小区域 
		 */
		
		boolean isShowSameLayerBtn = (!DomainUtils.isDisableShowBtnOnSameLayer(isQQDomainUrl,url))&&!(mPlayer.isWebViewSurfaceViewMode());
		
		LogUtils.e(TAG,"updateUIState,isShowSameLayerBtn="+isShowSameLayerBtn+",webUrl="+url+",isQQDomain="+isQQDomainUrl);		
		
		mPlayer.setTestDes("isQQDomain",String.valueOf(isQQDomainUrl));
		
		mPlayer.setTestDes("ShowSameLayerBtn",String.valueOf(isShowSameLayerBtn));
		
		mPlayer.setTestDes("isWebViewSurfaceViewMode",String.valueOf(mPlayer.isWebViewSurfaceViewMode()));
		
		switch (state) {
		case 0: {
			
			}
			break;
		default:
			
			removeView(mTriggerPlayBtn);
			if(isShowSameLayerBtn){
				
				/*
				 * 有小窗按钮..增加一个大区域方便点击
				 */
				
				createBtnContainer();
		
				if(VideoSettingManager.getInstance().isSameLayerShowLiteBtn(url,isQQDomainUrl))
				{
					mPlayer.setTestDes("isSameLayerShowLiteBtn",String.valueOf(1));
					
					// The lite-window and fullscreen buttons never appear together; showing the
					// lite path removes the fullscreen button.
					removeView(mFullScreenBtn);
					
					if(mPlayer.supportLiteWnd())
					{
						mPlayer.setTestDes("supportLiteWnd",String.valueOf(1));
						
						mH5VideoMediaController.doReqVideoRes();
						addFunBtn(mLiteWndBtn);
						TBSStatManager.getInstance().userBehaviorStatistics("BZNT201");
					}			
					else
					{
						mBtnContainer.removeView(mLiteWndBtn);
						mPlayer.setTestDes("supportLiteWnd",String.valueOf(0));
					}
				}
				else
				{
					mPlayer.setTestDes("isSameLayerShowLiteBtn",String.valueOf(0));
					
					mBtnContainer.removeView(mLiteWndBtn);
					addFullScreenBtn(mFullScreenBtn);
					sendChangedBtnStatusMsg();
				}					
			}
			break;
		}
		
		mPlayer.showtestVideo(true);		
		// A container holding a single child is made square: e.g. the 40x30 dp lite button becomes
		// 40x40 and the container is set to 40 dp, replacing the height addFunBtn accumulated.
		if(mBtnContainer != null && mBtnContainer.getChildCount()==1){
			ViewGroup.LayoutParams lp = null;
			View child = mBtnContainer.getChildAt(0);
			ViewGroup.LayoutParams tmplp2 = child.getLayoutParams();
			tmplp2.height = tmplp2.width;
			child.setLayoutParams(tmplp2);
			lp = mBtnContainer.getLayoutParams();
			lp.height = tmplp2.height;
			mBtnContainer.setLayoutParams(lp);
			mBtnContainer.setBackgroundDrawable(VideoResources.getDrawable("video_loading_bkg_normal"));
		}
	}
	
	/**
	 * Grows the container height by the button height, plus the 1 px separator added whenever the
	 * container already has children. E.g. from 0: the first 30 dp button gives 30 dp, and a
	 * second gives 60 dp plus 1 px. Buttons that already have a parent are skipped.
	 */
	private void addFunBtn(Button btn){
		if (btn == null || btn.getParent() != null) {
			return;
		}
		LayoutParams lp2 = (LayoutParams)mBtnContainer.getLayoutParams();
		lp2.height = lp2.height + btn.getLayoutParams().height;
		if(mBtnContainer.getChildCount()>0){
			View line = createLine();
			lp2.height = lp2.height + line.getLayoutParams().height;
			mBtnContainer.addView(line);
		}
		mBtnContainer.setLayoutParams(lp2);
		mBtnContainer.addView(btn);
	}
	
	private void addFullScreenBtn(View btn){
		if (btn == null || btn.getParent() != null) {
			return;
		}
		addCtrl(this, btn);
	}
	
	/**
	 * A 1 px tall, 37 dp wide separator in white at alpha 40 of 255.
	 */
	private View createLine(){
		Button line = new Button(mContext);
		int mWidth = VideoResources.getDimensionPixelSize("video_dp_37");
		int mHeight = 1;
		int argb = Color.argb(40, 255, 255, 255);
		LinearLayout.LayoutParams lp  = new LinearLayout.LayoutParams(mWidth,mHeight);
		line.setLayoutParams(lp);
		line.setPadding(0, 0, 0, 0);
		line.setBackgroundColor(argb);
		return line;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Restores full opacity and restarts the dim timer; returning false leaves the event
		// unconsumed for other handlers.
		mTopFullScreenBtn.setAlpha(255);
		sendChangedBtnStatusMsg();
		return false;
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Passes every window visibility change on to the player.
		mPlayer.onViewVisibility(this, visibility);
	}
	
}
