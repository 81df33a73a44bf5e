/*
 * Runs an app-upgrade check through an upgrade service and guides the user through downloading and
 * installing the new package. The check callback and the download listener may run off the UI
 * thread, so each result becomes a Message posted to a main-looper Handler, which shows the prompt
 * dialog, the progress dialog, toasts or notification updates. Upgrade details from the check, or
 * from showUpdate, are stored in fields that the dialog, notification and download code read
 * later. Each step reports a numeric stage to the service's reporter.
 */
package com.garrevio.feportal.component.upgrade.UpgradeUtils;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.garrevio.feportal.R;
import com.garrevio.feportal.component.shark.SharkService;
import com.garrevio.feportal.component.upgrade.InstallUtil;
import com.garrevio.feportal.component.upgrade.UpgradeDownloader;
import com.qmuiteam.qmui.widget.QMUIProgressBar;
import com.tencent.tmf.upgrade.api.IUpgradeChecker;
import com.tencent.tmf.upgrade.api.IUpgradeReporter;
import com.tencent.tmf.upgrade.api.UpgradeInfo;
import com.tencent.tmf.upgrade.api.UpgradeService;

import java.io.File;
import java.util.List;

import shark.QMUIDialog;
import shark.DialogAction;

/**
 * 软件下载版本
 *
 */
public class VersionDownload {

    /**
     * Cast to Activity in showUpgradeDialog, so the dialog path needs an Activity context; it is
     * also the owner of every dialog and toast here.
     */
    private Context mContext;

    /**
     * Read when the user confirms the download and when the notification intent is built, so it
     * must be set before the show message is handled.
     */
    private String mUpgradeApkUrl;
    private String mUpgradeTitle;
    private String mUpgradeMsg;
    /**
     * True makes the prompt non-cancelable with no cancel action.
     */
    private boolean mForceUpgradeFlag;
    /**
     * Assigned by initUpgrade, which the constructor calls, so these are set once construction
     * returns.
     */
    private IUpgradeChecker mUpgradeChecker = null;
    private IUpgradeReporter mUpgradeReporter = null;

    /**
     * Extra keys on the notification intent, letting the reopened activity see it came from the
     * upgrade notification and read the package URL.
     */
    private final String NOTIFICATION_UPGRADE = "notification_upgrade";
    private final String NOTIFICATION_APK_URL = "notification_apk_url";

    /**
     * Sent as arg2 of progress messages to pick which UI shows the percentage.
     */
    private final int TYPE_DIALOG = 1;
    private final int TYPE_NOTIFICATION = 2;

    private QMUIDialog mUpgradeDialog;
    /**
     * The notification calls here all use id 111, so progress updates replace the upgrade
     * notification instead of adding new ones.
     */
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mNotificationBuilder;
    /**
     * Created by showProgressDialog; the progress and install cases use these views, so the
     * MSG_SHOW_PROGRESS message has to be handled first.
     */
    private QMUIDialog mCustomDialog;
    private QMUIProgressBar mProgressBar;
    private TextView mProgressTv;

    /**
     * Message codes for mUpgradeHandler; each value has its own case, and a message with what 0
     * matches none.
     */
    private final int MSG_UPGRADE_PROGRESS = 0x01;
    private final int MSG_SHOW_PROGRESS = 0x02;
    private final int MSG_INSTALL_APK = 0x03;
    private final int MSG_MANUAL_CHECK_TIME_OUT = 0x04;
    private final int MSG_SHOW_UPGRADE_DIALOG = 0x05;
    private final int MSG_SHOW_UPGRADE_NOTIFICATION = 0x06;
    private final int MSG_SHOW_TOAST = 0x07;
    private final int MSG_DOWNLOAD_FAILED = 0x08;

    private boolean isConchUpdate;

    /**
     * Set to true only when the user taps confirm or cancel; after that showUpgradeDialog returns
     * at once for this instance.
     */
    private boolean isShow = false;

    /**
     * Building an instance starts an upgrade check straight away.
     */
    public VersionDownload(Context mContext) {
        this.mContext = mContext;
        initUpgrade();
    }

    public void setConchUpdate(boolean isConchUpdate) {
        this.isConchUpdate = isConchUpdate;
    }


    /**
     * Runs the check again; each call registers a new result callback.
     */
    public void init() {
        initUpgrade();
    }

    /**
     * Initialises the service with the shark instance and a numeric id, takes its checker and
     * reporter, then starts a manual check. Result code 1 with non-null info stores the upgrade
     * details and queues the dialog; code 3 queues a network-error toast.
     */
    private void initUpgrade() {
        UpgradeService.init(mContext, SharkService.getSharkWithInit(), 100002);
        mUpgradeChecker = UpgradeService.getUpgradeChecker();
        mUpgradeReporter = UpgradeService.getUpgradeReporter();
        mUpgradeChecker.manualCheckUpgrade(new IUpgradeChecker.UpgradeCheckCallback() {
            @Override
            public void onResult(int i, UpgradeInfo upgradeInfo) {
                Message msg = new Message();
                if (i == 1 && upgradeInfo != null) {
                    mUpgradeApkUrl = upgradeInfo.getApkUrl();
                    // An empty title or content falls back to the built-in default text.
                    mUpgradeTitle = TextUtils.isEmpty(upgradeInfo.getTitle()) ? "新版本发布" : upgradeInfo.getTitle();
                    mUpgradeMsg = TextUtils.isEmpty(upgradeInfo.getContent()) ? "是否下载新版本？" : upgradeInfo.getContent();
                    // Upgrade type 2 marks a forced upgrade.
                    mForceUpgradeFlag = upgradeInfo.getType() == 2;
                    msg.what = MSG_SHOW_UPGRADE_DIALOG;
                } else if (i == 3) {
                    msg.what = MSG_SHOW_TOAST;
                    msg.obj = mContext.getResources().getString(R.string.check_upgrade_network_error);
                }
                // Sent for every result; for codes other than 1 and 3, msg.what stays 0, so the
                // handler drops it.
                mUpgradeHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Bound to the main looper, so all UI work below runs on the main thread whichever thread sent
     * the message.
     */
    private Handler mUpgradeHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPGRADE_PROGRESS:
                    // arg1 is taken as a percentage: the notification max is 100, so arg1 45 shows
                    // a 45 of 100 bar and text ending "45%".
                    if (msg.arg2 == TYPE_DIALOG) {
                        mProgressBar.setProgress(msg.arg1);
                    } else if (msg.arg2 == TYPE_NOTIFICATION) {
                        mNotificationBuilder.setProgress(100, msg.arg1, false);
                        mNotificationBuilder.setContentText("下载进度:" + msg.arg1 + "%");
                        mNotificationManager.notify(111, mNotificationBuilder.build());
                    }
                    break;
                case MSG_SHOW_PROGRESS:
                    showProgressDialog();
                    break;
                case MSG_INSTALL_APK:
                    // After starting the install, resets the bar and label and closes the progress
                    // dialog.
                    InstallUtil.installApp(mContext, (File) msg.obj);
                    mUpgradeReporter.reportUpgradeStage(10);
                    mProgressBar.setVisibility(View.GONE);
                    mProgressBar.setProgress(0);
                    mProgressTv.setVisibility(View.GONE);
                    if (mCustomDialog != null && mCustomDialog.isShowing()) {
                        mCustomDialog.dismiss();
                    }
                    break;
                // Cancels the pending manual check and shows the network-error toast.
                case MSG_MANUAL_CHECK_TIME_OUT:
                    mUpgradeChecker.cancelManualUpgradeChecker();
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.check_upgrade_network_error), Toast.LENGTH_SHORT).show();
                    break;
                case MSG_SHOW_UPGRADE_DIALOG:
                    // Any queued timeout is dropped so it cannot fire after a result has arrived.
                    if (mUpgradeHandler.hasMessages(MSG_MANUAL_CHECK_TIME_OUT)) {
                        mUpgradeHandler.removeMessages(MSG_MANUAL_CHECK_TIME_OUT);
                    }
                    showUpgradeDialog();
                    mUpgradeReporter.reportUpgradeStage(1);
                    break;
                case MSG_SHOW_UPGRADE_NOTIFICATION:
                    if (mUpgradeHandler.hasMessages(MSG_MANUAL_CHECK_TIME_OUT)) {
                        mUpgradeHandler.removeMessages(MSG_MANUAL_CHECK_TIME_OUT);
                    }
                    showUpgradeNotification();
                    mUpgradeReporter.reportUpgradeStage(1);
                    break;
                case MSG_SHOW_TOAST:
                    if (mUpgradeHandler.hasMessages(MSG_MANUAL_CHECK_TIME_OUT)) {
                        mUpgradeHandler.removeMessages(MSG_MANUAL_CHECK_TIME_OUT);
                    }
                    // msg.obj must be non-null here; initUpgrade sets it to the network-error
                    // string.
                    Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                // A failed download closes the progress dialog before the failure toast.
                case MSG_DOWNLOAD_FAILED:
                    if (mCustomDialog != null && mCustomDialog.isShowing()) {
                        mCustomDialog.dismiss();
                    }
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.upgrade_apk_download_failed), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    /**
     * Builds an ACTION_VIEW intent for the APK. From Android N on, a content URI comes from
     * FileProvider with authority "<package>.FileProvider", which must match the manifest
     * provider, and read/write access is granted to every activity that resolves the intent;
     * earlier versions use a file URI. Exceptions are swallowed.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void Instanll(File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //适配安卓7.0，需设置权限
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                //赋予权限
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                //获取安装包的URI
                Uri contentUri = FileProvider.getUriForFile(mContext,
                        mContext.getApplicationContext().getPackageName() + ".FileProvider", file);

                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");

                // Without install permission the settings screen opens, and the install intent is
                // still started right after.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !mContext.getPackageManager().canRequestPackageInstalls()) {
                    startInstallPermissionSettingActivity(mContext);
                }

                List<ResolveInfo> resInfoList = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    mContext.grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            } else {
                // Before Android N a plain file URI is accepted.
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            // 跳转安装页面
            mContext.startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Opens the per-app unknown-sources settings page; the package name comes from mContext while
     * context starts the activity.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity(Context context) {
        Uri packageURI = Uri.parse("package:" + mContext.getPackageName());
        //注意这个是8.0新API
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Inflates the progress layout into a non-cancelable dialog and keeps the bar and label for
     * later progress and install messages. Exceptions are printed, not rethrown.
     */
    private void showProgressDialog() {
        try {
            LayoutInflater mLayoutInflater;
            mLayoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mCustomDialog = new QMUIDialog(mContext, R.style.QMUI_Dialog);
            mCustomDialog.setCancelable(false);
            View dialog_progress_bar_layout = mLayoutInflater.inflate(R.layout.update_load_view, null);
            mCustomDialog.addContentView(dialog_progress_bar_layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mProgressBar = (QMUIProgressBar) dialog_progress_bar_layout.findViewById(R.id.progressBar);
            mProgressTv = dialog_progress_bar_layout.findViewById(R.id.tv_download_progress);
            mCustomDialog.setContentView(dialog_progress_bar_layout);
            if (!mCustomDialog.isShowing()) {
                mCustomDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The notification reopens an instance of the context's own class with the upgrade extras.
     * FLAG_UPDATE_CURRENT with request code 0 replaces the extras of an existing matching pending
     * intent, so the URL stays current.
     */
    private void showUpgradeNotification() {
        Context context = mContext;
        Intent mIntent = new Intent(context, context.getClass());
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.putExtra(NOTIFICATION_UPGRADE, true);//标记为升级通知
        mIntent.putExtra(NOTIFICATION_APK_URL, mUpgradeApkUrl);

        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotificationBuilder.setContentTitle(mUpgradeTitle)
                .setContentText(mUpgradeMsg)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX);
        mNotificationManager.notify(111, mNotificationBuilder.build());
    }

    /**
     * Shows the prompt unless a choice was already made or the activity is finishing or destroyed.
     * Confirm marks the choice, reports a stage, queues the progress dialog, then starts the
     * download; queueing comes first so the dialog views exist before progress messages are
     * handled.
     */
    public void showUpgradeDialog() {
        if (isShow) return;
        // Sits outside the try block, so a non-Activity context throws here.
        Activity mActivity = (Activity) mContext;
        // 当前界面已经销毁的情况下，不再显示弹框，防止崩溃
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && (mActivity.isFinishing() || mActivity.isDestroyed())) {
            return;
        }
        try {
            QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(mContext)
                    .setTitle(mUpgradeTitle)
                    .setMessage(mUpgradeMsg)
                    .addAction(0, "确认", 2,
                            new DialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    isShow = true;
                                    Toast.makeText(mContext, mContext.getResources().getString(R.string.upgrade_apk_downloading), Toast.LENGTH_SHORT).show();
                                    mUpgradeReporter.reportUpgradeStage(3);
                                    mUpgradeHandler.obtainMessage(MSG_SHOW_PROGRESS).sendToTarget();
                                    startDownloadApk(mUpgradeApkUrl, TYPE_DIALOG);
                                    dialog.dismiss();
                                }
                            });

            // A forced upgrade gets no cancel action and ignores back and outside taps.
            if (!mForceUpgradeFlag) {
                builder.addAction("取消", new DialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        isShow = true;
                        dialog.dismiss();
                        mUpgradeReporter.reportUpgradeStage(5);
                    }
                });
            } else {
                builder.setCancelable(false);
                builder.setCanceledOnTouchOutside(false);
            }
            mUpgradeDialog = builder.create();
            // 当前界面已经销毁的情况下，不显示弹框，防止崩溃
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && (mActivity.isFinishing() || mActivity.isDestroyed())) {
                return;
            }
            if (!mUpgradeDialog.isShowing()) {
                mUpgradeDialog.show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a stage, then forwards each listener callback to the handler; type is copied into
     * arg2 of every progress message.
     */
    private void startDownloadApk(String url, final int type) {
        mUpgradeReporter.reportUpgradeStage(7);
        UpgradeDownloader.startDownloadApk(mContext, url, new UpgradeDownloader.DownLoadProgressListener() {
            @Override
            public void onProgressChanged(int progress) {
                Message msg = new Message();
                msg.what = MSG_UPGRADE_PROGRESS;
                msg.arg1 = progress;
                msg.arg2 = type;
                mUpgradeHandler.sendMessage(msg);
            }

            @Override
            public void onDownloadFinished(File apkFile) {
                Message msg = new Message();
                msg.what = MSG_INSTALL_APK;
                msg.obj = apkFile;
                // Reported on the listener's thread before the install message is queued.
                mUpgradeReporter.reportUpgradeStage(8);
                mUpgradeHandler.sendMessage(msg);
            }

            @Override
            public void onDownloadFailed() {
                mUpgradeReporter.reportUpgradeStage(9);
                mUpgradeHandler.obtainMessage(MSG_DOWNLOAD_FAILED).sendToTarget();
            }
        });
    }


    /**
     * 显示软件版本更新对话框
     */
    public void showUpdate(String mUpgradeApkUrl) {
        try {
            Message msg = new Message();
            this.mUpgradeApkUrl = mUpgradeApkUrl;
            this.mUpgradeTitle = "新版本发布";
            this.mUpgradeMsg = "是否下载新版本？";
            this.mForceUpgradeFlag = false;
            msg.what = MSG_SHOW_UPGRADE_DIALOG;
            mUpgradeHandler.sendMessage(msg);
        } catch (Exception e) {

        }
    }
}
