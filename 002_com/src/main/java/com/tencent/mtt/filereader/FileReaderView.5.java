package com.tencent.mtt.filereader;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import com.tencent.mtt.filereader.music.ReaderMusicLocalLoader;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.PreferenceManager;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.TBSBlockDialog;
import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.download.business.DownloadManager;
import com.tencent.mtt.miniqb.download.business.qb.QBFileDownloadManager;
import com.tencent.mtt.miniqb.download.business.qb.QBMixDownloadManager;
import com.tencent.mtt.miniqb.log.DebugLog;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.FileLoadingView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import java.io.File;
import java.util.HashMap;
import org.json.JSONObject;

/**
 * Reader dialog hosting the TBS reader view, its top and tool bars, sub-pages in a flipper, and an
 * optional ug view attached to the toolbar.
 */
public class FileReaderView extends Dialog implements TbsReaderView.ReaderCallback {

    private static final String[] sSupportedTextTypeList = new String[]{"ini", "log", "bat","php","js", "lrc"};

	Context mContext;
	FrameLayout mRootView;
	private TbsReaderView mTbsReaderView;
	ReaderToolBar mToolBar;
	ReaderTopBar mTopBar;
    private ReaderMusicLocalLoader mMusicLocalLoader = null;
    private boolean mExiting = false;
    private GestureViewFlipper mFliper = null;
    private FileReaderMenu mPopupMenu = null;

    private String FILEREADER_EXIT_BROADCAST_DATA = "filereader_exit_broadcast_data";
    private String FILEREADER_EXIT_BROADCAST_PERMISSION_DESC = "com.tencent.mm.permission.MM_MESSAGE";
    private String FILEREADER_EXIT_BROADCAST_ACTION_DESC = "com.tencent.mm.ui.ACTION_MINIQB_CALLBACK";

    private ReaderPageEndAdView mAdView = null;
    private View mCurShowingSubConentView = null;
    ReaderOutlineView mOutlineView = null;
    ReaderFeedbackView mFeedbackView = null;
    Boolean mLoadWebBar = null;
    private QBDownloadListenerImp mQBdownloadListener = null;
    private Handler mHandler = new Handler(Looper.getMainLooper());
	TBSBlockDialog mBlockDialog;
	FileLoadingView mLoadingView;
	private boolean mUgShowing;
	private boolean mCanShowLoading;
	private long mBeginTime;
	private long mBeginOpenTime;
	private String mFilePathUnresolved;
	private String mOriginalFilePath;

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

		// The type is recorded even when a dialog is already showing and the method returns early.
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

    public void showRecentFileListView(){
        TBSStatManager.getInstance().userBehaviorStatistics("AHNG76");

        ReaderRecentFileListView list = new ReaderRecentFileListView(mContext , this);
        list.setId(104);
		mCurShowingSubConentView =  list;
		mFliper.addView(mCurShowingSubConentView);
		mFliper.showNext(false);
    }
    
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
		// mExiting makes only the first back request run the flipper transition.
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
			// isNull is true both for a missing key and for a JSON null. An empty token, or input
			// that is not JSON, yields null.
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
				// "path" takes precedence. For {"path":"/sdcard/a.doc","ext":"doc"} the result is
				// "/sdcard/a.doc". Input that is not JSON is returned unchanged.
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
			// The name comes from "path" only when a nonempty "ext" is also given. Otherwise the
			// whole input string is passed to FileUtils.getFileName.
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
				
			// A path taken from the JSON wins over the raw input. The "ext" field is only a
			// fallback when the path has no usable suffix.
			if(!TextUtils.isEmpty(defaultPath))
				url = defaultPath;
			
            String result = "";
            int p = url.lastIndexOf('.');
            // A dot that is the last character yields no extension, so "a." falls back to "ext".
            // "/sdcard/report.PDF" gives "PDF" with its case kept, which is why callers compare
            // ignoring case.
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
		// Views and loaders are released after the window is dismissed. mContext is cleared last,
		// so the broadcast below can still use it.
		super.dismiss();
        mBlockDialog = null;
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
		// Resets the open type that showInstallBlockDialog stored.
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
		        c.sendBroadcast(i , this.FILEREADER_EXIT_BROADCAST_PERMISSION_DESC);
		    }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		mContext = null;
	}
	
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
   
   int getToolbarType()
   {
	   int ext = 0;
	   String fileExt = getFileExt(mFilePathUnresolved);	   
	   // Side effect: the toolbar keeps this extension, and doUgCallback later reports it as
	   // "ug_ext".
	   mToolBar.setExtType(fileExt);
       // The edit check runs before every per-type branch, so an editable type never reaches them.
       if (supportEdit(fileExt) && PreferenceManager.getInstance().isFileReaderQB71FeaturePrefEnable())
       {
       	return 2048;
       }
	   else if (fileExt.equalsIgnoreCase("ppt")||fileExt.equalsIgnoreCase("pptx")) 
	   {
	       // A ppt or pptx file gets type 0 when the play preference is off.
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
            // The comparison is case-insensitive because the input is lowercased and the list is
            // all lowercase.
            fileExt = fileExt.toLowerCase();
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
    	
    	// Loading is added only when allowed, before any ug result, and while the ug view is
    	// pending.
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
    	// Prevents attaching the same root layout to the reader view twice.
    	if(rlayout != null && rlayout.getParent() != mTbsReaderView)
    	mTbsReaderView.addView(rlayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
    					FrameLayout.LayoutParams.MATCH_PARENT));

    }
    
    private void closeLoading()
    {
    	LogUtils.d("MINIQBfile", "debugUg:closeLoading:");
    	// Repeated calls do nothing once mLoadingView has been cleared.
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
			 mBeginOpenTime = System.currentTimeMillis();
			 mBeginTime = System.currentTimeMillis();
	         mCanShowLoading = PreferenceManager.getInstance(mContext).isFileReaderUgLoadingFeaturePrefEnable();
	         // With the loading feature off, the toolbar is attached at once rather than waiting
	         // for the ug result.
	         if(!mCanShowLoading)
	        	 mRootView.addView(mToolBar);
	         
			 ValueCallback<View> callback = new ValueCallback<View>(){
				@Override
				public void onReceiveValue(View value) {
					LogUtils.d("MINIQBfile", "debugUg:onReceiveValue: view=" + value);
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
			// Only a non-negative result counts as shown; otherwise the toolbar is attached
			// directly below.
			if(ret >=0)				
				mUgShowing = true;
			
			LogUtils.d("MINIQBfile", "debugUg:showUg: ret=" + ret
					+ ",mCanShowLoading=" + mCanShowLoading);
			// The timer only runs when the loading overlay is allowed and showUg reported the ug
			// view as shown. If the view callback wins, the timer's doUgCallback returns early on
			// mLoadWebBar.
			if(mCanShowLoading && mUgShowing)
			{
				// fall back to showing the toolbar without the ug view after a delay
				mHandler.postDelayed(
						new Runnable() {
							@Override
							public void run() {
								LogUtils.d("MINIQBfile", "debugUg:showUg delayed:");
								// mContext is nulled in dismiss, so a timer that fires after close
								// does nothing.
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
		LogUtils.d("MINIQBfile", "debugUg:doUgCallback: view=" + view);

		// only the first callback (ug view or timeout) is handled
		if (mLoadWebBar != null)
			return;

		// The loading overlay is removed first so it never stays on top of the toolbar that is
		// attached below.
		closeLoading();

		mLoadWebBar = new Boolean(false);
		mLoadWebBar = false;
		// A null view means the 2000 ms timeout fired first; the toolbar is then attached with no
		// ug content.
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
			view.getViewTreeObserver().addOnGlobalLayoutListener (

			new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					FileReaderView.this.todoCommand(mView.getHeight());
				}
			});		
		}

		// The toolbar may already be attached by showUg, and adding a view that has a parent
		// throws IllegalStateException.
		if (mToolBar.getParent() == null)
			mRootView.addView(mToolBar);

		long endUgTime = 0;
		try {
			HashMap<String, String> UgTimeMap = new HashMap<String, String>();
			// "1" marks the timeout path and "2" a delivered view. If the view arrives at 1500 ms,
			// ug_cost_time is "1500".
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
}
