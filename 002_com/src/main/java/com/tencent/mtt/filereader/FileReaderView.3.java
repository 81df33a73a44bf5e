package com.tencent.mtt.filereader;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.tencent.mtt.filereader.music.ReaderMusicLocalLoader;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.PreferenceManager;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.stat.UGReportManager;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.download.business.qb.QBFileDownloadManager;
import com.tencent.mtt.miniqb.framework.MiniqbBootManager;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ViewFlipperAnimationListener;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.tencent.mtt.miniqb.utils.MiniQbInfoUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FileReaderView extends Dialog implements TbsReaderView.ReaderCallback {
	private TbsReaderView mTbsReaderView;
	private FileReaderScrollDialog mFileReaderScrollDialog;

	// 音频支持
	private ReaderMusicLocalLoader mMusicLocalLoader = null;
	private GestureViewFlipper mFliper = null;
	private FileReaderMenu mPopupMenu = null;
	FrameLayout mRootView;
	ReaderTopBar mTopBar;
	private int mBarHeight;
	ReaderToolBar mToolBar;
	LinearLayout mContainView;
	private boolean mUseFixedTopbar = false;
	private boolean mIsFullScreen = false;
	private String mTopbarTitle = "";
	// 底部广告
	private ReaderPageEndAdView mAdView = null;

	// PPT小窗口播放
	boolean mModePlay = false;
	Bundle mFileBundle;
	
	// 页面文件路径
	private String mFilePathUnresolved;
	// 原始文件路径
	private String mOriginalFilePath;
	// Context
	Context mContext;
	// application context
	Context mAppContext;


	/*
	 * 初始化UI界面
	 */
	private void initUI(Context cx, Map<String, String> map) {
		// Must run before super.setContentView further down, because Android rejects window
		// feature requests once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = cx;

		// container view
		mContainView = new LinearLayout(getContext());
		FrameLayout.LayoutParams containlp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mContainView.setOrientation(LinearLayout.VERTICAL);
		mContainView.setLayoutParams(containlp);
		
		// 顶部栏高度
		mBarHeight = MidPageUtils.dp2px(48.0F);
		
		// 外层 FrameLayout，容纳topBar和内容视图
		mRootView = new FrameLayout(getContext()) {
			@Override
			protected void onConfigurationChanged(Configuration newConfig) {
				LogUtils.d("FileReaderView", "onConfigurationChanged");
				// Rotating back to portrait ends PPT play mode. Landscape needs no special
				// handling.
				if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
					if (mModePlay) {
						finishPlayPPT();
					}
				} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
				}

				// The status bar is subtracted only while it is visible. For example, a height of
				// 1920 with a 72px status bar gives 1848.
				int w = DeviceUtils.getWidth(FileReaderView.this.mContext);
				int h = DeviceUtils.getHeight(FileReaderView.this.mContext);
				if (DeviceUtils.isStatusBarVisible(getWindow())) {
					h = h - DeviceUtils.getStatusBarHeight();
				}
				LogUtils.d("FileReaderView", "w: " + w + " h: " + h );

				if (mTbsReaderView != null) {
					mTbsReaderView.onSizeChanged(w, h);
				}

				// The find dialog and the popup menu are closed on every configuration change
				// before the layout is resized.
				if (ReaderFindDialog.getInstance() != null) {
					if (ReaderFindDialog.getInstance().isShowing()) {
						ReaderFindDialog.getInstance().dismiss();
					}
				}

				if (mPopupMenu != null && mPopupMenu.isShowing()) {
					mPopupMenu.dismiss();
				}

				super.onConfigurationChanged(newConfig);
			}

			@Override
			protected void dispatchDraw(Canvas canvas) {
				super.dispatchDraw(canvas);
				// Runs on every draw pass, not only the first, so onBrowserWindowShow must
				// tolerate repeated calls.
				MiniqbBootManager.getInstance().onBrowserWindowShow();
			}
		};

		LinearLayout.LayoutParams rootLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mRootView.setLayoutParams(rootLp);

		mContainView.addView(mRootView);

		// 顶部Bar
		mTopBar = new ReaderTopBarWeChat(getContext(), mBarHeight);
		mTopBar.setWxFw(isWxFloatWindow());
		if ((map != null) && map.containsKey("hide_title_bar_right_button")) {
			boolean isHide = "true".equalsIgnoreCase(map.get("hide_title_bar_right_button"));
			if (isHide) {
				mTopBar.hideRightButton();
			}
		}
		// This is a substring match, so any package name containing this text gets the alternate
		// log colour.
		if (mAppContext.getApplicationInfo().packageName.contains("com.tencent.wework")) {
			mTopBar.setLogText(0xffa9c5d9);  // 企业微信用不同的颜色
		}
		mTopBar.init(mBarHeight);
		mTopBar.setLeftBtnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtils.d("fileReaderKey", "key=" + QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG75"));
				TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG75"));
				doBackAnimation();
			}
		});
		// Title precedence is the explicit topbar title, then the file name, then the fallback
		// "文件".
		String title = getFileName(mFilePathUnresolved);
		if (!TextUtils.isEmpty(mTopbarTitle)) {
			title = mTopbarTitle;
		}
		if (TextUtils.isEmpty(title)) {
			title = "文件";
		}
		mTopBar.setTitle(title);
		mTopBar.setRightBtnCanPressed(true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					LogUtils.d("fileReaderKey", "key=" + QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG703"));
					TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG703"));
					View.OnClickListener l = createMenuListener();
					// Play mode uses menu mode 101, and normal reading uses 100.
					mPopupMenu.setMenuMode(mModePlay ? 101 : 100);
					mPopupMenu.initMenu(l, isWxFloatWindow());
					
					// 未通过弹窗展示时，在顶部栏右下方弹出菜单
					if (!rightTopByDialog()) {
						int y = mTopBar.getRealHeight();
						// The menu is right-aligned 8dp inside the top bar. For example, with a
						// width of 1080, a menu width of 400 and 8dp at density 3 (24px), x = 1080
						// - 400 - 24 = 656.
						int x = mTopBar.getRealWidth() - mPopupMenu.getMenuWidth() - MidPageUtils.dp2px(8.0F);
	
						mPopupMenu.doShowPopupMenu(x, y);
					}
						
					if (mPopupMenu instanceof FileReaderGridMenu) {
						userBehaviorNew("DNAB24_");
					}
					
					if (isWxFloatWindow()) {
						userBehaviorWxFW("BCYU0001_");
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
				
			}
		});

		mTopBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("FileReaderView", "mTopBar onclick");
			}
		});
		mTopBar.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Log.d("FileReaderView", "mTopBar onLongClick");
				return true;
			}
		});

		mRootView.addView(mTopBar);

		mFliper = new GestureViewFlipper(cx);
		mFliper.setFunctionWindowNeedGesture(false);
        // Id 101 marks the content page. onAnimationEnd treats a current view with id 100, or no
        // current view at all, as an exit.
        mContainView.setId(101);
        mFliper.addView(mContainView);
        mFliper.setInitData();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mFliper.setLayoutParams(lp);        
        mFliper.setAnimationListener(new ViewFlipperAnimationListener() {

			@Override
			public void onAnimationStart(int type) {
			}
			@Override
			public void onAnimationEnd(int type, boolean animation) {
                // Defaulting to 100 means the dialog closes when the flipper has no current view.
                int realId = 100;
                if(mFliper.getCurrentView() != null){
                	realId = mFliper.getCurrentView().getId();
                }
                LogUtils.d("FileReaderView", "onAnimationEnd： " + type + " id: " + realId);
                
                if(realId == 100){   // 表示退出
                	close();
                	LogUtils.d("fileReaderKey", "key=" + QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG705"));
                	TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG705"));
                }else{     // 表示回退过程
                    switch(type){
                    case 0:
                        break;
                    case -1:
                        break;
                    }
                }
			}
			@Override
			public void onAnimation(float x, int type) {
			}
			@Override
			public void isTouchMoveStart() {
			};			
		});

		// API 21–22 only colours the status bar. The 23+ branch also sets
		// SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which exists only from API 23.
		if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 23) {
			// 绘制系统栏背景
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// 取消半透明状态栏
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// 内容，设置内容进行自适应，测量系统窗口大小
			mFliper.setFitsSystemWindows(true);
			mFliper.setClipToPadding(true);
			getWindow().setStatusBarColor(mTopBar.getTopBarColor());
	    }
	    
	    // android6.0 之上，设置状态栏背景
	    if (Build.VERSION.SDK_INT >= 23) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

			mFliper.setFitsSystemWindows(true);
			mFliper.setClipToPadding(true);
			getWindow().setStatusBarColor(mTopBar.getTopBarColor());
	    }
		
		// 底部功能栏
		initToolBar();
		// 添加视图
		if (!isSupportExt(cx, mFilePathUnresolved)) {

        	addUpGradeQBView();

		} else {

			boolean isSupportedMusic = isSupportedMusicFile(cx, mFilePathUnresolved);
			if (isSupportedMusic) {

				FrameLayout.LayoutParams musicLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				lp.topMargin = mBarHeight;
				if (mMusicLocalLoader == null) {
					mMusicLocalLoader = new ReaderMusicLocalLoader(mContext, getFilePath(mFilePathUnresolved), this);
				}
				mRootView.addView(mMusicLocalLoader.getRootView(), musicLp);

			} else {

				// 在调用handleOpenFile之前保存到最新阅读记录中
				DocRecorder.getInstance().addRecentReadDocRecord(mFilePathUnresolved);

				// 显示pdf 或者 office 文档
				handleOpenFile(cx, mFilePathUnresolved);
			}
		}
		super.setContentView(mFliper);
		Window win = getWindow();
		win.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		win.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

		WindowManager.LayoutParams lpWindow = win.getAttributes();
		lpWindow.gravity = Gravity.TOP | Gravity.LEFT;
		lpWindow.y = 0;
		win.setAttributes(lpWindow);

		// A colour of 0 makes the window background fully transparent.
		Drawable d = new ColorDrawable(0);
		win.setBackgroundDrawable(d);
		win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		super.setCanceledOnTouchOutside(true);
		// 默认显示bar
		setBarHidden(false, false);

		//隐藏宫格菜单部分
		if (this.mToolBar != null) {
			// Toolbars whose type has bit 0x400 set are hidden again right after setBarHidden has
			// shown them.
			if ((getToolbarType() & 0x400) != 0) {
				this.mToolBar.setHidden(true, false);
			}
		}

        userBehaviorNew("QWER20_");
	}


	/**
	 * Always reports under the fixed top-right-menu event name. Use the three-argument overload
	 * for other events.
	 */
	public void upload(String action, String p1){
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("action",action);
		data.put("p1",p1);
		data.put("miniqbvn", MiniQbInfoUtils.getWholeMiniQbVersionName());
		Log.d("FileReaderView", "upload action is "+action+" p1 is "+p1+" miniqbvn is "+MiniQbInfoUtils.getWholeMiniQbVersionName());
		TBSStatManager.getInstance().statWithBeacon("miniqb_wechat_filetoprightmenu_ug", data);
	}

	public void upload(String Event,String action, String p1){
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("action",action);
		data.put("p1",p1);
		data.put("miniqbvn", MiniQbInfoUtils.getWholeMiniQbVersionName());
		Log.d("FileReaderView", "upload action is "+action+" p1 is "+p1+" miniqbvn is "+MiniQbInfoUtils.getWholeMiniQbVersionName());
		TBSStatManager.getInstance().statWithBeacon(Event, data);
	}
	
	/*从ugCrashInfo中获取UG版本号，返回-1为获取失败*/
	private int getUGVersion(){

		int result = -1;
		String ugCrashInfo = MidPageController.getInstance().getUgCrashInfo();
		if (!TextUtils.isEmpty(ugCrashInfo)) {
			result = -10; //表示ugCrashInfo不为空
			String ugVersions[] = ugCrashInfo.split("tbsug_version=");
			if (ugVersions != null && ugVersions.length > 1) {
				result = Integer.parseInt(ugVersions[1]); //ugCrashInfo中可以找到"tbsug_version="字段,versionCode为实际ug版本号
			}
		}
		return result;
	}

	/**
	 * Returns true only when the scroll dialog was actually shown. This needs the scroll-style
	 * preference and a UG version of at least 702. A missing marker leaves versionCode at 0, which
	 * is reported as "ugversion_0". Any Throwable, including a parse failure, is reported and
	 * treated as false, so the caller falls back to the popup menu.
	 */
	public boolean rightTopByDialog(){

		boolean openDialog = false;
		try{
        	upload("topright_click","");

        	if(!PreferenceManager.getInstance(mContext).isFileReaderMenuScrollStyleV202008Enable()) {
                Log.d("FileReaderView", "isFileReaderMenuScrollStyleV202008Enable is false");
                return false;
            }else{
        	    upload("topright_click_switch","");
            }

        	String ugCrashInfo = MidPageController.getInstance().getUgCrashInfo();
        	if (!TextUtils.isEmpty(ugCrashInfo)) {
        		int versionCode = 0; //UG版本号
				String ugVersions[] = ugCrashInfo.split("tbsug_version=");
				if (ugVersions != null && ugVersions.length > 1) {
					versionCode = Integer.parseInt(ugVersions[1]); //ugCrashInfo中可以找到"tbsug_version="字段,versionCode为实际ug版本号
				}
				Log.d("FileReaderView","rightTopByDialog ugVersion is "+versionCode);

				if (versionCode < 702){   //UG版本号需不低于702
					//上报失败原因
					upload("topright_click_fail","ugversion_"+versionCode);
				}else{

					upload("topright_click_ugversion","");

					Bundle ugBundle = new Bundle();
					Bundle extra = new Bundle();
					extra.putString("filepath",mOriginalFilePath);
					extra.putString("fileext",getFileExt(mOriginalFilePath));
					ugBundle.putBundle("extra",extra);
					mFileReaderScrollDialog = new FileReaderScrollDialog(mContext, ugBundle, this, mPopupMenu);
					mFileReaderScrollDialog.show();   //展示View

					//统计精简展示还是全部展示
					upload("menu_show",""+PreferenceManager.getInstance(mContext).isFileReaderMenuScrollStyleV202010Enable());
					openDialog = true;
				}
			}


		}catch (Throwable t){
			upload("topright_click_Throwable",""+Log.getStackTraceString(t));

			upload("topright_click_fail","Throwable");
			Log.d("FileReaderView","rightTopByDialog return false");
		}

		return openDialog;

	}
	/**
	 * Valid only after rightTopByDialog has shown the dialog. Before that, mFileReaderScrollDialog
	 * is still null.
	 */
	public void dismissFileReaderScrollDialog(){
		mFileReaderScrollDialog.dismiss();
	}

	public void OpenQBByUG(int FeatureID,String posID) {
		Bundle ugBundle = new Bundle();
		Bundle extra = new Bundle();
		extra.putString("filepath",mOriginalFilePath);
		extra.putString("fileext",getFileExt(mOriginalFilePath));
		ugBundle.putBundle("extra", extra);
		// The launch intent travels inside the UG bundle under the key "intent", alongside the
		// file path and extension.
		Intent i = getIntentforStartQBByUG(false, FeatureID, null);
		ugBundle.putParcelable("intent", i);
		MidPageController.getInstance().showUgDialog(mContext, posID, ugBundle);
	}

	// 音乐文件支持，目前仅支持mp3
	public static boolean isSupportedMusicFile(Context cx, String filePathUnresolved) {
		// Only mp3 is recognised, matched case-insensitively, and only while the music preference
		// is enabled.
		if (PreferenceManager.getInstance(cx).isFileReaderMusicFeaturePrefEnable()) {
			String fileexit = FileReaderView.getFileExt(filePathUnresolved);
			if (TextUtils.isEmpty(fileexit) == false) {
				return fileexit.toLowerCase().equals("mp3");
			}
		}
		return false;
	}

	/*
	 * is supported extension， ext: "doc", "excel", "pdf"
	 * 是否支持文件打开
	 */
	public static boolean isSupportExt(Context cx, String filePathUnresolved) {
		// Both the platform check and the extension check must pass. An mp3 counts as a supported
		// extension when the music preference is on. Only extension rejections are reported, with
		// the "AHNG711_" prefix. A rejection by the platform alone is not reported.
		boolean isSupport = false;
		// 先检查平台是否支持
		isSupport = ReaderWizard.isSupportCurrentPlatform(cx);
		// 再看是否支持打开该类型文档
		boolean isSupportExt = ReaderWizard.isSupportExt(getFileExt(filePathUnresolved));
		if (isSupportExt == false) {
			// 音乐文件支持
			isSupportExt = isSupportedMusicFile(cx, filePathUnresolved);
		}

		LogUtils.d("FileReaderView", "isSupportCurrentPlatform: " + isSupport);
		LogUtils.d("FileReaderView", "isSupportExt: " + isSupportExt + ", filePath: " + filePathUnresolved + ", getFileExt: " + getFileExt(filePathUnresolved));

		isSupport = isSupport && isSupportExt;

		// 记录被过滤文件后缀
		if (!isSupportExt) {
			TBSStatManager.getInstance().userBehaviorStatistics("AHNG711_" + getFileExt(filePathUnresolved));
		}


		return isSupport;
	}

	/**
	 * An empty extension is never supported. Otherwise the extension is matched case-insensitively
	 * against FileReaderUtils.qbSupportExt.
	 */
	public static boolean isSupportByQB(Context cx, String filePathUnresolved) {
		String extString = getFileExt(filePathUnresolved);
		if (TextUtils.isEmpty(extString)) {
			return false;
		}
		for (String ext : FileReaderUtils.qbSupportExt) {
			if (ext.equalsIgnoreCase(extString)) {
				return true;
			}
		}
		return false;
	}

	/*
	 * 处理文件打开
	 */
	private void handleOpenFile(Context cx, String filePathUnresolved) {
		LogUtils.d("FileReaderView", "handleOpenFile: " + filePathUnresolved);
		Bundle param = new Bundle();
		param.putString("filePath", getFilePath(mFilePathUnresolved));
		param.putBoolean("menu_show", false);
		param.putString("fileExt", getFileExt(filePathUnresolved));
		param.putString("tempPath", getReaderTemp(cx));

		// With a fixed top bar, the reader height excludes the bar and the status bar. For
		// example, 1920 - 144 (48dp at density 3) - 72 = 1704. The other two modes pass the full
		// screen height. If reading the display throws, the key is simply left out of the bundle.
		if (mUseFixedTopbar == true) { //固定顶部条
			try {
                WindowManager manager = (WindowManager) cx.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                int screenHeight = manager.getDefaultDisplay().getHeight();
                int contentHeight = screenHeight - mBarHeight - DeviceUtils.getStatusBarHeight();
				LogUtils.d("FileReaderView", "screenHeight:" + screenHeight + " contentHeight: " + contentHeight + "statusBarHeight: " + DeviceUtils.getStatusBarHeight());
                param.putInt("set_content_view_height", contentHeight);
			} catch(Throwable e) {
					
			}
		} else if (mIsFullScreen == true){
			try {
                WindowManager manager = (WindowManager) cx.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                int screenHeight = manager.getDefaultDisplay().getHeight();
                int contentHeight = screenHeight;
				LogUtils.d("FileReaderView", "screenHeight:" + screenHeight + " contentHeight: " + contentHeight + "statusBarHeight: " + DeviceUtils.getStatusBarHeight());
                param.putInt("set_content_view_height", contentHeight);
			} catch(Throwable e){
					
			}
		} else {
			try {
		        WindowManager manager = (WindowManager) cx.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		        int screenHeight = manager.getDefaultDisplay().getHeight();
		        int contentHeight = screenHeight;
				LogUtils.d("FileReaderView", "screenHeight:" + screenHeight + " contentHeight: " + contentHeight + "statusBarHeight: " + DeviceUtils.getStatusBarHeight());
				param.putInt("set_content_view_height", contentHeight);
			} catch(Throwable e){
					
			}
		}

		mFileBundle = param;

		if (mTbsReaderView == null) {
			mTbsReaderView = new TbsReaderView(cx, this);
		}
		changeBackgroundColor();
		// The file is opened only when preOpen accepts the extension. The view is still added
		// below either way.
		boolean ret = mTbsReaderView.preOpen(getFileExt(mFilePathUnresolved), false);
		if (ret == true) {
			mTbsReaderView.openFile(param, CreateAdView());
		}

		// 添加视图
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The reader view is added after the top bar, so without this margin it fills the frame
		// over the bar.
		if (mUseFixedTopbar == true) {
			lp.topMargin = mBarHeight;
		}
		
		mRootView.addView(mTbsReaderView, lp);
		toReporet(false);
	}

	void changeBackgroundColor() {
		String filePathUnresolved = mFilePathUnresolved;
		String ext = getFileExt(filePathUnresolved);
		// Plain-text files get an opaque white background.
		if (ext.equalsIgnoreCase("txt") || isTxtOpenableFile(ext)) {
			mTbsReaderView.setBackgroundColor(0xFFFFFFFF);
		}
	}

	/**
	 * The report list has a fixed order: path, extension, size in bytes ("-1" if the file is
	 * missing or could not be read), QIMEI, then "1" or "0" for the download click.
	 */
	void toReporet(boolean clickDowload) {

		ArrayList<String> vDatas = new ArrayList<String>();
		String filePathUnresolved = mFilePathUnresolved;
		String fileLocalPath = getFilePath(filePathUnresolved);
		String fileExt = getFileExt(filePathUnresolved);
		String fileSize = "-1";
		File file = null;
		try {

		    file = new File(fileLocalPath);
			if (file.exists()) {
				fileSize = String.valueOf(file.length());
			}

		} catch (Exception e) {
		}

		vDatas.add(fileLocalPath);
		vDatas.add(fileExt);
		vDatas.add(fileSize);
		vDatas.add(MidPageController.getInstance().getQIMEI());
		vDatas.add((clickDowload ? "1": "0"));

		LogUtils.d("FileReaderView", "clickDownload:" + clickDowload);

		UGReportManager ugReportManager = new UGReportManager();
		ugReportManager.doReport(fileLocalPath,vDatas);

	}

	/**
	 * An empty or null title leaves the current title unchanged.
	 */
	public void updateTitle(String title) {
		if (mTopBar != null) {
			if (TextUtils.isEmpty(title)) {
			} else {
				mTopBar.setTitle(title);
			}
		}
	}

	/**
	 * The end-of-page ad is built only when its preference is on and QB is not installed. One
	 * instance is reused, and null means the reader shows no ad.
	 */
	private View CreateAdView() {
		if ((PreferenceManager.getInstance(mContext).isFileReaderEndPrefEnable())
				&& (!QBUpGradeManager.getInstance().isQBInstalled())) {
			if (mAdView == null) {
				mAdView = new ReaderPageEndAdView(mContext, this);
			}
			return mAdView;
		}
        return null;
	}
}
