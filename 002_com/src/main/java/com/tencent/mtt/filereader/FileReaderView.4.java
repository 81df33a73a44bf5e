package com.tencent.mtt.filereader;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import com.tencent.mtt.external.reader.PDFOutlineData;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.PreferenceManager;
import com.tencent.mtt.miniqb.base.ui.menu.FileImageScanView;
import com.tencent.mtt.miniqb.base.ui.menu.UpdateQBView;
import com.tencent.mtt.miniqb.base.ui.menu.UpdateZipQBView;
import com.tencent.mtt.miniqb.base.ui.menu.UpdateZipQBView2;
import com.tencent.mtt.miniqb.base.ui.menu.UpdateZipQBView3;
import com.tencent.mtt.miniqb.base.ui.menu.ZipDialog;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.download.business.qb.QBFileDownloadManager;
import com.tencent.mtt.miniqb.download.business.qb.QBInstallListener;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import java.util.ArrayList;

public class FileReaderView extends Dialog implements TbsReaderView.ReaderCallback {
    Context mContext;

    FrameLayout mRootView;

    private TbsReaderView mTbsReaderView;

    ReaderTopBar mTopBar;

    FileImageScanView mFileImageScanView;

    private UpdateQBView mUpdateZipQBView;

    private ZipDialog mZipDialog;

    private GestureViewFlipper mFliper = null;

    private FileReaderMenu mPopupMenu = null;

    Bitmap mBackgroundScreenShot = null;

    private View mCurShowingSubConentView = null;

    ReaderOutlineView mOutlineView = null;

    ReaderFeedbackView mFeedbackView = null;

    private String mFilePathUnresolved;

    private String mOriginalFilePath;


    public void setScreenShot(Bitmap bmp) {
        try {
            View backgroud = new View(mContext);
            backgroud.setId(100);
            if (bmp != null) {
                mBackgroundScreenShot = bmp;
                backgroud.setBackgroundDrawable(new BitmapDrawable(mBackgroundScreenShot));
            } else {
                // With no bitmap the background view is still added, just transparent, so the
                // child order stays the same.
                backgroud.setBackgroundColor(Color.TRANSPARENT);
            }
            // Index 0 places the background beneath every other flipper child. Any exception,
            // including a null flipper, is only logged.
            mFliper.addView(backgroud, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showOutlineView(ArrayList<PDFOutlineData> outlineData) {
        if (mOutlineView == null) {
            ReaderOutlineView.IOutlineCallback callback = new ReaderOutlineView.IOutlineCallback() {
                @Override
                public void onCallback(int type, Bundle params) {
                    LogUtils.d("FileReaderView", "type: " + type + " param: " + params);
                    // A missing "jumppage" key reads as false, so the outline just closes without
                    // jumping; params itself must not be null.
                    boolean bJumpPage = params.getBoolean("jumppage");
                    if (bJumpPage) {
                        // 307: jump to page
                        mTbsReaderView.doCommand(307, params, null);
                    }

                    // Every callback, jump or not, closes the outline view.
                    closeOutlineView();
                }
            };
            mOutlineView = new ReaderOutlineView(mContext, callback);
            mOutlineView.setTitleBarColor(FileReaderSettings.sColor);
            mOutlineView.setId(102);
        }

        mOutlineView.setOutlineData(outlineData);
        // A view that still has a parent cannot be added again, so each show must be paired with
        // closeOutlineView before the next show.
        mFliper.addView(mOutlineView);
        mFliper.showNext(false);
    }

    /**
     * Unlike the feedback view, the outline view and its callback are kept after closing and
     * reused on the next show.
     */
    public void closeOutlineView() {
        if (mOutlineView != null) {
            // The flipper steps back to the previous child before the current one is removed.
            mFliper.showPrevious(false);
            mFliper.removeView(mOutlineView);
        }
    }
    public void showFeedbackView() {
        TBSStatManager.getInstance().userBehaviorStatistics("AHNG82");
        if (mFeedbackView == null) {
            mFeedbackView = new ReaderFeedbackView(mContext, this);
            mFeedbackView.setId(103);
        }
        // The view is reset on every show because a view created earlier may be shown again.
        mFeedbackView.resetFeadbackPage();
        mFliper.addView(mFeedbackView);
        mFliper.showNext(false);
    }

    /**
     * The feedback view is destroyed and dropped, so the next showFeedbackView builds a fresh one.
     */
    public void closeFeedbackView() {
        if (mFeedbackView != null) {
            mFliper.showPrevious(false);
            mFliper.removeView(mFeedbackView);
            mFeedbackView.destroy();
            mFeedbackView = null;
        }
    }

    public void closeCurrentSubView() {
        if (mCurShowingSubConentView != null) {
            // A child with id 104 must be a ReaderRecentFileListView, since it is cast without a
            // check so it can run its close step.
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
        // The preference is checked first; when it is off, the extension is never examined.
        return PreferenceManager.getInstance(ctx).isFileReaderZipEnable() && isZipFile(filePath);
    }

    public static boolean isZipFile(String filePath) {
        boolean ret = false;
        String ext = FileReaderView.getFileExt(filePath);
        // The comparison ignores case, so "ZIP" or "Rar" also count as archives.
        if ("zip".equalsIgnoreCase(ext) || "rar".equalsIgnoreCase(ext) || "tar".equalsIgnoreCase(ext) || "7z".equalsIgnoreCase(ext)) {
            ret = true;
        }
        return ret;
    }

    /**
     * -1 until one of the upgrade flows sets it to 0.
     */
    private int mOpenType = -1;

    /**
     * Placeholder text shown until the real version and update time are filled in.
     */
    private String mQBVersion = "更新时间:获取中     |应用版本:获取中";
    private String mVersion = "获取中";
    private String mUpdateTime = "获取中";

    public void removeFileImageScanView() {
        mRootView.removeView(mFileImageScanView);
        // The field is cleared so the removed view is not reused.
        mFileImageScanView = null;
    }

    /** 添加升级QQ浏览器的视图 文件阅读器专用 */
    public void addUpGradeQBView() {
        final boolean isZip = isZipFile(mFilePathUnresolved);
        Bundle bundle = UpdateQBView.createLaunchQBBundle(
                MidPageController.POSITION_ID_OPEN_MINIQB_FILEREADER, "MiniQB",
                MidPageController.getFuncId("0508"));
        // Archives get the same launch bundle plus the extra "11825" argument.
        if(isZip) {
            bundle = UpdateQBView.createLaunchQBBundle(
                    MidPageController.POSITION_ID_OPEN_MINIQB_FILEREADER, "MiniQB",
                    MidPageController.getFuncId("0508"), "11825");
        }
        // When no launch bundle can be built, no upgrade view is added at all.
        if (bundle != null) {
            String title = "升级文件服务";
            String extString = getFileExt(mFilePathUnresolved);
            // Stats use the raw extension, before it is uppercased or replaced below.
            TBSStatManager.getInstance().userBehaviorStatistics("AHNG71_" + extString);
            TBSStatManager.getInstance().userBehaviorStatistics("AHNG72");

            // With no extension the message reads "此" (this) in place of a format name.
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
            // Archive files hide the top bar's center button and set the menu's show flag.
            if(isZip){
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
                // mUpdateZipQBView holds only archive views; it is null for other files.
                mUpdateZipQBView = upDateview;
            } else {
                upDateview = new UpdateQBView(mContext);
                mUpdateZipQBView = null;
            }

            UpdateQBView.DownloadCallback callback = new UpdateQBView.DownloadCallback() {
                @Override
                public void onDownloadStart() {
                    // This re-reads the extension and the preference when the download starts
                    // rather than using isZip, so a flag change in between alters what gets
                    // reported.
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
            // Archives override the click, download and installed keys; keyInstalling and
            // reportDownload stay the same for every file.
            if(isZip){
                click = getNewUserBehavior("DNAB19_");
                keyDownloadStart = getNewUserBehavior("DNAB20_");
                keyDownloadSuccess = getNewUserBehavior("DNAB21_");
                keyInstalled = getNewUserBehavior("DNAB22_");
                // Margins follow the usable height. For example, a 2000px screen with an 80px
                // status bar gives 1920, so the title margin is 192 and the arc margin 480.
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
            upDateview.setInstallListener(mInstallListener);
            // The open type is set to 0 before handleDownload so the install flow starts from it.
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
            // The toolbar page always uses the archive-style layout, with margins at 10% and 25%
            // of the usable screen height.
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
            // Setting a click listener makes the page clickable, so taps are consumed here rather
            // than reaching the reader view underneath, even though the body is empty.
            updateQBView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // getHeight() is zero until the top bar has been laid out, so this page only sits
            // below the bar when called after layout; until then it covers the bar.
            lp.topMargin = mTopBar.getHeight();
            mRootView.addView(updateQBView, lp);
    }

    public String getFileExt() {
        return getFilePath(mOriginalFilePath);
    }

    /** 显示Zip文件解压支撑弹窗 */
    public void showZipDialog(String from) {
        // Each call builds a new dialog and replaces the reference, so only the latest one can be
        // dismissed.
        mZipDialog = new ZipDialog(mContext, this, "installDetain",null);
        mZipDialog.show();
    }

    /**
     * Requires a prior showZipDialog; otherwise mZipDialog is null.
     */
    public void dismissFileZipDialog() {
        mZipDialog.dismiss();
    }

    /** 显示升级QQ浏览器弹窗 */
    public void showUpGradeQBView() {
        {
            if (PreferenceManager.getInstance(mContext).isFileReaderUgDialogFeaturePrefEnable()) {
                Bundle ugBundle = new Bundle();
                Bundle extra = new Bundle();
                extra.putString("filepath", mOriginalFilePath);
                extra.putString("fileext", getFileExt(mOriginalFilePath));
                ugBundle.putBundle("extra", extra);
                ugBundle.putParcelable("intent", getOpenQbIntent(mContext, getFilePath(mOriginalFilePath)));

                // A result of zero or more means the external dialog was shown and the local
                // upgrade view is skipped; a negative result falls back to it.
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

                // The editable-XLSX line is listed only when the preference reports that the
                // browser supports Excel editing.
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
                // Unlike the archive page, which is added to the root view, this upgrade view is
                // shown on its own.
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

}
