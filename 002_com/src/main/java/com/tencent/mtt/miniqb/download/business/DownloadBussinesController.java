/*
 * Decides which download dialog to show, and when. startDownloadBussiness stores the DownloadInfo
 * in setInfo and chooses by mode: the plain download sheet at once (1), the safety sheet at once
 * (2), or otherwise a PendingDownloadInfo with a 2-second main-looper timeout plus an
 * ApkPkgNameDetector lookup. Whichever of the detector result and the timeout reaches
 * checkCanShowBrowserDlg first sets mIsDlgResultOut, and the later one is ignored. The detector
 * path fills setInfo and uses QBDownloadSheet.P1Check to choose the safety or plain sheet, while
 * the timeout always shows the plain sheet. showDialog clears the pending record.
 */
package com.tencent.mtt.miniqb.download.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evlabex.tencent.common.utils.UrlUtils;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.utils.FileOpenUtils;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;

public class DownloadBussinesController{
    public static final String YYB_PACKAGE_NAME = "com.tencent.android.qqdownloader";
    /**
     * Of these string keys, only AWTQB62 is used here, passed to
     * TBSStatManager.userBehaviorStatistics.
     */
    public static String AWTQB50 = "AWTQB50";
    public static String AWTQB51 = "AWTQB51";
    public static String AWTQB52 = "AWTQB52";
    public static String AWTQB53 = "AWTQB53";
    
    public static String AWTQB60 = "AWTQB60";
    public static String AWTQB61 = "AWTQB61";
    public static String AWTQB62 = "AWTQB62";
    public static String AWTQB63 = "AWTQB63";
    public static String AWTQB64 = "AWTQB64";
    public static String AWTQB65 = "AWTQB65";
    public static String AWTQB66 = "AWTQB66";
    public static String AWTQB67 = "AWTQB67";
    
    public static String AWTQB68 = "AWTQB68";
    public static String AWTQB69 = "AWTQB69";
    public static String AWTQB70 = "AWTQB70";
    
    public static String AWTQB71 = "AWTQB71";
    public static String AWTQB72 = "AWTQB72";
    public static String AWTQB73 = "AWTQB73";
    
    public static String ARMB1 = "ARMB1";
    public static String ARMB2 = "ARMB2";
    public static String ARMB3 = "ARMB3";
    public static String ARMB4 = "ARMB4";
	boolean mIsTimeout;
	/**
	 * Mode from startDownloadBussiness: 1 shows the plain sheet at once, 2 shows the safety sheet
	 * at once, and any other value waits for detection or the timeout.
	 */
	int mShowSafetyDialogRightNow;
	/**
	 * Plain sheet most recently shown by showDialog. It is reset to null when detection starts,
	 * and while it is non-null a detector result does not call checkCanShowBrowserDlg.
	 */
	QBDownloadSheet mTimeoutDlg = null;
	QBSafetyDownloadSheet mSafetyDlg = null;
	/**
	 * Info of the current download. The detector result writes into it and the sheets receive it,
	 * so a new startDownloadBussiness call replaces the object that later callbacks read.
	 */
	public DownloadInfo setInfo=null;
	
	private Context mContext = null;
   public DownloadBussinesController(Context context) {
        mContext = context;
    }
	
	/**
	 * Delegates to the DetailPageDetector singleton. That singleton keeps the first Context it
	 * sees, so this controller's Context is used only if this call creates it.
	 */
	public void openMarketDetailpage(String fileName, DownloadInfo downloadInfo,
                final String fileSize, final DetailPageDetector.OpenMarketDetailPageCallback openMarketDetailPageCallback) {        
	    DetailPageDetector.getInstance(mContext).addDetectorTask(fileName, downloadInfo, fileSize, openMarketDetailPageCallback);
	}
	
    /**
     * Acts only while a download is pending and no decision has been made. Unless the status is
     * null or has mStatus -1, it copies package, market, URL, size, type, switch, icon and
     * app-name fields into setInfo; the version is copied only when none was set. The decision
     * then runs only if no plain sheet was shown since detection began.
     */
    public class BussnessMd5Dextor implements ApkPkgNameDetector.DetectListener {
        public void onResult(ApkPkgNameDetector.DetectStatus status) {
            LogUtils.d("DownloadBussiness", "++++++++MD5检测结果返回.");
            //存在未判断的业务时;
            if (mPendingDownloadInfo != null && !mIsDlgResultOut) {//超时后不再理会;;;;
                DownloadInfo theSetDownloadInfo = setInfo;
                
                if(status != null && status.mStatus != -1) {
                    theSetDownloadInfo.mDownloadPkgName = status.mDetectResult.packageName;
                    theSetDownloadInfo.mMarketPkgName = status.mDetectResult.marketPkgName;
                    theSetDownloadInfo.safeUrl = status.mDetectResult.channelUrl;            
                    theSetDownloadInfo.mBackupApkUrl = status.mDetectResult.backupUrl;
                    theSetDownloadInfo.mSafeUrlFileSize = status.mDetectResult.apkFileSize;
                    theSetDownloadInfo.mApkType = status.mDetectResult.apkType;
                    theSetDownloadInfo.mPkgSwitch = status.mDetectResult.apkSwitch;
                    theSetDownloadInfo.mIconUrl = status.mDetectResult.apkIconUrl;
                    if (TextUtils.isEmpty(theSetDownloadInfo.mNewVersion) && (!TextUtils.isEmpty(status.mDetectResult.appVersionName))) {
                        theSetDownloadInfo.mNewVersion =  status.mDetectResult.appVersionName;
                    }
                    theSetDownloadInfo.setRealFileName(status.mDetectResult.appName);
                    LogUtils.d("ZHTAG", "theSetDownloadInfo.setRealFileName:" + status.mDetectResult.appName);
                }
                
                if(mTimeoutDlg == null) {
                    LogUtils.d("DownloadBussiness", "++++++++MD5检测-未超时.");
                    checkCanShowBrowserDlg(setInfo,false);
                }
            }
        }
    }
	
	/**
	 * Download waiting for a decision, or null when none is pending. showDialog clears it after
	 * showing a sheet, which makes later checkCanShowBrowserDlg calls return early.
	 */
	DownloadBussinesController.PendingDownloadInfo mPendingDownloadInfo;
	/**
	 * Set by whichever of the detector result and the timeout decides first; both check it, so
	 * only the first one shows a sheet.
	 */
	boolean mIsDlgResultOut = false;
	public void startDownloadBussiness(int downloadBussinessType,int showSaftyDlg,DownloadInfo info, String  strfileSize) {
		mShowSafetyDialogRightNow = showSaftyDlg;
		setInfo = info;
		// Mode 1 skips the pending record, the timeout and detection entirely.
		if (mShowSafetyDialogRightNow == 1) {
			//直接调用;
			openDownloadDlgDirectly(strfileSize, info, strfileSize);
		} else {
			LogUtils.d("ZHTAG","startDownloadBussiness.mRealFileName:"+info.mRealFileName);
			LogUtils.d("ZHTAG","startDownloadBussiness.fileName:"+info.fileName);
			mPendingDownloadInfo = new DownloadBussinesController.PendingDownloadInfo();
			mPendingDownloadInfo.mDownloadInfo = info;
			mPendingDownloadInfo.mFileName = info.fileName;
			mPendingDownloadInfo.mFileSize = strfileSize;
			mPendingDownloadInfo.mDownloadBussinessType = downloadBussinessType;
			// A fromWhere of 5 gives false; every other value gives true.
			mPendingDownloadInfo.fromeWhere = info.fromWhere == 5?false:true;
			if (mShowSafetyDialogRightNow == 2) {
				// Mode 2 shows the safety sheet at once, without detection or a timeout, using the
				// real file name when known and the URL-derived name otherwise.
				if (mContext != null) {
					QBSafetyDownloadSheet safetyDlg = new QBSafetyDownloadSheet(
							mContext,setInfo.mIconUrl);
					safetyDlg.setDownloadInfo(setInfo);
					safetyDlg.setFileName(TextUtils.isEmpty(mPendingDownloadInfo.mDownloadInfo.mRealFileName)?mPendingDownloadInfo.mFileName:mPendingDownloadInfo.mDownloadInfo.mRealFileName);
					safetyDlg.setFileSize(mPendingDownloadInfo.mFileSize);
					safetyDlg.show();
				}
			} 
			else {
				// The timeout is armed before detection starts, so if the detector is slow the
				// plain sheet comes from the timeout.
				mIsTimeout = false;
				mTimeoutDlg = null;
				//超时处理;
				setDealWithTimeOut();
				
				//此处启动获取MD5的过程，并设置相应的回调;
				ApkPkgNameDetector.getInstance().addDetectorTask(info, new BussnessMd5Dextor());                
			}
		}
	}
	
	 /**
	  * The sheet is constructed with the name as given, and setFileName later supplies any name
	  * guessed from the URL. Video, reader-document, music or online-image names log AWTQB62 and
	  * use type 2, other names use type 0, and with no name at all the type is left as
	  * constructed.
	  */
	 private void openDownloadDlgDirectly(String strCheckBoxTips, DownloadInfo info, String strfileSize) {
        QBDownloadSheet dwin = new QBDownloadSheet(mContext, info.fileName, strCheckBoxTips, "");
        
        //info.fileName 可能为空，这时候我们取url里面的那个filename
        if (TextUtils.isEmpty(info.fileName)) {
            info.fileName = UrlUtils.guessFileName(info.url, null, null);
        }
        
        if (!TextUtils.isEmpty(info.fileName)) {
            if (FileOpenUtils.isVideo(info.fileName,info.mimeType) 
                    || FileOpenUtils.isReaderFileType(info.fileName, null, info.mimeType)
                    || FileOpenUtils.isReaderMusicType(info.fileName)
                    || FileOpenUtils.isOnlineImage(info.fileName, info.mimeType)) {
                TBSStatManager.getInstance().userBehaviorStatistics(AWTQB62);
                dwin.refreshDownloadFileType(2);
            } else {
                dwin.refreshDownloadFileType(0);
            }
        }
        
        dwin.setDownloadInfo(info);
        dwin.setFileName(info.fileName);
        dwin.setFileSize(strfileSize);
        dwin.show(true);
        
    }

	/**
	 * After 2000 ms on the main thread, shows the plain sheet through checkCanShowBrowserDlg
	 * unless a decision was already made. The runnable is never cancelled; the flag check alone
	 * stops it.
	 */
	private void setDealWithTimeOut() {
		//超时处理，
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
            public void run() {
                if (!mIsDlgResultOut) {
					checkCanShowBrowserDlg(setInfo,true);
                }
            }
        }, 2000);
	}
	
	/**
	 * Posts showDialog to the main looper, so the sheet is created on the main thread whichever
	 * thread reached the decision.
	 */
	private void postShowDialog(final boolean showSaftyDlg, final DownloadBussinesController.PendingDownloadInfo info){
		Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                showDialog(showSaftyDlg,info);
            }
        });
	}
	
	/**
	 * Uses the detected real file name when set, else the pending file name. The plain sheet is
	 * shown as type 1 and remembered in mTimeoutDlg; the safety sheet is not remembered. A missing
	 * Context or record returns early and leaves the pending record in place.
	 */
	private void showDialog(boolean showSaftyDlg, DownloadBussinesController.PendingDownloadInfo info){
	    
	    LogUtils.d("ZHTAG", "show dialog, " + showSaftyDlg + "|" + mContext);
	    if (mContext == null || info == null) {
	        return;
	    }
		
	    if (showSaftyDlg) {
            QBSafetyDownloadSheet safetyDlg = new QBSafetyDownloadSheet(mContext, info.mDownloadInfo.mIconUrl);
            safetyDlg.setDownloadInfo(setInfo);
            safetyDlg.setFileName(TextUtils.isEmpty(info.mDownloadInfo.mRealFileName)?info.mFileName:info.mDownloadInfo.mRealFileName);
            safetyDlg.setFileSize(info.mFileSize);
            safetyDlg.show();
        } else {            
            //此处需要弹出dialog;
            LogUtils.d("ZHTAG", "info.mFileName:" + info.mFileName);
            LogUtils.d("ZHTAG", "info.mFileName:" + info.mDownloadInfo.mRealFileName);
            QBDownloadSheet dwin = new QBDownloadSheet(mContext, TextUtils.isEmpty(info.mDownloadInfo.mRealFileName)?info.mFileName:info.mDownloadInfo.mRealFileName, info.strCheckBoxTips,info.mDownloadInfo.mIconUrl);
            
            dwin.refreshDownloadFileType(1);
            
            dwin.setDownloadInfo(setInfo);
            dwin.setFileName(TextUtils.isEmpty(info.mDownloadInfo.mRealFileName)?info.mFileName:info.mDownloadInfo.mRealFileName);
            dwin.setFileSize(info.mFileSize);
            dwin.show(true);
            mTimeoutDlg = dwin;
        }
	    mPendingDownloadInfo = null;
	}
	
	/**
	 * Returns when nothing is pending. On timeout the plain sheet is shown directly, because the
	 * timeout already runs on the main looper. Otherwise P1Check on the filled-in info decides: 1
	 * posts the safety sheet and any other value posts the plain sheet. The parameter shadows the
	 * setInfo field.
	 */
	public void checkCanShowBrowserDlg(DownloadInfo setInfo,boolean isTimeOut) {
	    DownloadBussinesController.PendingDownloadInfo info = mPendingDownloadInfo;
		if(info == null) {
				return;
		}

		if (isTimeOut) {
		    LogUtils.d("ZHTAG", "checkCanShowBrowserDlg, 超时.");
		    mIsDlgResultOut = true;
			showDialog(false,info);
			
        } else {
            LogUtils.d("ZHTAG", "iconUrl:" + setInfo.mIconUrl);
            LogUtils.d("ZHTAG", "filename:" + setInfo.mMarketPkgName);
            info.mDownloadBussinessType=QBDownloadSheet.P1Check(setInfo);
            if(info.mDownloadBussinessType==1){
                //满足条件，显示安全下载对话框;
                 LogUtils.d("ZHTAG", "P1 OK.");
                 mIsDlgResultOut = true;
                 postShowDialog(true,info);
            }else{
                LogUtils.d("ZHTAG", "P1 is not OK.");
                //不满足条件，走传统的浏览器下载;
                mIsDlgResultOut = true;
                postShowDialog(false,info);
            }
			

        }
	}


	/**
	 * Name, size, info and mode captured when detection starts, read later by showDialog.
	 */
	public class PendingDownloadInfo {
		public int mDownloadBussinessType;
		public String mFileName;
		public String mFileSize;
		public String strCheckBoxTips;
		public DownloadInfo mDownloadInfo;
		public boolean mHasNewVersionApk;
		public boolean mCanOpenFile;
		public boolean mHasNotify;
		public boolean fromeWhere;//fromWhere 为 5 时为 false
		
	}
}
