package com.tencent.mtt.filereader;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.PreferenceManager;
import com.tencent.mtt.miniqb.base.ui.menu.UpdateQBView;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.ui.MttToaster;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.IntentFilterCallback;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.TBSActivityPicker;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.download.business.qb.QBDownloadListener;
import com.tencent.mtt.miniqb.download.business.qb.QBFileDownloadManager;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;

public class FileReaderView extends Dialog implements TbsReaderView.ReaderCallback {
    private String mOriginalFilePath;
    private TbsReaderView mTbsReaderView;

    Context mContext;

    private FileReaderMenu mPopupMenu = null;
    private ReaderFindBar mFindlistener = null;
    int mStyle = 0;
    Map<String, String> mStyleData = null;
    JSONObject mThirdCtx = null;
    ComponentName mComponentName = null;
    boolean mThirdSendBroadcast = false;
    private String mFilePathUnresolved;

    ReaderFindDialog.ReaderFindProcesser createFindBarListener() {
        ReaderFindDialog.ReaderFindProcesser finder = new ReaderFindDialog.ReaderFindProcesser() {

            @Override
            public void onSetListener(ReaderFindBar listener) {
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
                // Clear and cancel send the same command.
                mTbsReaderView.doCommand(5041, null, null);

            }

            @Override
            public void onCancel() {
                mTbsReaderView.doCommand(5041, null, null);
            }
        };
        return finder;
    }

    View.OnClickListener createMenuListener() {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                mPopupMenu.dismiss();
                // fromToolBar is true only when the view's tag is the view itself. It only decides
                // whether the extra toolbar statistics are sent for the send item and the labelled
                // menu items.
                boolean fromToolBar = v.getTag() == v;
                LogUtils.d("FileReaderView", "createMenuListener:id=" + v.getId());
                switch (v.getId()) {
                    case 32:
                        Bundle param = new Bundle();
                        param.putInt("action_type", 0);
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
                        // Every id not listed above ends up here. The statistics depend on which
                        // of the two labelled items the menu holds at this moment. After that the
                        // click is passed on as a "ReaderSdkMenuClicked" intent aimed at
                        // mComponentName.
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

                        try {
                            Intent intent = new Intent("ReaderSdkMenuClicked");
                            intent.setComponent(mComponentName);
                            intent.putExtra("menuId", v.getId());
                            intent.putExtra("filePath", getFilePath(mOriginalFilePath));
                            if (mThirdCtx != null) {
                                intent.putExtra("thirdCtx", mThirdCtx.toString());
                                LogUtils.d("FileReaderView", "thirdCtx: " + mThirdCtx.toString());
                            }
                            // mThirdSendBroadcast chooses between a broadcast and an activity
                            // launch. A failure in either is only logged, so the user sees
                            // nothing.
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

    public boolean isSearchSupportByQB(Context ctx) {
        try {
            Bundle bSearchSupport = new Bundle();
            // The reader view is created here if needed, so this query can run before the dialog
            // is set up. The instance is kept in mTbsReaderView and used later.
            if (mTbsReaderView == null) {
                mTbsReaderView = new TbsReaderView(ctx, this);
            }

            mTbsReaderView.doCommand(311, null, bSearchSupport);

            // A missing "findSupport" key, or any exception, counts as no search support.
            if (bSearchSupport.containsKey("findSupport")) {
                return bSearchSupport.getBoolean("findSupport");
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }

    }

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
            // This is a substring check, so any host package whose name contains "com.tencent.mm"
            // gets an explicit target. With null arguments that target is com.tencent.mm's
            // ShareImgUI. For wework only the package is set, so the system resolves the activity.
            // Other hosts send an untargeted ACTION_SEND.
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
            // The file is checked after the intent is built but before a content Uri is made. If
            // the file is missing, a toast is shown and nothing is launched.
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
     * Returns null when the path is empty or the file does not exist. openThirdParty checks for
     * null before using the result.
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

    List<ResolveInfo> filterList(List<ResolveInfo> list, List<String> filterList) {
        // If either list is null, the input list is returned unchanged, and that may be null.
        if (filterList != null && list != null) {
            List<ResolveInfo> newList = new ArrayList<>();
            String pkgNameStr = "";
            for (int i = 0; i < filterList.size(); i++) {
                pkgNameStr += filterList.get(i);
            }

            for (int i = 0; i < list.size(); i++) {
                // A package is dropped when its name occurs anywhere in the joined filter string,
                // so partial names also match. Example: filters ["com.a", "bc"] join to "com.abc",
                // so both "com.a" and "com.ab" are removed from the list.
                if (!pkgNameStr.contains(list.get(i).activityInfo.packageName)) {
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
        // Type 5 sends the file instead of opening it. The StrictMode method is looked up by
        // reflection and called only if it exists. Any failure is ignored and the send goes ahead.
        if (type == 5) {
            intent = getSendFileThirdParty();
            try {
                Method method = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                method.invoke(null);
            } catch (Exception e) {

            }
        } else {
            intent = setOpenFileThirdParty(mFilePathUnresolved, extension);
        }
        if (intent != null) {
            // Type 6 on UG version 716 or higher always shows the UG dialog and returns. style is
            // the constant 10145, so the style > 0 test always passes and the default-app path and
            // picker below are skipped.
            if (type == 6) {
                int ugVersion = getUGVersion();
                upload("openbyother_v2_ugversion","" + ugVersion);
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
                        // The dialog gets both the third-party intent and an intent for opening
                        // the original path in QB.
                        bundle.putParcelable("intent_qb", getOpenQbIntent(mContext, getFilePath(mOriginalFilePath)));
                        MidPageController.getInstance().showUgDialog(mContext, "" + style, bundle);
                        return;
                    }
                }
            }

            // A remembered default app for this extension is launched directly with a new open
            // intent. This also happens for type 5. If the launch throws, the remembered package
            // is forgotten and the picker flow continues.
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
                    FileOpenManager.getInstance().removeDefaultOpenAppPackgeName(extension);
                }
            }

            // The SDK id extra is 1 when the host package name contains "com.tencent.mm", and 3
            // otherwise.
            String pname = mContext.getApplicationContext().getApplicationInfo().packageName;
            if (pname.contains("com.tencent.mm")) {
                intent.putExtra("key_reader_sdk_id", 1);
            } else {
                intent.putExtra("key_reader_sdk_id", 3);
            }
            // type is stored on the intent so that onSendingIntent can read it back and choose its
            // statistics key.
            intent.putExtra("openThirdParty_type", type);
            PackageManager pm = mContext.getPackageManager();
            List<ResolveInfo> act1 = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            List<ResolveInfo> act2 = filterList(act1, filterList);
            // Only an empty list shows the "no app" toast. A null list falls through and still
            // opens the picker.
            if (null != act2 && act2.size() == 0) {
                Toast.makeText(mContext, "暂无可用应用", Toast.LENGTH_SHORT).show();
            } else {
                TBSActivityPicker dialog =
                        new TBSActivityPicker(mContext, new IntentFilterCallback() {
                            boolean mIsDownloadStarted = false;
                            QBDownloadListener mDownloadListener = null;

                            @Override
                            public void onSendingIntent(Intent intent, ResolveInfo info, boolean open) {
                                try {
                                    FileStatManager.getInstance().onSelectThirdOpen(getFileExt(mFilePathUnresolved));
                                    ActivityInfo ai = info.activityInfo;
                                    if (ai.name != null) {
                                        intent.setClassName(ai.packageName, ai.name);
                                    } else {
                                        intent.setPackage(ai.packageName);
                                    }

                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    mContext.startActivity(intent);

                                    Bundle b = intent.getExtras();
                                    // This local type hides the outer parameter. It is read back
                                    // from the intent extras and is -1 when there are no extras.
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

                                    // Only a choice that is not one-time is saved. The default-app
                                    // path above then uses it for the next file with the same
                                    // extension.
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
                                // The listener saved in onStartDownload is unregistered here, so
                                // it does not outlive the picker.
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

                            @Override
                            public void onStartDownload(String pkgName, QBDownloadListener listener) {
                                LogUtils.d("FileReaderView", "startDownload:");
                                FileReaderView.this.toReporet(true);
                                // These fields are what isDownloadStarted and onDialogDismissed
                                // read later.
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

                // The QB open type is reset only after the picker has been shown. Paths that
                // return earlier leave it unchanged.
                setOpenQBType(-1);
                upload("old_openbyother_listshow","" + type);
                boolean needCheck = isZipFile(mFilePathUnresolved);
                // The zip statistic is sent only when the file is a zip and the zip preference is
                // enabled.
                if (needCheck 
                    && PreferenceManager.getInstance(mContext).isFileReaderZipV202010Enable()) {
                    upload("miniqb_file_zip","show_open_other_list",
                            getFilePath(mOriginalFilePath));
                }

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

    void finishPlayPPT(){
        LogUtils.d("FileReaderView","finishPlayPPT");
        setPPTModePlay(false);
        mTbsReaderView.doCommand(5035, null, null);
        setBarHidden(false, false);

    }

    /**
     * Null data changes nothing. The values chosen here go into static FileReaderSettings fields,
     * so they apply beyond this dialog.
     */
    private void prepareUIStyleData(Map<String, String> data) {
        if (data != null) {
            try {
                if (data != null && data.containsKey("style")) {
                    String value = data.get("style");
                    if (!TextUtils.isEmpty(value)) {
                        // A "style" value that is not a number is logged, and the previous mStyle
                        // is kept.
                        mStyle = Integer.parseInt(value);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            FileReaderSettings.sStyle = mStyle;
            // Default style means white, and WeChat style means white in a float window and dark
            // gray otherwise. Any other style keeps the previous sColor.
            if (mStyle == FileReaderSettings.MINIQB_FILEREADER_STYLE.MINIQB_FILEREADER_DEFAULT_STYLE.ordinal()) {
                FileReaderSettings.sColor = 0xffffffff;// -1;
            } else if (mStyle == FileReaderSettings.MINIQB_FILEREADER_STYLE.MINIQB_FILEREADER_WECHAT_STYLE.ordinal()) {
                FileReaderSettings.sColor = isWxFloatWindow() ? 0xffffffff : 0xff363a3d;
            }
            {

                try {
                    // A valid "topBarBgColor" overrides the color chosen from the style. An
                    // unparsable value is logged and that color stays.
                    if (data != null && data.containsKey("topBarBgColor")) {
                        String value = data.get("topBarBgColor");
                        if (!TextUtils.isEmpty(value)) {
                            FileReaderSettings.sColor = Color.parseColor(value);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mStyleData = new HashMap<>();
            // The color is stored as a signed decimal int, so 0xffffffff becomes "-1".
            mStyleData.put("topBarBgColor", Integer.toString(FileReaderSettings.sColor));

            // The menu gets the new color only if it already exists.
            if (mPopupMenu != null) {
                mPopupMenu.setBackgroundColor(FileReaderSettings.sColor);
            }

        }
    }

}
