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

/**
 * 文件阅读器对话框
 *
 */

public class FileReaderView extends Dialog implements TbsReaderView.ReaderCallback{

	// 下载开始/成功时按设置的统计key上报
	class QBDownloadListenerImp implements QBDownloadListener {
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
	 * Static, so the value is shared by every FileReaderView in the process.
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

	private boolean mExiting = false;
    private boolean mIsAnimating = false;
    /**
     * The referenced constant is a compile-time static, so the later declaration does not matter
     * here.
     */
    private String KEY_FEATRUE_ID = KEY_BUNDLE_FEATURE_ID;
    private GestureViewFlipper mFliper = null;
    private FileReaderMenu mPopupMenu = null;
    private ReaderFindBar mFindlistener = null;
    private boolean mUseFixedTopbar = false;
    private boolean mIsFullScreen = false;
    public static final String FILERADER_STYLE = "style";
    int mStyle = 0;
    Bitmap mBackgroundScreenShot = null;
    Map<String, String> mStyleData = null;
    public static final String FILERADER_TOPBAR_BG_COLOR = "topBarBgColor";

    public static final String FILERADER_MENUDATA = "menuData";
    int mThirdFlag = 0;
    /**
     * Built once, when the class loads, from the external storage path at that moment.
     */
    private static final String SDCARD_TBS_READER_TEMP_DIR = Environment.getExternalStorageDirectory() + File.separator + "tencent" + File.separator + "tbs";
    private String mTopbarTitle = "";
    private Map<String, String> mOrigialThirdPartyArgs = null;
    private TbsReaderView mTbsReaderView;
    JSONObject mThirdCtx = null;
    ComponentName mComponentName = null;
    boolean mThirdSendBroadcast = false;
    private static final String[] sSupportedTextTypeList = {"ini","log","bat","php","js","lrc"};
    private int mBarHeight;
    private String FILEREADER_EXIT_BROADCAST_DATA = "filereader_exit_broadcast_data";
    private String FILEREADER_EXIT_BROADCAST_PERMISSION_DESC = "com.tencent.mm.permission.MM_MESSAGE";
    private String FILEREADER_EXIT_BROADCAST_ACTION_DESC = "com.tencent.mm.ui.ACTION_MINIQB_CALLBACK";
    /**
     * Field initializers run in order while mBarHeight is still 0, so this always starts at 0.
     */
    int mCurrScrollY = mBarHeight;
    boolean mCanUseScrollFullScreenMode = false;
    private ReaderPageEndAdView mAdView = null;
    
    private View mCurShowingSubConentView = null;    
    ReaderOutlineView mOutlineView = null;    
    ReaderFeedbackView mFeedbackView = null;  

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
    boolean mModePlay = false;
    Boolean mLoadWebBar = null;
    private int mOpenType = FILEREADER_OPEN_TYPE_QB_NONE;
    private X5ReaderLogoDrawable mX5Logo = new X5ReaderLogoDrawable(true);

    public FileReaderView(Context context,String filePath,Map<String, String> args) {
        super(context,android.R.style.Theme_Light);
        
        mFilePathUnresolved = filePath;
        mOriginalFilePath = filePath;
        mOrigialThirdPartyArgs = args;
        LogUtils.d(TAG, "FileReaderView() context: " + context);

        // A non-numeric param_flag is ignored and mThirdFlag stays 0.
        if(args != null && args.containsKey("param_flag")){
        	try {
        		mThirdFlag = Integer.parseInt(args.get("param_flag"));
        	} catch (Exception e){
        	}
        	LogUtils.d(TAG, "FileReaderView(),mThirdFlag=" + mThirdFlag);
        }
        if(args != null && args.containsKey("topbar_title")){
        	mTopbarTitle = args.get("topbar_title");
        }
        setOnShowListener(new DialogInterface.OnShowListener() {
			
			@Override
			public void onShow(DialogInterface arg0) {
				LogUtils.d(TAG, "onShow arg0:" + arg0);
			}
		});
        
        // mAppContext stays null when no context is passed.
        if(context != null) mAppContext = context.getApplicationContext();
        
		FileStatManager.getInstance().onOpenFile(getFileExt(filePath));
        mPopupMenu = new FileReaderMenu(context);

        // The grid menu replaces the plain one before parseMenuData runs, so for zip files the
        // menu data and show flag go into the grid menu.
        if (isZipFile(mFilePathUnresolved)) {
            mPopupMenu = new FileReaderGridMenu(context);
        }

		// Menu and style data are parsed before initUI, which receives the same args.
		parseMenuData(args);
		
		prepareUIStyleData(args);
		
		initUI(context,args);
		getQBVersion();
        LogUtils.d("miniqb", "isOpenfromWxFloatWindow:" + isOpenfromWxFloatWindow()+",mThirdFlag="+mThirdFlag);

		if (isOpenfromWxFloatWindow()) {
            userBehaviorWxFW("BCYU0005_");
        }
	}
	
    // 后台获取QB最新版本号与更新时间
    private void getQBVersion(){
        // Connect and read each time out after 10 seconds. All failures end in the catch, and the
        // connection is always released in finally.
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
                    // getInputStream throws on an HTTP error status, so the error body is read
                    // instead. If that is null too, building the reader fails and the outer catch
                    // keeps the placeholders.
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
                    
                    // The version is the text between the first "qqbrowser_" and the next "_",
                    // with its last dot segment cut off. For example, "10.4.0.6100" becomes
                    // "10.4.0". If the marker is absent, [1] throws, the catch below logs it, and
                    // all three fields keep their "获取中" placeholders.
                    String[] downloadurlArray2 = downloadurl.split("qqbrowser_")[1].split("_");                    
                    String versionNameServer = downloadurlArray2[0].substring(0, downloadurlArray2[0].lastIndexOf("."));
                    
                    String[] downloadurlArray4 = downloadurl.split("GA_")[1].split("_");
                    // The text after "GA_" needs at least eight characters, read as yyyyMMdd and
                    // turned into yyyy/MM/dd. A shorter piece throws
                    // StringIndexOutOfBoundsException before any field is assigned.
                    String year = downloadurlArray4[0].substring(0, 4);
                    String month = downloadurlArray4[0].substring(4, 6);
                    String day = downloadurlArray4[0].substring(6, 8);
                    String date = year + "/" + month + "/" + day;
                    
                    mVersion = versionNameServer;
                    mUpdateTime = date;
                    mQBVersion = "更新时间:"+date+"|应用版本:"+versionNameServer;
                    // This runs on the IO thread. A view that already exists is pushed the new
                    // text; one created later only sees the fields set here.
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
	 * Reads pkgName, className, menuItems, broadcast, thirdCtx and itemShowFlag from the menuData
	 * JSON string in args. Each group fails on its own, apart from the early return on invalid
	 * JSON.
	 */
	private void parseMenuData(Map<String, String> args){
		try {
			if (args != null && args.containsKey(FILERADER_MENUDATA)) {
				String ret = args.get(FILERADER_MENUDATA);
				JSONObject menuParam = new JSONObject(ret);

                String pkgname = null;
                String className = null;
                JSONArray menuItems = null;

                // These are read in order inside one try. If pkgName is missing, className and
                // menuItems stay null as well, and the component name is not set.
                try {
                    pkgname = menuParam.getString("pkgName");
                    className = menuParam.getString("className");
                    menuItems = menuParam.getJSONArray("menuItems");
				} catch (Exception e){
				}
				
				try {
                    if (!menuParam.isNull("broadcast")) {
						mThirdSendBroadcast = menuParam.getBoolean("broadcast");
					}
				} catch (Exception e){
				}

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

				if(pkgname != null && className !=  null){
					mComponentName = new ComponentName(pkgname,className);
				}

                // Called whenever menuData is present, even with null menuItems and a showFlag of
                // -1 when those keys are absent or unreadable.
                mPopupMenu.setData(menuItems,showFlag);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

        // 偏好设置中的菜单显示Flag优先于传入的设置
        int flag = PreferenceManager.getInstance().getMenuShowFlag();
        LogUtils.d(TAG, "FileReaderView():preMenuShowFlag: " + flag);
        // Only a positive stored flag overrides. Zero or a negative value leaves the flag from
        // menuData in place.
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
	
    private QBDownloadListenerImp mQBdownloadListener = null;

    private QBLinearLayout mQBDownloadProgressBar = null;
    private QBTextView mQBDownProgressTextView = null;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    
    // QB安装完成后按打开方式启动QB
    private QBInstallListener mInstallListener = new QBInstallListener() {
		@Override
		public boolean onUninstallFinished() {
			return false;
		}

		@Override
		public boolean onInstallFinished() {
            // The zip update view is told about the install whatever mOpenType is. It runs before
            // the open-type dispatch.
            if (PreferenceManager.getInstance(mContext).isFileReaderZipV202010Enable() && mUpdateZipQBView != null) {
                mUpdateZipQBView.onQBInstalled();
            }

            LogUtils.d(TAG, "onInstallFinished mOpenType: " + mOpenType);
            Log.i(TAG, "onInstallFinished mOpenType: " + mOpenType);
            // FILEREADER_OPEN_TYPE_QB_NONE means no QB launch was requested, so the install only
            // reports success.
            if (mOpenType != FILEREADER_OPEN_TYPE_QB_NONE) {
                if (mOpenType == FILEREADER_OPEN_TYPE_QB_FILE_READER) {
                    boolean startBoolValue = false;
                    int enterId = -1;
                    // Each toolbar type maps to a fixed enterId. Types 8 and 16384 share one id,
                    // as do 4096 and 8192.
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
                        // Type 1024 does not launch QB. It sends a command to the reader and then
                        // refreshes the toolbar text through the main-looper handler.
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
                        // For other toolbar types enterId stays -1. The last argument is false
                        // only for zip files with the 202010 zip flag on. The two zip paths report
                        // different upload event names.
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
            // Returns true on every call, including when mOpenType is NONE or matches no branch.
            return true;
		}

		@Override
		public boolean onInstalling() {
			return false;
		}
	};
     
	/**
	 * NONE is -1, so an unset open type never collides with the launch modes 0 to 2.
	 */
	public static final int FILEREADER_OPEN_TYPE_QB_NONE = -1;
	public static final int FILEREADER_OPEN_TYPE_QB_FILE_READER = 0;//启动QB的阅读器打开
	public static final int FILEREADER_OPEN_TYPE_QB_FILE_MANAGER = 1;//启动QB的文件管理器
	public static final int FILEREADER_OPEN_TYPE_QB_FILE_READER_EDIT = 2;//启动QB的阅读器编辑模式
	public static final String LOGIN_TYPE_KEY_PARTNER_ID = "ChannelID";
	public static final String LOGIN_TYPE_KEY_PARTNER_CALL_POS = "PosID";
	
	Bundle mFileBundle = null;
    private String mQBVersion = "更新时间:获取中     |应用版本:获取中";
    private String mVersion = "获取中";
    private String mUpdateTime = "获取中";
    private UpdateQBView mUpdateZipQBView = null;

	TBSBlockDialog mBlockDialog = null;
	FileLoadingView mLoadingView = null;
	private boolean mUgShowing = false;

	 private final int UGVERSION_FILE_OPERATE = 706;
   
	private boolean mCanShowLoading = false;
	private long mBeginTime = 0L;
	private long mBeginOpenTime = 0L;
	commonNotifyRunnable mCommonNotifyRunnale = new commonNotifyRunnable();

	private int mLastXType4Px = 0;
	private int mLastYType4Px = 0;
	private float mLastRatio = 1.0f;
	private int mLastXType3Px = 0;
	private int mLastYType3Px = 0;
	private long mLastClickTime = 0L;
	private View mViewUGLongClick = null;
	private boolean mSelecting = false;
	int selectPadding = TESResources.getDimensionPixelOffset("reader_content_select_view_padding");
	int selectMargin = TESResources.getDimensionPixelOffset("reader_content_select_view_margin");
	private boolean mUGViewClickShowIng = false;
	private View mViewUGWorking = null;
	private boolean mUGWorking = false;
	private View mUGView = null;
	private int mTypeClickBMP = -1;
	private long mTimeLongclickImg = 0L;
	MttInputTextDialog.IIputTextMessageBoxHandler mInputTextHandler = null;
	MttInputTextDialog mTextEditDlg = null;
	private String mFilePathUnresolved;
	private String mOriginalFilePath;
	Context mAppContext;
}
