package com.tencent.mtt.filereader;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import com.evlabex.tencent.common.utils.IntentUtils;
import com.tencent.mtt.external.reader.PDFOutlineData;
import com.tencent.mtt.filereader.music.ReaderMusicLocalLoader;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.PreferenceManager;
import com.tencent.mtt.miniqb.base.ui.menu.FileImageScanView;
import com.tencent.mtt.miniqb.base.ui.menu.UpdateQBView;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.ui.MttToaster;
import com.tencent.mtt.miniqb.basemodule.utils.FileUtils;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.basemodule.utils.MttFileUtils;
import com.tencent.mtt.miniqb.download.business.qb.QBFileDownloadManager;
import com.tencent.mtt.miniqb.utils.SharePreferenceUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dialog that hosts the file reader, its top and tool bars and the sub views in a flipper, and
 * hands documents off to the external browser app. Most state below is reset per file by
 * resetDataForReOpenFile.
 */
public class FileReaderView extends Dialog implements TbsReaderView.ReaderCallback {
    Context mContext;
    private TbsReaderView mTbsReaderView;
    private ReaderMusicLocalLoader mMusicLocalLoader = null;
    private GestureViewFlipper mFliper = null;
    private String mTopbarTitle = "";
    private Map<String, String> mOrigialThirdPartyArgs = null;
    ReaderTopBar mTopBar;
    ReaderToolBar mToolBar;
    ReaderOutlineView mOutlineView = null;
    FileImageScanView mFileImageScanView;
    ReaderFeedbackView mFeedbackView = null;
    boolean mFindDialogShowing = true;
    private boolean mPDFModeFitScreen = false;
    private boolean mPDFCanFitScreen = false;

    boolean mModePlay = false;

    private ReaderPageEndAdView mAdView = null;

    private View mCurShowingSubConentView = null;
    private int mBarHeight;
    boolean mCanUseScrollFullScreenMode = false;

    /**
     * Fields initialise in declaration order and mBarHeight has no initialiser yet, so this starts
     * at 0. Only resetDataForReOpenFile sets it to the real bar height.
     */
    int mCurrScrollY = mBarHeight;

    FrameLayout mRootView;

    private String mFilePathUnresolved = null;

    private String mOriginalFilePath = null;

    public static class InstallStateKeys {
        public String mClick;

        public String mInstalled;

        public String mInstalling;

        /**
         * Argument order is click, installing, installed, which differs from the order the fields
         * are assigned in. Callers must pass the installing key second.
         */
        public InstallStateKeys(String click, String installing, String installed) {
            this.mClick = click;
            this.mInstalled = installed;
            this.mInstalling = installing;
        }
    }

    /**
     * Shows the upgrade block dialog only when the upgrade preference is on and the browser is not
     * installed. new Handler() binds to the calling thread's looper, so this must run on a thread
     * that has one.
     */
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
                    // The preference is read when the runnable runs, 50 ms later, not when it is
                    // posted.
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
                    // The first showing after a finished download sets the one-time "shown" flag.
                    // Every other showing only records the current time.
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

    /**
     * True when scroll-driven full screen is unavailable or overridden by play mode or PDF
     * fit-screen mode, so bars must be hidden or shown explicitly.
     */
    private boolean shouldHandleHideBar() {
        return (!this.mCanUseScrollFullScreenMode) || (this.mModePlay) || (this.mPDFModeFitScreen);
    }

    private void setBarHidden(boolean isHidden, boolean isAni) {
        // Bars are raised only when shown. The tool bar goes first so the top bar ends up above
        // it. mToolBar may be null, but mTopBar is assumed present.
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

    /**
     * Returns null when the path has no extension. The app's own table is checked before the
     * system map and its first match wins. Example: "a.epub" is looked up as ".epub".
     */
    private String getMIMEType(String filePath) {
        String type = null;

        String ext = getFileExt(filePath);

        if (!TextUtils.isEmpty(ext)) {
            ext = "." + ext;

            for (int i = 0; i < FileReaderUtils.MIME_MapTable.length; i++) {
                if (ext.equals(FileReaderUtils.MIME_MapTable[i][0])) {
                    type = FileReaderUtils.MIME_MapTable[i][1];
                    return type;
                }
            }

            MimeTypeMap systemMap = MimeTypeMap.getSingleton();

            type = systemMap.getMimeTypeFromExtension(ext);
        }
        return type;
    }

    /**
     * Returns null when the path is empty or the file is missing; the toast is the only feedback.
     * 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, needed because the context may not be an
     * activity.
     */
    private Intent setOpenFileThirdParty(String filePath, String ext) {
        Intent intent = null;
        if (!TextUtils.isEmpty(filePath)) {
            String realPath = getFilePath(filePath);
            File file = new File(realPath);
            if (!file.exists()) {
                MttToaster.show("no file", 0);
            } else {
                intent = new Intent("android.intent.action.VIEW");
                intent.setFlags(268435456);
                // 1073741824 is Intent.FLAG_ACTIVITY_NO_HISTORY. It is applied to every file
                // except .apk.
                if (!realPath.endsWith(".apk")) {
                    intent.addFlags(1073741824);
                }
                // Any failure here is only logged. The intent is still returned, possibly without
                // data or type.
                try {
                    String type = getMIMEType(filePath);

                    // The epub type is used only when neither MIME lookup found one.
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

    /**
     * Uses external files dir "tbs" when an sdcard is present, else the shared dir. mkdir creates
     * only one level. Returns null if no base dir is found or anything throws.
     */
    public static String getReaderTemp(Context context) {
        String dir = null;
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
        // The image scan overlay closes first, but only while its preference is on.
        if ((PreferenceManager.getInstance(this.mContext).isFileReaderLongClickBMPV202010Enable())
                && (this.mFileImageScanView != null)
                && (this.mFileImageScanView.getVisibility() == View.VISIBLE)) {
            removeFileImageScanView();
            return;
        }
        if ((this.mFliper != null) && (this.mFliper.getCurrentView() != null)) {
            if (this.mModePlay)
                finishPlayPPT();
            else if ((ReaderFindDialog.getInstance() != null)
                    && (ReaderFindDialog.getInstance().isShowing()))
                ReaderFindDialog.getInstance().dismiss();
            else if (this.mFliper.getCurrentView().getId() == 102)
                closeOutlineView();
            else if (this.mFliper.getCurrentView().getId() == 103) {
                // The feedback view consumes back for its own navigation first. It is closed only
                // when it has nowhere to go back to.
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

    /**
     * Passes the recent-document paths and times, with "" when absent. The reader closes only
     * after startActivity succeeds; on an exception it stays open.
     */
    public void startQBForFileManager() {
        LogUtils.d("FileReaderView", "startQBForFileManager");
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

    /**
     * featureId -1 means "no feature": it is added only when a menu bundle exists. The reader
     * closes only when asked and when nothing above threw.
     */
    public void startQBForThisDocument(boolean editMode, int featureId, boolean closeFileReaderView,
            Bundle dataBundlePDF) {
        LogUtils.d("FileReaderView", "startQBForThisDocument: " + this.mFilePathUnresolved);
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
            // Menu customisation is not forwarded from the WeChat float window, and without a
            // bundle the outline data is dropped too.
            if (!isWxFloatWindow())
                bundle = parseMenuData(this.mContext, this.mOrigialThirdPartyArgs);
            if ((bundle != null) && (featureId != -1)) {
                bundle.putInt("REQ_FEATURE_ID", featureId);
            }
            if ((dataBundlePDF != null) && (bundle != null)) {
                ArrayList outlineList = dataBundlePDF.getParcelableArrayList("outlinedata");
                bundle.putParcelableArrayList("outlinedata", (ArrayList<PDFOutlineData>) outlineList);
            }
            // Reports the zip open with the original path, while the document itself is opened by
            // the unresolved path.
            if ((PreferenceManager.getInstance(this.mContext).isFileReaderZipV202010Enable())
                    && (isZipFile(this.mFilePathUnresolved))) {
                upload("miniqb_file_zip", "start_QB", getFilePath(this.mOriginalFilePath));
            }

            // urltype 0 makes the receiver read key_reader_sdk_path rather than
            // key_reader_sdk_url.
            openDocInQBWithReport(this.mContext, fileName, urltype, fileExt, args, bundle);
            if (closeFileReaderView)
                close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same intent as startQBForThisDocument without starting it. Returns null if
     * anything throws.
     */
    public Intent getIntentforStartQBByUG(boolean editMode, int featureId,
            Bundle dataBundlePDF) {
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
                        // Empty values are skipped, so the receiver sees an absent key rather than
                        // "".
                        if (!TextUtils.isEmpty(value)) {
                            i.putExtra(key, value);
                        }
                    }
                }
            }
            File file = new File(fileName);

            // The sdk id is 1 when the host package name contains the WeChat package, otherwise 3.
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

            setDataAndType(this.mContext, i, file, "mtt/" + fileExt);

            i.putExtra("loginType", IntentUtils.getLoginType(this.mContext.getApplicationContext()));

            // Unlike startQBForThisDocument, a bundle always exists here and REQ_FEATURE_ID is
            // written even when it is -1.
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

    /**
     * Carries no extras bundle. An exception is only logged, and the partly filled intent is still
     * returned.
     */
    static Intent getOpenQbIntent(Context ctx, String filePath) {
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

    /**
     * Returns false on any exception, including when the target package cannot be resolved, and
     * true once startActivity returns. The extras bundle is attached only when non-null.
     */
    public static boolean openDocInQBWithReport(Context ctx, String urlAddr, int urltype,
            String fileFmt, HashMap<String, String> args, Bundle ExtralPara) {
        LogUtils.d("FileReaderView", "openDocInQBWithReport: " + urlAddr);
        try {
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

    /**
     * Returns null when data is null or when the menu JSON fails to parse. A missing "menuItems"
     * array throws and discards the whole bundle, including style and colour.
     */
    private static Bundle parseMenuData(Context ctx, Map<String, String> data) {
        Bundle bundle = null;
        try {
            if (data != null) {
                bundle = new Bundle();
                bundle.putString("style",
                        data.get("style") == null ? "0" : data.get("style"));

                // A missing or unparseable colour is skipped, so the receiver keeps its default.
                int color = 0;
                try {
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
                            // after the decode, and only a log line marks it.
                            try {
                                JSONObject item = (JSONObject) menuItems.get(i);
                                int iconResId = item.getInt("iconResId");
                                Bitmap bmp = BitmapFactory.decodeResource(ctx.getResources(),
                                        iconResId);
                                tmpArray.add(i, bmp);
                                item.put("iconResId", i);
                            } catch (Exception e) {
                                Log.d("filedev", "menu item " + i + "parse failed!");
                            }
                        }
                        bundle.putParcelableArrayList("resArray", tmpArray);
                    }
                    // The rewritten JSON replaces the caller's string, so indices in it line up
                    // with resArray.
                    bundle.putString("menuData", json.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            bundle = null;
        }
        return bundle;
    }

    /**
     * Does nothing when the same path is requested again. The old views are torn down before the
     * new path is stored, so the reset never sees the new file.
     */
    public void navigateToFile(String refPath) {
        LogUtils.d("FileReaderView", "navigateToFile:" + this.mFilePathUnresolved + " ==>>"
                + refPath);
        if (!this.mFilePathUnresolved.equals(refPath)) {
            resetDataForReOpenFile();
            this.mFilePathUnresolved = refPath;
            String title = getFileName(this.mFilePathUnresolved);
            // A third-party title set for the reader wins over the file name. The literal is used
            // only when both are empty.
            if (!TextUtils.isEmpty(this.mTopbarTitle)) {
                title = this.mTopbarTitle;
            }
            if (TextUtils.isEmpty(title)) {
                title = "文件";
            }
            this.mTopBar.setTitle(title);

            // The tool bar is rebuilt before opening because the reset removed it, and the bars
            // are then shown without animation.
            initToolBar();
            handleOpenFile(this.mContext, refPath);
            setBarHidden(false, false);
        }
    }

    /**
     * Puts the dialog back to its state before a file was opened. Views are stopped or unloaded
     * before they leave mRootView.
     */
    void resetDataForReOpenFile() {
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

        // Cleared even when it was already null, so a later open always creates a new reader view.
        this.mTbsReaderView = null;

        // Restores the scroll position to just below the bar, matching the bars being shown again
        // on the next open.
        this.mCurrScrollY = this.mBarHeight;
        this.mCanUseScrollFullScreenMode = false;

        this.mCurShowingSubConentView = null;
        this.mOutlineView = null;
        this.mFeedbackView = null;
        this.mFindDialogShowing = true;
        this.mPDFModeFitScreen = false;
        this.mPDFCanFitScreen = false;
        this.mModePlay = false;
    }
}
