/*
 * Shows a local document inside a full-screen Dialog. The constructor reads the caller's argument
 * map (flags, title, menu JSON, style colour) and builds a top bar and a bottom toolbar. It then
 * adds one of three content views to a GestureViewFlipper: an embedded TbsReaderView, an mp3
 * loader, or an upgrade page. The reader view reports events through onCallBackAction, which
 * drives bar hiding, search counts, text selection, password prompts and UG views from
 * MidPageController. Many paths hand the file to QB or to third-party apps by intent, and
 * mOpenType with mInstallListener decides what runs once QB finishes installing. dismiss() tears
 * it all down.
 */
package com.tencent.mtt.filereader;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.evlabex.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.filereader.music.ReaderMusicLocalLoader;
import com.tencent.mtt.miniqb.base.PreferenceManager;
import com.tencent.mtt.miniqb.base.ui.menu.FileImageScanView;
import com.tencent.mtt.miniqb.base.ui.menu.UpdateQBView;
import com.tencent.mtt.miniqb.base.ui.menu.ZipDialog;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.TBSBlockDialog;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.download.business.qb.QBDownloadListener;
import com.tencent.mtt.miniqb.download.business.qb.QBInstallListener;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.FileLoadingView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.StrictMode;
import android.webkit.MimeTypeMap;
import android.widget.Toast;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.basemodule.ui.MttToaster;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.IntentFilterCallback;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.TBSActivityPicker;
import com.tencent.mtt.miniqb.download.business.qb.QBFileDownloadManager;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import com.tencent.mtt.miniqb.basemodule.stat.UGReportManager;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.framework.MiniqbBootManager;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ViewFlipperAnimationListener;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.tencent.mtt.miniqb.utils.MiniQbInfoUtils;
import android.graphics.drawable.BitmapDrawable;
import com.tencent.mtt.external.reader.PDFOutlineData;
import com.tencent.mtt.miniqb.base.ui.menu.UpdateZipQBView;
import com.tencent.mtt.miniqb.base.ui.menu.UpdateZipQBView2;
import com.tencent.mtt.miniqb.base.ui.menu.UpdateZipQBView3;
import android.view.ViewTreeObserver;
import android.webkit.ValueCallback;
import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.download.business.DownloadManager;
import com.tencent.mtt.miniqb.download.business.qb.QBMixDownloadManager;
import com.tencent.mtt.miniqb.log.DebugLog;
import com.tencent.mtt.miniqb.utils.SharePreferenceUtils;
import android.graphics.Rect;
import com.evlabex.tencent.common.http.Apn;
import com.tencent.mtt.external.reader.utils.ClipboardMangerAdapter;
import android.graphics.BitmapFactory;
import com.evlabex.tencent.common.utils.IntentUtils;
import com.tencent.mtt.miniqb.basemodule.utils.MttFileUtils;
import java.util.Iterator;
import java.util.Set;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.NewQBAlertDialog;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.NewQBAlertDialogBuilder;



/**
 * 文件阅读器对话框
 *
 */

public class FileReaderView extends Dialog implements TbsReaderView.ReaderCallback{

	// 下载开始/成功时按设置的统计key上报
	class QBDownloadListenerImp implements QBDownloadListener {
		/**
		 * Stat keys reported on download start and on download success. An empty string turns that
		 * report off, and close() relies on this by blanking both keys before it unregisters the
		 * listener, so a callback that arrives late reports nothing.
		 */
		String mStatKeyStart = "";
		String mStatKeySucess = "";

		@Override
		public void onDownloadStart(boolean isSilent) {
			if (!TextUtils.isEmpty(mStatKeyStart)) {
				TBSStatManager.getInstance().userBehaviorStatistics(mStatKeyStart);
			}
		}

		@Override
		public void onDownloadProgress(boolean isSilent, int progress) {
		}

		@Override
		public void onDownloadPause(boolean isSilent, int progress) {
		}

		@Override
		public void onDownloadResume(boolean isSilent, int progress) {
		}

		@Override
		public void onDownloadSucess(boolean isSilent, String filePath, Bundle params) {
			if (!TextUtils.isEmpty(mStatKeySucess)) {
				TBSStatManager.getInstance().userBehaviorStatistics(mStatKeySucess);
			}
		}

		@Override
		public void onDownloadFailed(boolean isSilent, Bundle params) {
		}
	}

	private static final String DIR_READER_TEMP = "TbsReaderTemp";

	public static final String TAG = "FileReaderView";

	/**
	 * Static, so one value is shared by every FileReaderView in the process. Once action 12 in
	 * onCallBackAction sets it, later readers opened in the same process skip that branch. Nothing
	 * in this class clears it again.
	 */
	static boolean sSilentDownloadStarted = false;

	Context mContext;
	FrameLayout mRootView;
	LinearLayout mContainView;
	ReaderTopBar mTopBar;
	ReaderToolBar mToolBar;
	
	MttSelectView mSelectView;
	FileImageScanView mFileImageScanView;
    private FileReaderScrollDialog mFileReaderScrollDialog;
    private ZipDialog mZipDialog;
    private ReaderMusicLocalLoader mMusicLocalLoader = null;

	/**
	 * Set once by doBackAnimation so that repeated back taps trigger a single showPrevious.
	 * Nothing resets it, so one reader instance runs its exit flip at most once.
	 */
	private boolean mExiting = false;
    private boolean mIsAnimating = false;
    /**
     * Copies the static KEY_BUNDLE_FEATURE_ID declared further down. Static constants are
     * initialised before instance fields, so this field already holds REQ_FEATURE_ID even though
     * it is declared first.
     */
    private String KEY_FEATRUE_ID = KEY_BUNDLE_FEATURE_ID;
    /**
     * Holds the flipper pages: the background screenshot (id 100), the main content container (id
     * 101) and pushed sub-views (102 outline, 103 feedback, 104 recent files, 106 about). Back
     * navigation and the exit decision both look at the id of the current child.
     */
    private GestureViewFlipper mFliper = null;
    /**
     * The constructor replaces it with the grid variant for archive files. parseMenuData fills in
     * its data and show flag, a stored preference can override that flag, and prepareUIStyleData
     * sets its background colour.
     */
    private FileReaderMenu mPopupMenu = null;
    private ReaderFindBar mFindlistener = null;
    private boolean mUseFixedTopbar = false;
    private boolean mIsFullScreen = false;
    public static final String FILERADER_STYLE = "style";
    /**
     * Parsed from the style argument and copied to FileReaderSettings.sStyle. It is compared with
     * enum ordinals, so 0 means the first style constant and 1 the second.
     */
    int mStyle = 0;
    Bitmap mBackgroundScreenShot = null;
    Map<String, String> mStyleData = null;
    public static final String FILERADER_TOPBAR_BG_COLOR = "topBarBgColor";

    public static final String FILERADER_MENUDATA = "menuData";
    /**
     * Bit field taken from param_flag. Bit value 1 marks float-window mode and bit value 2 marks
     * that the reader was opened from the float window, so 3 sets both. It stays 0 when the
     * argument is missing or is not an integer.
     */
    int mThirdFlag = 0;
    private static final String SDCARD_TBS_READER_TEMP_DIR = Environment.getExternalStorageDirectory() + File.separator + "tencent" + File.separator + "tbs";
    private String mTopbarTitle = "";
    /**
     * The raw caller map is kept so that startQBForThisDocument and getIntentforStartQBByUG can
     * rebuild it into the extras bundle sent with the document intent.
     */
    private Map<String, String> mOrigialThirdPartyArgs = null;
    private TbsReaderView mTbsReaderView;
    /**
     * mThirdCtx, mComponentName and mThirdSendBroadcast all come from the menuData JSON. Custom
     * menu clicks and floatWindow send a ReaderSdkMenuClicked intent to mComponentName with
     * thirdCtx attached. The intent is sent as a broadcast when mThirdSendBroadcast is true and
     * started as an activity otherwise.
     */
    JSONObject mThirdCtx = null;
    ComponentName mComponentName = null;
    boolean mThirdSendBroadcast = false;
    /**
     * Extensions accepted by isTxtOpenableFile after lower-casing. changeBackgroundColor gives
     * these files the same white reader background as txt.
     */
    private static final String[] sSupportedTextTypeList = {"ini","log","bat","php","js","lrc"};
    /**
     * Top bar height in pixels, converted from 48dp in initUI. It is also reported to the reader
     * view as the title height (actions 5045 and 5047) and sent as the extra bottom height of
     * command 58 when action 12 arrives.
     */
    private int mBarHeight;
    /**
     * Extra key, receiver permission and action of the exit broadcast that dismiss() sends inside
     * one specific host package.
     */
    private String FILEREADER_EXIT_BROADCAST_DATA = "filereader_exit_broadcast_data";
    private String FILEREADER_EXIT_BROADCAST_PERMISSION_DESC = "com.tencent.mm.permission.MM_MESSAGE";
    private String FILEREADER_EXIT_BROADCAST_ACTION_DESC = "com.tencent.mm.ui.ACTION_MINIQB_CALLBACK";
    int mCurrScrollY = mBarHeight;
    /**
     * Set from extra_supported in the reply to command 58. While it is true, shouldHandleHideBar
     * returns false unless PPT play or PDF fit mode is on, so hide and show requests coming from
     * the reader are ignored.
     */
    boolean mCanUseScrollFullScreenMode = false;
    private ReaderPageEndAdView mAdView = null;
    
    /**
     * The recent-files or about page currently pushed on the flipper. closeCurrentSubView pops it
     * and clears this field, and onBackPressed falls back to it when no other page id matches.
     */
    private View mCurShowingSubConentView = null;    
    ReaderOutlineView mOutlineView = null;    
    ReaderFeedbackView mFeedbackView = null;  

	/**
	 * These ids match the literal ids given to the flipper pages: 100 background, 101 content, 102
	 * outline, 103 feedback, 104 recent files, 106 about. The methods below use the literals
	 * directly.
	 */
	private static final int FILEREADER_VIEW_ID_BACKGROUND = 100;
	private static final int FILEREADER_VIEW_ID_CONTENT = FILEREADER_VIEW_ID_BACKGROUND + 1;
	private static final int FILEREADER_VIEW_ID_OUTLINE = FILEREADER_VIEW_ID_BACKGROUND + 2;
	private static final int FILEREADER_VIEW_ID_FEEDBACK = FILEREADER_VIEW_ID_BACKGROUND + 3;
	private static final int FILEREADER_VIEW_ID_RECENT_FILE_LIST = FILEREADER_VIEW_ID_BACKGROUND + 4;
	private static final int FILEREADER_VIEW_ID_UPGRAGE_QB = FILEREADER_VIEW_ID_BACKGROUND + 5;
	private static final int FILEREADER_VIEW_ID_ABOUT = FILEREADER_VIEW_ID_BACKGROUND + 6;

	boolean mFindDialogShowing = true;
    private boolean mPDFModeFitScreen = false;
    private boolean mPDFCanFitScreen = false;
    /**
     * True while a PPT is in play mode. Both bars stay hidden, the menu opens in mode 101, and a
     * back press or a rotation to portrait both end play through finishPlayPPT.
     */
    boolean mModePlay = false;
    /**
     * Tri-state field. It is null until the first UG view or the UG timeout reaches doUgCallback,
     * then becomes true if a view arrived and false otherwise. Any non-null value makes later
     * doUgCallback and createLoading calls return at once.
     */
    Boolean mLoadWebBar = null;
    /**
     * Selects what onInstallFinished launches after QB installs: -1 nothing, 0 this document in
     * the QB reader, 1 the file manager, 2 the reader in edit mode. Every upgrade path sets it
     * before starting a download.
     */
    private int mOpenType = FILEREADER_OPEN_TYPE_QB_NONE;
    private X5ReaderLogoDrawable mX5Logo = new X5ReaderLogoDrawable(true);

    /**
     * Call order matters. mAppContext must be set before initUI reads its package name, and the
     * menu object must exist before parseMenuData and prepareUIStyleData write into it. param_flag
     * is parsed first because prepareUIStyleData and initUI both read the float-window bit.
     */
    public FileReaderView(Context context,String filePath,Map<String, String> args) {
        super(context,android.R.style.Theme_Light);
        
        // Both fields start with the same string. navigateToFile later changes only
        // mFilePathUnresolved, so mOriginalFilePath keeps the first file for stats, UG bundles and
        // the token in the exit broadcast.
        mFilePathUnresolved = filePath;
        mOriginalFilePath = filePath;
        mOrigialThirdPartyArgs = args;
        LogUtils.d(TAG, "FileReaderView() context: " + context);

        // A non-numeric param_flag is swallowed here. For example 'abc' leaves mThirdFlag at 0,
        // while '2' marks the opened-from-float-window bit.
        if(args != null && args.containsKey("param_flag")){
        	try {
        		mThirdFlag = Integer.parseInt(args.get("param_flag"));
        	} catch (Exception e){
        	}
        	LogUtils.d(TAG, "FileReaderView(),mThirdFlag=" + mThirdFlag);
        }
        // A non-empty topbar_title later takes priority over the file name, both in initUI and in
        // navigateToFile.
        if(args != null && args.containsKey("topbar_title")){
        	mTopbarTitle = args.get("topbar_title");
        }
        setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				LogUtils.d(TAG, "onShow dialog:" + dialog);
			}
		});
        
        if(context != null) mAppContext = context.getApplicationContext();
        
		// Counts the open by extension before any view exists. When the path is a JSON descriptor,
		// the extension comes from its path or ext key through getFileExt.
		FileStatManager.getInstance().onOpenFile(getFileExt(filePath));
        mPopupMenu = new FileReaderMenu(context);

        // Archives (zip, rar, tar, 7z) get the grid menu, and the plain menu created just above is
        // replaced.
        if (isZipFile(mFilePathUnresolved)) {
            mPopupMenu = new FileReaderGridMenu(context);
        }

		parseMenuData(args);
		
		prepareUIStyleData(args);
		
		initUI(context,args);
		// Starts the background version fetch. When it finishes, it pushes text only into a zip
		// upgrade view that already exists; views created later read the stored fields mQBVersion,
		// mVersion and mUpdateTime instead.
		getQBVersion();
        LogUtils.d("miniqb", "isOpenfromWxFloatWindow:" + isOpenfromWxFloatWindow()+",mThirdFlag="+mThirdFlag);

		if (isOpenfromWxFloatWindow()) {
            userBehaviorWxFW("BCYU0005_");
        }
	}
	
    // 后台获取QB最新版本号与更新时间
    private void getQBVersion(){
        // Runs on the IO pool. Until the request succeeds, the three version fields keep their
        // placeholder text, and any failure (network, a missing key, or an unexpected URL layout)
        // is logged and leaves them unchanged.
        BrowserExecutorSupplier.postForIoTasks(new BrowserExecutorSupplier.BackgroundRunable() {
            @Override
            public void doRun() {
                HttpURLConnection connection = null;
                try {
                	connection = (HttpURLConnection) (new URL("https://packages.example/package?app=qqbrowser").openConnection());
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Content-Type", "text/html");
                    InputStream is;
                    // When getInputStream throws, the error stream is read instead. An error body
                    // then fails JSON parsing, and a null stream fails when it is wrapped; both
                    // end in the catch below.
                    try {
                        is = connection.getInputStream();
                    } catch (Exception e) {
                        is = connection.getErrorStream();
                    }
                    connection.connect();

                    String result;
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuffer buffer = new StringBuffer();
                    String readline;
                    while ((readline = reader.readLine()) != null) {
                        buffer.append(readline).append("\n");
                    }
                    result = buffer.toString();
                    JSONObject jsonObject = new JSONObject(result);
                    String downloadurl = jsonObject.getString("downurl");
                    
                    String[] downloadurlArray2 = downloadurl.split("qqbrowser_")[1].split("_");                    
                    String versionNameServer = downloadurlArray2[0].substring(0, downloadurlArray2[0].lastIndexOf("."));
                    
                    // The segment after GA_ must begin with eight digits. They are cut into 4 + 2
                    // + 2 characters and joined with slashes to form the displayed update time.
                    String[] downloadurlArray4 = downloadurl.split("GA_")[1].split("_");
                    String year = downloadurlArray4[0].substring(0, 4);
                    String month = downloadurlArray4[0].substring(4, 6);
                    String day = downloadurlArray4[0].substring(6, 8);
                    String date = year + "/" + month + "/" + day;
                    
                    mVersion = versionNameServer;
                    mUpdateTime = date;
                    mQBVersion = "更新时间:"+date+"|应用版本:"+versionNameServer;
                    // This call runs on the IO thread and reaches only an upgrade view created
                    // before the fetch finished.
                    if(mUpdateZipQBView != null) {
                    	mUpdateZipQBView.notifyQBVersion(mQBVersion);
                    }
                    
                } catch (Exception e) {
                	Log.d("FileReaderView","qbApkVersionIsNew error",e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }
    
	/**
	 * Reads menuData as JSON. An unparsable string prints the stack trace and returns early, which
	 * also skips the preference override at the end. With no args or no menuData key, only that
	 * override runs.
	 */
	private void parseMenuData(Map<String, String> args){
		try {
			if (args != null && args.containsKey(FILERADER_MENUDATA)) {
				String ret = args.get(FILERADER_MENUDATA);
				JSONObject menuParam = new JSONObject(ret);

                String pkgname = null;
                String className = null;
                JSONArray menuItems = null;

                // The three keys share one try. If className is missing, pkgName stays set but
                // menuItems stays null, and setData still receives the null item array.
                try {
                    pkgname = menuParam.getString("pkgName");
                    className = menuParam.getString("className");
                    menuItems = menuParam.getJSONArray("menuItems");
				} catch (Exception e){
				}
				
				try {
                    // broadcast has its own try, so a wrong type here does not affect the other
                    // keys.
                    if (!menuParam.isNull("broadcast")) {
						mThirdSendBroadcast = menuParam.getBoolean("broadcast");
					}
				} catch (Exception e){
				}

                // -1 means no flag was supplied. thirdCtx and itemShowFlag share one try, so a
                // thirdCtx that is not an object also skips itemShowFlag.
                int showFlag = -1;
				try {
                    if (!menuParam.isNull("thirdCtx")){
                        mThirdCtx = menuParam.getJSONObject("thirdCtx");
                    }
                    if (!menuParam.isNull("itemShowFlag")) {
                        showFlag = menuParam.getInt("itemShowFlag");
                    }
				} catch (Exception e){
				}

				// Both names are needed. With either one missing, mComponentName stays null and
				// custom menu intents go out without an explicit component.
				if(pkgname != null && className !=  null){
					mComponentName = new ComponentName(pkgname,className);
				}

                mPopupMenu.setData(menuItems,showFlag);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

        // 偏好设置中的菜单显示Flag优先于传入的设置
        int flag = PreferenceManager.getInstance().getMenuShowFlag();
        LogUtils.d(TAG, "FileReaderView():preMenuShowFlag: " + flag);
        // Only a positive stored flag overrides the menu data; 0 or a negative value keeps the
        // flag passed by the caller.
        if (flag > 0) {
            mPopupMenu.setShowFlag(flag);
        }
	}
	
	@Override
	protected void onStart() {
		LogUtils.d(TAG, "onStart");

	}
	
	@Override
	protected void onStop() {
		LogUtils.d(TAG, "onStop");
	}
	
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtils.d(TAG, "onWindowFocusChanged hasFocus:" + hasFocus);

        // The focus flag is passed on as the user-action flag. On every focus gain under
        // long-click style 0, an active selection is left with command 33, and the click-UG guard
        // is cleared so the click-and-click bubble can appear again.
        resetIfNeeded(hasFocus);
    }
	
	@Override
    public void onAttachedToWindow() {
        LogUtils.d(TAG, "onAttachedToWindow");
        super.onAttachedToWindow();

	}
	
	@Override
    public void onDetachedFromWindow() {
        LogUtils.d(TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();

	}
	
	public static final String KEY_BUNDLE_FEATURE_ID = "REQ_FEATURE_ID";
    public static final String M_FILE_ZIP = "miniqb_file_zip";
	
    public static final String STRING_UPGRADE_DOWNLOAD_BUTTON  = "升级";
    public static final String STRING_UPGRADE_COMMON_DES_WITHOUT_XLS_EDIT  = "46种文档格式全支持，压缩包轻松查看\n查看全部手机文档，便捷分类";
    public static final String STRING_UPGRADE_COMMON_DES  = "46种文档格式全支持，压缩包轻松查看\nXLSX可编辑，手机快速修改\n查看全部手机文档，便捷分类";
    private final String M_FILE_OPERATE_UPLOAD = "miniqb_fileoperation";

    private final String M_FILE_OPERATE_UPLOAD_NOSAMPLE1 = "miniqb_fileoperation_nosample1";
    private final String M_FILE_OPERATE_UPLOAD_NOSAMPLE2 = "miniqb_fileoperation_nosample2";
	
    /**
     * Created lazily by initDownloadListener. close() blanks its stat keys and unregisters it from
     * the download manager.
     */
    private QBDownloadListenerImp mQBdownloadListener = null;

    private QBLinearLayout mQBDownloadProgressBar = null;
    private QBTextView mQBDownProgressTextView = null;
    /**
     * Bound to the main looper, so work posted from download, install and layout callbacks runs on
     * the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    
    // QB安装完成后按打开方式启动QB
    private QBInstallListener mInstallListener = new QBInstallListener() {
		@Override
		public boolean onUninstallFinished() {
			return false;
		}

		// Runs when QB finishes installing and dispatches on mOpenType. For the reader type, the
		// toolbar type picks the feature id: 8 and 16384 give 4012, 4096 and 8192 give 4013, 2048
		// gives 4020, and 512 gives 4014. Type 1024 sends command 5036 instead. Any other type
		// opens QB with feature id -1. Always returns true.
		@Override
		public boolean onInstallFinished() {
            // The zip upgrade page is told about the install first, whatever the open type is.
            if (PreferenceManager.getInstance(mContext).isFileReaderZipV202010Enable() && mUpdateZipQBView != null) {
                mUpdateZipQBView.onQBInstalled();
            }

            LogUtils.d(TAG, "onInstallFinished mOpenType: " + mOpenType);
            Log.i(TAG, "onInstallFinished mOpenType: " + mOpenType);
            if (mOpenType != FILEREADER_OPEN_TYPE_QB_NONE) {
                if (mOpenType == FILEREADER_OPEN_TYPE_QB_FILE_READER) {
                    boolean startBoolValue = false;
                    int enterId = -1;
                    // getToolbarType dereferences mToolBar, so this path relies on initUI having
                    // created the toolbar.
                    if (getToolbarType() == 8) {
                        enterId = 4012;
                        startQBForThisDocument(false, enterId, startBoolValue, null);
                    } else if (getToolbarType() == 16384) {
                        enterId = 4012;
                        startQBForThisDocument(false, enterId, startBoolValue, null);
                    } else if (getToolbarType() == 4096)  {
                        enterId = 4013;
                        startQBForThisDocument(false, enterId, startBoolValue, null);
                    } else if (getToolbarType() == 8192)  {
                        enterId = 4013;
                        startQBForThisDocument(false, enterId, startBoolValue, null);
                    } else if (getToolbarType() == 2048) {
                        enterId = 4020;
                        startQBForThisDocument(false, enterId, startBoolValue, null);
                    } else if (getToolbarType() == 512) {
                        enterId = 4014;
                        startQBForThisDocument(false, enterId, startBoolValue, null);
                    } else if (getToolbarType() == 1024) {
                        // The same command is sent by the toolbar's 1024 button. The toolbar text
                        // refresh is posted through the main-looper handler.
                        mTbsReaderView.doCommand(5036, null, null);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(mToolBar != null) {
                                    mToolBar.updateTextView();
                                }
                            }
                        });
                    } else {
                        // With the zip page switch on and an archive open, the reader stays open
                        // (false) and a zip stat is sent. In every other case the reader closes
                        // after the launch, with an extra stat for archives.
                        if (PreferenceManager.getInstance(mContext).isFileReaderZipV202010Enable() && isZipFile(mFilePathUnresolved)) {
                            startBoolValue = false;
                            upload(M_FILE_ZIP, "QBInstall_ok", getFilePath(mOriginalFilePath));
                        } else {
                            startBoolValue = true;
                            if (isZipFile(mFilePathUnresolved)) {
                                upload(M_FILE_ZIP, "QBInstall_ok_old", getFilePath(mOriginalFilePath));
                            }
                        }
                        startQBForThisDocument(false, enterId, startBoolValue, null);
                    }
                } else if (mOpenType == FILEREADER_OPEN_TYPE_QB_FILE_READER_EDIT) {
                    startQBForThisDocument(true, 4020, true, null);
                } else if (mOpenType == FILEREADER_OPEN_TYPE_QB_FILE_MANAGER) {
                    startQBForFileManager();
                }
            }
            return true;
		}

		@Override
		public boolean onInstalling() {
			return false;
		}
	};
     
	public static final int FILEREADER_OPEN_TYPE_QB_NONE = -1;
	public static final int FILEREADER_OPEN_TYPE_QB_FILE_READER = 0;//启动QB的阅读器打开
	public static final int FILEREADER_OPEN_TYPE_QB_FILE_MANAGER = 1;//启动QB的文件管理器
	public static final int FILEREADER_OPEN_TYPE_QB_FILE_READER_EDIT = 2;//启动QB的阅读器编辑模式
	public static final String LOGIN_TYPE_KEY_PARTNER_ID = "ChannelID";
	public static final String LOGIN_TYPE_KEY_PARTNER_CALL_POS = "PosID";
	
	Bundle mFileBundle = null;
    /**
     * Placeholder texts shown until getQBVersion replaces them; the upgrade pages pass them on as
     * they are.
     */
    private String mQBVersion = "更新时间:获取中     |应用版本:获取中";
    private String mVersion = "获取中";
    private String mUpdateTime = "获取中";
    /**
     * Set only by the archive upgrade page and by the toolbar download page. The install listener
     * and the version fetch update it only when it is non-null.
     */
    private UpdateQBView mUpdateZipQBView = null;

	/**
	 * Makes showInstallBlockDialog return early while a dialog is still showing. dismiss() clears
	 * it.
	 */
	TBSBlockDialog mBlockDialog = null;
	FileLoadingView mLoadingView = null;
	private boolean mUgShowing = false;

	 private final int UGVERSION_FILE_OPERATE = 706;
   
	/**
	 * Read from a preference in showUg. When true, attaching the toolbar waits for the UG view or
	 * a 2-second timeout, and createLoading may add a loading layer in the meantime.
	 */
	private boolean mCanShowLoading = false;
	/**
	 * mBeginTime measures the UG wait reported in doUgCallback. mBeginOpenTime measures the
	 * file-open cost reported by fileCost, and action 5071 resets it.
	 */
	private long mBeginTime = 0L;
	private long mBeginOpenTime = 0L;
	/**
	 * A single reusable runnable. Callers set actionType (and sometimes bundle), remove any
	 * pending post and post again with a 16 ms delay, so a burst of events collapses into the last
	 * one.
	 */
	commonNotifyRunnable mCommonNotifyRunnale = new commonNotifyRunnable();

	private int mLastXType4Px = 0;
	private int mLastYType4Px = 0;
	private float mLastRatio = 1.0f;
	/**
	 * mLastXType3Px, mLastYType3Px and mLastClickTime store the previous tap's position and time,
	 * which ruleToShowUGInClickAndClick compares with the current tap. A time of 0 makes the next
	 * tap start a new pair.
	 */
	private int mLastXType3Px = 0;
	private int mLastYType3Px = 0;
	private long mLastClickTime = 0L;
	private View mViewUGLongClick = null;
	/**
	 * True while a text selection is active. It keeps the click-and-click bubble from showing, and
	 * under long-click style 0 a focus gain exits the selection.
	 */
	private boolean mSelecting = false;
	/**
	 * Pixel offsets added below the selection when the long-click bubble has to move under the
	 * text to avoid the top bar.
	 */
	int selectPadding = TESResources.getDimensionPixelOffset("reader_content_select_view_padding");
	int selectMargin = TESResources.getDimensionPixelOffset("reader_content_select_view_margin");
	private boolean mUGViewClickShowIng = false;
	private View mViewUGWorking = null;
	/**
	 * True while a UG progress banner is on screen. It is sent to UG as ug_progressing and cleared
	 * when callback2 reports progress false.
	 */
	private boolean mUGWorking = false;
	private View mUGView = null;
	/**
	 * The pending image action: 3043 to view, 3044 to save. It is set when the image menu is
	 * clicked and read when the bitmap arrives as action 5049/307; both branches then reset it to
	 * -1.
	 */
	private int mTypeClickBMP = -1;
	/**
	 * Time the image menu was opened. hideLongClickImgView ignores hide requests that come less
	 * than 1000 ms after it.
	 */
	private long mTimeLongclickImg = 0L;
	MttInputTextDialog.IIputTextMessageBoxHandler mInputTextHandler = null;
	MttInputTextDialog mTextEditDlg = null;
	/**
	 * Holds either a plain path or a JSON descriptor with path, ext and token keys. Always resolve
	 * it through getFilePath, getFileExt or getFileName instead of treating it as a file path.
	 */
	private String mFilePathUnresolved;
	private String mOriginalFilePath;
	Context mAppContext;

    /**
     * Connects the find dialog to the reader. Each action sends a pair of commands, one numbered
     * in the 5038–5041 range and one in the 321–323 range; clear and cancel send only 5041.
     * onFindStr always returns 0, and match counts arrive later through actions 5042 and 6000.
     */
    ReaderFindDialog.ReaderFindProcesser createFindBarListener() {
        ReaderFindDialog.ReaderFindProcesser finder = new ReaderFindDialog.ReaderFindProcesser() {

            @Override
            public void onSetListener(ReaderFindBar listener) {
                // Stored so that onCallBackAction can push match counts back to the find bar.
                mFindlistener = listener;
            }

            @Override
            public int onFindStr(String findText) {
                mTbsReaderView.doCommand(5038, findText, null);

                Bundle param = new Bundle();
                param.putString("find_text", findText);

                Bundle result = new Bundle();
                mTbsReaderView.doCommand(321, param, result);

                return 0;
            }

            @Override
            public void onFindPrev() {
                mTbsReaderView.doCommand(5040, null, null);
                mTbsReaderView.doCommand(322, null, null);

            }

            @Override
            public void onFindNext() {
                mTbsReaderView.doCommand(5039, null, null);
                mTbsReaderView.doCommand(323, null, null);
            }

            @Override
            public void onClear() {
                mTbsReaderView.doCommand(5041, null, null);

            }

            @Override
            public void onCancel() {
                mTbsReaderView.doCommand(5041, null, null);
            }
        };
        return finder;
    }

    /**
     * Dismisses the menu, then dispatches on the view id. Ids handled here: 32 and 64 become a
     * 5049 notify with action_type 0 and 1, 262144 ends PPT play, 131072 opens the app chooser,
     * 1048576 shows recent files, 2097152 the upgrade offer, 524288 the about page, 16 clears the
     * downloaded package, and 16777216 shares the file. Any other id is forwarded to the host.
     */
    View.OnClickListener createMenuListener() {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                mPopupMenu.dismiss();
                // A button the toolbar creates carries itself as its tag. That lets the same
                // listener send extra stats only for clicks coming from the toolbar.
                boolean fromToolBar = v.getTag() == v;
                LogUtils.d("FileReaderView", "createMenuListener:id=" + v.getId());
                switch (v.getId()) {
                    case 32:
                        Bundle param = new Bundle();
                        param.putInt("action_type", 0);
                        // Goes through onCallBackAction as if the reader had sent it. Without
                        // action_args, left stays -1, and action types 0 and 1 are debounced into
                        // commonNotifyRunnable.
                        onCallBackAction(5049, param, null);
                        break;
                    case 262144:
                        finishPlayPPT();
                        break;
                    case 131072:
                        openThirdParty();
                        break;
                    case 64:
                        Bundle param1 = new Bundle();
                        param1.putInt("action_type", 1);
                        onCallBackAction(5049, param1, null);
                        break;
                    case 1048576:
                        showRecentFileListView();
                        break;
                    case 2097152:
                        showUpGradeQBView();
                        break;
                    case 524288:
                        showAoutView();
                        break;
                    case 16:
                        QBFileDownloadManager.getInstance().clearDownloadFile();
                        break;
                    case 16777216:
                        if (fromToolBar) {
                            userBehaviorNew("DNAB25_");
                        }

                        sendFile();
                        break;
                    default:
                        // Menu entries are looked up by their label text to choose a float-window
                        // stat. Forwarding to the host happens for every unknown id either way.
                        if (mPopupMenu.haveItem("浮窗", true)) {
                            if (fromToolBar) {
                                userBehaviorNew("DNAB26_");
                            }
                            userBehaviorWxFW("BCYU0002_");
                        } else if (mPopupMenu.haveItem("取消浮窗", true)) {
                            if (fromToolBar) {
                                userBehaviorNew("DNAB26_");
                            }
                            userBehaviorWxFW("BCYU0006_");
                        }

                        // Failures such as no matching activity are caught and only logged.
                        try {
                            Intent intent = new Intent("ReaderSdkMenuClicked");
                            intent.setComponent(mComponentName);
                            intent.putExtra("menuId", v.getId());
                            intent.putExtra("filePath", getFilePath(mOriginalFilePath));
                            if (mThirdCtx != null) {
                                intent.putExtra("thirdCtx", mThirdCtx.toString());
                                LogUtils.d("FileReaderView", "thirdCtx: " + mThirdCtx.toString());
                            }
                            if (mThirdSendBroadcast) {
                                mContext.sendBroadcast(intent);
                            } else {
                                mContext.startActivity(intent);
                            }
                        } catch (Exception e) {
                            LogUtils.d("FileReaderView", "menu: " + v.getId() + "handled with error!!!");
                        }
                        break;
                }
            }
        };
        return listener;
    }

    /**
     * Asks the reader with command 311 whether find is supported. It creates the TbsReaderView if
     * none exists, and handleOpenFile later reuses that instance. A missing key or any exception
     * gives false.
     */
    public boolean isSearchSupportByQB(Context ctx) {
        try {
            Bundle bSearchSupport = new Bundle();
            if (mTbsReaderView == null) {
                mTbsReaderView = new TbsReaderView(ctx, this);
            }

            mTbsReaderView.doCommand(311, null, bSearchSupport);

            if (bSearchSupport.containsKey("findSupport")) {
                return bSearchSupport.getBoolean("findSupport");
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Sends the same intent as the default menu branch, but with the caller's flag as menuId and
     * no stats. Any failure is silently ignored.
     */
    public void floatWindow(int flag) {
        try {

            Intent intent = new Intent("ReaderSdkMenuClicked");
            intent.setComponent(mComponentName);
            intent.putExtra("menuId", flag);
            intent.putExtra("filePath", getFilePath(mOriginalFilePath));
            if (mThirdCtx != null) {
                intent.putExtra("thirdCtx", mThirdCtx.toString());
            }
            if (mThirdSendBroadcast) {
                mContext.sendBroadcast(intent);
            } else {
                mContext.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    private void sendFile() {
        sendFile(null, null);
    }

    /**
     * Builds an ACTION_SEND intent that carries a content Uri from MidPageController. Inside one
     * specific host package it targets that host's share activity, or activityName when given; for
     * the second known package name it sets only the package. Elsewhere the system resolves the
     * target. A missing file shows a toast and returns.
     */
    public void sendFile(String pkgName, String activityName) {
        Intent intent = new Intent();
        try {
            String extension = getFileExt(mFilePathUnresolved);
            String typeNew = getMimeTypeFromExtension(extension, "*/*");
            if ("*/*".equals(typeNew)) {
                typeNew = getUnknownMimeType(extension);
            }
            LogUtils.d("MINIQBfile", "sendFile:type=" + typeNew + ",path=" + mFilePathUnresolved);
            String packageName = mContext.getApplicationContext().getApplicationInfo().packageName;
            if (packageName.contains("com.tencent.mm")) {
                String activity = null;
                if (activityName == null) {
                    activity = "com.tencent.mm.ui.tools.ShareImgUI";
                } else {
                    activity = activityName;
                }

                if (pkgName == null) {
                    pkgName = "com.tencent.mm";
                }
                if ("com.tencent.wework".equals(pkgName)) {
                    intent.setPackage(pkgName);
                } else {
                    intent.setClassName(pkgName, activity);
                }
                TBSStatManager.getInstance().userBehaviorStatistics("AHNG882");
            } else {
                TBSStatManager.getInstance().userBehaviorStatistics("AHNG883");
            }
            intent.setAction(Intent.ACTION_SEND);
            intent.setType(typeNew);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The extension comes from the unresolved string, but the existence check uses the
            // resolved path, so JSON descriptors work here too.
            String realPath = getFilePath(mFilePathUnresolved);
            File sendfile = new File(realPath);
            if (!sendfile.exists()) {
                MttToaster.show("no file", Toast.LENGTH_SHORT);
                return;
            }
            Uri uri = MidPageController.getContentUri(mContext, sendfile, intent);

            intent.putExtra(Intent.EXTRA_STREAM, uri);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.d("MINIQBfile", "sendFile:" + e.getMessage());
        }
        LogUtils.d("MINIQBfile", "sendFile end");
    }

    private static String getUnknownMimeType(String extension) {
        if ("chm".equals(extension)) {
            return "text/plain";
        } else if ("epub".equals(extension)) {
            return "application/epub";
        }

        return "*/*";
    }

    static String getMimeTypeFromExtension(String ext, String defaultValue) {
        String mimeType = defaultValue;
        if (!TextUtils.isEmpty(ext)) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (TextUtils.isEmpty(mimeType)) {
                mimeType = defaultValue;
            }
        }
        return mimeType;
    }

    /**
     * Returns null when the path is empty or the resolved file does not exist. Otherwise it
     * returns an ACTION_SEND intent like sendFile's, with no target package and CLEAR_TOP added.
     */
    private Intent getSendFileThirdParty() {
        Intent intent = null;
        if (!TextUtils.isEmpty(mFilePathUnresolved)) {
            String realPath = getFilePath(mFilePathUnresolved);
            File sendfile = new File(realPath);
            if (sendfile.exists()) {
                intent = new Intent();
                String extension = getFileExt(mFilePathUnresolved);
                String typeNew = getMimeTypeFromExtension(extension, "*/*");
                if ("*/*".equals(typeNew)) {
                    typeNew = getUnknownMimeType(extension);
                }
                intent.setAction(Intent.ACTION_SEND);
                intent.setType(typeNew);

                Uri uri = MidPageController.getContentUri(mContext, sendfile, intent);
                intent.putExtra(Intent.EXTRA_STREAM, uri);

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        }
        return intent;
    }

    /**
     * With either argument null, the input list object itself is returned. Otherwise a new list
     * keeps the original order; for example, packages a, b, c with filter b give a, c.
     */
    List<ResolveInfo> filterList(List<ResolveInfo> list, List<String> filterList) {
        if (filterList != null && list != null) {
            List<ResolveInfo> newList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                // A package is dropped only when its name equals one of the filter entries.
                if (!filterList.contains(list.get(i).activityInfo.packageName)) {
                    newList.add(list.get(i));
                }
            }
            return newList;
        } else {
            return list;
        }
    }

    private void openThirdParty() {
        openThirdParty(null, -1);
    }

    /**
     * Type 5 builds a send intent and every other type a VIEW intent. Type 6 may hand over to a UG
     * dialog. Next, a remembered default app for the extension is tried. Finally the chooser is
     * shown, and the picked app is saved as the new default unless the user chose once.
     */
    public void openThirdParty(List<String> filterList, final int type) {
        LogUtils.d("fileReaderKey", "key=" + QBFileDownloadManager.getInstance()
            .getBehaviorStatisticsKey("BMSY1108"));
        TBSStatManager.getInstance().userBehaviorStatistics(
                QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1107"));
        TBSStatManager.getInstance().userBehaviorStatistics(
                QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1108"));
        final String extension = getFileExt(mFilePathUnresolved);
        Intent intent;

        LogUtils.d("MINIQBfile", "openThirdParty");
        if (type == 5) {
            intent = getSendFileThirdParty();
            try {
                // Uses reflection to call StrictMode's disableDeathOnFileUriExposure. A missing
                // method or any other failure is ignored.
                Method method = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                method.invoke(null);
            } catch (Exception e) {

            }
        } else {
            intent = setOpenFileThirdParty(mFilePathUnresolved, extension);
        }
        if (intent != null) {
            if (type == 6) {
                int ugVersion = getUGVersion();
                upload("openbyother_v2_ugversion","" + ugVersion);
                // 716 is the lowest UG version accepted here. getUGVersion's -1 (no crash info)
                // and -10 (info without a version) both fall below it.
                if (ugVersion >= 716) {
                    int style = 10145;
                    upload("topright_click_openbyother_v2_style","" + style);
                    if (style > 0) {

                        Bundle bundle = new Bundle();
                        Bundle extra = new Bundle();
                        extra.putString("filepath", mOriginalFilePath);
                        extra.putString("fileext", getFileExt(mOriginalFilePath));
                        bundle.putBundle("extra", extra);
                        bundle.putParcelable("intent", intent);
                        bundle.putParcelable("intent_qb", getOpenQbIntent(mContext, getFilePath(mOriginalFilePath)));
                        MidPageController.getInstance().showUgDialog(mContext, "" + style, bundle);
                        return;
                    }
                }
            }

            // Defaults are saved per extension by the chooser callback below. The direct launch
            // builds a fresh VIEW intent and limits it to that package.
            String packageName = FileOpenManager.getInstance().getDefaultOpenAppPackgeName(extension);
            LogUtils.d("FileReaderView", "extension: " + extension + "=== packageName: " + packageName);
            if (packageName != null) {
                try {
                    Intent i = setOpenFileThirdParty(mFilePathUnresolved, extension);
                    i.setPackage(packageName);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(i);
                    return;
                } catch (Exception e) {
                    // Forgetting the default after a failed start makes the next attempt fall
                    // through to the chooser.
                    FileOpenManager.getInstance().removeDefaultOpenAppPackgeName(extension);
                }
            }

            // key_reader_sdk_id is 1 inside one specific host package and 3 elsewhere.
            // openThirdParty_type lets the chooser callback read back how the chooser was opened.
            String pname = mContext.getApplicationContext().getApplicationInfo().packageName;
            if (pname.contains("com.tencent.mm")) {
                intent.putExtra("key_reader_sdk_id", 1);
            } else {
                intent.putExtra("key_reader_sdk_id", 3);
            }
            intent.putExtra("openThirdParty_type", type);
            PackageManager pm = mContext.getPackageManager();
            List<ResolveInfo> act1 = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            List<ResolveInfo> act2 = filterList(act1, filterList);
            // Only an empty, non-null list shows the no-app toast; a null list still goes on to
            // the picker.
            if (null != act2 && act2.size() == 0) {
                Toast.makeText(mContext, "暂无可用应用", Toast.LENGTH_SHORT).show();
            } else {
                TBSActivityPicker dialog =
                        new TBSActivityPicker(mContext, new IntentFilterCallback() {
                            // State for this one dialog: whether a QB download started from the
                            // picker, and which listener onDialogDismissed must unregister.
                            boolean mIsDownloadStarted = false;
                            QBDownloadListener mDownloadListener = null;

                            @Override
                            public void onSendingIntent(Intent intent, ResolveInfo info, boolean open) {
                                try {
                                    FileStatManager.getInstance().onSelectThirdOpen(getFileExt(mFilePathUnresolved));
                                    ActivityInfo ai = info.activityInfo;
                                    // The intent gets an explicit class when the ResolveInfo names
                                    // an activity, and only the package otherwise.
                                    if (ai.name != null) {
                                        intent.setClassName(ai.packageName, ai.name);
                                    } else {
                                        intent.setPackage(ai.packageName);
                                    }

                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(intent);

                                    // The type is read back from the intent extras, so the stat
                                    // key follows how the chooser was opened: 5 for send, 6 for
                                    // open.
                                    Bundle b = intent.getExtras();
                                    int type = -1;
                                    if (null != b) {
                                        type = b.getInt("openThirdParty_type", -1);
                                    }

                                    String key = "";
                                    if (type == 5) {
                                        key = "onSendingIntent_sendToOthers";
                                    } else if (type == 6) {
                                        key = "onSendingIntent_openByOthers";
                                    }

                                    if (!TextUtils.isEmpty(key)) {
                                        upload(key,ai.packageName);
                                    }

                                    if (!open) {// 不是仅此一次时，保存为默认打开应用
                                        FileOpenManager.getInstance().saveDefaultOpenAppPackgeName(extension, ai.packageName);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogUtils.e("FileReaderView",e);
                                    LogUtils.d("FileReaderView","onSendingIntent:"+e.getMessage());
                                }
                            }

                            @Override
                            public void onDialogDismissed() {
                                if (null != mDownloadListener) {
                                    QBFileDownloadManager.getInstance()
                                            .unregisterQBDownloadListener(mDownloadListener);
                                }
                            }

                            @Override
                            public boolean isDownloadIntercept() {
                                return true;
                            }

                            @Override
                            public File getDownloadedPackage() {
                                return null;
                            }

                            @Override
                            public boolean isDownloadStarted() {
                                return mIsDownloadStarted;
                            }

                            @Override
                            public boolean isDownloadingPaused() {
                                return false;
                            }

                            @Override
                            public void onResumeDownload() {
                            }

                            @Override
                            public void onPauseDownload() {
                            }

                            // Closes the reader once QB has been launched from the picker.
                            @Override
                            public void onQBStarted() {
                                close();
                                TBSStatManager.getInstance().userBehaviorStatistics(FileStatManager.getInstance().getFileTypeStatKey("BMLLD44_", FileReaderView.getFileExt(mFilePathUnresolved)));
                            }

                            @Override
                            public void onDownloadSucess() {
                                TBSStatManager.getInstance().userBehaviorStatistics(
                                    QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1110"));
                                TBSStatManager.getInstance().userBehaviorStatistics(FileStatManager.getInstance().getFileTypeStatKey("BMLLD43_", FileReaderView.getFileExt(mFilePathUnresolved)));
                            }

                            // Records that the download started and keeps the listener for later
                            // unregistration. It then reports the file with the download flag set
                            // and starts the download with a launch bundle built for this entry
                            // point.
                            @Override
                            public void onStartDownload(String pkgName, QBDownloadListener listener) {
                                LogUtils.d("FileReaderView", "startDownload:");
                                FileReaderView.this.toReporet(true);
                                mIsDownloadStarted = true;
                                mDownloadListener = listener;

                                LogUtils.d("fileReaderKey", "key=" + QBFileDownloadManager.getInstance()
                                        .getBehaviorStatisticsKey("BMSY1109"));
                                TBSStatManager.getInstance().userBehaviorStatistics(
                                        QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1109"));
                                Bundle launch_bundle = UpdateQBView.createLaunchQBBundle(MidPageController.POSITION_ID_OPEN_MINIQB_FILEREADER, "MiniQB", MidPageController.getFuncId("0520"), "11266");
                                QBFileDownloadManager.getInstance().startDownload(mContext, QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1112"),
                                        QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1113"), null, listener, launch_bundle);
                                TBSStatManager.getInstance().userBehaviorStatistics(FileStatManager.getInstance().getFileTypeStatKey("BMLLD11_", FileReaderView.getFileExt(mFilePathUnresolved)));
                            }
                        }, intent, filterList,type);
                dialog.show();

                // Resets the post-install action to none (-1), so an install started from this
                // picker only reports and does not open the document by itself.
                setOpenQBType(-1);
                upload("old_openbyother_listshow","" + type);
                boolean needCheck = isZipFile(mFilePathUnresolved);
                if (needCheck 
                    && PreferenceManager.getInstance(mContext).isFileReaderZipV202010Enable()) {
                    upload("miniqb_file_zip","show_open_other_list",
                            getFilePath(mOriginalFilePath));
                }

                // Exactly one of the two stats is sent, depending on whether the QB package is
                // already downloaded.
                if (QBFileDownloadManager.getInstance().isQBDownloaded()) {
                    LogUtils.d("fileReaderKey", "key=" + QBFileDownloadManager.getInstance()
                        .getBehaviorStatisticsKey("AHNG718"));
                    TBSStatManager.getInstance().userBehaviorStatistics(
                            QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG718"));
                } else {
                    LogUtils.d("fileReaderKey", "key=" + QBFileDownloadManager.getInstance()
                        .getBehaviorStatisticsKey("AHNG706"));
                    TBSStatManager.getInstance().userBehaviorStatistics(
                            QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG706"));
                }
            }
        }
    }

    /**
     * Leaves play mode, which restores the toolbar layout, then sends command 5035 and shows both
     * bars again without animation.
     */
    void finishPlayPPT(){
        LogUtils.d("FileReaderView","finishPlayPPT");
        setPPTModePlay(false);
        mTbsReaderView.doCommand(5035, null, null);
        setBarHidden(false, false);

    }

    /**
     * Null data leaves FileReaderSettings unchanged. Otherwise: the style sets sStyle and a
     * default colour (white for style 0; for the second style, white in float-window mode and dark
     * grey otherwise); topBarBgColor can override it; and the final colour goes into mStyleData
     * and the menu background.
     */
    private void prepareUIStyleData(Map<String, String> data) {
        if (data != null) {
            try {
                if (data != null && data.containsKey("style")) {
                    String value = data.get("style");
                    if (!TextUtils.isEmpty(value)) {
                        // A non-numeric style throws here and is caught, which leaves mStyle at 0.
                        mStyle = Integer.parseInt(value);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // FileReaderSettings is accessed statically, so the style and colour carry over to
            // other readers in the same process until they are set again.
            FileReaderSettings.sStyle = mStyle;
            if (mStyle == FileReaderSettings.MINIQB_FILEREADER_STYLE.MINIQB_FILEREADER_DEFAULT_STYLE.ordinal()) {
                FileReaderSettings.sColor = 0xffffffff;// -1;
            } else if (mStyle == FileReaderSettings.MINIQB_FILEREADER_STYLE.MINIQB_FILEREADER_WECHAT_STYLE.ordinal()) {
                FileReaderSettings.sColor = isWxFloatWindow() ? 0xffffffff : 0xff363a3d;
            }
            {

                try {
                    if (data != null && data.containsKey("topBarBgColor")) {
                        String value = data.get("topBarBgColor");
                        if (!TextUtils.isEmpty(value)) {
                            // Color.parseColor accepts forms like #RRGGBB and #AARRGGBB. An
                            // invalid value throws and is caught, which keeps the style default.
                            FileReaderSettings.sColor = Color.parseColor(value);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mStyleData = new HashMap<>();
            mStyleData.put("topBarBgColor", Integer.toString(FileReaderSettings.sColor));

            if (mPopupMenu != null) {
                mPopupMenu.setBackgroundColor(FileReaderSettings.sColor);
            }

        }
    }


	/*
	 * 初始化UI界面
	 */
	private void initUI(Context cx, Map<String, String> map) {
		// Must come before setContentView, which this method calls near its end; Android rejects
		// feature requests after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// mContext is first assigned here, not in the constructor, so code that runs before initUI
		// must not rely on it.
		mContext = cx;

		// container view
		mContainView = new LinearLayout(getContext());
		// mContainView becomes the flipper's content page (id 101), and the root FrameLayout
		// inside it stacks the top bar, the content view and the toolbar.
		FrameLayout.LayoutParams containlp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mContainView.setOrientation(LinearLayout.VERTICAL);
		mContainView.setLayoutParams(containlp);
		
		// 顶部栏高度
		mBarHeight = MidPageUtils.dp2px(48.0F);
		
		// 外层 FrameLayout，容纳topBar和内容视图
		mRootView = new FrameLayout(getContext()) {
			// On a configuration change: portrait ends PPT play, the reader receives the new
			// window size without a visible status bar, and the find dialog and popup menu are
			// dismissed. For example, 1080×2340 with an 80 px status bar gives onSizeChanged(1080,
			// 2260).
			@Override
			protected void onConfigurationChanged(Configuration newConfig) {
				LogUtils.d("FileReaderView", "onConfigurationChanged");
				if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
					if (mModePlay) {
						finishPlayPPT();
					}
				} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
				}

				int w = DeviceUtils.getWidth(FileReaderView.this.mContext);
				int h = DeviceUtils.getHeight(FileReaderView.this.mContext);
				if (DeviceUtils.isStatusBarVisible(FileReaderView.this.getWindow())) {
					h = h - DeviceUtils.getStatusBarHeight();
				}
				LogUtils.d("FileReaderView", "w: " + w + " h: " + h );

				if (mTbsReaderView != null) {
					mTbsReaderView.onSizeChanged(w, h);
				}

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

			// Notifies the boot manager after every draw pass of the root, not only the first one.
			@Override
			protected void dispatchDraw(Canvas canvas) {
				super.dispatchDraw(canvas);
				MiniqbBootManager.getInstance().onBrowserWindowShow();
			}
		};

		LinearLayout.LayoutParams rootLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mRootView.setLayoutParams(rootLp);

		// Later children of mRootView draw above earlier ones, so the top bar added first is
		// covered by content added later until setBarHidden brings it to the front.
		mContainView.addView(mRootView);

		// 顶部Bar
		mTopBar = new ReaderTopBarWeChat(getContext(), mBarHeight);
		// Reads the float-window bit, so param_flag must already be parsed, which the constructor
		// does before initUI.
		mTopBar.setWxFw(isWxFloatWindow());
		if ((map != null) && map.containsKey("hide_title_bar_right_button")) {
			boolean isHide = "true".equalsIgnoreCase(map.get("hide_title_bar_right_button"));
			if (isHide) {
				mTopBar.hideRightButton();
			}
		}
		// Reads mAppContext, which the constructor sets only for a non-null context.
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
		// Title priority: the topbar_title argument, then the resolved file name, then a fixed
		// default when both are empty.
		String title = getFileName(mFilePathUnresolved);
		if (!TextUtils.isEmpty(mTopbarTitle)) {
			title = mTopbarTitle;
		}
		if (TextUtils.isEmpty(title)) {
			title = "文件";
		}
		mTopBar.setTitle(title);
		// The right button rebuilds the menu on every tap, in mode 101 during PPT play and 100
		// otherwise. It then either shows the scroll dialog or anchors the popup under the bar's
		// right edge, and adds grid-menu and float-window stats.
		mTopBar.setRightBtnCanPressed(true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					LogUtils.d("fileReaderKey", "key=" + QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG703"));
					TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG703"));
					View.OnClickListener l = createMenuListener();
					mPopupMenu.setMenuMode(mModePlay ? 101 : 100);
					mPopupMenu.initMenu(l, isWxFloatWindow());
					
					// 未通过弹窗展示时，在顶部栏右下方弹出菜单
					if (!rightTopByDialog()) {
						int y = mTopBar.getRealHeight();
						// x is the bar width minus the menu width minus 8dp. For example, 1080 −
						// 500 − 24 (8dp at density 3) = 556, so the menu's right edge sits 8dp
						// from the screen edge.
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
		// Returns true to consume long presses on the bar.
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
        // Id 101 marks the content page; onBackPressed and the animation listener compare against
        // it.
        mContainView.setId(101);
        mFliper.addView(mContainView);
        mFliper.setInitData();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mFliper.setLayoutParams(lp);        
        mFliper.setAnimationListener(new ViewFlipperAnimationListener() {

			@Override
			public void onAnimationStart(int type) {
			}
			// After a flip, a current child with id 100 (the screenshot page from setScreenShot)
			// means the user went back past the content, so the reader closes. A null current
			// child also counts as 100.
			@Override
			public void onAnimationEnd(int type, boolean animation) {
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

		// On API 21–22 the status bar is painted in the top bar colour. API 23 and later also lay
		// out behind the status bar with light-status-bar icons. fitsSystemWindows pads the
		// flipper so content starts below the status bar.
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

        	// Reached when the platform or the extension is unsupported. The toolbar already
        	// exists, so menus and stats on the upgrade page can use its extension.
        	addUpGradeQBView();

		} else {

			// Supported mp3 files get the music loader placed below the top bar. Every other
			// supported file is recorded as recently read and opened in the reader view.
			boolean isSupportedMusic = isSupportedMusicFile(cx, mFilePathUnresolved);
			if (isSupportedMusic) {

				FrameLayout.LayoutParams musicLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				musicLp.topMargin = mBarHeight;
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
		// The flipper, not mContainView, becomes the dialog content, so the screenshot and
		// sub-pages are siblings of the content page.
		super.setContentView(mFliper);
		Window win = getWindow();
		// Window setup: no dimming, focusable, anchored top-left at y 0, transparent background
		// and full size, so only the views draw.
		win.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		win.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

		WindowManager.LayoutParams lpWindow = win.getAttributes();
		lpWindow.gravity = Gravity.TOP | Gravity.LEFT;
		lpWindow.y = 0;
		win.setAttributes(lpWindow);

		Drawable d = new ColorDrawable(0);
		win.setBackgroundDrawable(d);
		win.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		super.setCanceledOnTouchOutside(true);
		// 默认显示bar
		setBarHidden(false, false);

		//隐藏宫格菜单部分
		if (this.mToolBar != null) {
			// Bit 0x400 is the 1024 button type; when it is set in the toolbar type, the toolbar
			// starts hidden.
			if ((getToolbarType() & 0x400) != 0) {
				this.mToolBar.setHidden(true, false);
			}
		}

        userBehaviorNew("QWER20_");
	}


	/**
	 * Sends action, p1 and the version name to a fixed beacon event. The three-argument overload
	 * below takes the event name from the caller.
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

		// Returns -1 without crash info, -10 when the info has no tbsug_version= marker, and
		// otherwise the number after it. For example, a;tbsug_version=716 gives 716. parseInt
		// needs the text after the marker to be a bare integer.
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
	 * Returns true only when the scroll-style menu dialog was shown: the feature preference must
	 * be on and the UG version in the crash info must be 702 or higher. Otherwise the caller shows
	 * the popup menu. Any Throwable is reported and gives false.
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
        		// Starts at 0, so info without the marker counts as below 702 and is reported as a
        		// failure, unlike getUGVersion's -10.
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
	 * Only valid after rightTopByDialog has created the dialog.
	 */
	public void dismissFileReaderScrollDialog(){
		mFileReaderScrollDialog.dismiss();
	}

	/**
	 * Shows the UG dialog for posID with the file path, the extension and an intent that opens
	 * this document in QB with the given feature id.
	 */
	public void OpenQBByUG(int FeatureID,String posID) {
		Bundle ugBundle = new Bundle();
		Bundle extra = new Bundle();
		extra.putString("filepath",mOriginalFilePath);
		extra.putString("fileext",getFileExt(mOriginalFilePath));
		ugBundle.putBundle("extra", extra);
		Intent i = getIntentforStartQBByUG(false, FeatureID, null);
		ugBundle.putParcelable("intent", i);
		MidPageController.getInstance().showUgDialog(mContext, posID, ugBundle);
	}

	// 音乐文件支持，目前仅支持mp3
	public static boolean isSupportedMusicFile(Context cx, String filePathUnresolved) {
		// Requires the music preference. With it on, only the extension mp3 in any case passes;
		// for example MP3 passes and m4a does not.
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
		// True only when the platform is supported and the extension is reader-supported or a
		// supported mp3. A rejected extension is counted in a stat keyed by that extension,
		// whatever the platform check returned.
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
	 * Case-insensitive membership test against FileReaderUtils.qbSupportExt. An empty extension
	 * returns false.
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
		// Puts the resolved path, extension and temp directory into the open bundle, with the
		// content height. It keeps the bundle for a retry through action 5012, then pre-opens and
		// opens the file. The reader view is attached even when preOpen fails, and the open is
		// reported.
		LogUtils.d("FileReaderView", "handleOpenFile: " + filePathUnresolved);
		Bundle param = new Bundle();
		// The path comes from the field and the extension from the argument; navigateToFile sets
		// the field first, so both refer to the same file.
		param.putString("filePath", getFilePath(mFilePathUnresolved));
		param.putBoolean("menu_show", false);
		param.putString("fileExt", getFileExt(filePathUnresolved));
		param.putString("tempPath", getReaderTemp(cx));

		if (mUseFixedTopbar == true) { //固定顶部条
			try {
                WindowManager manager = (WindowManager) cx.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                int screenHeight = manager.getDefaultDisplay().getHeight();
                // In fixed-top-bar mode the top bar and status bar are subtracted; for example,
                // 2340 − 144 − 80 = 2116 px. The other two branches pass the full screen height.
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

		// Saved so that action 5012 with errno 0 can call openFile again with the same parameters.
		mFileBundle = param;

		if (mTbsReaderView == null) {
			mTbsReaderView = new TbsReaderView(cx, this);
		}
		changeBackgroundColor();
		// A false result from preOpen skips openFile, but the view is still added below.
		boolean ret = mTbsReaderView.preOpen(getFileExt(mFilePathUnresolved), false);
		if (ret == true) {
			mTbsReaderView.openFile(param, CreateAdView());
		}

		// 添加视图
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if (mUseFixedTopbar == true) {
			lp.topMargin = mBarHeight;
		}
		
		// In fixed-top-bar mode the view starts below the bar; otherwise it fills the root, and
		// the top bar is brought to the front over it.
		mRootView.addView(mTbsReaderView, lp);
		toReporet(false);
	}

	/**
	 * txt and the extensions in sSupportedTextTypeList get a white reader background; other types
	 * keep the reader's own. mTbsReaderView must already exist.
	 */
	void changeBackgroundColor() {
		String filePathUnresolved = mFilePathUnresolved;
		String ext = getFileExt(filePathUnresolved);
		if (ext.equalsIgnoreCase("txt") || isTxtOpenableFile(ext)) {
			mTbsReaderView.setBackgroundColor(0xFFFFFFFF);
		}
	}

	/**
	 * Reports, in this order: the resolved path, the extension, the size in bytes (-1 when the
	 * file is missing), the getQIMEI() value, and 1 or 0 for whether a download was clicked.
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
	 * An empty title is ignored, so the current title stays.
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
	 * Returns the end-of-page view only while its preference is on and QB is not installed, and
	 * null otherwise. The instance is reused until resetDataForReOpenFile or dismiss clears it.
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


    /**
     * Inserts a background page at index 0 with id 100. Flipping back from the content lands on
     * it, and the animation listener then closes the dialog. A null bitmap gives a transparent
     * page.
     */
    public void setScreenShot(Bitmap bmp) {
        try {
            View backgroud = new View(mContext);
            backgroud.setId(100);
            if (bmp != null) {
                mBackgroundScreenShot = bmp;
                backgroud.setBackgroundDrawable(new BitmapDrawable(mBackgroundScreenShot));
            } else {
                backgroud.setBackgroundColor(Color.TRANSPARENT);
            }
            mFliper.addView(backgroud, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The outline page is created once and reused. Each call refreshes its data, appends it to the
     * flipper and flips forward. A jump selection sends command 307 with the callback params, and
     * any selection closes the page.
     */
    public void showOutlineView(ArrayList<PDFOutlineData> outlineData) {
        if (mOutlineView == null) {
            ReaderOutlineView.IOutlineCallback callback = new ReaderOutlineView.IOutlineCallback() {
                @Override
                public void onCallback(int type, Bundle params) {
                    LogUtils.d("FileReaderView", "type: " + type + " param: " + params);
                    boolean bJumpPage = params.getBoolean("jumppage");
                    if (bJumpPage) {
                        // 307: jump to page
                        mTbsReaderView.doCommand(307, params, null);
                    }

                    closeOutlineView();
                }
            };
            mOutlineView = new ReaderOutlineView(mContext, callback);
            mOutlineView.setTitleBarColor(FileReaderSettings.sColor);
            mOutlineView.setId(102);
        }

        mOutlineView.setOutlineData(outlineData);
        mFliper.addView(mOutlineView);
        mFliper.showNext(false);
    }

    /**
     * Flips back and removes the page, but keeps the instance for the next showOutlineView.
     */
    public void closeOutlineView() {
        if (mOutlineView != null) {
            mFliper.showPrevious(false);
            mFliper.removeView(mOutlineView);
        }
    }
    /**
     * Each show resets the page and pushes it again.
     */
    public void showFeedbackView() {
        TBSStatManager.getInstance().userBehaviorStatistics("AHNG82");
        if (mFeedbackView == null) {
            mFeedbackView = new ReaderFeedbackView(mContext, this);
            mFeedbackView.setId(103);
        }
        mFeedbackView.resetFeadbackPage();
        mFliper.addView(mFeedbackView);
        mFliper.showNext(false);
    }

    /**
     * Unlike the outline page, the feedback page is destroyed and recreated on its next show.
     */
    public void closeFeedbackView() {
        if (mFeedbackView != null) {
            mFliper.showPrevious(false);
            mFliper.removeView(mFeedbackView);
            mFeedbackView.destroy();
            mFeedbackView = null;
        }
    }

    /**
     * The recent-files page (id 104) gets onClose before removal; the about page (106) is only
     * removed.
     */
    public void closeCurrentSubView() {
        if (mCurShowingSubConentView != null) {
            if (mCurShowingSubConentView.getId() == 104) {
                ((ReaderRecentFileListView) mCurShowingSubConentView).onClose();
            }
            mFliper.showPrevious(false);
            mFliper.removeView(mCurShowingSubConentView);
            mCurShowingSubConentView = null;
        }
    }

    // 是否开启了zip支持，策略控制
    public static boolean supportZipFile(Context ctx, String filePath) {
        // Needs both the zip preference and an archive extension.
        return PreferenceManager.getInstance(ctx).isFileReaderZipEnable() && isZipFile(filePath);
    }

    /**
     * Case-insensitive match on zip, rar, tar and 7z. For example, a.tar.gz has the extension gz
     * and does not match.
     */
    public static boolean isZipFile(String filePath) {
        boolean ret = false;
        String ext = FileReaderView.getFileExt(filePath);
        if ("zip".equalsIgnoreCase(ext) || "rar".equalsIgnoreCase(ext) || "tar".equalsIgnoreCase(ext) || "7z".equalsIgnoreCase(ext)) {
            ret = true;
        }
        return ret;
    }

    public void removeFileImageScanView() {
        mRootView.removeView(mFileImageScanView);
        mFileImageScanView = null;
    }

    /** 添加升级QQ浏览器的视图 文件阅读器专用 */
    public void addUpGradeQBView() {
        // Archives and other unsupported files share this page with different content. Archives
        // get the file name as heading, a size-based description, the zip banner, margins at 10%
        // and 25% of the screen height, and extension-keyed stats. Other files get the generic
        // description and fixed dp margins.
        final boolean isZip = isZipFile(mFilePathUnresolved);
        Bundle bundle = UpdateQBView.createLaunchQBBundle(
                MidPageController.POSITION_ID_OPEN_MINIQB_FILEREADER, "MiniQB",
                MidPageController.getFuncId("0508"));
        // Archives use a launch bundle that also carries a channel id.
        if(isZip) {
            bundle = UpdateQBView.createLaunchQBBundle(
                    MidPageController.POSITION_ID_OPEN_MINIQB_FILEREADER, "MiniQB",
                    MidPageController.getFuncId("0508"), "11825");
        }
        if (bundle != null) {
            String title = "升级文件服务";
            String extString = getFileExt(mFilePathUnresolved);
            TBSStatManager.getInstance().userBehaviorStatistics("AHNG71_" + extString);
            TBSStatManager.getInstance().userBehaviorStatistics("AHNG72");

            // An empty extension is replaced by a generic word in the message; otherwise the
            // extension is upper-cased, for example xyz becomes XYZ.
            if(TextUtils.isEmpty(extString)){
                extString = "此";
            }
            else{
                extString = extString.toUpperCase();
            }
            String contentTitle = "";
            if(isZip){
                contentTitle = getFileName(mFilePathUnresolved);
            }
            String []desc = new String[]{ "暂不支持"+extString+"格式，", "升级QQ浏览器，立即查看。"} ;
            if(isZip){
                if(PreferenceManager.getInstance(mContext).isFileReaderZipV202010Enable()) {
                    desc = new String[]{String.format("%s", MidPageUtils.GetFileSize(getFilePath(mFilePathUnresolved))), "建议安装QQ浏览器，一键顺利解压"};
                } else {
                    desc = new String[]{String.format(TESResources.getString("reader_unsupport_file_size_txt"),MidPageUtils.GetFileSize(getFilePath(mFilePathUnresolved))),TESResources.getString("reader_unsupport_zip_txt")};
                }
            }
            if(isZip){
                // 0x3A0000 equals the sum of the menu ids 2097152, 1048576, 524288 and 131072
                // handled in createMenuListener.
                mPopupMenu.setShowFlag(0x3A0000);
                mTopBar.setCenterBtnShow(false);
            }

            Drawable banner = TESResources.getDrawable("filereader_unsupport_downloadqb_banner");
            if(isZip){
                banner = TESResources.getDrawable("filereader_unsupport_zip_banner");
            }

            UpdateQBView upDateview;
            if (isZip) {
                if (PreferenceManager.getInstance(mContext).isFileReaderZipV202010Enable()) {
                    upload("miniqb_file_zip", "switch", "true");
                    upDateview = new UpdateZipQBView2(mContext, getFilePath(mOriginalFilePath));
                    upDateview.setData(mQBVersion);
                } else {
                    upload("miniqb_file_zip", "switch", "false");
                    upDateview = new UpdateZipQBView(mContext);
                }
                // Kept so that the version fetch and the install listener can update this page.
                mUpdateZipQBView = upDateview;
            } else {
                upDateview = new UpdateQBView(mContext);
                mUpdateZipQBView = null;
            }

            UpdateQBView.DownloadCallback callback = new UpdateQBView.DownloadCallback() {
                @Override
                public void onDownloadStart() {
                    if (isZipFile(mFilePathUnresolved) && PreferenceManager.getInstance(mContext).isFileReaderZipV202010Enable()) {
                        upload("miniqb_file_zip", "start_download", FileReaderView.getFilePath(mOriginalFilePath));
                    }
                    toReporet(true);
                }
            };
            upDateview.setCallback(callback);
            String keyDownloadStart="BMSY1116";
            String keyDownloadSuccess="BMSY1116";
            String keyInstalling="AHNG73";
            String keyInstalled="AHNG74";
            String reportDownload="AHNG84";
            String click="AHNG1012";
            int contentTitleTopMargin=MidPageUtils.dp2px(32);
            int arcTopMargin=MidPageUtils.dp2px(28);
            if(isZip){
                click = getNewUserBehavior("DNAB19_");
                keyDownloadStart = getNewUserBehavior("DNAB20_");
                keyDownloadSuccess = getNewUserBehavior("DNAB21_");
                keyInstalled = getNewUserBehavior("DNAB22_");
                // For example, a 2340 px screen with an 80 px visible status bar gives 2260, so
                // the margins are 226 and 565 px.
                float screenHeight = DeviceUtils.getHeight(mContext);
                if(DeviceUtils.isStatusBarVisible(getWindow())){
                    screenHeight -= DeviceUtils.getStatusBarHeight();
                }
                contentTitleTopMargin= (int) (0.1f*screenHeight);
                arcTopMargin=(int) (0.25f*screenHeight);
            }
            upDateview.setDownloadStat(keyDownloadStart,keyDownloadSuccess);
            upDateview.updateData(title, contentTitle, desc, banner,
                    contentTitleTopMargin, MidPageUtils.dp2px(16), MidPageUtils.dp2px(4),
                    arcTopMargin,MidPageUtils.dp2px(76),-1, MidPageUtils.dp2px(264), false, false,null,null);
            // The shared install listener together with open type 0 makes a finished install open
            // this document in QB.
            upDateview.setInstallListener(mInstallListener);
            setOpenQBType(0);

            upDateview.handleDownload(bundle,
                    keyInstalling,
                    keyInstalled,
                    reportDownload,
                    null,
                    click);

            upDateview.addDownloadListener();
            upDateview.updateButtonStatus();
            if (isZip && PreferenceManager.getInstance(mContext).isFileReaderZipV202010Enable()) {
                upDateview.setClickOpenThirdListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userBehaviorNew("DNAB23_");
                        openThirdParty();
                    }
                });
            } else {
                upDateview.setClickOpenThirdListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userBehaviorNew("DNAB23_");
                        openThirdParty();
                    }
                });
            }

            mRootView.addView(upDateview);
        }
    }

    public void addDownloadQBViewForToolBar() {
            // Opened by a toolbar button when QB is neither installed nor downloaded. It always
            // uses the third zip-style page with the fetched version and time, sized from the
            // screen height, placed below the top bar, and with the menu reduced to 0x3A0000. Its
            // click listeners are empty, so taps on the page end there.
            mPopupMenu.setShowFlag(0x3A0000);
            mTopBar.setCenterBtnShow(false);
            UpdateQBView updateQBView = new UpdateZipQBView3(mContext, getFilePath(mOriginalFilePath));
            updateQBView.setData(mVersion, mUpdateTime);
            mUpdateZipQBView = updateQBView;
            UpdateQBView.DownloadCallback callback = new UpdateQBView.DownloadCallback() {
                @Override
                public void onDownloadStart() {
                    toReporet(true);
                }
            };
            updateQBView.setCallback(callback);
            String click="AHNG1012";
            float screenHeight = DeviceUtils.getHeight(mContext);
            if (DeviceUtils.isStatusBarVisible(getWindow())) {
                screenHeight -= DeviceUtils.getStatusBarHeight();
            }
            MidPageUtils.dp2px(32);
            MidPageUtils.dp2px(28);
            int contentTitleTopMargin = (int) (0.1f * screenHeight);
            int arcTopMargin = (int) (0.25f * screenHeight);
            String keyDownloadStart = "BMSY1116";
            String keyDownloadSuccess = "BMSY1116";
            String keyInstalling = "AHNG73";
            String keyInstalled = "AHNG74";
            String reportDownload = "AHNG84";
            updateQBView.setDownloadStat(keyDownloadStart, keyDownloadSuccess);
            String title = "升级文件服务";
            String extString = getFileExt(mFilePathUnresolved);
            String contentTitle = getFileName(mFilePathUnresolved);
            String[] desc = new String[]{"暂不支持" + extString + "格式，", "升级QQ浏览器，立即查看。"};
            desc = new String[]{String.format("%s", MidPageUtils.GetFileSize(getFilePath(mFilePathUnresolved))),
                    "建议安装QQ浏览器，一键顺利解压"};
            mPopupMenu.setShowFlag(0x3A0000);
            mTopBar.setCenterBtnShow(false);

            Drawable banner = TESResources.getDrawable("filereader_qb_toolbar_midpage");

            updateQBView.updateData(title, contentTitle, desc, banner,
                    contentTitleTopMargin, MidPageUtils.dp2px(16), MidPageUtils.dp2px(4),
                    arcTopMargin, MidPageUtils.dp2px(76), -1, MidPageUtils.dp2px(264),
                    false, false, null, null);

            updateQBView.setInstallListener(mInstallListener);
            setOpenQBType(0);
            Bundle bundle = UpdateQBView.createLaunchQBBundle(
                    MidPageController.POSITION_ID_OPEN_MINIQB_FILEREADER, "MiniQB",
                    MidPageController.getFuncId("0508"));

            updateQBView.handleDownload(bundle,
                    keyInstalling,
                    keyInstalled,
                    reportDownload,
                    null,
                    click);

            updateQBView.addDownloadListener();
            updateQBView.updateButtonStatus();

            updateQBView.setClickOpenThirdListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            updateQBView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // Uses the bar's measured height, which is 0 if the bar has not been laid out yet.
            lp.topMargin = mTopBar.getHeight();
            mRootView.addView(updateQBView, lp);
    }

    public String getFileExt() {
        return getFilePath(mOriginalFilePath);
    }

    /** 显示Zip文件解压支撑弹窗 */
    public void showZipDialog(String from) {
        // A new dialog is created on each call; dismissFileZipDialog closes the most recent one.
        mZipDialog = new ZipDialog(mContext, this, "installDetain",null);
        mZipDialog.show();
    }

    public void dismissFileZipDialog() {
        mZipDialog.dismiss();
    }

    /** 显示升级QQ浏览器弹窗 */
    public void showUpGradeQBView() {
        {
            // Prefers UG dialog 10115 when its preference is on and showUgDialog returns 0 or
            // more. Otherwise it builds a standalone upgrade view whose description depends on
            // spreadsheet edit support, shows it, and sets open type 0 so that an install reopens
            // the document.
            if (PreferenceManager.getInstance(mContext).isFileReaderUgDialogFeaturePrefEnable()) {
                Bundle ugBundle = new Bundle();
                Bundle extra = new Bundle();
                extra.putString("filepath", mOriginalFilePath);
                extra.putString("fileext", getFileExt(mOriginalFilePath));
                ugBundle.putBundle("extra", extra);
                ugBundle.putParcelable("intent", getOpenQbIntent(mContext, getFilePath(mOriginalFilePath)));

                int ret = MidPageController.getInstance().showUgDialog(mContext, "10115",
                        ugBundle);
                LogUtils.d("MINIQBfile", "showUpGradeQBView:" + ret);
                if (ret >= 0) {
                    return;
                }
            }
            Bundle bundle = UpdateQBView.
                    createLaunchQBBundle(MidPageController.POSITION_ID_OPEN_MINIQB_FILEREADER,
                            "MiniQB",
                            MidPageController.getFuncId("0521"), "11258");
            if (bundle != null) {
                TBSStatManager.getInstance().userBehaviorStatistics(
                        FileStatManager.getInstance().getFileTypeStatKey("BMLLD10_", getFileExt(mFilePathUnresolved)));
                String title = "升级文件服务";
                String contentTitle = "升级QQ浏览器， 享受更多文件特权";
                String[] desc1 = new String[]{"46种文档格式全支持，压缩包轻松查看","XLSX可编辑，快速修改","查看全部手机文件，便捷分类"};
                String[] desc2 = new String[]{"46种文档格式全支持，压缩包轻松查看","查看全部手机文件，便捷分类"};

                String []desc = PreferenceManager.getInstance(mContext).isQbSupportExcelEdit()?desc1:desc2;
                Drawable banner = TESResources.getDrawable("filereader_downloadqb_banner");
                UpdateQBView upDateview = new UpdateQBView(mContext);
                UpdateQBView.DownloadCallback callback = new UpdateQBView.DownloadCallback() {
                    @Override
                    public void onDownloadStart() {
                        toReporet(true);
                    }
                };
                upDateview.setCallback(callback);

                upDateview.setDownloadStat("BMSY1116", FileStatManager.getInstance()
                        .getFileTypeStatKey("BMLLD41_", getFileExt(mFilePathUnresolved)));
                upDateview.updateData(title, contentTitle, desc, banner,
                        MidPageUtils.dp2px(32), MidPageUtils.dp2px(28), MidPageUtils.dp2px(4),
                        MidPageUtils.dp2px(32),MidPageUtils.dp2px(76),-1, MidPageUtils.dp2px(264), false, true,null,null);

                upDateview.setInstallListener(mInstallListener);
                setOpenQBType(0);
                upDateview.handleDownload(bundle,
                        QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1119"),
                        FileStatManager.getInstance()
                                .getFileTypeStatKey("BMLLD42_", getFileExt(mFilePathUnresolved)),
                        QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG86"),
                        null,
                        "AHNG1015");
                upDateview.show();
                TBSStatManager.getInstance().userBehaviorStatistics(
                        QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1114"));
            }
        }
    }

    public QBInstallListener getQBInstallListener() {
        return mInstallListener;
    }

    public void setOpenQBType(int type) {
        mOpenType = type;
    }

    /**
     * Groups the three install stat keys. The constructor takes installing before installed, which
     * is the reverse of the field order.
     */
    public static class InstallStateKeys {
        public String mClick;
        public String mInstalled;
        public String mInstalling;

        public InstallStateKeys(String click, String installing, String installed) {
            mClick = click;
            mInstalled = installed;
            mInstalling = installing;
        }
    }

	public void showInstallBlockDialog(Context context, String title,
			String desc, String act, Drawable drawable,
			boolean startDownloadRightNow, int type,
			InstallStateKeys statKeys, Bundle bundle) {

		// The open type is set even when a dialog is already showing and the call returns right
		// after.
		setOpenQBType(type);
		if (mBlockDialog != null && mBlockDialog.isShowing()) {
			return;
		}
		
		QBMixDownloadManager mixManager = QBMixDownloadManager.newMixAppDownloadManager();
		mixManager.setCallback(new QBMixDownloadManager.DownloadCallback() {

			@Override
			public void onDownloadStart() {
				FileReaderView.this.toReporet(true);
			}
			
		});
		
		// Passes the shared install listener, so onInstallFinished runs whatever open type was set
		// above.
		mBlockDialog = DownloadManager.getInstance().updateQBInMidpage( 
				getContext(),
				title,
				desc,
				act,
		        drawable,
		        true,
		        false,
		        statKeys.mInstalling, 
		        statKeys.mInstalled, 
		        statKeys.mClick,
                bundle, 
                null,
		        mInstallListener, 
		        startDownloadRightNow,
		        mixManager
		        );
	}

	public void closeUpGradeQBView() {
	}

    /**
     * Each call creates a new list, makes it the current sub-view and flips to it. Back reaches it
     * through the mCurShowingSubConentView fallback in onBackPressed.
     */
    public void showRecentFileListView(){
        TBSStatManager.getInstance().userBehaviorStatistics("AHNG76");

        ReaderRecentFileListView list = new ReaderRecentFileListView(mContext , this);
        list.setId(104);
		mCurShowingSubConentView =  list;
		mFliper.addView(mCurShowingSubConentView);
		mFliper.showNext(false);
    }
    
    /**
     * Id 106 is the value onBackPressed checks to close this page.
     */
    public void showAoutView(){
    	TBSStatManager.getInstance().userBehaviorStatistics("AHNG81");

    	ReaderAboutView list = new ReaderAboutView(mContext , this);
        list.setId(106);
		mCurShowingSubConentView =  list;
		mFliper.addView(mCurShowingSubConentView);
		mFliper.showNext(false);
    }

    @Override
    public void show()
    {
        LogUtils.d("FileReaderView", "FileReaderView::show");
        DebugLog.log("FileReaderView", "FileReaderView::show");
        super.show();
    }
    
    public void doEnterAnimation()
    {
    }
    
    public void doBackAnimation()
    {
		// The flip goes to the previous page; when that is the screenshot page (id 100), the
		// animation listener closes the dialog.
		if (!mExiting) {
			mExiting = true;
	    	mFliper.showPrevious(false);
		}
    }

	// The file path may be a JSON descriptor carrying "token", "path" and "ext".
	public String getFileToken(String url)
	{
		LogUtils.d("FileReaderView", "FileReaderView::getFileToken: " + url);
		String result = null;
		JSONObject jsonObj = null;
		if(TextUtils.isEmpty(url))
		{
			return null;
		}
		else{
			String defaultPath=url;
			try {
				jsonObj = new JSONObject(defaultPath);	
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// The token is returned only when the string parses as JSON with a non-empty token.
			// For example, token t1 gives t1; a plain path fails parsing and gives null.
			if(jsonObj != null && !jsonObj.isNull("token"))
			{
				result = jsonObj.optString("token");
				LogUtils.d("FileReaderView", "FileReaderView::getFileToken 1: " + result);
				if(!TextUtils.isEmpty(result))
				{
					return result;
				}				
			}
			return null;
		}			
	}
	
	/**
	 * Empty input gives null, and text that is not JSON is returned unchanged. JSON with a path
	 * key returns that path. JSON without path returns the input itself, whether or not it has an
	 * ext key.
	 */
	public static String getFilePath(String url)
	{
		JSONObject jsonObj = null;
		if(TextUtils.isEmpty(url))
		{
			return null;
		}
		else{
			String defaultPath=url;
			boolean isUserExt = false;
			try {
				jsonObj = new JSONObject(url);	
			} catch (Exception e) {
				e.printStackTrace();
				return url;
			}
			if(jsonObj != null )
			{
				if(!jsonObj.isNull("ext") && !TextUtils.isEmpty(jsonObj.optString("ext")))
					isUserExt = true;
				if(!jsonObj.isNull("path"))
				{
					defaultPath = jsonObj.optString("path");
					isUserExt = true;
				}
			}
			if(isUserExt)
				return defaultPath;
			return url;
		}			
	}
	
    /**
     * Empty input gives null. A plain path gives FileUtils.getFileName of that path, and a JSON
     * descriptor with a non-empty ext gives the name taken from its path key.
     */
    public static String getFileName(String url) {
		String res = null;
		if (TextUtils.isEmpty(url) == false) {
			JSONObject jsonObj = null;
			boolean isUserExt = false;
			String defaultPath = url;
			try {
				jsonObj = new JSONObject(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(jsonObj != null)
			{
				if(!jsonObj.isNull("ext"))
				{
					String ext = jsonObj.optString("ext");
					LogUtils.d("MINIQBfile", "getFileName: " + ext);
					if(!TextUtils.isEmpty(ext))
						isUserExt = true;
				}
				if(!jsonObj.isNull("path"))
				{
					defaultPath = jsonObj.optString("path");
					LogUtils.d("MINIQBfile", "getFileName: " + defaultPath);
				}
			}
			if(isUserExt)
			{
				if(!TextUtils.isEmpty(defaultPath))
					res = FileUtils.getFileName(defaultPath);
			}
			else
			{
				res = FileUtils.getFileName(url);
			}
			LogUtils.d("MINIQBfile", "getFileName: " + res);
		}
		return res;
	}
	
    /**
     * Returns the text after the last dot of the resolved path with its case kept; for example,
     * /sdcard/c.DOCX gives DOCX. Without a dot, with a trailing dot, or with a separator after the
     * dot (/a.b/readme), the JSON ext value is used instead, which is empty for plain paths. Empty
     * input returns an empty string.
     */
    public static String getFileExt(String url) {    	
    	if(TextUtils.isEmpty(url) == false)
    	{
    		JSONObject jsonObj = null;
    		String defaultPath = url;
    		String ext = "";
			try {
				jsonObj = new JSONObject(defaultPath);	
			} catch (Exception e) {
				e.printStackTrace();
			}

			if(jsonObj != null )
			{
				if(!jsonObj.isNull("ext"))
					ext = jsonObj.optString("ext");				
				if(!jsonObj.isNull("path"))
					defaultPath = jsonObj.optString("path");
			}
				
			if(!TextUtils.isEmpty(defaultPath))
				url = defaultPath;
			
            String result = "";
            // For example, /sdcard/x. has its dot at the last position, so p equals length − 1 and
            // the ext fallback applies.
            int p = url.lastIndexOf('.');
            if (p > -1 && p < (url.length() - 1)) {
            	result = url.substring(p + 1);
            	// a dot inside a directory name is not an extension
            	if( result.indexOf(File.separatorChar)>-1) 
            		result = ext;
            }
            else
            {
            	result = ext;
            }
            LogUtils.d("MINIQBfile", "getfileext: " + result);
            return result;
    	}    	
		return "";
	}
	
	@Override
	public void dismiss() {
		// The base dismissal runs first, then cleanup: the install listener is unregistered, the
		// reader is stopped, music is unloaded, bars, menu and sub-pages are destroyed, and the
		// open type is reset. Inside one specific host package an exit broadcast then carries the
		// file token.
		super.dismiss();
        mBlockDialog = null;
        if (mInstallListener != null) {
            QBFileDownloadManager.getInstance().unregisterQBInstallListener(mInstallListener);
        }
		LogUtils.d("FileReaderView", "FileReaderView::dismiss");
		DebugLog.log("FileReaderView", "FileReaderView::dismiss");
		if(mTbsReaderView != null)
		{
			mTbsReaderView.onStop();
		}

		if (mMusicLocalLoader != null) {
			mMusicLocalLoader.unload();
			mMusicLocalLoader = null;
		}
		
		if(mTopBar != null)
			mTopBar.destroy();
		if(mToolBar != null)
			mToolBar.destory();
		if(mPopupMenu != null)
			mPopupMenu.destroy();		
		if(mFeedbackView != null)
			mFeedbackView.destroy();
		if(mOutlineView != null)
			mOutlineView.destroy();
		if(mFliper != null)
			mFliper.destroy();
		Context c = getContext();
		// 0xffffffff is the int -1, which is FILEREADER_OPEN_TYPE_QB_NONE, so a late install
		// launches nothing.
		setOpenQBType(0xffffffff);
		mFeedbackView = null;
		mOutlineView = null;
		mFliper = null;	
		mAdView = null;
		LogUtils.d("FileReaderView", "cx: " + c);
		if(c != null)
		try
		{
		    String packagename = null;
		    if(c != null)
		    	packagename = c.getPackageName();
		    LogUtils.d("FileReaderView", "packagename: " + (packagename==null?"null":packagename));
		    // notify the host app that the reader has been closed
		    if(!TextUtils.isEmpty(packagename) && packagename.equals("com.tencent.mm"))
		    {
		        Intent i = new Intent(this.FILEREADER_EXIT_BROADCAST_ACTION_DESC);
		        i.setPackage(packagename);
		        if(c != null)
		        {
		        	String token = getFileToken(mOriginalFilePath);
		        	String s;
		        	if(TextUtils.isEmpty(token))
		        		s = "";
		        	else
		        		s = token;
			        i.putExtra(FILEREADER_EXIT_BROADCAST_DATA , s);
					DebugLog.log("FileReaderView", "showFileReaderView: sendbroadcast token=" + token);
					LogUtils.d("FileReaderView", "send broadcast " + packagename + ", token: " + s);
		        }
		        // Only receivers holding the given permission get the broadcast; the extra holds
		        // the token, or an empty string when there is none.
		        c.sendBroadcast(i , this.FILEREADER_EXIT_BROADCAST_PERMISSION_DESC);
		    }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Nulled last. The UG timeout, the UG view callback and commonNotifyRunnable all return
		// early once it is null.
		mContext = null;
	}
	
    /**
     * Preferred exit. Blanking the stat keys first means a late download callback reports nothing;
     * the listeners are then unregistered and the dialog dismissed. clearFlags(3072) clears 0x400
     * | 0x800, which are FLAG_FULLSCREEN and FLAG_FORCE_NOT_FULLSCREEN.
     */
    public void close() {
    	LogUtils.d("FileReaderView", "FileReaderView::close");
		DebugLog.log("FileReaderView", "FileReaderView::close");
    	if(mQBdownloadListener != null){
    		mQBdownloadListener.mStatKeyStart = "" ;
    		mQBdownloadListener.mStatKeySucess = "" ;
    		QBFileDownloadManager.getInstance().unregisterQBDownloadListener(mQBdownloadListener) ;
    	}
        if (mInstallListener != null) {
            QBFileDownloadManager.getInstance().unregisterQBInstallListener(mInstallListener);
        }
    	dismiss();
    	getWindow().clearFlags(3072);
		LogUtils.d("FileReaderView", "FileReaderView::close end");
    }
	
   boolean supportEdit(String ext) {    	
   	return MidPageController.isQbForEditInstalled(ext);	        	
   }
   
   /**
    * When the installed QB supports editing this extension and the feature preference is on,
    * returns 2048. Otherwise: ppt/pptx give 8 only with play enabled, doc/docx 512, pdf 16384, txt
    * 4096 only with read mode, epub 8192, and anything else 0. It also stores the extension on the
    * toolbar, so mToolBar must exist.
    */
   int getToolbarType()
   {
	   int ext = 0;
	   String fileExt = getFileExt(mFilePathUnresolved);	   
	   mToolBar.setExtType(fileExt);
       if (supportEdit(fileExt) && PreferenceManager.getInstance().isFileReaderQB71FeaturePrefEnable())
       {
       	return 2048;
       }
	   else if (fileExt.equalsIgnoreCase("ppt")||fileExt.equalsIgnoreCase("pptx")) 
	   {
	       if(PreferenceManager.getInstance().isFileReaderPPTPlayEnable())
               ext = 8;
	   } 
	   else if(fileExt.equalsIgnoreCase("doc")||fileExt.equalsIgnoreCase("docx")) 
       {
	       ext = 512;
	   }
       else if(fileExt.equalsIgnoreCase("pdf"))
       {
           ext = 16384;
       }
	   else if(fileExt.equalsIgnoreCase("txt") && PreferenceManager.getInstance().isFileReaderTxtReadModeEnable())
       {
           ext = 4096;
       }
	   else if(fileExt.equalsIgnoreCase("epub"))
	   {
		   ext = 8192;
	   }
       else if(isTxtOpenableFile(fileExt))
       {
       }
	   
	   return ext;
   }

    public static boolean isTxtOpenableFile(String fileExt)
    {
        boolean flag = false;
        if(!TextUtils.isEmpty(fileExt))
        {
            // Lower-casing with Locale.ROOT keeps the match independent of the device locale; for
            // example, LOG matches log.
            fileExt = fileExt.toLowerCase(Locale.ROOT);
            int length = sSupportedTextTypeList.length;
            for(int i = 0; i < length; i++)
                if(fileExt.equals(sSupportedTextTypeList[i]))
                    return true;
        }
        return flag;
    }

    public void startPDFService()
    {
    }

    private void createLoading() {
    	
    	// A loading layer is added only when loading is allowed, no UG outcome has arrived yet
    	// (mLoadWebBar is null) and a UG request succeeded. The parent check keeps the layer from
    	// being added twice.
    	if(!mCanShowLoading)
    		return;
    	LogUtils.d("MINIQBfile", "debugUg:createLoading:");
    	if(mLoadWebBar != null)
    		return;
    	if(!mUgShowing)
    		return;
    	LogUtils.d("MINIQBfile", "debugUg:createLoading:add");
    	mLoadingView = new FileLoadingView(mContext);
    	FrameLayout rlayout = mLoadingView.getRootLayout();
    	if(rlayout != null && rlayout.getParent() != mTbsReaderView)
    	mTbsReaderView.addView(rlayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
    					FrameLayout.LayoutParams.MATCH_PARENT));

    }
    
    private void closeLoading()
    {
    	LogUtils.d("MINIQBfile", "debugUg:closeLoading:");
    	if(mLoadingView != null)
    	{
    		if(mLoadingView.getRootLayout() != null)
    			this.mTbsReaderView.removeView(mLoadingView.getRootLayout());
        	if(mLoadingView != null)
        		mLoadingView.destroy();
    		mLoadingView = null;
    	}
    }
    
    private void showUg()
    {
			 // Requests UG view 10101. Without the loading preference, the toolbar is attached at
			 // once. With it and a successful request, the toolbar waits for the view or a 2000 ms
			 // timeout in doUgCallback. A failed request (ret below 0) attaches the toolbar
			 // directly.
			 mBeginOpenTime = System.currentTimeMillis();
			 mBeginTime = System.currentTimeMillis();
	         mCanShowLoading = PreferenceManager.getInstance(mContext).isFileReaderUgLoadingFeaturePrefEnable();
	         if(!mCanShowLoading)
	        	 mRootView.addView(mToolBar);
	         
			 ValueCallback<View> callback = new ValueCallback<View>(){
				@Override
				public void onReceiveValue(View value) {
					LogUtils.d("MINIQBfile", "debugUg:onReceiveValue: view=" + value);
					// Views that arrive after dismiss (mContext is null), or for a request that
					// was never marked as showing, are dropped.
					if(mContext == null)
						return;
					if(!mUgShowing)
						return;
					doUgCallback(value,false);					
				}
			 };
			 
			Bundle ugShowBundle = new Bundle();
			Bundle bundle = new Bundle();
			bundle.putString("filepath", mOriginalFilePath);
			bundle.putString("fileext", getFileExt(mOriginalFilePath));
			ugShowBundle.putBundle("extra", bundle);
			ugShowBundle.putParcelable("intent", getOpenQbIntent(mContext,getFilePath(mOriginalFilePath)));
			int ret  = MidPageController.getInstance().showUgView(mContext, callback, "10101",ugShowBundle);
			if(ret >=0)				
				mUgShowing = true;
			
			LogUtils.d("MINIQBfile", "debugUg:showUg: ret=" + ret
					+ ",mCanShowLoading=" + mCanShowLoading);
			// The timeout posts doUgCallback with no view; whichever of the view and the timeout
			// comes first wins because of the mLoadWebBar check.
			if(mCanShowLoading && mUgShowing)
			{
				// fall back to showing the toolbar without the ug view after a delay
				mHandler.postDelayed(
						new Runnable() {
							@Override
							public void run() {
								LogUtils.d("MINIQBfile", "debugUg:showUg delayed:");
								if(mContext == null)
									return;
								doUgCallback(null,true);
							}},
						2000L);
			}
			else
			{
		    	 if(mToolBar.getParent() == null)
				   mRootView.addView(mToolBar);
			}		
     }

     private void doUgCallback(View view, boolean isDelay) {
		// Handles only the first outcome. An arriving view is wrapped and added inside the
		// toolbar, and its height is sent to the reader on each layout. The toolbar is then
		// attached if needed, and the wait time is reported with ug_type 1 for the timeout and 2
		// for a view.
		LogUtils.d("MINIQBfile", "debugUg:doUgCallback: view=" + view);

		// only the first callback (ug view or timeout) is handled
		if (mLoadWebBar != null)
			return;

		closeLoading();

		mLoadWebBar = new Boolean(false);
		mLoadWebBar = false;
		if (view != null) {
			mLoadWebBar = true;
			QBLinearLayout contain =  new QBLinearLayout(
					getContext());			
			FrameLayout.LayoutParams parm = new 
					FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			contain.setLayoutParams(parm);
			contain.addView(view);
			mToolBar.addView(contain);
			final View mView = view;			
			// The listener stays registered, so every relayout of the UG view posts command 58
			// again with its current height.
			view.getViewTreeObserver().addOnGlobalLayoutListener (

			new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					FileReaderView.this.todoCommand(mView.getHeight());
				}
			});		
		}

		if (mToolBar.getParent() == null)
			mRootView.addView(mToolBar);

		long endUgTime = 0;
		try {
			HashMap<String, String> UgTimeMap = new HashMap<String, String>();
			// For example, a view arriving 700 ms after showUg reports ug_type 2 and ug_cost_time
			// 700.
			UgTimeMap.put("ug_type", isDelay ? "1" : "2");
			UgTimeMap.put("ug_ext", mToolBar.getExtType());
			endUgTime = System.currentTimeMillis() - mBeginTime;
			UgTimeMap.put("ug_cost_time", Long.toString(endUgTime));
			TBSStatManager.getInstance().statWithBeacon("miniqb_ug_time",
					UgTimeMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogUtils.d("MINIQBfile", "debugUg:doUgCallback:end,time:" + endUgTime);
     }

	// Builds the bottom toolbar, wires its buttons to the QB open/install flow and adds it to the layout.
	private void initToolBar() {
		mToolBar = new ReaderToolBar(getContext());
		// The toolbar is configured and attached only when the advanced preference is on and the
		// host menu allows item 268435456. Otherwise a bare, detached toolbar object remains,
		// which still lets getToolbarType and the stat helpers read the extension.
		if (PreferenceManager.getInstance(mContext).isFileReaderAdvFeaturePrefEnable()
				&& mPopupMenu.thirdPartyAllowMenuItem(268435456)) {
			int flag = getToolbarType();
			mToolBar.setToolBarFlag(flag);
			mToolBar.barLayout();
			mToolBar.setListener(new ReaderToolBar.FileReaderToolbarListener() {
				@Override
				public void onBtnClick(int btnId) {
					LogUtils.d("FileReaderView", "onToolbarBtnClick:" + btnId);
					switch (btnId) {
					case 4:
					case 8:
					case 512:
					case 1024:
					case 2048:
					case 4096:
					case 8192:
					case 16384:
					case 32768: {

						boolean hasInstalledQb = MidPageController.isFileAppInstalled();
						boolean hasDownloaded = QBFileDownloadManager.getInstance().isQBDownloaded();

						LogUtils.d("FileReaderView", "onToolbarBtnClick: hasInstalledQb=" + hasInstalledQb + ",hasDownloaded=" + hasDownloaded);
						// Feature ids: 32768 gives 4021, 8 and 16384 give 4012, 4096 and 8192 give
						// 4013, 2048 gives 4020, and 512 gives 4014. This matches the table in
						// onInstallFinished except for 32768.
						if (hasInstalledQb) {
							// QB is installed: open the document in QB directly
							if (btnId == 32768) {
								startQBForThisDocument(false, 4021, false, null);
								userBehaviorNew("DNAB02_");
							} else if (btnId == 8) {
								startQBForThisDocument(false, 4012, false, null);
								TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1143"));
								TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG809"));
							} else if (btnId == 4096) {
								startQBForThisDocument(false, 4013, false, null);
								TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1164"));
								TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG817"));
							} else if (btnId == 8192) {
								startQBForThisDocument(false, 4013, false, null);
								TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1171"));
								TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG856"));
							} else if (btnId == 2048) {
								startQBForThisDocument(false, 4020, false, null);
								// Edit stats depend on the extension stored on the toolbar; other
								// extensions send no stat here.
								if ("xlsx".equalsIgnoreCase(mToolBar.getExtType())) {
									TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1129"));
									TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG841"));
								} else if ("xls".equalsIgnoreCase(mToolBar.getExtType())) {
									TBSStatManager.getInstance().userBehaviorStatistics("BZDC102");
									TBSStatManager.getInstance().userBehaviorStatistics("BZDC109");
								} else if ("pptx".equalsIgnoreCase(mToolBar.getExtType())) {
									TBSStatManager.getInstance().userBehaviorStatistics("AHNG896");
									TBSStatManager.getInstance().userBehaviorStatistics("AHNG899");
								} else if ("docx".equalsIgnoreCase(mToolBar.getExtType())) {
									TBSStatManager.getInstance().userBehaviorStatistics("AHNG889");
									TBSStatManager.getInstance().userBehaviorStatistics("AHNG892");
								} else if ("doc".equalsIgnoreCase(mToolBar.getExtType())) {
									TBSStatManager.getInstance().userBehaviorStatistics("BZDC202");
									TBSStatManager.getInstance().userBehaviorStatistics("BZDC209");
								}
							} else if (btnId == 1024) {
								TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1157"));
								TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG813"));
								startPDFService();
								mTbsReaderView.doCommand(5036, null, null);
							} else if (btnId == 16384) {
								startQBForThisDocument(false, 4012, false, null);
								TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1150"));
								TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG853"));
							} else if (btnId == 512) {
								startQBForThisDocument(false, 4014, false, null);
								TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1136"));
								TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG859"));
							}
						} else {
							// QB is not installed: install the downloaded package or offer the download
							String function = "";
							String statTitle2 = "";
							String statOpenApp = "";
							String statCannel = "";
							if (btnId == 32768) {
								userBehaviorNew("QWER10_");

								statTitle2 = getNewUserBehavior("QWER13_");
								// getNewUserBehavior only logs and returns the key, so calls that
								// discard the result, like these, report nothing.
								getNewUserBehavior("QWER11_");
								getNewUserBehavior("QWER12_");

								statOpenApp = getNewUserBehavior("DNAB03_");
							} else if (btnId == 1024) {
								startPDFService();
								TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1157"));
								if (!hasDownloaded) {
									TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG2057"));
								} else {
									TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1160"));
								}
								statCannel = "11260";
								statTitle2 = QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1162");
								function = MidPageController.getFuncId("0527");
								statOpenApp = QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1161");
								QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1158");
								QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1159");
							} else if (btnId == 8) {
								TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1143"));
								if (!hasDownloaded) {
									TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG2075"));
								} else {
									TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1146"));
								}

								statCannel = "11259";
								statTitle2 = QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1148");

								function = MidPageController.getFuncId("0525");
								statOpenApp = QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1147");

								QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1144");
								QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1145");
							} else if (btnId == 4096) {
								TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1164"));
								if (!hasDownloaded) {
									TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG2063"));
								} else {
									TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1167"));
								}

								statCannel = "11262";
								statTitle2 = QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1169");
								function = MidPageController.getFuncId("0528");
								statOpenApp = QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1168");
								QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1165");
								QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1166");
							} else if (btnId == 8192) {
								TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1171"));
								if (!hasDownloaded) {
									TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG2091"));
								} else {
									TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1174"));
								}

								statTitle2 = QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1176");

								function = MidPageController.getFuncId("0529");
								statOpenApp = QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1175");

								QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1172");
								QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1173");
							} else if (btnId == 2048) {

								if (mToolBar.isQbMark()) {
									userBehaviorNew("QWER2_");
								}
								if ("xlsx".equalsIgnoreCase(mToolBar.getExtType())) {
									TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1129"));
									if (!hasDownloaded) {
										TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG2069"));
									} else {
										TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1132"));
									}

									statCannel = "11256";
									statTitle2 = QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1134");

									function = MidPageController.getFuncId("0523");
									statOpenApp = QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1133");

									QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1130");
									QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1131");
								} else if ("xls".equalsIgnoreCase(mToolBar.getExtType())) {
									TBSStatManager.getInstance().userBehaviorStatistics("BZDC102");

									if (!hasDownloaded) {
										TBSStatManager.getInstance().userBehaviorStatistics("BZDC106");
									} else {
										TBSStatManager.getInstance().userBehaviorStatistics("BZDC107");
									}

									statCannel = "11382";
									statTitle2 = "BZDC108";
									function = MidPageController.getFuncId("0523");
									QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BZXLS999");
								} else if ("pptx".equalsIgnoreCase(mToolBar.getExtType())) {
									TBSStatManager.getInstance().userBehaviorStatistics("AHNG896");
									if (hasDownloaded) {
										TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG897"));
									}

									statCannel = "11264";
									statTitle2 = QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG898");
									function = MidPageController.getFuncId("0530");
									QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BZPTX999");
								} else if ("docx".equalsIgnoreCase(mToolBar.getExtType())) {
									TBSStatManager.getInstance().userBehaviorStatistics("AHNG889");

									if (hasDownloaded) {
										TBSStatManager.getInstance().userBehaviorStatistics("AHNG890");
									}

									statCannel = "11263";
									statTitle2 = "AHNG891";
									function = MidPageController.getFuncId("0531");
									QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BZDCX999");
								} else if ("doc".equalsIgnoreCase(mToolBar.getExtType())) {
									TBSStatManager.getInstance().userBehaviorStatistics("BZDC202");

									if (hasDownloaded) {
										TBSStatManager.getInstance().userBehaviorStatistics("BZDC207");
									} else {
										TBSStatManager.getInstance().userBehaviorStatistics("BZDC206");
									}

									statCannel = "11383";
									statTitle2 = "BZDC208";
									function = MidPageController.getFuncId("0531");
									QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BZDC999");
								}
								if (mToolBar.isQbMark()) {
									statTitle2 = getNewUserBehavior("QWER5_");

									getNewUserBehavior("QWER3_");
									getNewUserBehavior("QWER4_");
								}
							} else if (btnId == 16384) {
								TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1150"));
								if (!hasDownloaded) {
									TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG2085"));
								} else {
									TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1153"));
								}

								statCannel = "11257";
								statTitle2 = QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1155");

								function = MidPageController.getFuncId("0526");
								statOpenApp = QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1154");

								QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1151");
								QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1152");
							} else if (btnId == 512) {
								userBehaviorNew("QWER6_");
								TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1136"));
								if (!hasDownloaded) {
									TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("AHNG2097"));
								} else {
									TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1139"));
								}

								statCannel = "11255";
								statTitle2 = getNewUserBehavior("QWER9_");

								function = MidPageController.getFuncId("0524");
								statOpenApp = QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1140");

								getNewUserBehavior("QWER7_");
								getNewUserBehavior("QWER8_");
							} else if (btnId == 4) {
								userBehaviorNew("QWER14_");

								statTitle2 = getNewUserBehavior("QWER17_");
								getNewUserBehavior("QWER15_");
								getNewUserBehavior("QWER16_");
							}

							// Registering the install listener with type 0 makes a finished
							// install open this document through onInstallFinished.
							QBFileDownloadManager.getInstance().registerQBInstallListener(mInstallListener);
							setOpenQBType(0);
							// A channel looked up from extension plus button id replaces the
							// per-button default. For example, docx with button 512 looks up the
							// key docx512; an empty lookup keeps statCannel.
							statCannel = getChannleId(String.valueOf(btnId), statCannel);
							final Bundle bundle = UpdateQBView.createLaunchQBBundle(MidPageController.POSITION_ID_OPEN_MINIQB_FILEREADER, "MiniQB", function, statCannel);

							toReporet(true);

							// An already downloaded package goes straight to installation with the
							// open-app and title stat keys; otherwise the download page is shown
							// over the content.
							if (hasDownloaded) {
								QBFileDownloadManager.getInstance().installDownloadFile(mContext, statOpenApp, statTitle2, bundle);
							} else {
								addDownloadQBViewForToolBar();
							}

						}
						break;
					}
					default:
						break;
					}
				}

				@Override
				public void onBtnClickChm(int ChmBtnType) {

				}

				@Override
				public void onBtnClickOther() {

				}

				@Override
				public void onBtnClickQQBrowser() {

				}

				@Override
				public void onBtnClickRotation() {

				}

				@Override
				public void onBtnClickSav() {

				}

				@Override
				public void onBtnClickSearch() {
					// Creates a new find dialog instance wired to this reader, then shows it.
					ReaderFindDialog.createInstance(mContext, createFindBarListener());
					ReaderFindDialog dlg = ReaderFindDialog.getInstance();
					dlg.show();
				}

				@Override
				public void onBtnClickSend() {

				}

			});
			// Pinned to the bottom of the root FrameLayout and sized to its content.
			FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			parms.gravity = Gravity.BOTTOM;
			mToolBar.setLayoutParams(parms);
			// With the UG preference on, attaching the toolbar is left to showUg, which may delay
			// it.
			if (PreferenceManager.getInstance(mContext).isFileReaderUgFeaturePrefEnable()) {
				LogUtils.d("MINIQBfile", "debugUg:into showUg");
				showUg();
			} else {
				LogUtils.d("MINIQBfile", "debugUg:into native");
				mRootView.addView(mToolBar);
			}
			// INVISIBLE keeps the toolbar's layout space, unlike GONE.
			if ((flag & 0x400) != 0) {
				mToolBar.setVisibility(View.INVISIBLE);
			}

			LogUtils.d("MINIQBfile", "initBar: flag=" + flag);
			if (flag == 4096 || flag == 8192) {
				LogUtils.d("MINIQBfile", "initBar: gone");
			}

		}
	}

    private void initDownloadListener() {
        // Creates the listener only once. Progress updates a text view and success removes the
        // progress bar and restores the toolbar; both are posted through the main-looper handler.
        if (mQBdownloadListener == null) {
            mQBdownloadListener = new QBDownloadListenerImp() {
                @Override
                public void onDownloadProgress(boolean bSlient, final int iProgress) {
                    LogUtils.d("MINIQBfile", "onDownloadProgress: " + iProgress);
                    Log.i("MINIQBfile", "onDownloadProgress: " + iProgress);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mQBDownProgressTextView != null)
                                mQBDownProgressTextView.setText(getDownloadingText(iProgress));
                        }
                    });
                }

                @Override
                public void onDownloadSucess(boolean bSilently, final String strFullPath, Bundle extParams) {
                    // Calling super keeps the success stat report of QBDownloadListenerImp.
                    super.onDownloadSucess(bSilently, strFullPath, extParams);
                    LogUtils.d("MINIQBfile", "onDownloadSucess: " + strFullPath);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //下载完成,移除进度条
                            if (mQBDownloadProgressBar != null && mQBDownloadProgressBar.getParent() == mRootView) {
                                mRootView.removeView(mQBDownloadProgressBar);
                                if (mToolBar != null && mToolBar.getParent() == null)
                                    mRootView.addView(mToolBar);
                            }
                        }
                    });
                }
            };
        }
    }

    String getDownloadingText(int iProgress) {
        // With no toolbar, returns an empty string. A multi-button toolbar shows the tips text,
        // the button text and the percentage, for example tips + label + (45%). A single-button
        // toolbar uses the formatted resource string with the progress.
        if (mToolBar == null || mToolBar.isMultiBar()) {
            return mToolBar != null ? String.format("%s%s(%d%%)", TESResources.getString("reader_downloading_qqbrowser_tips"), mToolBar.getBtnText(), iProgress) : "";
        } else {
            return TESResources.getString("reader_downloading_qqbrowser", iProgress);
        }
    }

    void setPPTModePlay(boolean modePlay) {
        // Entering play hides both bars with animation and resets the toolbar. Leaving shows both
        // bars and rebuilds the toolbar from getToolbarType.
        mModePlay = modePlay;
        if (mModePlay) {
            setBarHidden(true, true);
            if (mToolBar != null) {
                mToolBar.reset();
                mToolBar.barLayout();
            }
        } else {
            setBarHidden(false, true);
            if (mToolBar != null) {
                mToolBar.setToolBarFlag(getToolbarType());
                mToolBar.barLayout();
            }
        }
    }

    private boolean shouldShowUpdataQBPopup() {
        boolean ret = false;
        long lastTime = SharePreferenceUtils.getLastTimeUpdateQbPopupShowed(mContext);
        long now = System.currentTimeMillis();
        ret = (now - lastTime) > 24 * 60 * 60 * 1000;
        LogUtils.d("FileReaderView", "shouldShowUpdataQBPopup: now - lastTime:" + (now - lastTime));
        //间隔大于24小时则弹, 或者已下载且尚未弹出过
        return ret || (QBFileDownloadManager.getInstance().isQBDownloaded() && !SharePreferenceUtils.getUpdateQbPopupShowedStatus(mContext));
    }

    void todoCommand(final int extraBottomHeight) {
        // Posted to the main thread. Command 58 asks whether scroll full-screen mode is supported,
        // passing the bottom height (the bar height, or the UG view height). The answer sets
        // mCanUseScrollFullScreenMode, and command 348 with 500 follows.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Bundle param = new Bundle();
                param.putBoolean("extra_scroll_query_support", true);
                Bundle ret = new Bundle();
                param.putBoolean("action_doubleTapOrLongPress", true);
                param.putInt("extra_bottom_height", extraBottomHeight);
                mTbsReaderView.doCommand(58, param, ret);
                mCanUseScrollFullScreenMode = ret.getBoolean("extra_supported", false);
                LogUtils.d("FileReaderView", "mCanUseScrollFullScreenMode:" + mCanUseScrollFullScreenMode);
                mTbsReaderView.doCommand(348, 500, null);
            }
        });
    }

    void fileCost() {
        LogUtils.d("MINIQBfile", "fileCost:begin");

        HashMap<String, String> UgTimeMap = new HashMap<String, String>();
        // Needs mToolBar for the extension; reports the time since mBeginOpenTime with ug_type 4.
        UgTimeMap.put("ug_ext", mToolBar.getExtType());
        UgTimeMap.put("ug_type", "4");
        long time = System.currentTimeMillis() - mBeginOpenTime;
        LogUtils.d("MINIQBfile", "debugUg:" + "showUg:" + "fileCost,time:" + time);
        UgTimeMap.put("ug_cost_time", Long.toString(time));
        //上报
        TBSStatManager.getInstance().statWithBeacon("miniqb_ug_time", UgTimeMap);
    }

    void enableEdit() {
        // Posts the command sequence that follows a file open: 316 (skipped for extensions
        // containing ppt), the two selection handle bitmaps through 345 and 346, a fixed integer
        // through 347, then 348 with 500 and 349.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Bundle param = new Bundle();
                param.putBoolean("enableedit", false);
                param.putBoolean("ui_support_advance", true);

                String fileExt = getFileExt(mOriginalFilePath);
                if (!TextUtils.isEmpty(fileExt) && !fileExt.toLowerCase().contains("ppt"))
                    mTbsReaderView.doCommand(316, param, null);

                Bitmap left = TESResources.getBitmap("readercontent_select_left");
                Bitmap right = TESResources.getBitmap("readercontent_select_right");
                mTbsReaderView.doCommand(345, left, 1);
                mTbsReaderView.doCommand(346, right, 3);
                mTbsReaderView.doCommand(347, 1162914360, null);
                mTbsReaderView.doCommand(348, 500, null);
                mTbsReaderView.doCommand(349, null, null);
            }
        });
    }

    private boolean canShowUGStyleBefore202009Click(Bundle parm) {
        boolean result = false;
        // Style 1 always allows. Styles above 1 allow only when the bundle's sx is 0, and report
        // low or ok. Style 0 or negative never allows, and a null bundle fails the instanceof
        // test.
        int style = PreferenceManager.getInstance(mContext).getClickAndClickStyle();
        if (style == 1) {
            result = true;
        } else if (style > 1) {
            long sx = 0;
            if (parm instanceof Bundle) {
                // The float is truncated to int, so any sx between -1 and 1 exclusive counts as 0.
                sx = (int) parm.getFloat("sx", 0);

                if (sx == 0) {
                    result = true;

                    upload("miniqb_fileoperation", "checkfilepluginversion01", "low");
                } else {
                    upload("miniqb_fileoperation", "checkfilepluginversion01", "ok");
                }
            }
        }
        Log.d("FileReaderView", "canShowUGStyleBefore202009Click is " + result);
        return result;
    }

    private boolean ruleToShowUGInZoom(Bundle parm) {
        return false;
    }

    private boolean ruleToShowUGInClickAndClick(Bundle parm, int type) {
        // Type 1 passes once the preference is on. For other types, the tap point is x/ratio and
        // y/ratio, both taps are converted to dp, and the rule passes when they are within the
        // configured radius and the previous tap was less than the configured seconds ago. The
        // current tap is always stored.
        if (!PreferenceManager.getInstance(mContext).isShowUGClickAndClickEnable()) {
            LogUtils.d("FileReaderView", "isShowUGClickAndClickEnable is false");
            return false;
        }

        if (type == 1) {
            return true;
        } else {

            LogUtils.d("FileReaderView", "type = 3  last_x_type_3_px is " + mLastXType3Px + " last_y_type_3_px is " + mLastYType3Px);
            //最后一次点击位置
            int last_x_type_3_dp = MidPageUtils.px2dp(mLastXType3Px);
            int last_y_type_3_dp = MidPageUtils.px2dp(mLastYType3Px);
            //当前点击位置
            float x_ratio = parm.getFloat("x", 0);
            float y_ratio = parm.getFloat("y", 0);
            float ratio = parm.getFloat("ratio", 1);
            // For example, x 900 with ratio 1.5 gives 600 px before the dp conversion.
            int now_x_type_3_px = (int) (x_ratio / ratio);
            int now_y_type_3_px = (int) (y_ratio / ratio);

            LogUtils.d("FileReaderView", "type = 3  now_x_type_3_px is " + now_x_type_3_px + " now_y_type_3_px is " + now_y_type_3_px);
            int now_x_type_3_dp = MidPageUtils.px2dp(now_x_type_3_px);
            int now_y_type_3_dp = MidPageUtils.px2dp(now_y_type_3_px);
            LogUtils.d("FileReaderView", "type = 3  now_x_type_3_dp is " + now_x_type_3_dp + " now_y_type_3_dp is " + now_y_type_3_dp);

            LogUtils.d("FileReaderView", "type = 3  last_x_type_3_dp is " + last_x_type_3_dp + " last_y_type_3_dp is " + last_y_type_3_dp);
            int distance_dp = MidPageUtils.distance(now_x_type_3_dp, now_y_type_3_dp, last_x_type_3_dp, last_y_type_3_dp);
            LogUtils.d("FileReaderView", "type = 3  distance_dp is " + distance_dp);

            //需要满足的半径
            int radius = PreferenceManager.getInstance(mContext).getRadiusInClickAndClickDP();
            Log.d("FileReaderView", "ruleToShowUGInClickAndClick getRadiusInClickAndClickDP is " + radius);

            //需要满足的间隔，秒
            int timeGAPSecond = PreferenceManager.getInstance(mContext).getTimeGapInClickAndClickSecond();
            Log.d("FileReaderView", "ruleToShowUGInClickAndClick getTimeGapInClickAndClickSecond is " + timeGAPSecond);

            //缓存当前位置，供下次使用
            mLastXType3Px = now_x_type_3_px;
            mLastYType3Px = now_y_type_3_px;
            //缓存当前时间，供下次使用
            long lastClickTimeTMP = mLastClickTime;
            // Stored before the comparison. With radius 30 dp and a 1 s gap, a tap 20 dp away 0.6
            // s later passes, while a stored time of 0 always fails, so that tap only starts a new
            // pair.
            mLastClickTime = System.currentTimeMillis();

            //距离够近，并且时间够近
            return distance_dp <= radius && System.currentTimeMillis() - lastClickTimeTMP < timeGAPSecond * 1000;
        }

    }

    private void resetIfNeeded(boolean bUserAction) {
        if (bUserAction) {
            if (mSelecting) {
                int style = PreferenceManager.getInstance(mContext).getLongClickStyle();
                // Only long-click style 0 exits the selection here; other styles keep it.
                if (style == 0) {
                    mTbsReaderView.doCommand(33, null, null);
                }
            }
            mUGViewClickShowIng = false;
        }
    }

    private String getPosIDInLongClick(String posID){
        //style
        int style = PreferenceManager.getInstance(mContext).getLongClickStyle();
        // pdf and txt force style 1. Only exact lowercase doc and docx get ids: style 0 gives
        // 10103/10106, 1 gives 10142/10143, 2 gives 10133/10135, and 3 gives 10137/10139. Anything
        // else returns the caller's default.
        String ext = getFileExt(mOriginalFilePath);
        if (!TextUtils.isEmpty(ext) && (ext.toLowerCase().contains("pdf") || ext.toLowerCase().contains("txt"))) {
            style = 1;
        }

        if (style == 0) {
            if ("doc".equals(getFileExt(mOriginalFilePath))) {
                posID = "10103";
            } else if ("docx".equals(getFileExt(mOriginalFilePath))) {
                posID = "10106";
            }
        } else if (style == 1) {
            if ("doc".equals(getFileExt(mOriginalFilePath))) {
                posID = "10142";
            } else if ("docx".equals(getFileExt(mOriginalFilePath))) {
                posID = "10143";
            }
        } else if (style == 2) {
            if ("doc".equals(getFileExt(mOriginalFilePath))) {
                posID = "10133";
            } else if ("docx".equals(getFileExt(mOriginalFilePath))) {
                posID = "10135";
            }
        } else if (style == 3) {
            if ("doc".equals(getFileExt(mOriginalFilePath))) {
                posID = "10137";
            } else if ("docx".equals(getFileExt(mOriginalFilePath))) {
                posID = "10139";
            }
        }

        return posID;
    }

    private void showUGInLongClick(Object obj) {
        // Any leftover UG view is removed first. A Bundle argument starts or updates a selection;
        // any other argument ends it.
        if (mUGView != null) {
            mUGView.setVisibility(View.GONE);
            mRootView.removeView(mUGView);
            mUGView = null;
            Log.d("FileReaderView", "showUGInLongClick removeView mZoomUGView");
        }

        if (obj instanceof Bundle) {

            upload("miniqb_fileoperation", "showUGInLongClick", "show");

            Bundle data = (Bundle) obj;
            Rect displayArea = new Rect(
                    data.getInt("left"),
                    data.getInt("top"),
                    data.getInt("right"),
                    data.getInt("bottom"));

            // Bit value 1 is set when copy must be requested from the engine and 2 otherwise; 8
            // marks edit support. For example, no request with edit support gives 2 | 8 = 10. The
            // value becomes the select menu's support flag.
            int deleteMarker = 0;
            String selectContent = "";

            boolean isSupportEdit = data.getBoolean("supportedit", false);
            boolean needRequest = data.getBoolean("getCopyNeedRequest", false);
            if (needRequest) {
                //设置需要从文件引擎内请求复制内容。
                deleteMarker = deleteMarker | 1;
            } else {
                deleteMarker = deleteMarker | 1 << 1;
            }

            if (isSupportEdit) {
                //1 << 3 标记支持编辑
                deleteMarker = deleteMarker | 1 << 3;
            }

            // pdf and txt always use position 1, the built-in menu.
            int position = PreferenceManager.getInstance(mContext).getLongClickStyle();

            String fileExt = getFileExt(mOriginalFilePath);
            if (!TextUtils.isEmpty(fileExt) && (fileExt.toLowerCase().contains("pdf") || fileExt.toLowerCase().contains("txt"))) {
                position = 1;
            }

            Log.d("FileReaderView", "showUGInLongClick position is " + position);
            String posID = "";
            // Position 0 draws nothing here. It posts the type-2 notify 16 ms later, which may
            // open a UG dialog.
            if (position == 0) {
                mSelecting = true;
                mCommonNotifyRunnale.actionType = 2;
                mHandler.removeCallbacks(mCommonNotifyRunnale);
                mHandler.postDelayed(mCommonNotifyRunnale, 16);
                upload("miniqb_fileoperation", "showUGInLongClick", "position is 0");
            } else {
                if (position > 0) {
                    posID = getPosIDInLongClick("");
                }
                Log.d("FileReaderView", "showUGInLongClick posID is " + posID);

                selectContent = data.getString("selectContent");
                Log.d("FileReaderView", "showUGInLongClick selectText is " + selectContent);

                if (position == 1) {
                    //这里需要处理，如果是表格的话不展示选择菜单
                    if (fileExt.toLowerCase().contains("xls") || fileExt.toLowerCase().contains("xlsx")) {
                        // Any extension containing xls, including xlsx, skips the menu and takes
                        // the type-2 notify path.
                        mSelecting = true;
                        mCommonNotifyRunnale.actionType = 2;
                        mHandler.removeCallbacks(mCommonNotifyRunnale);
                        mHandler.postDelayed(mCommonNotifyRunnale, 16);
                        upload("miniqb_fileoperation", "showUGInLongClick", "position is 1 and file is " + fileExt);
                        return;
                    }

                    if ((deleteMarker & 1) == 1 || (deleteMarker & (1 << 1)) == (1 << 1))
                        upload("miniqb_fileoperation", "showUGInLongClick_miniqbmenu", "copyshow_" + "position_" + position + "_" + fileExt);

                    if ((deleteMarker & (1 << 3)) == (1 << 3))
                        upload("miniqb_fileoperation", "showUGInLongClick_miniqbmenu", "editshow_" + "position_" + position + "_" + fileExt);

                    // The flag from deleteMarker decides whether the cached select menu is reused
                    // or rebuilt.
                    createSelectView(deleteMarker);
                    setSelectViewHidden(false);
                    mTbsReaderView.doCommand(32, data, null);

                    // When the bundle had no text before command 32, it is read again from the
                    // same bundle after the command.
                    if (TextUtils.isEmpty(selectContent)) {
                        selectContent = data.getString("selectContent");
                        Log.d("FileReaderView", "showUGInLongClick 2nd selectText is " + selectContent);
                    }

                    showSelectView(displayArea, selectContent);
                    upload("miniqb_fileoperation", "showUGInLongClick", "position is 1");
                } else if (position > 1) {
                    if (fileExt.toLowerCase().contains("xls") || fileExt.toLowerCase().contains("xlsx")) {

                        mSelecting = true;
                        mCommonNotifyRunnale.actionType = 2;
                        mHandler.removeCallbacks(mCommonNotifyRunnale);
                        mHandler.postDelayed(mCommonNotifyRunnale, 16);
                        upload("miniqb_fileoperation", "showUGInLongClick", "position is " + position + "  and file is " + fileExt);
                        return;
                    }
                    // UG versions below 706, including -1 and -10, fall back to the type-2 notify.
                    if (getUGVersion() < 706) {
                        mCommonNotifyRunnale.actionType = 2;
                        mHandler.removeCallbacks(mCommonNotifyRunnale);
                        mHandler.postDelayed(mCommonNotifyRunnale, 16);
                        upload("miniqb_fileoperation", "showUGInLongClick_error", "ugversion_low");
                        return;
                    }

                    upload("miniqb_fileoperation", "showUGInLongClick_ok", "ugversion_ok");

                    // Bubble width is 181 dp for position 2 and 124 dp for position 3; higher
                    // positions keep 0.
                    int wTmp = 0;
                    if (position == 2) {
                        wTmp = MidPageUtils.dp2px(181.0F);
                    } else if (position == 3) {
                        wTmp = MidPageUtils.dp2px(124.0F);
                    }

                    final int w = wTmp;
                    // Centred on the selection and clamped to the root. For example, a selection
                    // from 300 to 500 px with width 543 px in a 1080 px root gives 400 − 271 =
                    // 129, inside 0 to 537.
                    int x_addView_tmp = displayArea.left + ((displayArea.right - displayArea.left) / 2) - (w / 2);
                    int min_x = 0;
                    int max_x = mRootView.getWidth() - w;
                    x_addView_tmp = Math.min(Math.max(x_addView_tmp, min_x), max_x);
                    final int x_addView = x_addView_tmp;
                    boolean force_arrow_up = false;

                    // Placed 117 dp (112 dp for position 3) above the selection top. If that would
                    // start inside the top bar, it goes below the selection, shifted by the select
                    // padding and margin, and force_arrow_up tells UG.
                    int y_addView_tmp = displayArea.top - MidPageUtils.dp2px(117.0F);
                    if (position == 3) {
                        y_addView_tmp = displayArea.top - MidPageUtils.dp2px(112.0F);
                    }

                    if (y_addView_tmp < mTopBar.getHeight()) {
                        force_arrow_up = true;
                        y_addView_tmp = displayArea.bottom + selectPadding + selectMargin;
                    }
                    final int y_addView = y_addView_tmp;

                    //先看看是否在选中状态
                    if (mSelecting && mViewUGLongClick != null) {
                        // During an ongoing selection with a bubble already shown, only its
                        // margins move, with no new UG request. An unchanged position returns
                        // without work.
                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(mViewUGLongClick.getLayoutParams());
                        int old_leftMargin = lp.leftMargin;
                        int old_topMargin = lp.topMargin;

                        if (old_leftMargin == x_addView && old_topMargin == y_addView) {
                            Log.d("FileReaderView", "showUGInLongClick when selecting same left and top no change UG View Position");
                            return;
                        }

                        lp.leftMargin = x_addView;
                        lp.topMargin = y_addView;
                        mViewUGLongClick.setLayoutParams(lp);
                        Log.d("FileReaderView", "showUGInLongClick when selecting change UG View Position");
                        return;
                    }

                    Bundle bundle = new Bundle();
                    Bundle extra = new Bundle();
                    extra.putString("filepath", mOriginalFilePath);
                    extra.putString("fileext", getFileExt(mOriginalFilePath));
                    extra.putString("filename", getFileName(mFilePathUnresolved));

                    extra.putBoolean("force_arrow_up", force_arrow_up);


                    // The horizontal center of the selection, in root coordinates. The range checks
                    // below reject values outside the root view.
                    final int x = displayArea.left + (displayArea.right - displayArea.left) / 2;
                    final int y = displayArea.bottom;

                    if (x < 0 || x > mRootView.getWidth()) {
                        Log.d("FileReaderView", "showUGInLongClick x error is " + x);
                        return;
                    }


                    if (y < 0 || y > mRootView.getHeight()) {
                        Log.d("FileReaderView", "showUGInLongClick y error is " + y);
                        return;
                    }

                    Log.d("FileReaderView", "showUGInLongClick x is " + x + " y is " + y + " getWidth is " + mRootView.getWidth() + " getHeight is " + mRootView.getHeight());

                    //转换为以根视图中心为原点的坐标
                    int click_x_for_ug = x - (mRootView.getWidth() / 2);
                    int click_y_for_ug = y - (mRootView.getHeight() / 2);

                    Log.d("FileReaderView", "showUGInLongClick click_x_for_ug is " + click_x_for_ug + " click_y_for_ug is " + click_y_for_ug);

                    extra.putInt("click_x", click_x_for_ug);
                    extra.putInt("click_y", click_y_for_ug);

                    extra.putBoolean("ug_progressing", mUGWorking);

                    extra.putString("selectText", selectContent);

                    bundle.putBundle("extra", extra);

                    bundle.putParcelable("intent", getOpenQbIntent(mContext, getFilePath(mOriginalFilePath)));

                    // Only doc and docx get a position id, so other files stop here without a UG
                    // request; the selection flag is still set below.
                    if (!TextUtils.isEmpty(posID)) {

                        final String fposID = posID;
                        final int fposition = position;
                        final int fugViewWidth = w;

                        ValueCallback<View> callback = new ValueCallback<View>() {
                            @Override
                            public void onReceiveValue(View view) {
                                Log.d("FileReaderView", "showUGInLongClick onReceiveValue value is " + view);
                                if (view != null) {

                                    // A view tagged progress is a full-width, 60 dp banner below
                                    // the top bar. Any other view is the bubble, placed at the
                                    // precomputed margins with a height matching its position.
                                    if ("progress".equals(view.getTag())) {
                                        mUGWorking = true;
                                        mViewUGWorking = view;

                                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(60.0F));
                                        lp.topMargin = mTopBar.getHeight();
                                        mRootView.addView(mViewUGWorking, lp);
                                    } else {
                                        int h = 0;
                                        if (fposition == 2) {
                                            // 33: 退出选择模式
                                            mTbsReaderView.doCommand(33, null, null);
                                            Log.d("FileReaderView", "showUGInLongClick EXITSELECTMODE ");
                                            h = MidPageUtils.dp2px(117.0F);
                                        } else if (fposition == 3) {
                                            h = MidPageUtils.dp2px(112.0F);
                                        }

                                        mViewUGLongClick = view;
                                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(fugViewWidth, h);
                                        lp.leftMargin = x_addView;
                                        lp.topMargin = y_addView;
                                        Log.d("FileReaderView", "showUGInLongClick onReceiveValue x_addView is " + x_addView + " y_addView is " + y_addView
                                                + " getWidth is " + fugViewWidth + " getHeight is " + h);
                                        mRootView.addView(view, lp);
                                        upload("miniqb_fileoperation", "showUGInLongClick_callback", "view_" + fposID + "_" + fposition);
                                    }

                                }
                            }
                        };

                        ValueCallback<Bundle> callback2 = new ValueCallback<Bundle>() {
                            @Override
                            public void onReceiveValue(Bundle bundle) {
                                Log.d("FileReaderView", "showUGInLongClick onReceiveValue bundle is " + bundle);
                                if (bundle == null) return;
                                // progress true removes the bubble and exits the selection with
                                // command 33; progress false clears the working banner.
                                if (bundle.containsKey("progress")) {
                                    boolean b = bundle.getBoolean("progress", false);
                                    if (b) {
                                        // 只有loading状态才移除按钮
                                        if (mViewUGLongClick != null) {
                                            mViewUGLongClick.setVisibility(View.GONE);
                                            mRootView.removeView(mViewUGLongClick);

                                            mTbsReaderView.doCommand(33, null, null);
                                            Log.d("FileReaderView", "showUGInLongClick removeView mViewUGLongClick");
                                        }
                                    } else {
                                        mUGWorking = false;
                                        if (mViewUGWorking != null) {
                                            mViewUGWorking.setVisibility(View.GONE);
                                            mRootView.removeView(mViewUGWorking);
                                        }
                                    }
                                }
                            }
                        };

                        int ret = MidPageController.getInstance().showUgView(mContext, callback, posID, bundle, callback2);
                        Log.d("FileReaderView", "showUGInLongClick ret is " + ret);

                        upload("miniqb_fileoperation", "showUGInLongClick_showUgView", posID + "_" + position);
                        upload("miniqb_fileoperation_nosample1", "showUGInLongClick_showUgView", posID + "_" + position);

                    }
                }

                // Marks the selection as active and clears the tap time, so the click-and-click
                // rule cannot pair a tap from before the selection with one after it.
                mSelecting = true;
                mLastClickTime = 0;
            }
        } else {
            // End of selection: position 1 hides the built-in menu, positions 2 and above remove
            // the bubble, and position 0 has nothing to remove.
            mSelecting = false;
            int position = PreferenceManager.getInstance(mContext).getLongClickStyle();

            String fileExt = getFileExt(mOriginalFilePath);
            if (!TextUtils.isEmpty(fileExt) && (fileExt.toLowerCase().contains("pdf") || fileExt.toLowerCase().contains("txt"))) {
                position = 1;
            }

            Log.d("FileReaderView", "showUGInLongClick remove view position is " + position);

            if (position == 1) {
                setSelectViewHidden(true);
            } else if (position > 1) {
                Log.d("FileReaderView", "showUGInLongClick remove view mViewUGLongClick is " + mViewUGLongClick);
                if (mViewUGLongClick != null) {
                    mViewUGLongClick.setVisibility(View.GONE);
                    mRootView.removeView(mViewUGLongClick);
                }
            }
        }

    }


    private boolean showUGInClickAndClick(Object obj, int _actionType) {

        // Returns false for a non-Bundle argument, a UG version below 706, or a tap outside the
        // open interval of the root bounds. Otherwise it returns true even when no position id
        // matches, so the caller stops there.
        if (!(obj instanceof Bundle)) {
            upload("miniqb_fileoperation", "showUGInClickAndClick_error", "01");
            return false;
        }

        if (getUGVersion() < 706) {
            upload("miniqb_fileoperation", "showUGInClickAndClick_error", "ugversion_low");
            return false;
        }

        upload("miniqb_fileoperation", "showUGInClickAndClick_ok", "ugversion_ok");

        Bundle data = (Bundle) obj;
        // sx and sy are root-view pixels. They are shifted to a centre origin; for example, (540,
        // 1200) in a 1080×2160 root becomes (0, 120).
        int x = (int) data.getFloat("sx", 0);
        int y = (int) data.getFloat("sy", 0);

        if (x <= 0 || x >= mRootView.getWidth()) {
            Log.d("FileReaderView", "showUGInClickAndClick x error is " + x);
            upload("miniqb_fileoperation", "showUGInClickAndClick_error", "02_" + x + "_" + mRootView.getWidth());
            return false;
        }

        upload("miniqb_fileoperation", "showUGInClickAndClick_ok", "01");


        if (y <= 0 || y >= mRootView.getHeight()) {
            Log.d("FileReaderView", "showUGInClickAndClick y error is " + y);
            upload("miniqb_fileoperation", "showUGInClickAndClick_error", "03_" + y + "_" + mRootView.getHeight());
            return false;
        }

        Log.d("FileReaderView", "showUGInClickAndClick x is " + x + " y is " + y + " getWidth is " + mRootView.getWidth() + " getHeight is " + mRootView.getHeight());

        //转换为以根视图中心为原点的坐标
        int click_x_for_ug = x - (mRootView.getWidth() / 2);
        int click_y_for_ug = y - (mRootView.getHeight() / 2);

        Log.d("FileReaderView", "showUGInClickAndClick click_x_for_ug is " + click_x_for_ug + " click_y_for_ug is " + click_y_for_ug);

        // Style 1 uses 10124/10125 whatever the action type. Styles 2 and 3 pick different ids for
        // action types 3 and 1, and only doc and docx match.
        int position = PreferenceManager.getInstance(mContext).getClickAndClickStyle();
        Log.d("FileReaderView", "showUGInClickAndClick position is " + position);

        String posID = "";

        if (position == 1) {
            if ("doc".equals(getFileExt(mOriginalFilePath))) {
                posID = "10124";
            } else if ("docx".equals(getFileExt(mOriginalFilePath))) {
                posID = "10125";
            }
        } else if (position == 2 && _actionType == 3) {
            if ("doc".equals(getFileExt(mOriginalFilePath))) {
                posID = "10130";
            } else if ("docx".equals(getFileExt(mOriginalFilePath))) {
                posID = "10131";
            }
        } else if (position == 2 && _actionType == 1) {
            if ("doc".equals(getFileExt(mOriginalFilePath))) {
                posID = "10132";
            } else if ("docx".equals(getFileExt(mOriginalFilePath))) {
                posID = "10134";
            }
        } else if (position == 3 && _actionType == 3) {
            if ("doc".equals(getFileExt(mOriginalFilePath))) {
                posID = "10140";
            } else if ("docx".equals(getFileExt(mOriginalFilePath))) {
                posID = "10141";
            }
        } else if (position == 3 && _actionType == 1) {
            if ("doc".equals(getFileExt(mOriginalFilePath))) {
                posID = "10136";
            } else if ("docx".equals(getFileExt(mOriginalFilePath))) {
                posID = "10138";
            }
        }

        Log.d("FileReaderView", "showUGInClickAndClick posID is " + posID);

        if (!TextUtils.isEmpty(posID)) {
            Bundle bundle = new Bundle();
            Bundle extra = new Bundle();
            extra.putString("filepath", mOriginalFilePath);
            extra.putString("fileext", getFileExt(mOriginalFilePath));
            extra.putString("filename", getFileName(mFilePathUnresolved));

            extra.putInt("click_x", click_x_for_ug);
            extra.putInt("click_y", click_y_for_ug);

            extra.putBoolean("ug_progressing", mUGWorking);
            bundle.putBundle("extra", extra);

            bundle.putParcelable("intent", getOpenQbIntent(mContext, getFilePath(mOriginalFilePath)));

            final String fposID = posID;
            final int fposition = position;
            final int factionType = _actionType;

            ValueCallback<View> callback = new ValueCallback<View>() {
                @Override
                public void onReceiveValue(View view) {
                    Log.d("FileReaderView", "showUGInClickAndClick onReceiveValue value is " + view);
                    if (view != null) {
                        mUGWorking = true;
                        mViewUGWorking = view;

                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(60.0F));
                        lp.topMargin = mTopBar.getHeight();

                        mRootView.addView(mViewUGWorking, lp);
                        upload("miniqb_fileoperation", "showUGInClickAndClick_callback", "view_" + fposID + "_" + fposition + "_" + factionType);
                    }
                }
            };

            ValueCallback<Bundle> callback2 = new ValueCallback<Bundle>() {
                @Override
                public void onReceiveValue(Bundle bundle) {
                    Log.d("FileReaderView", "showUGInClickAndClick onReceiveValue bundle is " + bundle);
                    if (bundle == null) return;
                    if (bundle.containsKey("progress")) {
                        boolean b = bundle.getBoolean("progress", false);
                        if (!b) {
                            mUGWorking = false;
                            if (mViewUGWorking != null) {
                                mViewUGWorking.setVisibility(View.GONE);
                                mRootView.removeView(mViewUGWorking);
                            }
                        }
                    }
                }
            };

            upload("miniqb_fileoperation", "showUGInClickAndClick_showUgView", "" + posID + "_" + position + "_" + _actionType);

            int ret = MidPageController.getInstance().showUgView(mContext, callback, posID, bundle, callback2);

            // Set regardless of showUgView's result. It blocks further click bubbles until a focus
            // gain clears it in resetIfNeeded.
            mUGViewClickShowIng = true;
            Log.d("FileReaderView", "showUGInClickAndClick ret is " + ret);
        } else {
            upload("miniqb_fileoperation", "showUGInClickAndClick_error", "10");
        }

        return true;
    }

    private void ShowUGInZoom() {

        Log.d("FileReaderView", "ShowUGInZoom");
    }
    void createSelectView(int flag) {
    	// The menu is rebuilt only when the support flag differs from the current one; the same
    	// flag reuses the view and its callback.
    	if(mSelectView != null && flag != mSelectView.getFlag()) {
    		mSelectView = null;
    	}
        if (mSelectView == null) {
            mSelectView = new MttSelectView(getContext());
            mSelectView.setSupportFlag(flag);
            mSelectView.setFrameLayout(mTbsReaderView);
            MttSelectView.SelectViewCallBack callBack = new MttSelectView.SelectViewCallBack() {
                @Override
                public void onSelectViewCallBack(int actionType, Object args, Object result) {
                    switch (actionType) {
                        // Copy: a String argument goes to the clipboard with a toast, then the
                        // selection ends with command 33. Otherwise a true Boolean result sends
                        // command 10005.
                        case 3040:
                            // copy text
                            String fileExt = getFileExt(mOriginalFilePath) ;
                            int clickStyle = PreferenceManager.getInstance(mContext).getLongClickStyle();
                            upload("miniqb_fileoperation", "showUGInLongClick_miniqbmenu", "copyclick_position_"+clickStyle+"_" + fileExt);
                            if (args instanceof String) {
                                String copyContent = (String) args;
                                if (!TextUtils.isEmpty(copyContent)) {
                                    ClipboardMangerAdapter.setText(mContext, copyContent);
                                    Toast.makeText(mContext, TESResources.getString("reader_copy_to_paste"), Toast.LENGTH_SHORT).show();
                                }
                                mTbsReaderView.doCommand(33, null, null);
                            } else {
                                if (result instanceof Boolean) {
                                    if ((Boolean) result) {
                                        mTbsReaderView.doCommand(10005, null, null);
                                    }
                                }
                            }
                            break;
                        // Edit: reported, then the type-2 notify is posted, the selection ends and
                        // the menu hides.
                        case 3041:
                            // edit text
                        	fileExt = getFileExt(mOriginalFilePath) ;
                        	clickStyle = PreferenceManager.getInstance(mContext).getLongClickStyle();
                            upload("miniqb_fileoperation", "showUGInLongClick_miniqbmenu", "editclick_position_"+clickStyle+"_" + fileExt);

                        	mCommonNotifyRunnale.actionType = 2;
                            mHandler.removeCallbacks(mCommonNotifyRunnale);
                            mHandler.postDelayed(mCommonNotifyRunnale, 16);

                            mTbsReaderView.doCommand(33, null, null);
                            setSelectViewHidden(true);
                            break;
                        // Search only ends the selection, hides the menu and shows a toast.
                        case 3042:
                            // search text
                            mTbsReaderView.doCommand(33, null, null);
                            setSelectViewHidden(true);
                            Toast.makeText(mContext, "search", Toast.LENGTH_SHORT).show();
                            break;
                        case 3043:
                            // view image
                        	if (PreferenceManager.getInstance(mContext).isFileReaderLongClickBMPV202010Enable()) {
                        		// Both image actions only record which action is pending and
                        		// request the bitmap with command 334. The bitmap comes back as
                        		// action 5049 with action_type 307.
                        		mTypeClickBMP = 3043;
                                mTbsReaderView.doCommand(334, null, new Bundle());
                                setSelectViewHidden(true);
                        	}
                            break; 
                        case 3044:
                        	// save image
                        	if (PreferenceManager.getInstance(mContext).isFileReaderLongClickBMPV202010Enable()) {
                        		mTypeClickBMP = 3044;
                        		mTbsReaderView.doCommand(334, null, new Bundle());
                                setSelectViewHidden(true);
                        	}
                            break;    
                        default:
                            break;
                    }

                }
            };
            mSelectView.setCallBack(callBack);
        }
    }

    public void showSelectView(Rect anchor, final String text) {
        LogUtils.d("ReaderFeatureWrapper", "showSelectView ...");
        if (mSelectView != null) {
            mSelectView.showSelectView(anchor, text);
        }

    }

    public void setSelectViewHidden(boolean hidden) {
        if (mSelectView != null) {
            mSelectView.setSelectViewHidden(hidden);
        }

    }

    @Override
    public void onCallBackAction(Integer actionType, Object args, Object result) {
        LogUtils.d("FileReaderView","onCallBackAction actionType:" + actionType + " args" + args + " result" + result);
        // Single entry point for reader events. Query actions such as 5000, 5045, 5047, 5060, 5072
        // and 5073 write their answer into the result bundle in place. Unknown action types are
        // ignored.
        switch (actionType) {
            case 12:
                fileCost();
                createLoading();
                todoCommand(mBarHeight);
                enableEdit();

                boolean wifiSwitch = SharePreferenceUtils.getUpdateQbWifiControlFileReaderStatus(mContext);
                boolean remoteSwich = false;
                try {
                    remoteSwich = PreferenceManager.getInstance(mContext).isFileReaderSilentDownloadPrefEnable();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                boolean isWifi = Apn.isWifiMode();
                LogUtils.d("FileReaderView",
                        "onCallBackAction actionType:,remoteSwich=" + remoteSwich + ",wifiSwitch=" + wifiSwitch);

                // All five conditions must hold: Wi-Fi, not yet started in this process, remote
                // switch on, QB not installed, and the user's Wi-Fi setting on. Only the static
                // flag is set here.
                if (isWifi && !sSilentDownloadStarted && remoteSwich && !QBUpGradeManager.getInstance().isQBInstalled() && wifiSwitch) {
                    LogUtils.d("FileReaderView", "startSilentDownload");
                    sSilentDownloadStarted = true;
                }

                break;
            case 19:
                if (args instanceof Bundle) {
                    Bundle bundle = (Bundle) args;
                    boolean menu = bundle.getBoolean("more_menu");
                    LogUtils.d("FileReaderView", "onCallBackAction menu=" + menu);
                }
                break;
            case 102:
                if (args instanceof Bundle) {
                    Bundle bundleInfo = (Bundle) args;
                    String copyText = bundleInfo.getString("copy", "");
                    if (!TextUtils.isEmpty(copyText)) {
                        // 复制并提示
                        ClipboardMangerAdapter.setText(mContext, copyText);
                        Toast.makeText(mContext, TESResources.getString("reader_copy_to_paste"), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 5000: {
                Bundle bundle;
                if (result instanceof Bundle) {
                    bundle = (Bundle) result;
                } else {
                    bundle = new Bundle();
                }
                // Writes is_bar_animating into the caller's result bundle.
                bundle.putBoolean("is_bar_animating", mIsAnimating);
                break;
            }
            case 5001: {
                String ext = getFileExt(mFilePathUnresolved);
                // txt files keep their bars when the reader asks to hide them.
                if (shouldHandleHideBar() && !ext.equalsIgnoreCase("txt")) {
                    setBarHidden(true, true);
                }
                break;
            }
            case 5002:
                if (shouldHandleHideBar()) {
                    setBarHidden(false, true);
                }
                break;
            case 5008: {
                // args carries the PDF extras, such as outline data; it must be a Bundle or null.
                Bundle extrals1 = (Bundle) args;
                startQBForThisDocument(false, 4011, false, extrals1);
                break;
            }
            case 5009: {
                Bundle extrals2 = new Bundle();
                extrals2.putInt(KEY_FEATRUE_ID, 4012);
                String filePath = (String) args;
                break;
            }
            case 5010: {
                Bundle extrals3 = new Bundle();
                extrals3.putInt(KEY_FEATRUE_ID, 4013);
                String filePath = (String) args;
                break;
            }
            case 5012: {
                // args must be an Integer. errno 0 calls openFile again with the bundle saved by
                // handleOpenFile.
                int errno = ((Integer) args).intValue();
                if (errno == 0) {
                    mTbsReaderView.openFile(mFileBundle, CreateAdView());
                }
                break;
            }
            case 5037:
                boolean bflag = false;
                if (args instanceof Bundle) {
                    Bundle bundleFilePath = (Bundle) args;
                    bflag = bundleFilePath.getBoolean("bflag");
                }
                break;
            case 5042: {
                LogUtils.d("FileReaderView", args.toString());
                Bundle findInfo = (Bundle) args;
                int curIdx = findInfo.getInt("curIdx");
                boolean isSearchFinished = findInfo.getBoolean("isSearchFinished");
                int total = findInfo.getInt("total");
                // Only finished searches are forwarded here; running counts arrive through 6000
                // with the finished flag false.
                if (isSearchFinished && mFindlistener != null) {
                    mFindlistener.onFindResultReceived(curIdx, total, isSearchFinished);
                }
                break;
            }
            case 5045:
                if (result instanceof Bundle) {
                    ((Bundle) result).putInt("TitleHeight", mBarHeight);
                }
                break;
            case 5046:
                if (args instanceof Integer) {
                	if(mTopBar != null)
                        mTopBar.changeVisiableHeight((Integer) args);
                	if(mToolBar != null)
                        ;
                    // Tracks the reader's scroll offset and passes it to the top bar to change its
                    // visible height.
                    mCurrScrollY = (Integer) args;
                    LogUtils.d("FileReaderView", "mCurrScrollY: " + mCurrScrollY);
                }
                break;
            case 5047:
                if (result instanceof Bundle) {
                    ((Bundle) result).putInt("VisbleTitleHeigh", mBarHeight);
                }
                break;
                
                // === MTT 长按舞台文字选择===
            case 5049:
                if (args instanceof Bundle) {
                    Bundle info = (Bundle) args;
                    // left stays -1 when action_args is missing, and then action 306 is ignored.
                    int action = info.getInt("action_type", -1);
                    int left = -1;
                    Bundle innerInfo = info.getBundle("action_args");
                    if (innerInfo != null) {
                         left = innerInfo.getInt("left", -1);
                    }
                    // Every notify first hides an image menu that has been open for more than a
                    // second.
                    if(PreferenceManager.getInstance(mContext).isFileReaderLongClickBMPV202010Enable()) {
                    	hideLongClickImgView();
                    }
                    LogUtils.d("FileReaderView","NOTIFY_Common_Info type is " + action+ " left is " + left);
                    // Types 0, 1, 3 and 4 are debounced through the shared runnable, so only the
                    // last one within 16 ms runs.
                    if (action == 0 || action == 1 || action == 3 || action == 4) {
                        mCommonNotifyRunnale.actionType = action;
                        mCommonNotifyRunnale.bundle = info;
                        mHandler.removeCallbacks(mCommonNotifyRunnale);
                        mHandler.postDelayed(mCommonNotifyRunnale, 16);
                    } else if (action == 306 && left != -1) {// longclick_bmp
                    	upload("miniqb_fileoperation", "longclick_bmp", "");

                        if(PreferenceManager.getInstance(mContext).isFileReaderLongClickBMPV202010Enable()) {
                    		upload("miniqb_fileoperation", "longclick_bmp", "switch_ok");

                            Rect anchor = new Rect
                                    (innerInfo.getInt("left")
                                    , innerInfo.getInt("top")
                                    , innerInfo.getInt("right")
                                    , innerInfo.getInt("bottom"));
                            // 0x10 | 0x20 = 0x30 selects the image form of the select menu.
                            int supportFlag = 0x10 | 0x20;
                            LogUtils.d("FileReaderView","NOTIFY_Common_Info longclick bitmap");
                            createSelectView(supportFlag);
                            setSelectViewHidden(false);
                            showSelectView(anchor, "");
                            upload("miniqb_fileoperation", "longclick_bmp", "show_menu");
                            mTimeLongclickImg = System.currentTimeMillis();
                    	}

                    } else if (action == 307 && result != null && result instanceof Bitmap) {// longclick_bmp
                    	if(PreferenceManager.getInstance(mContext).isFileReaderLongClickBMPV202010Enable()) {
                    		 // The scan view is created even for save, which only uses it to store
                    		 // the bitmap; view mode creates a second one sized to the root width.
                    		 mFileImageScanView = new FileImageScanView(mContext,this);
                    		 // 保存 / 浏览
                    		 if (mTypeClickBMP == 3044) {
                    			mFileImageScanView.saveImageToGallery((Bitmap)result);
                    			Toast.makeText(mContext, "已保存到系统相册", Toast.LENGTH_LONG).show();
                    			upload("miniqb_fileoperation", "longclick_bmp", "click_save");
                    			mTypeClickBMP = -1;//重置保存位
                    		 } else if (mTypeClickBMP == 3043) {
                        		// 浏览
                        		mFileImageScanView = new FileImageScanView(mContext,this, (Bitmap)result, mRootView.getWidth());
                                mRootView.addView(mFileImageScanView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                        		upload("miniqb_fileoperation", "longclick_bmp", "click_scan");
                        		mTypeClickBMP = -1;//重置浏览位
                        		LogUtils.d("FileReaderView","FileImageScanView");
                             }
                    	}
                    }
                }
                break;
            case 5050:
                // true shows the toolbar and hides the end-of-page view; false does the opposite.
                if (args instanceof Boolean) {
                    boolean enable = (Boolean) args;
                    if (mToolBar != null) {
                        mToolBar.setHidden(!enable, true);
                    }
                    if (mAdView != null) {
                        mAdView.setShowing(!enable);
                    }
                }
                break;
            case 5060:{
                LogUtils.d("MINIQBfile", "NOTIFY_QUERY_ENCRYPT_SUPPORT: ");
                if (result != null && result instanceof Bundle) {
                    Bundle resultBundle = (Bundle) result;
                    // Answers the encryption query by writing encrypt_support as true into the
                    // result.
                    resultBundle.putBoolean("encrypt_support", true);
                }
                break;
            }
            case 5061:{
                LogUtils.d("MINIQBfile", "NOTIFY_REQUEST_ENCRYPT_INPUT_PWD: ");
                showPasswordDialog();
                break;
            }
            case 5063: {
                LogUtils.d("MINIQBfile", "NOTIFY_RESPONSE_ENCRYPT_PASSWORD_VERIFY: ");
                if (args instanceof Bundle) {
                    Bundle verifyResult = (Bundle) args;
                    // A missing key counts as an invalid password.
                    boolean isValidpass = verifyResult.getBoolean("validpass", false);
                    if (isValidpass == false) {
                        LogUtils.d("MINIQBfile", "NOTIFY_RESPONSE_ENCRYPT_PASSWORD_VERIFY: err");
                        showErrorDialog(TESResources.getString("reader_encrpyted_error_txt"), TESResources.getString("reader_encrpyted_failed_retry"));
                    }
                }
                break;
            }    
            case 5071:
                // Restarts the open timer that fileCost reports.
                mBeginOpenTime = System.currentTimeMillis();
                break;
            case 5072:
                if (result instanceof Bundle) {
                    Bundle bundle = (Bundle) result;
                    // Marks custom_selectmenu in the result before handling the selection itself.
                    bundle.putBoolean("custom_selectmenu", true);
                }
                showUGInLongClick(args);
                break;
            case 5073:
                if (result instanceof Bundle) {
                    Bundle bundle = (Bundle) result;
                    bundle.putBoolean("custom_selectmenu", true);
                }
                setSelectViewHidden(true);
                break;
            case 6000:
                if (args instanceof Bundle) {
                    Bundle info = (Bundle) args;
                    int idx = info.getInt("find_curIdx");
                    int total = info.getInt("find_total");
                    if (mFindlistener != null) {
                        mFindlistener.onFindResultReceived(idx, total, false);
                    }
                }
                break;
            default:
                break;
        }

    }
    private void hideLongClickImgView() {
    	// Hides the menu only if it is visible, is the bitmap form and was opened more than 1000
    	// ms ago; otherwise the notify that follows its own opening would close it again.
    	if((System.currentTimeMillis() - mTimeLongclickImg > 1000) && mSelectView != null && mSelectView.isFlagBMPView() && !mSelectView.isHidden()) {
            LogUtils.d("FileReaderView","hideLongClickImgView");

            setSelectViewHidden(true);
    	}
    }
    /**
     * Shows the dialog that offers installing QB from the spreadsheet reader.
     * */
    private void showXLSupgradeQBDialog(String showKey, String clickToDownloadKey, String cancelKey,String funcionId, String channelid,String title) {

        if (mContext == null || !mPopupMenu.thirdPartyAllowMenuItem(4194304)) return;
        boolean hasInstalledQb = MidPageController.isFileAppInstalled();
        boolean showDialong = !hasInstalledQb && PreferenceManager.getInstance(mContext).isFileReaderQB71FeaturePrefEnable();
        if (!showDialong) return;

        TBSStatManager.getInstance().userBehaviorStatistics(showKey);

        if (SharePreferenceUtils.getXLSSwitchFirstTimeOpend(mContext)) {
            QBFileDownloadManager.getInstance().clearDownloadFile();
            SharePreferenceUtils.putXLSSwitchFirstTimeOpend(mContext, false);
        }

        TBSStatManager.getInstance().userBehaviorStatistics("AHNG92");
        TBSStatManager.getInstance().userBehaviorStatistics("AHNG93");
        TBSStatManager.getInstance().userBehaviorStatistics(QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1121"));

        String msg = "升级";
        String desc = null;

        Bundle bundle = UpdateQBView.createLaunchQBBundle(MidPageController.POSITION_ID_OPEN_MINIQB_FILEREADER
                , "MiniQB", funcionId, channelid);
        InstallStateKeys keys = new InstallStateKeys(
                QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1122"),
                QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1126"),
                QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1127"));

        bundle.putString("edit_click_download", clickToDownloadKey);
        bundle.putString("edit_cancel", cancelKey);
        bundle.putString("stat_downloadStart", QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1123"));
        bundle.putString("stat_downloadSuccess", QBFileDownloadManager.getInstance().getBehaviorStatisticsKey("BMSY1124"));

        LogUtils.d("MINIQBfile","showInstallBlockDialog:into");
        showInstallBlockDialog(getContext(), title
                , desc, msg, null, false, 2,keys, bundle);

    }

    private void showSilentDownloadFinishPopupUpgrade() {
        LogUtils.d("FileReaderView", "showSilentDownloadFinishPopupUpgrade");
        if ((PreferenceManager.getInstance(this.mContext).isFileReaderUpgradePrefEnable())
                && !QBUpGradeManager.getInstance().isQBInstalled()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    TBSStatManager.getInstance().userBehaviorStatistics("AHNG50");
                    String title = QBFileDownloadManager
                            .getResId("reader_upgrade_common_title");
                    String desc;
                    if (PreferenceManager.getInstance(FileReaderView.this.mContext)
                            .isFileReaderQB71FeaturePrefEnable()) {
                        desc = "46\u79cd\u6587\u6863\u683c\u5f0f\u5168\u652f\u6301\uff0c\u538b\u7f29\u5305\u8f7b\u677e\u67e5\u770b\nXLSX\u53ef\u7f16\u8f91\uff0c\u624b\u673a\u5feb\u901f\u4fee\u6539\n\u67e5\u770b\u5168\u90e8\u624b\u673a\u6587\u6863\uff0c\u4fbf\u6377\u5206\u7c7b";
                    } else {
                        desc = "46\u79cd\u6587\u6863\u683c\u5f0f\u5168\u652f\u6301\uff0c\u538b\u7f29\u5305\u8f7b\u677e\u67e5\u770b\n\u67e5\u770b\u5168\u90e8\u624b\u673a\u6587\u6863\uff0c\u4fbf\u6377\u5206\u7c7b";
                    }
                    String act = "\u5347\u7ea7";
                    Bundle bundle = UpdateQBView
                            .createLaunchQBBundle(
                                    MidPageController.POSITION_ID_OPEN_MINIQB_FILEREADER,
                                    "MiniQB",
                                    MidPageController.getFuncId("0507"));
                    InstallStateKeys mInstallStateKeys = new InstallStateKeys(
                            "AHNG51", "AHNG52", "AHNG53");
                    FileReaderView.this.showInstallBlockDialog(FileReaderView.this.getContext(),
                            title, desc, act, TESResources
                                    .getDrawable("filereader_downloadqb_banner_small"),
                            false, 0, mInstallStateKeys, bundle);
                    if ((QBFileDownloadManager.getInstance().isQBDownloaded())
                            && (!SharePreferenceUtils
                                    .getUpdateQbPopupShowedStatus(FileReaderView.this.mContext))) {
                        SharePreferenceUtils
                                .putUpdateQbPopupShowedStatus(FileReaderView.this.mContext, true);
                    } else {
                        SharePreferenceUtils.putLastTimeUpdateQbPopupShowed(
                                FileReaderView.this.mContext, System.currentTimeMillis());
                    }
                }
            }, 50L);
        }
    }

    private boolean shouldHandleHideBar() {
        // For example, with scroll mode supported and neither play nor fit mode on, this returns
        // false and reader hide/show requests are ignored.
        return (!this.mCanUseScrollFullScreenMode) || (this.mModePlay) || (this.mPDFModeFitScreen);
    }

    private void setBarHidden(boolean isHidden, boolean isAni) {
        // Showing brings the toolbar forward and then the top bar, so the top bar ends on top.
        // Hiding leaves the z-order unchanged. mTopBar must exist.
        if (!isHidden) {
            if (this.mToolBar != null) {
                this.mToolBar.bringToFront();
            }
            this.mTopBar.bringToFront();
        }
        if (this.mToolBar != null) {
            this.mToolBar.setHidden(isHidden, isAni);
        }

        this.mTopBar.setHidden(isHidden, isAni);
    }

    public int getBarHeight() {
        return this.mBarHeight;
    }

    private String getMIMEType(String filePath) {
        String type = null;

        String ext = getFileExt(filePath);

        // The app table is checked first with the dotted extension (for example .docx, matched
        // case-sensitively), then MimeTypeMap with the dot removed. Returns null when neither
        // knows it or the extension is empty.
        if (!TextUtils.isEmpty(ext)) {
            ext = "." + ext;

            for (int i = 0; i < FileReaderUtils.MIME_MapTable.length; i++) {
                if (ext.equals(FileReaderUtils.MIME_MapTable[i][0])) {
                    type = FileReaderUtils.MIME_MapTable[i][1];
                    return type;
                }
            }

            MimeTypeMap systemMap = MimeTypeMap.getSingleton();

            type = systemMap.getMimeTypeFromExtension(ext.substring(1));
        }
        return type;
    }

    private Intent setOpenFileThirdParty(String filePath, String ext) {
        Intent intent = null;
        if (!TextUtils.isEmpty(filePath)) {
            String realPath = getFilePath(filePath);
            File file = new File(realPath);
            if (!file.exists()) {
                MttToaster.show("no file", 0);
            } else {
                intent = new Intent("android.intent.action.VIEW");
                // 268435456 is FLAG_ACTIVITY_NEW_TASK; files not ending in .apk also get
                // 1073741824, which is FLAG_ACTIVITY_NO_HISTORY.
                intent.setFlags(268435456);
                if (!realPath.endsWith(".apk")) {
                    intent.addFlags(1073741824);
                }
                try {
                    String type = getMIMEType(filePath);

                    // The epub fallback applies only when both lookups return null and ext is
                    // exactly lowercase epub.
                    if ((type == null) && (ext.equals("epub"))) {
                        type = "application/epub+zip";
                    }

                    setDataAndType(getContext(), intent, file, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

        return intent;
    }

    public static String getReaderTemp(Context context) {
        String dir = null;
        // Uses the app-specific external directory tbs when a card is present, otherwise the
        // shared directory. A TbsReaderTemp subfolder is created and its absolute path returned; a
        // null base or any exception returns null.
        try {
            File filesDir;
            if (MttFileUtils.hasSdcard(context))
                filesDir = context.getExternalFilesDir("tbs");
            else {
                filesDir = FileUtils.getTesShareDir(context);
            }

            if (filesDir != null) {
                if (!filesDir.exists()) {
                    filesDir.mkdir();
                }
                dir = FileUtils.createDir(filesDir, "TbsReaderTemp").getAbsolutePath();
            }
        } catch (Exception e) {
        }
        return dir;
    }

    @Override
    public void onBackPressed() {
        LogUtils.d("FileReaderView", "midpage::onBackPressed");
        // An open image viewer is closed first and nothing else happens on that press.
        if ((PreferenceManager.getInstance(this.mContext).isFileReaderLongClickBMPV202010Enable())
                && (this.mFileImageScanView != null)
                && (this.mFileImageScanView.getVisibility() == View.VISIBLE)) {
            removeFileImageScanView();
            return;
        }
        // Order: PPT play, the find dialog, outline (102), feedback (103, which tries its own back
        // step first), about (106), the content page (101, which exits), and finally any other
        // pushed page such as recent files.
        if ((this.mFliper != null) && (this.mFliper.getCurrentView() != null)) {
            if (this.mModePlay)
                finishPlayPPT();
            else if ((ReaderFindDialog.getInstance() != null)
                    && (ReaderFindDialog.getInstance().isShowing()))
                ReaderFindDialog.getInstance().dismiss();
            else if (this.mFliper.getCurrentView().getId() == 102)
                closeOutlineView();
            else if (this.mFliper.getCurrentView().getId() == 103) {
                if (!this.mFeedbackView.goBack())
                    closeFeedbackView();
            } else if (this.mFliper.getCurrentView().getId() == 106)
                closeCurrentSubView();
            else if (this.mFliper.getCurrentView().getId() == 101)
                doBackAnimation();
            else if (this.mCurShowingSubConentView != null)
                closeCurrentSubView();
        }
    }

    void setmPDFModeFitScreen(boolean fs) {
    }

    public void startQBForFileManager() {
        LogUtils.d("FileReaderView", "startQBForFileManager");
        // Opens a file-system URL in a fixed file-manager package, passing the recent-read paths
        // and times from FileOpenManager, then closes. A failure is only printed and leaves the
        // reader open.
        try {
            Intent i = new Intent("android.intent.action.VIEW");
            i.setPackage("com.tencent.FileManager");
            i.setData(Uri.parse("mttbrowser://url=qb://filesystem"));
            i.setFlags(268435456);
            String path = FileOpenManager.getInstance().getString("ReadRecord_PATHS", "");
            String time = FileOpenManager.getInstance().getString("ReadRecord_TIMES", "");
            LogUtils.d("FileReaderView", "resent_doc_list path: " + path);
            LogUtils.d("FileReaderView", "resent_doc_list time: " + time);
            i.putExtra("resent_doc_list_paths", path);
            i.putExtra("resent_doc_list_times", time);
            getContext().startActivity(i);
            close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startQBForThisDocument(boolean editMode, int featureId, boolean closeFileReaderView,
            Bundle dataBundlePDF) {
        LogUtils.d("FileReaderView", "startQBForThisDocument: " + this.mFilePathUnresolved);
        try {
            // Sets the channel (process name) and position args, plus EditMode when asked. Outside
            // float-window mode it rebuilds the caller's map into an extras bundle with the
            // feature id (unless -1) and PDF outline data. It then launches, and closes the reader
            // only when asked and nothing threw.
            HashMap args = new HashMap();
            args.put("ChannelID", this.mContext.getApplicationContext().getApplicationInfo().processName);
            args.put("PosID", Integer.toString(MidPageController.POSITION_ID_OPEN_MINIQB_FILEREADER));
            if (editMode) {
                args.put("EditMode", "true");
            }
            int urltype = 0;
            String localFilePath = getFilePath(this.mFilePathUnresolved);
            String fileName = localFilePath;
            String fileExt = getFileExt(this.mFilePathUnresolved);
            Bundle bundle = null;
            // In float-window mode no extras bundle is built, so neither the feature id nor
            // outline data is sent.
            if (!isWxFloatWindow())
                bundle = parseMenuData(this.mContext, this.mOrigialThirdPartyArgs);
            if ((bundle != null) && (featureId != -1)) {
                bundle.putInt("REQ_FEATURE_ID", featureId);
            }
            if ((dataBundlePDF != null) && (bundle != null)) {
                ArrayList outlineList = dataBundlePDF.getParcelableArrayList("outlinedata");
                bundle.putParcelableArrayList("outlinedata", (ArrayList<PDFOutlineData>) outlineList);
            }
            if ((PreferenceManager.getInstance(this.mContext).isFileReaderZipV202010Enable())
                    && (isZipFile(this.mFilePathUnresolved))) {
                upload("miniqb_file_zip", "start_QB", getFilePath(this.mOriginalFilePath));
            }

            openDocInQBWithReport(this.mContext, fileName, urltype, fileExt, args, bundle);
            // Closes even when openDocInQBWithReport returned false, because that method reports
            // failure without throwing.
            if (closeFileReaderView)
                close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Intent getIntentforStartQBByUG(boolean editMode, int featureId,
            Bundle dataBundlePDF) {
        // Builds the same intent as openDocInQBWithReport without starting it. Here the extras
        // bundle always exists and always carries the feature id, even -1. Returns null if
        // building throws.
        Intent intent = null;
        try {
            HashMap args = new HashMap();
            args.put("ChannelID", this.mContext.getApplicationContext().getApplicationInfo().processName);
            args.put("PosID", Integer.toString(MidPageController.POSITION_ID_OPEN_MINIQB_FILEREADER));

            if (editMode) {
                args.put("EditMode", "true");
            }
            int urltype = 0;
            String localFilePath = getFilePath(this.mFilePathUnresolved);
            String fileName = localFilePath;
            String fileExt = getFileExt(this.mFilePathUnresolved);
            Bundle bundle = null;
            if (!isWxFloatWindow())
                bundle = parseMenuData(this.mContext, this.mOrigialThirdPartyArgs);
            if ((bundle != null) && (featureId != -1)) {
                bundle.putInt("REQ_FEATURE_ID", featureId);
            }
            if ((dataBundlePDF != null) && (bundle != null)) {
                ArrayList outlineList = dataBundlePDF.getParcelableArrayList("outlinedata");
                bundle.putParcelableArrayList("outlinedata", (ArrayList<PDFOutlineData>) outlineList);
            }

            Intent i = new Intent("com.tencent.QQBrowser.action.sdk.document");
            if (args != null) {
                Set keyset = args.keySet();
                if (keyset != null) {
                    Iterator iterator = keyset.iterator();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        String value = (String) args.get(key);
                        if (!TextUtils.isEmpty(value)) {
                            i.putExtra(key, value);
                        }
                    }
                }
            }
            File file = new File(fileName);

            if (this.mContext.getApplicationContext().getApplicationInfo().packageName.contains("com.tencent.mm"))
                i.putExtra("key_reader_sdk_id", 1);
            else {
                i.putExtra("key_reader_sdk_id", 3);
            }
            i.putExtra("key_reader_sdk_type", urltype);
            if (urltype == 0)
                i.putExtra("key_reader_sdk_path", fileName);
            else if (urltype == 1) {
                i.putExtra("key_reader_sdk_url", fileName);
            }

            i.putExtra("key_reader_sdk_format", fileExt);

            // The data type is a fixed prefix plus the extension; MidPageController sets data and
            // type together.
            setDataAndType(this.mContext, i, file, "mtt/" + fileExt);

            i.putExtra("loginType", IntentUtils.getLoginType(this.mContext.getApplicationContext()));

            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt("REQ_FEATURE_ID", featureId);
            i.putExtra("key_reader_sdk_extrals", bundle);
            i.setPackage("com.tencent.mtt");
            intent = i;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent;
    }

    static Intent getOpenQbIntent(Context ctx, String filePath) {
        // Static version with no extras bundle or feature id. An exception leaves a partly filled
        // intent instead of returning null.
        HashMap args = new HashMap();

        args.put("ChannelID", ctx.getApplicationContext().getApplicationInfo().processName);
        args.put("PosID", Integer.toString(MidPageController.POSITION_ID_OPEN_MINIQB_FILEREADER));

        int urltype = 0;

        String localFilePath = getFilePath(filePath);
        String fileName = localFilePath;
        String fileExt = getFileExt(filePath);

        Intent i = new Intent("com.tencent.QQBrowser.action.sdk.document");
        try {
            if (args != null) {
                Set keyset = args.keySet();
                if (keyset != null) {
                    Iterator iterator = keyset.iterator();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        String value = (String) args.get(key);
                        if (!TextUtils.isEmpty(value)) {
                            i.putExtra(key, value);
                        }
                    }
                }
            }
            File file = new File(fileName);

            if (ctx.getApplicationContext().getApplicationInfo().packageName.contains("com.tencent.mm"))
                i.putExtra("key_reader_sdk_id", 1);
            else {
                i.putExtra("key_reader_sdk_id", 3);
            }

            i.putExtra("key_reader_sdk_type", urltype);
            if (urltype == 0)
                i.putExtra("key_reader_sdk_path", fileName);
            else if (urltype == 1) {
                i.putExtra("key_reader_sdk_url", fileName);
            }

            i.putExtra("key_reader_sdk_format", fileExt);

            setDataAndType(ctx, i, file, "mtt/" + fileExt);

            i.putExtra("loginType", IntentUtils.getLoginType(ctx.getApplicationContext()));

            i.setPackage("com.tencent.mtt");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return i;
    }

    /**
     * Static launch without extras; returns openDocInQBWithReport's result.
     */
    public static boolean startQbForThisDocument(Context ctx, String filePath) {
        HashMap args = new HashMap();

        args.put("ChannelID", ctx.getApplicationContext().getApplicationInfo().processName);
        args.put("PosID", Integer.toString(MidPageController.POSITION_ID_OPEN_MINIQB_FILEREADER));

        int urltype = 0;

        String localFilePath = getFilePath(filePath);
        String fileName = localFilePath;
        String fileExt = getFileExt(filePath);

        return openDocInQBWithReport(ctx, fileName, urltype, fileExt, args, null);
    }

    public static boolean openDocInQBWithReport(Context ctx, String urlAddr, int urltype,
            String fileFmt, HashMap<String, String> args, Bundle ExtralPara) {
        LogUtils.d("FileReaderView", "openDocInQBWithReport: " + urlAddr);
        // Copies the non-empty args as string extras. It then sets the host id (1 inside one
        // specific host package, 3 elsewhere), path for type 0 or URL for type 1, format, data,
        // login type and optional extras, and starts the fixed package. Returns false when
        // anything throws, including no matching activity.
        try {
            Intent i = new Intent("com.tencent.QQBrowser.action.sdk.document");
            if (args != null) {
                Set keyset = args.keySet();
                if (keyset != null) {
                    Iterator iterator = keyset.iterator();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        String value = args.get(key);
                        if (!TextUtils.isEmpty(value)) {
                            i.putExtra(key, value);
                        }
                    }
                }
            }
            File file = new File(urlAddr);

            if (ctx.getApplicationContext().getApplicationInfo().packageName.contains("com.tencent.mm"))
                i.putExtra("key_reader_sdk_id", 1);
            else {
                i.putExtra("key_reader_sdk_id", 3);
            }

            i.putExtra("key_reader_sdk_type", urltype);
            if (urltype == 0)
                i.putExtra("key_reader_sdk_path", urlAddr);
            else if (urltype == 1) {
                i.putExtra("key_reader_sdk_url", urlAddr);
            }

            i.putExtra("key_reader_sdk_format", fileFmt);

            setDataAndType(ctx, i, file, "mtt/" + fileFmt);

            i.putExtra("loginType", IntentUtils.getLoginType(ctx.getApplicationContext()));

            if (ExtralPara != null) {
                i.putExtra("key_reader_sdk_extrals", ExtralPara);
            }

            i.setPackage("com.tencent.mtt");
            ctx.startActivity(i);
            LogUtils.d("FileReaderView", "openDocInQBWithReport: end");
        } catch (Exception e) {
            LogUtils.d("FileReaderView", "openDocInQBWithReport: e=" + e.getMessage());
            LogUtils.d("FileReaderView", "openDocInQBWithReport: e1=" + e.getStackTrace());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private static Bundle parseMenuData(Context ctx, Map<String, String> data) {
        // Turns the caller's map into extras: style (default 0), the parsed top bar colour when
        // valid, the title, and menuData with icons decoded into resArray. Null data gives null. A
        // failure outside the per-field tries also gives null, for example menuData without
        // menuItems.
        Bundle bundle = null;
        try {
            if (data != null) {
                bundle = new Bundle();
                bundle.putString("style",
                        data.get("style") == null ? "0" : data.get("style"));

                int color = 0;
                try {
                    // A missing key makes get return null and parseColor throw, so the colour key
                    // is simply omitted.
                    color = Color.parseColor(data.get("topBarBgColor"));

                    bundle.putInt("topBarBgColor", color);
                } catch (Exception ignored) {
                }
                try {
                    if (data.containsKey("topbar_title")) {
                        String reader_topbar_title = data
                                .get("topbar_title");
                        bundle.putString("reader_topbar_title", reader_topbar_title);
                    }
                } catch (Exception ignored) {
                }
                if ((data != null) && (data.containsKey("menuData"))) {
                    String tmp = data.get("menuData");
                    JSONObject json = new JSONObject(tmp);
                    JSONArray menuItems = json.getJSONArray("menuItems");
                    if (menuItems != null) {
                        ArrayList tmpArray = new ArrayList();

                        // Icons are decoded here and each item's iconResId is replaced by its index in resArray
                        for (int i = 0; i < menuItems.length(); i++) {
                            // A failing item keeps its original iconResId because the put comes
                            // after the decode, and a null entry keeps later indices in place.
                            try {
                                // For example, the third item's bitmap goes to resArray index 2
                                // and its iconResId is rewritten to 2.
                                JSONObject item = (JSONObject) menuItems.get(i);
                                int iconResId = item.getInt("iconResId");
                                Bitmap bmp = BitmapFactory.decodeResource(ctx.getResources(),
                                        iconResId);
                                tmpArray.add(i, bmp);
                                item.put("iconResId", i);
                            } catch (Exception e) {
                                Log.d("filedev", "menu item " + i + "parse failed!");
                                // The size check adds a placeholder only when the bitmap was not
                                // stored yet; if add succeeded but put failed, the list already
                                // holds index i.
                                if (tmpArray.size() == i) {
                                    tmpArray.add(null);
                                }
                            }
                        }
                        bundle.putParcelableArrayList("resArray", tmpArray);
                    }
                    bundle.putString("menuData", json.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            bundle = null;
        }
        return bundle;
    }

    public void navigateToFile(String refPath) {
        LogUtils.d("FileReaderView", "navigateToFile:" + this.mFilePathUnresolved + " ==>>"
                + refPath);
        // Only a different string reopens. Per-file state is cleared, the title updated, and the
        // toolbar and reader view rebuilt. mOriginalFilePath keeps the first file, and unlike
        // initUI no support or mp3 check is made.
        if (!this.mFilePathUnresolved.equals(refPath)) {
            resetDataForReOpenFile();
            this.mFilePathUnresolved = refPath;
            String title = getFileName(this.mFilePathUnresolved);
            if (!TextUtils.isEmpty(this.mTopbarTitle)) {
                title = this.mTopbarTitle;
            }
            if (TextUtils.isEmpty(title)) {
                title = "文件";
            }
            this.mTopBar.setTitle(title);

            initToolBar();
            handleOpenFile(this.mContext, refPath);
            setBarHidden(false, false);
        }
    }

    void resetDataForReOpenFile() {
        // Detaches the toolbar, the reader view and the music loader from the root and clears
        // per-file flags, so that the following handleOpenFile creates a fresh reader view.
        this.mFeedbackView = null;
        this.mOutlineView = null;
        this.mAdView = null;

        if (this.mToolBar != null) {
            this.mRootView.removeView(this.mToolBar);
            this.mToolBar = null;
        }
        if (this.mTbsReaderView != null) {
            this.mTbsReaderView.onStop();
            this.mRootView.removeView(this.mTbsReaderView);
        }

        if (this.mMusicLocalLoader != null) {
            this.mMusicLocalLoader.unload();
            this.mRootView.removeView(this.mMusicLocalLoader.getRootView());
            this.mMusicLocalLoader = null;
        }

        this.mTbsReaderView = null;

        // The scroll offset returns to the bar height, and scroll full-screen support must be
        // queried again through command 58.
        this.mCurrScrollY = this.mBarHeight;
        this.mCanUseScrollFullScreenMode = false;

        this.mCurShowingSubConentView = null;
        this.mOutlineView = null;
        this.mFeedbackView = null;
        this.mFindDialogShowing = true;
        this.mPDFModeFitScreen = false;
        this.mPDFCanFitScreen = false;
        this.mModePlay = false;
        this.mLoadWebBar = null;
    }

    @SuppressWarnings("deprecation")
    public void showSystemBar() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        // Clears FLAG_FULLSCREEN and sets FLAG_FORCE_NOT_FULLSCREEN; hideSystemBar does the
        // reverse, so the two flags are always set as an opposite pair.
        params.flags &= ~(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        params.flags |= WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;

        window.setAttributes(params);
    }

    public void hideSystemBar() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        params.flags &= ~(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        window.setAttributes(params);
    }

    public Context getActivityContext(){
        return mContext;
    }

    protected void showPasswordDialog() {
        // On confirm an empty entry is ignored. Otherwise command 5062 verifies the password with
        // a result bundle: validpass false opens the retry dialog, and a missing key leaves the
        // answer to action 5063.
        mInputTextHandler = new MttInputTextDialog.IIputTextMessageBoxHandler() {
            @Override
			public void commandHandler() {
				
                LogUtils.d("MINIQBfile", "commandHandler:1");

                if (mTextEditDlg != null) {
                    String pwd = mTextEditDlg.getText();
					
                    LogUtils.d("MINIQBfile", "commandHandler: password entered");

                    if (pwd == null || TextUtils.isEmpty(pwd))
                        return;

                    Bundle params = new Bundle();
                    params.putString("pwd", pwd);
                    Bundle ret = new Bundle();

                    mTbsReaderView.doCommand(5062, params, ret);

                    mTextEditDlg = null;
                    if (ret.containsKey("validpass")) {
                        if (!ret.getBoolean("validpass", false)) {
                            LogUtils.d("MINIQBfile", "commandHandler:check err");
                            showErrorDialog(
									TESResources.getString("reader_encrpyted_error_txt"),
									TESResources
											.getString("reader_encrpyted_failed_retry"));
                        } 

                    } else {
                        LogUtils.d("MINIQBfile", "commandHandler:check");
                    }
                }
            }

            @Override
			public void commandHandlerCancel() {

                LogUtils.d("MINIQBfile", "commandHandlerCancel:1");
                if (mTextEditDlg != null) {
                    dismiss();
                    mTextEditDlg = null;
                }
            }
        };
        if (mContext != null) {
            // An existing input dialog is reused; a new one is created only when none is pending.
            if (mTextEditDlg==null) {
                mTextEditDlg = new MttInputTextDialog(mContext, mInputTextHandler);
            }
            mTextEditDlg.show();
        }
    }

    /**
     * 错误提示对话框
     */
    void showErrorDialog(String errorMessage, String errorMessage2) {
        NewQBAlertDialogBuilder builder = new NewQBAlertDialogBuilder();

        builder.setPositiveButton(errorMessage2, 1);

        final NewQBAlertDialog dialog = builder.create(getContext());
        dialog.setBtnListener(new View.OnClickListener() {
            @Override
			public void onClick(View view) {
                // The button with id 100 closes this dialog and reopens the password prompt; id
                // 101 only closes it.
                if (view.getId() == 100) {
                    dialog.dismiss();
                    showPasswordDialog();
                } else if ( view.getId() == 101) {
                    dialog.dismiss();
                }
            }

        });
        dialog.addToContentArea(errorMessage, true);
        dialog.show();
    }
    
    static void setDataAndType(android.content.Context ctx, Intent i, java.io.File file, String type)
    {
        MidPageController.setDataAndType(ctx,i,file,type);
    }   

    public void updateMenu(String config) {
        try {
            // Applies a JSON array of id/isShow objects. The first malformed item stops processing
            // silently, and earlier updates stay applied.
            JSONArray json = new JSONArray(config);
            for(int i = 0; i < json.length(); i++) {
                JSONObject item = (JSONObject) json.get(i);

                int id = item.getInt("id");
                boolean isShow = item.getBoolean("isShow");
                updateMenu(id, isShow);
            }
        } catch(Exception e){
        }
    }

    void updateMenu (int id, boolean isShow) throws Exception {
        // Only the first item with a matching id is changed; unknown ids change nothing.
        if(mPopupMenu.getData() != null) {
            JSONArray json= mPopupMenu.getData();
            for(int i = 0; i < json.length(); i ++) {
                JSONObject item = (JSONObject) json.get(i);
                if(id == item.getInt("id")) {
                    item.put("isShow", isShow);
                    return;
                }
            }
        }
    }

    public void userBehaviorWxFW(String originalKey) {
        // Reports only in float-window mode.
        if (this.isWxFloatWindow())
            userBehaviorNew(originalKey);
    }

    boolean isWxFloatWindow() {
        // Bit value 1 of param_flag; for example, flag 3 gives true.
        return (mThirdFlag & 1) == 1;
    }

    boolean isOpenfromWxFloatWindow() {
        // Bit value 2; for example, flag 1 gives false and flag 2 gives true.
        return (mThirdFlag & 2) == 2;
    }

    public void userBehaviorNew(String originalKey) {
        // Appends a suffix derived from the toolbar's extension before reporting. Without a
        // toolbar nothing is reported.
        if (this.mToolBar != null) {
            String fileExt = this.mToolBar.getExtType();
            String postfix = ReaderUserBehaviorUtils.getSubkeyByExt(fileExt);
            TBSStatManager.getInstance().userBehaviorStatistics(originalKey + postfix);
            LogUtils.d("miniqb", "userBehaviorNew:" + originalKey + postfix);
        }
    }

    String getNewUserBehavior(String originalKey) {
        // Returns the suffixed key without reporting; without a toolbar it returns the plain key.
        if (this.mToolBar != null) {
            String fileExt = this.mToolBar.getExtType();
            String postfix = ReaderUserBehaviorUtils.getSubkeyByExt(fileExt);
            LogUtils.d("miniqb", "userBehaviorNew,getNewUserBehavior:" + originalKey + postfix);
            return originalKey + postfix;
        }
        return originalKey;
    }

    String getChannleId(String field, String defValue) {
        String channelId = "";
        if (this.mToolBar != null) {
            // The lookup key is extension plus field; for example, pdf with 16384 gives pdf16384.
            // An empty result falls back to defValue.
            String key = this.mToolBar.getExtType() + field;
            LogUtils.d("miniqb", "getChannleId,key:" + key);
            channelId = ReaderChannelUtils.getChannelIdByExt(key);
        }

        CharSequence channel = channelId;
        if (TextUtils.isEmpty(channel))
            channelId = defValue;

        LogUtils.d("miniqb", "getChannleId,channelId:" + channelId);
        return channelId;
    }

    class commonNotifyRunnable implements Runnable {
        /**
         * Fields are overwritten by each poster before the 16 ms repost; bundle keeps its previous
         * value when a poster only sets actionType.
         */
        public int actionType = -1;
        public String actionTitle = "";
        public Bundle bundle = null;

        @Override
		public void run() {

            // Does nothing once dismiss has nulled mContext.
            if(mContext != null) {
                if (actionType == 3
                        && mUGView != null) {
                    mUGView.setVisibility(View.GONE);
                    mRootView.removeView(mUGView);
                    mUGView = null;
                    Log.d("FileReaderView", "run removeView mZoomUGView");
                }

                // Preference gate per action type; rejected types are reported and nothing else
                // happens.
                if (!PreferenceManager.getInstance().isSupportEditAction(actionType)) {
                    upload("miniqb_fileoperation", "no_SupportEditAction", actionType + "");
                    return;
                }

                // These calls only log the keys through getNewUserBehavior. Type 1 also clears the
                // tap time so that the next tap starts a new pair.
                if (actionType == 0) {
                    getNewUserBehavior("DNZX24_");
                    getNewUserBehavior("DNZX25_");
                    getNewUserBehavior("DNZX26_");
                } else if (actionType == 1) {
                    getNewUserBehavior("DNZX18_");
                    getNewUserBehavior("DNZX19_");
                    getNewUserBehavior("DNZX20_");
                    mLastClickTime = 0L;
                } else if (actionType == 2) {
                    getNewUserBehavior("DNZX21_");
                    getNewUserBehavior("DNZX22_");
                    getNewUserBehavior("DNZX23_");
                }

                String uiToast = actionTitle;
                if(TextUtils.isEmpty(actionTitle)) {
                    QBFileDownloadManager.getResId("reader_upgrade_xls_edit_title");
                }
                actionTitle = "";

                LogUtils.d("MINIQBfile", "notify click:" + actionType);

                if (PreferenceManager.getInstance(mContext)
                        .isFileReaderUgDialogFeaturePrefEnable()) {
                    Bundle data = new Bundle();
                    Bundle extra = new Bundle();
                    extra.putString("filepath", mOriginalFilePath);
                    extra.putString("fileext", getFileExt(mOriginalFilePath));
                    data.putBundle("extra", extra);
                    extra.putInt("actionType", actionType);
                    data.putParcelable("intent", getOpenQbIntent(mContext, getFilePath(mOriginalFilePath)));
                    boolean shouldUGDialog = false;
                    String posID = "10114";
                    // Files that are not doc or docx always get dialog 10114. For doc and docx the
                    // action type decides, and UG versions below 706 fall back to 10114.
                    if(!"doc".equals(getFileExt(mOriginalFilePath)) && !"docx".equals(getFileExt(mOriginalFilePath))) {
                        shouldUGDialog = true;
                    } else if (actionType == 2) {
                        if(getUGVersion() < 706) {
                            posID = "10114";
                            shouldUGDialog = true;
                            upload("miniqb_fileoperation", "longclick_ugversion", "style0_low");
                        } else {
                            posID = getPosIDInLongClick("10114");
                            shouldUGDialog = true;
                            upload("miniqb_fileoperation", "longclick_ugversion", "style0_ok");
                        }

                    } else if (actionType == 3 && canShowUGStyleBefore202009Click(bundle)) {
                        // Action 3 uses 10124/10125 at version 706 or higher; action 1 below uses
                        // 10104/10105.
                        if(getUGVersion() < 706) {
                            posID = "10114";
                            shouldUGDialog = true;
                            upload("miniqb_fileoperation", "click_ugversion", "style01_low");
                        } else {
                            if ("doc".equals(getFileExt(mOriginalFilePath))) {
                                posID = "10124";
                            } else if ("docx".equals(getFileExt(mOriginalFilePath))) {
                                posID = "10125";
                            }
                            shouldUGDialog = true;
                            upload("miniqb_fileoperation", "click_ugversion", "style01_ok");
                        }

                    } else if (actionType == 1 && canShowUGStyleBefore202009Click(bundle)) {
                        if(getUGVersion() < 706) {
                            posID = "10114";
                            shouldUGDialog = true;
                            upload("miniqb_fileoperation", "doubleclick_ugversion", "style01_low");
                        } else {
                            if ("doc".equals(getFileExt(mOriginalFilePath))) {
                                posID = "10104";
                            } else if ("docx".equals(getFileExt(mOriginalFilePath))) {
                                posID = "10105";
                            }
                            shouldUGDialog = true;
                            upload("miniqb_fileoperation", "doubleclick_ugversion", "style01_ok");
                        }
                    }

                    Log.d("FileReaderView", "commonNotifyRunnable run showUgDialog posID is "
                            + posID
                            + " shouldUGDialog is "
                            + shouldUGDialog);
                    // Types that reach no branch keep shouldUGDialog false and skip the dialog.
                    if (shouldUGDialog) {
                        int ugDialogID = MidPageController
                                .getInstance()
                                .showUgDialog(mContext, posID, data);
                        LogUtils.d("MINIQBfile","showUgDialog:"+ugDialogID);
                        upload("miniqb_fileoperation", "showugdialog_oldstyle", posID + "_" + actionType + "_" + getFileExt(mOriginalFilePath));
                        // An id of 0 or more means the dialog was shown, so the rule-based bubbles
                        // below are skipped.
                        if(ugDialogID >= 0) {
                            upload("miniqb_fileoperation", "showugdialogOK_oldstyle", posID + "_" + actionType + "_" + getFileExt(mOriginalFilePath));
                            return;
                        }
                    }
                }

                if (actionType == 3 || actionType == 1) {
                    Log.d("FileReaderView", "commonNotifyRunnable run actionType is "
                            + actionType
                            + " mSelecting is "
                            + mSelecting
                            + " mUGViewClickShowIng is "
                            + mUGViewClickShowIng);
                    upload("miniqb_fileoperation", "check_rule", actionType + "_" + getFileExt(mOriginalFilePath));
                    // Blocked while a selection is active or a click bubble is already showing; a
                    // true result from showUGInClickAndClick ends the run.
                    if (!mSelecting && !mUGViewClickShowIng && ruleToShowUGInClickAndClick(bundle, actionType)) {
                        Log.d("FileReaderView", "commonNotifyRunnable run ruleToShowUGInClickAndClick is true "
                                + " actionType is "
                                + actionType);
                        upload("miniqb_fileoperation", "checkOK_rule", actionType + "_" + getFileExt(mOriginalFilePath));
                        if (showUGInClickAndClick(bundle, actionType)) {
                            return;
                        }
                    }
                }

                // Type 4 runs ruleToShowUGInZoom, and ShowUGInZoom only when it returns true.
                if (actionType == 4) {
                    Log.d("FileReaderView", "commonNotifyRunnable run actionType is " + actionType);
                    upload("miniqb_fileoperation", "check_rule", actionType + "_" + getFileExt(mOriginalFilePath));
                    if (ruleToShowUGInZoom(bundle)) {
                        Log.d("FileReaderView", "commonNotifyRunnable run ruleToShowUGInZoom is true");
                        upload("miniqb_fileoperation", "checkOK_rule", actionType + "_" + getFileExt(mOriginalFilePath));
                        ShowUGInZoom();
                    }
                }
            }
        }
    }
}
