package com.tencent.mtt.filereader;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.PreferenceManager;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.NewQBAlertDialog;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.NewQBAlertDialogBuilder;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.download.business.qb.QBDownloadListener;
import com.tencent.mtt.miniqb.download.business.qb.QBFileDownloadManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Dialog that hosts the TbsReaderView and receives its reader callbacks; most state here is
 * reached from those callbacks and from the runnables below.
 */
public class FileReaderView extends Dialog implements TbsReaderView.ReaderCallback {

    FrameLayout mRootView;
    ReaderToolBar mToolBar;
    Context mContext;

    private boolean mSelecting;
    private boolean mUGViewClickShowIng;
    private View mUGView;
    private long mLastClickTime;

    private String mOriginalFilePath;

    private TbsReaderView mTbsReaderView;
    private FileReaderMenu mPopupMenu = null;
    int mThirdFlag = 0;

    @SuppressWarnings("deprecation")
    public void showSystemBar() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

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
    MttInputTextDialog mTextEditDlg;
    MttInputTextDialog.IIputTextMessageBoxHandler mInputTextHandler;

    /**
     * The handler is rebuilt on every call, but an input dialog that still exists is reused
     * instead of being created again.
     */
    protected void showPasswordDialog() {
        mInputTextHandler = new MttInputTextDialog.IIputTextMessageBoxHandler() {
            @Override
			public void commandHandler() {
				
                LogUtils.d("MINIQBfile", "commandHandler:1");

                if (mTextEditDlg != null) {
                    String pwd = mTextEditDlg.getText();
					
                    LogUtils.d("MINIQBfile", "commandHandler: password entered");

                    // An empty password returns without clearing mTextEditDlg, so the same input
                    // dialog is reused on the next call.
                    if (pwd == null || TextUtils.isEmpty(pwd))
                        return;

                    Bundle params = new Bundle();
                    params.putString("pwd", pwd);
                    Bundle ret = new Bundle();

                    // The password goes to the reader under the key "pwd", and the outcome comes
                    // back in ret.
                    mTbsReaderView.doCommand(5062, params, ret);

                    // Cleared before the result is checked, so a retry from the error dialog
                    // builds a fresh input dialog.
                    mTextEditDlg = null;
                    // Only an explicit false for "validpass" shows the error; a missing key is
                    // just logged.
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
                    // Cancelling closes this reader dialog, not only the input dialog.
                    dismiss();
                    mTextEditDlg = null;
                }
            }
        };
        if (mContext != null) {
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

    /**
     * config is a JSON array of objects with an int "id" and a boolean "isShow". Any error stops
     * the loop silently, and entries handled before it stay applied.
     */
    public void updateMenu(String config) {
        try {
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

    /**
     * Edits the matching entry of the menu's own data in place and stops at the first match;
     * unknown ids change nothing. A null mPopupMenu throws here, and the string overload swallows
     * it.
     */
    void updateMenu (int id, boolean isShow) throws Exception {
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

    public static class InstallStateKeys {
        public String mClick;
        public String mInstalled;
        public String mInstalling;

        /**
         * The parameter order is click, installing, installed, which is not the field order.
         */
        public InstallStateKeys(String clickKey, String installingKey, String installedKey) {
            mClick = clickKey;
            mInstalled = installedKey;
            mInstalling = installingKey;
        }
    }

    public void userBehaviorWxFW(String originalKey) {
        if (this.isWxFloatWindow())
            userBehaviorNew(originalKey);
    }

    /**
     * Bit 0 of mThirdFlag. With mThirdFlag 3, both this and isOpenfromWxFloatWindow return true.
     */
    boolean isWxFloatWindow() {
        return (mThirdFlag & 1) == 1;
    }

    boolean isOpenfromWxFloatWindow() {
        return (mThirdFlag & 2) == 2;
    }

    /**
     * The stat key is originalKey followed by the subkey for the toolbar's extension type. Nothing
     * is recorded while mToolBar is null.
     */
    public void userBehaviorNew(String originalKey) {
        if (this.mToolBar != null) {
            String fileExt = this.mToolBar.getExtType();
            String postfix = ReaderUserBehaviorUtils.getSubkeyByExt(fileExt);
            TBSStatManager.getInstance().userBehaviorStatistics(originalKey + postfix);
            LogUtils.d("miniqb", "userBehaviorNew:" + originalKey + postfix);
        }
    }

    /**
     * Builds the same key as userBehaviorNew without recording it, and returns originalKey
     * unchanged when there is no toolbar.
     */
    String getNewUserBehavior(String originalKey) {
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
            // The lookup key is the extension type with field appended directly after it.
            String key = this.mToolBar.getExtType() + field;
            LogUtils.d("miniqb", "getChannleId,key:" + key);
            channelId = ReaderChannelUtils.getChannelIdByExt(key);
        }

        CharSequence channel = channelId;
        // An empty lookup result, or no toolbar at all, falls back to defValue.
        if (TextUtils.isEmpty(channel))
            channelId = defValue;

        LogUtils.d("miniqb", "getChannleId,channelId:" + channelId);
        return channelId;
    }

    /**
     * Callers set actionType, actionTitle and bundle before posting. actionType -1 matches none of
     * the branches below.
     */
    class commonNotifyRunnable implements Runnable {
        public int actionType = -1;
        public String actionTitle = "";
        public Bundle bundle = null;

        @Override
		public void run() {

            if(mContext != null) {
                // For action 3, the UG view is removed before the support check, so it goes away
                // even when the action is unsupported.
                if (actionType == 3
                        && mUGView != null) {
                    mUGView.setVisibility(View.GONE);
                    mRootView.removeView(mUGView);
                    mUGView = null;
                    Log.d("FileReaderView", "run removeView mZoomUGView");
                }

                // Unsupported actions are reported and stop here, before any dialog or fallback.
                if (!PreferenceManager.getInstance().isSupportEditAction(actionType)) {
                    upload("miniqb_fileoperation", "no_SupportEditAction", actionType + "");
                    return;
                }

                if (actionType == 0) {
                    getNewUserBehavior("DNZX24_");
                    getNewUserBehavior("DNZX25_");
                    getNewUserBehavior("DNZX26_");
                } else if (actionType == 1) {
                    getNewUserBehavior("DNZX18_");
                    getNewUserBehavior("DNZX19_");
                    getNewUserBehavior("DNZX20_");
                    // Action 1 also resets mLastClickTime.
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
                // Cleared so a reused runnable does not carry the previous title.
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
                    // Non-doc/docx files always show the dialog with "10114". For doc and docx,
                    // only actions 2, 3 and 1 qualify, and 3 and 1 also need
                    // canShowUGStyleBefore202009Click. A UG version below 706 keeps "10114". For
                    // example, docx with action 3 at version 706 or above uses "10125".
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
                    if (shouldUGDialog) {
                        int ugDialogID = MidPageController
                                .getInstance()
                                .showUgDialog(mContext, posID, data);
                        LogUtils.d("MINIQBfile","showUgDialog:"+ugDialogID);
                        upload("miniqb_fileoperation", "showugdialog_oldstyle", posID + "_" + actionType + "_" + getFileExt(mOriginalFilePath));
                        // A non-negative id means the dialog was shown, so the click and zoom
                        // fallbacks below are skipped. A negative id falls through to them.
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
                    // The click fallback runs only while no text is being selected and no click UG
                    // view is already showing. It ends the run only when showUGInClickAndClick
                    // returns true.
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

                // Action 4 is checked independently of the click fallback above.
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
    
    /**
     * Records mStatKeyStart when a download starts and mStatKeySucess when it succeeds. An empty
     * key records nothing, and the other events are ignored.
     */
    class QBDownloadListenerImp implements QBDownloadListener {
        String mStatKeyStart = "";
        String mStatKeySucess = "";
        @Override
		public void onDownloadStart(boolean bRemindFinished) {
            if (!TextUtils.isEmpty(mStatKeyStart)) {
                TBSStatManager.getInstance().userBehaviorStatistics(mStatKeyStart);
            }
        }

        @Override
		public void onDownloadProgress(boolean bRemindFinished, int downloadPercent) {
        }

        @Override
		public void onDownloadPause(boolean bRemindFinished, int downloadPercent) {
        }

        @Override
		public void onDownloadResume(boolean bRemindFinished, int downloadPercent) {
        }

        @Override
		public void onDownloadSucess(boolean bRemindFinished, String savePath, Bundle extra) {
            if (!TextUtils.isEmpty(mStatKeySucess)) {
                TBSStatManager.getInstance().userBehaviorStatistics(mStatKeySucess);
            }
        }

        @Override
		public void onDownloadFailed(boolean bRemindFinished, Bundle errorMsg) {
        }
    }

}
