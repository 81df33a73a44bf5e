package com.tencent.mtt.filereader;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.evlabex.tencent.common.http.Apn;
import com.tencent.mtt.external.reader.utils.ClipboardMangerAdapter;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.PreferenceManager;
import com.tencent.mtt.miniqb.base.ui.menu.FileImageScanView;
import com.tencent.mtt.miniqb.base.ui.menu.UpdateQBView;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.download.business.qb.QBFileDownloadManager;
import com.tencent.mtt.miniqb.utils.SharePreferenceUtils;

public class FileReaderView extends Dialog implements TbsReaderView.ReaderCallback
{
    /**
     * Holds three statistics keys, one each for the click, installing and installed states, passed
     * to the install dialog.
     */
    public static class InstallStateKeys {
        public String mClick;
        public String mInstalled;
        public String mInstalling;

        /**
         * The parameters come in the order click, installing, installed, which differs from the
         * field order. Callers must follow the parameter order.
         */
        public InstallStateKeys(String click, String installing, String installed) {
            mClick = click;
            mInstalled = installed;
            mInstalling = installing;
        }
    }

    /**
     * This is static, so it is shared by every FileReaderView in the process. This class only ever
     * sets it to true, so the check below passes at most once per process from here.
     */
    static boolean sSilentDownloadStarted = false;

    private int mBarHeight;
    
    FileImageScanView mFileImageScanView;

    Context         mContext;
    private TbsReaderView mTbsReaderView;
    FrameLayout      mRootView;

    ReaderTopBar    mTopBar;
    ReaderToolBar   mToolBar;
    MttSelectView mSelectView;

    private boolean mIsAnimating = false;
    private String KEY_FEATRUE_ID = "REQ_FEATURE_ID";

    private FileReaderMenu mPopupMenu = null;
    private ReaderFindBar mFindlistener = null;
    /**
     * Field initializers run in declaration order before any constructor body, so this copies
     * mBarHeight while it is still 0. The value only changes when a 5046 notification reports a
     * new height.
     */
    int mCurrScrollY = mBarHeight;
    private ReaderPageEndAdView mAdView = null;
    Bundle mFileBundle;
    private long mBeginOpenTime;
    commonNotifyRunnable mCommonNotifyRunnale;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private int mTypeClickBMP;
    
    private String mFilePathUnresolved;
    private String mOriginalFilePath;
    /**
     * 长按图片的时间戳
     * */
    private long mTimeLongclickImg;
    /**
     * Builds the select view on first use, or again when the requested flag set differs from the
     * current one. The callback dispatches copy, edit, search and image actions by actionType.
     */
    void createSelectView(int flag) {
    	// A view built for a different flag set is discarded so the new one gets the requested
    	// flags. A view with a matching flag is reused together with its existing callback.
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
                        case 3040:
                            // copy text
                            String fileExt = getFileExt(mOriginalFilePath) ;
                            int clickStyle = PreferenceManager.getInstance(mContext).getLongClickStyle();
                            upload("miniqb_fileoperation", "showUGInLongClick_miniqbmenu", "copyclick_position_"+clickStyle+"_" + fileExt);
                            if (args instanceof String) {
                                String copyContent = (String) args;
                                // Null or empty text is not copied and no toast is shown.
                                if (!TextUtils.isEmpty(copyContent)) {
                                    ClipboardMangerAdapter.setText(mContext, copyContent);
                                    Toast.makeText(mContext, TESResources.getString("reader_copy_to_paste"), Toast.LENGTH_SHORT).show();
                                }
                                // Command 33 follows every String argument, even an empty one. For
                                // other arguments, command 10005 is sent only when result is
                                // Boolean true.
                                mTbsReaderView.doCommand(33, null, null);
                            } else {
                                if (result instanceof Boolean) {
                                    if ((Boolean) result) {
                                        mTbsReaderView.doCommand(10005, null, null);
                                    }
                                }
                            }
                            break;
                        case 3041:
                            // edit text
                        	fileExt = getFileExt(mOriginalFilePath) ;
                        	clickStyle = PreferenceManager.getInstance(mContext).getLongClickStyle();
                            upload("miniqb_fileoperation", "showUGInLongClick_miniqbmenu", "editclick_position_"+clickStyle+"_" + fileExt);

                        	// mCommonNotifyRunnale is one shared instance, so this write also
                        	// changes a run that is still pending. Removing it before re-posting
                        	// means only the latest request runs, 16 ms later.
                        	mCommonNotifyRunnale.actionType = 2;
                            mHandler.removeCallbacks(mCommonNotifyRunnale);
                            mHandler.postDelayed(mCommonNotifyRunnale, 16);

                            mTbsReaderView.doCommand(33, null, null);
                            setSelectViewHidden(true);
                            break;
                        case 3042:
                            // search text
                            mTbsReaderView.doCommand(33, null, null);
                            setSelectViewHidden(true);
                            Toast.makeText(mContext, "search", Toast.LENGTH_SHORT).show();
                            break;
                        case 3043:
                            // view image
                        	if (PreferenceManager.getInstance(mContext).isFileReaderLongClickBMPV202010Enable()) {
                        		// The 5049 handler for action 307 reads this to decide whether the
                        		// Bitmap it receives is saved (3044) or shown in the viewer
                        		// (3043).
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
        switch (actionType) {
            case 12:
                fileCost();
                createLoading();
                todoCommand(mBarHeight);
                enableEdit();

                boolean wifiSwitch = SharePreferenceUtils.getUpdateQbWifiControlFileReaderStatus(mContext);
                boolean remoteSwich = false;
                // If reading the remote switch fails, it stays false and the silent download is
                // skipped.
                try {
                    remoteSwich = PreferenceManager.getInstance(mContext).isFileReaderSilentDownloadPrefEnable();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                boolean isWifi = Apn.isWifiMode();
                LogUtils.d("FileReaderView",
                        "onCallBackAction actionType:,remoteSwich=" + remoteSwich + ",wifiSwitch=" + wifiSwitch);

                // All five must hold: Wi-Fi, no earlier start, the remote switch on, the Wi-Fi
                // switch on, and QB not installed.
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
                    // Same rule as the select-view copy: empty text leaves the clipboard unchanged
                    // and shows no toast.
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
                // The caller sees this flag only when it passed a Bundle as result.
                bundle.putBoolean("is_bar_animating", mIsAnimating);
                break;
            }
            case 5001: {
                String ext = getFileExt(mFilePathUnresolved);
                // Text files keep their bars on 5001. The comparison ignores case, so "TXT" also
                // matches.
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
                int errno = ((Integer) args).intValue();
                if (errno == 0) {
                    // Only errno 0 reopens the file, using the stored mFileBundle and a fresh ad
                    // view. Any other code is ignored.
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
                // Results are forwarded only once the search has finished. By contrast, 6000
                // forwards every update with the finished flag false.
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
                        ((ReaderTopBar) mTopBar).changeVisiableHeight((Integer) args);
                	if(mToolBar != null)
                        ;
                    // Holds the latest visible bar height reported by the reader.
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
                    int action = info.getInt("action_type", -1);
                    int left = -1;
                    Bundle innerInfo = info.getBundle("action_args");
                    if (innerInfo != null) {
                         left = innerInfo.getInt("left", -1);
                    }
                    if(PreferenceManager.getInstance(mContext).isFileReaderLongClickBMPV202010Enable()) {
                    	hideLongClickImgView();
                    }
                    LogUtils.d("FileReaderView","NOTIFY_Common_Info type is " + action+ " left is " + left);
                    if (action == 0 || action == 1 || action == 3 || action == 4) {
                        // This uses the same shared runnable as the edit action in the select view
                        // callback. A later request within 16 ms replaces this one, including its
                        // bundle.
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
                            // 0x10 | 0x20 = 0x30. If a select view was built earlier with any
                            // other flag, createSelectView drops it and builds a new one.
                            int supportFlag = 0x10 | 0x20;
                            LogUtils.d("FileReaderView","NOTIFY_Common_Info longclick bitmap");
                            createSelectView(supportFlag);
                            setSelectViewHidden(false);
                            showSelectView(anchor, "");
                            upload("miniqb_fileoperation", "longclick_bmp", "show_menu");
                            // hideLongClickImgView runs at the start of every 5049 handling. This
                            // stamp stops any 5049 received in the next 1000 ms from closing the
                            // menu just shown.
                            mTimeLongclickImg = System.currentTimeMillis();
                    	}

                    } else if (action == 307 && result != null && result instanceof Bitmap) {// longclick_bmp
                    	if(PreferenceManager.getInstance(mContext).isFileReaderLongClickBMPV202010Enable()) {
                    		 mFileImageScanView = new FileImageScanView(mContext,this);
                    		 // 保存 / 浏览
                    		 if (mTypeClickBMP == 3044) {
                    			mFileImageScanView.saveImageToGallery((Bitmap)result);
                    			Toast.makeText(mContext, "已保存到系统相册", Toast.LENGTH_LONG).show();
                    			upload("miniqb_fileoperation", "longclick_bmp", "click_save");
                    			// Resetting to -1 means a later 307 Bitmap with no new tap does
                    			// nothing.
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
                if (args instanceof Boolean) {
                    boolean enable = (Boolean) args;
                    if (mToolBar != null) {
                        // The toolbar and the page-end ad always take opposite states. enable true
                        // shows the toolbar and hides the ad; false does the reverse.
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
                    // A missing validpass key reads as false, so a reply without it also shows the
                    // retry error.
                    boolean isValidpass = verifyResult.getBoolean("validpass", false);
                    if (isValidpass == false) {
                        LogUtils.d("MINIQBfile", "NOTIFY_RESPONSE_ENCRYPT_PASSWORD_VERIFY: err");
                        showErrorDialog(TESResources.getString("reader_encrpyted_error_txt"), TESResources.getString("reader_encrpyted_failed_retry"));
                    }
                }
                break;
            }    
            case 5071:
                // The moment opening started is kept in mBeginOpenTime.
                mBeginOpenTime = System.currentTimeMillis();
                break;
            case 5072:
                if (result instanceof Bundle) {
                    Bundle bundle = (Bundle) result;
                    // Both 5072 and 5073 set custom_selectmenu to true in the result Bundle. 5072
                    // then hands args to showUGInLongClick, and 5073 hides the select view.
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
    /**
     * Hides the bitmap select menu only when it exists, was built as a bitmap view, is visible,
     * and was shown more than 1000 ms ago. Before any image long press mTimeLongclickImg is 0, so
     * the time test passes.
     */
    private void hideLongClickImgView() {
    	if((System.currentTimeMillis() - mTimeLongclickImg > 1000) && mSelectView != null && mSelectView.isFlagBMPView() && !mSelectView.isHidden()) {
            LogUtils.d("FileReaderView","hideLongClickImgView");

            setSelectViewHidden(true);
    	}
    }
    /**
     * Shows the dialog that offers installing QB from the spreadsheet reader.
     * */
    private void showXLSupgradeQBDialog(String showKey, String clickToDownloadKey, String cancelKey,String funcionId, String channelid,String title) {

        // Only mContext is null-checked, so mPopupMenu must already be set when this runs.
        if (mContext == null || !mPopupMenu.thirdPartyAllowMenuItem(4194304)) return;
        boolean hasInstalledQb = MidPageController.isFileAppInstalled();
        boolean showDialong = !hasInstalledQb && PreferenceManager.getInstance(mContext).isFileReaderQB71FeaturePrefEnable();
        if (!showDialong) return;

        TBSStatManager.getInstance().userBehaviorStatistics(showKey);

        // The first-open flag is cleared right after the download file is cleared. The clearing
        // therefore happens once, until the preference is set to true again.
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
        // Given the constructor order, BMSY1122 becomes mClick, BMSY1126 becomes mInstalling and
        // BMSY1127 becomes mInstalled.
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

}
