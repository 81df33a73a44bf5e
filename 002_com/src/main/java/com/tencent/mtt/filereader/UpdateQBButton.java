/*
 * Builds an upgrade panel that stacks a styled button over two progress text views and uses
 * QBFileDownloadManager to download, install or launch another app. updateData must run first: it
 * stores the intent, URL provider and auto-download flag, builds the views, seeds the progress
 * from the manager and creates the download listener. handleDownload then stores the shared
 * bundle, may queue an automatic Wi-Fi download, and wires the button's click to handleClick,
 * which launches, installs or downloads depending on state. Download callbacks are posted to the
 * main thread to update the button, and a download started on mobile data is retried if it fails
 * while on Wi-Fi.
 */
package com.tencent.mtt.filereader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlabex.tencent.common.http.Apn;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.ui.MttToaster;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.TBSCheckBoxDialog;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.interfaces.DialogBase;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.download.business.qb.CurrentUrlProvider;
import com.tencent.mtt.miniqb.download.business.qb.QBDownloadListener;
import com.tencent.mtt.miniqb.download.business.qb.QBFileDownloadManager;
import com.tencent.mtt.miniqb.download.business.qb.QBInstallListener;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ProgressTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBStyledButtonView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBSwitch;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.tencent.mtt.miniqb.utils.SharePreferenceUtils;

/**
 * Also receives switch toggles through QBSwitch.OnSwitchListener and persists them in onSwitched.
 */
public class UpdateQBButton extends LinearLayout implements QBSwitch.OnSwitchListener {
    public static final int MSG_UPDATE_DOWNLOAD_DATA = 10;
    public static final int MSG_NOTIFY_DATA_CHANGE = 11;
    public static final int MSG_EXIT_EDIT_MODE = 12;
    private Context mContext;
    private DialogBase mDialog;
    String mTitle, mContentTitle;
    String[] mDesc;

    Drawable mBanner, mMask;

    // 自动下载开关
    private ImageView mBackIv;
    private TextView mTitleTv;
    private TextView mWifiTv;

    public QBSwitch mSwitchBtn;

    public ProgressTextView mlTextView, mrTextView;

    public QBStyledButtonView mTvArcBtn;

    private FrameLayout mProgressLayout;
    /**
     * Bound to the main looper, so listener callbacks posted here touch views on the UI thread
     * whatever thread the download manager calls from.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Set only when the user confirms the mobile-data dialog, and reset by handleClick before a
     * new attempt; whenDownloadFailed reads it to decide whether to retry.
     */
    private boolean mDownloadStartWithMobileNetwork = false;

    /**
     * Stays null until updateData runs initDownloadListener, and is nulled again by releaseMemory,
     * so show and addDownloadListener register something only between those calls.
     */
    private QBDownloadListener mQbDownloadListener = null;
    private QBInstallListener mQbInstallListener = null;

    /**
     * Filled by handleDownload and passed to the manager by the intent and URL-provider paths and
     * by the retry in whenDownloadFailed, rather than the bundle argument those callers receive.
     */
    private Bundle mDownloadInstallBundule = null;

    private CurrentUrlProvider mCurrentUrlProvider = null;

    /**
     * When non-null, it takes priority over mCurrentUrlProvider in every download, install and
     * launch branch.
     */
    private Intent mIntent = null;

    public UpdateQBButton(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * The position id is stored as a string, so posID 3 becomes "3"; all three values go under the
     * same keys the no-argument overload uses.
     */
    public static Bundle createLaunchQBBundle(int posID, String featureID, String functionID) {
        Bundle bundle = new Bundle();
        bundle.putString("param_key_positionid", Integer.toString(posID));
        bundle.putString("param_key_featureid", featureID);
        bundle.putString("param_key_functionid", functionID);
        return bundle;
    }

    /**
     * Returns null when the controller has no window manager, so callers must handle a missing
     * bundle; otherwise it takes the position id from the current window and fixed feature and
     * function ids.
     */
    public static Bundle createLaunchQBBundle() {
        Bundle bundle = null;
        if (MidPageController.getInstance().getWindowManager() != null) {
            bundle = new Bundle();
            bundle.putString(
                    "param_key_positionid",
                    Integer.toString(MidPageController.getInstance().getWindowManager()
                            .getCurrentPositionId()));
            bundle.putString("param_key_featureid",
                    "MiniQB");
            bundle.putString("param_key_functionid",
                    "0101");
        }
        return bundle;
    }

    /**
     * Only the auto-download flag, URL provider and intent are kept here; the remaining arguments
     * are not read. The order of the three init calls matters: initProgress calls setProgress,
     * which dereferences mTvArcBtn and the two text views built by initUI.
     */
    public void updateData(String title, String contentTitle, String[] desc,
                           Drawable banner, int contentTitleTopMargin,
                           int contentTitleBottomMargin, int descTopMargin,
                           int arcTopMargin, int arcBottomMargin, int bannerWidth, int bannerHeight,
                           boolean isWifiFooter, boolean isAllowAutoDownload,
                           CurrentUrlProvider currentUrlProvider, Intent intent) {
        this.mIsAllowAutoDownload = isAllowAutoDownload;
        this.mCurrentUrlProvider = currentUrlProvider;
        this.mIntent = intent;
        initUI();

        initProgress();

        initDownloadListener();
    }

    public void setArcTitle(String title) {
        mArcTitle = title;
    }

    private void initUI() {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        setBackgroundColor(0xFFFFFFFF);

        // The bar is 36dp tall and sits 40dp in from each side, with the button and both overlays
        // filling that frame.
        int progressBarH = MidPageUtils.dp2px(36.0f);
        int progressArcTextSize = MidPageUtils.dp2px(16.0f);

        mProgressLayout = new FrameLayout(getContext());
        LayoutParams progressParmas = new LayoutParams(
                LayoutParams.MATCH_PARENT, progressBarH);

        progressParmas.topMargin = 0;
        progressParmas.bottomMargin = 0;

        progressParmas.leftMargin = MidPageUtils.dp2px(40.0f);
        progressParmas.rightMargin = MidPageUtils.dp2px(40.0f);
        addView(mProgressLayout, progressParmas);

        // The button is created with style 13; setProgress ignores buttons not in style 14, so the
        // bar stays unchanged until onDownloadProgress switches the style.
        mTvArcBtn = new QBStyledButtonView(getContext(),
                13);
        FrameLayout.LayoutParams tvActBtnLP = new FrameLayout.LayoutParams(-1, -1);
        tvActBtnLP.gravity = Gravity.CENTER_HORIZONTAL;
        mTvArcBtn.setLayoutParams(tvActBtnLP);
        mTvArcBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, progressArcTextSize);
        // The label reflects a visible download already running in the manager: a non-silent
        // download shows mArcTitleStatus1, while a silent one or none shows mArcTitle.
        if (QBFileDownloadManager.getInstance().isQBDownloading()
                && !QBFileDownloadManager.getInstance().isSilentDownloading())
            mTvArcBtn.setText(mArcTitleStatus1);
        else
            mTvArcBtn.setText(mArcTitle);
        mProgressLayout.addView(mTvArcBtn);

        // mrTextView and mlTextView overlay the button with the same label in two theme colors;
        // both are handed to the button by setHightLightlText, and setProgress invalidates them so
        // they redraw with each step.
        mrTextView = new ProgressTextView(mContext);
        mrTextView.setLayoutParams(tvActBtnLP);
        mrTextView.setGravity(Gravity.CENTER);
        mrTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, progressArcTextSize);
        mrTextView.setTextColor(TESResources.getColor("theme_common_color_b1"));
        if (QBFileDownloadManager.getInstance().isQBDownloading()
                && !QBFileDownloadManager.getInstance().isSilentDownloading())
            mrTextView.setText(mArcTitleStatus1);
        else
            mrTextView.setText(mArcTitle);
        // Starts hidden in every case; only onDownloadStart makes it visible.
        mrTextView.setVisibility(View.INVISIBLE);
        mProgressLayout.addView(mrTextView);

        // 转圈圈末端高亮部分

        mlTextView = new ProgressTextView(mContext);
        mlTextView.setLayoutParams(tvActBtnLP);
        mlTextView.setGravity(Gravity.CENTER);
        mlTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, progressArcTextSize);
        mlTextView.setText(mArcTitle);
        mlTextView.setTextColor(TESResources.getColor("theme_common_color_a5"));
        // Unlike mrTextView, this overlay is shown at once when a non-silent download is already
        // in progress, so a reopened panel still shows the in-progress label.
        if (QBFileDownloadManager.getInstance().isQBDownloading()
                && !QBFileDownloadManager.getInstance().isSilentDownloading()) {
            mlTextView.setText(mArcTitleStatus1);
            mlTextView.setVisibility(View.VISIBLE);
        } else
            mlTextView.setVisibility(View.INVISIBLE);
        mTvArcBtn.setHightLightlText(mlTextView, mrTextView);

        mProgressLayout.addView(mlTextView);
    }

    /**
     * These field initializers run before the constructor body, so initUI always sees the default
     * labels unless setArcTitle was called before updateData.
     */
    String mArcTitle = "升级";
    String mArcTitleStatus1 = "升级中...";
    boolean mIsAllowAutoDownload = false;

    /**
     * Does nothing unless the device is on Wi-Fi. The intent and URL-provider branches pass no
     * listeners and use mDownloadInstallBundule; only the fallback passes this view's listeners
     * and the bundle argument, so progress callbacks reach this view only on that path unless it
     * is registered separately.
     */
    private void downloadQB(Bundle bundle, String statKeyInstalling,
                            String statKeyInstalled) {
        if (Apn.isWifiMode()) {
            if (mIntent != null) {
                QBFileDownloadManager.getInstance().startDownload(MidPageController.sContext,
                        statKeyInstalling, statKeyInstalled, null, null,
                        mIntent,
                        mDownloadInstallBundule);
            } else if (mCurrentUrlProvider != null) {
                QBFileDownloadManager.getInstance().startDownload(MidPageController.sContext,
                        statKeyInstalling, statKeyInstalled, null, null,
                        mDownloadInstallBundule);
            } else {
                QBFileDownloadManager.getInstance().startDownload(mContext,
                        statKeyInstalling, statKeyInstalled, "",
                        mQbDownloadListener, mQbInstallListener, bundle);
            }
        }
    }

    /**
     * Same three-way choice as downloadQB, but with no Wi-Fi check; the fallback branch calls
     * startDownload rather than installDownloadFile.
     */
    private void installQB(Bundle bundle, String statKeyInstalling,
                           String statKeyInstalled) {
        if (mIntent != null) {
            QBFileDownloadManager.getInstance().installDownloadFile(MidPageController.sContext,
                    statKeyInstalling, statKeyInstalled,
                    mDownloadInstallBundule);
        } else if (mCurrentUrlProvider != null) {
            QBFileDownloadManager.getInstance().installDownloadFile(MidPageController.sContext,
                    statKeyInstalling, statKeyInstalled,
                    mDownloadInstallBundule);
        } else {
            QBFileDownloadManager.getInstance().startDownload(mContext,
                    statKeyInstalling, statKeyInstalled,
                    "", mQbDownloadListener, mQbInstallListener, bundle);
        }
    }

    /**
     * Call on a thread that has a Looper: the no-argument Handler binds to the current thread's
     * looper. Posting defers the automatic download until the current message finishes, so the
     * click listener below is set before it starts.
     */
    public void handleDownload(final Bundle bundle, String keyInstalling,
                               String keyInstalled, final String reportDownload,
                               final String reportSetup, final String click) {
        mDownloadInstallBundule = bundle;
        final String statKeyInstalling = keyInstalling;
        final String statKeyInstalled = keyInstalled;
        boolean isQbDownloaded = QBFileDownloadManager.getInstance().isQBDownloaded();
        // An automatic download is queued only when allowed by updateData and the file is not
        // already downloaded; downloadQB still drops it when not on Wi-Fi.
        if (mIsAllowAutoDownload && !isQbDownloaded) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    downloadQB(bundle, statKeyInstalling, statKeyInstalled);
                }
            });
        }
        // The click statistic is reported before the action; an empty or null click key skips it.
        setActClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(click)) {
                    TBSStatManager.getInstance().userBehaviorStatistics(click);
                }
                handleClick(bundle, reportDownload, reportSetup,
                        statKeyInstalling, statKeyInstalled);
            }
        });
    }

    /**
     * Chooses one of three actions in priority order: launch the installed app, install an already
     * downloaded file, or download. For example, with the app not installed, no file downloaded
     * and a mobile connection, it reports reportDownload and opens the confirm dialog.
     */
    public void handleClick(final Bundle bundle, String reportDownload,
                            String reportSetup, final String statKeyInstalling,
                            final String statKeyInstalled) {
        boolean isQbDownloaded = QBFileDownloadManager.getInstance().isQBDownloaded();
        LogUtils.d("MINIQBfile", "handleClick,isQbDownloaded=" + isQbDownloaded);
        // The installed-app check comes first, so a downloaded file is never reinstalled while the
        // app is present.
        if (MidPageController.isFileAppInstalled()) {
            if (!TextUtils.isEmpty(reportSetup)) {
                TBSStatManager.getInstance().userBehaviorStatistics(reportSetup);
            }
            dismiss();

            if (mIntent != null) {
                MidPageController.getInstance().callQBActivity(MidPageController.sContext, mIntent);
            } else {
                MidPageController.getInstance().callQBActivity(MidPageController.sContext);
            }

        } else if (isQbDownloaded) {
            dismiss();

            installQB(bundle, statKeyInstalling, statKeyInstalled);
        } else {
            // Cleared before every new download attempt so a retry in whenDownloadFailed only
            // follows a download the user confirmed on mobile data.
            mDownloadStartWithMobileNetwork = false;
            if (!TextUtils.isEmpty(reportDownload)) {
                TBSStatManager.getInstance().userBehaviorStatistics(reportDownload);
            }
            // With no connection only a toast is shown and nothing is started.
            if (!Apn.isNetworkConnected()) {
                MttToaster.show("网络已断开", Toast.LENGTH_SHORT);
            } else {
                if (Apn.isWifiMode()) {
                    downloadQB(bundle, statKeyInstalling, statKeyInstalled);
                } else {
                    // On a non-Wi-Fi connection the download waits for explicit confirmation;
                    // downloadQB cannot be reused here because it refuses to start off Wi-Fi.
                    final TBSCheckBoxDialog dialog = new TBSCheckBoxDialog(getContext(),
                            TESResources.getResourceContext(), false);
                    dialog.setTitle("当前处于移动数据网络，确定下载？");
                    dialog.setLeftButtonText("取消", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setRightButtonText("下载", 0xFFF44837,
                            new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Set before starting the download so that a failure reported
                                    // for it sees the flag and whenDownloadFailed can retry over
                                    // Wi-Fi.
                                    mDownloadStartWithMobileNetwork = true;
                                    if (mIntent != null) {
                                        QBFileDownloadManager.getInstance().
                                                startDownload(MidPageController.sContext,
                                                        statKeyInstalling, statKeyInstalled, null, null,
                                                        mIntent,
                                                        mDownloadInstallBundule);
                                    } else if (mCurrentUrlProvider != null) {
                                        QBFileDownloadManager.getInstance().startDownload(MidPageController.sContext,
                                                statKeyInstalling, statKeyInstalled, null, null,
                                                mDownloadInstallBundule);
                                    } else {
                                        QBFileDownloadManager.getInstance().startDownload(mContext,
                                                statKeyInstalling, statKeyInstalled, "",
                                                mQbDownloadListener, mQbInstallListener, bundle);
                                    }
                                    // The button is disabled to block repeat clicks only while a
                                    // connection remains; onDownloadPause, onDownloadFailed and
                                    // onDownloadSucess enable it again.
                                    if (mTvArcBtn != null && Apn.isNetworkConnected()) {
                                        mTvArcBtn.setEnabled(false);
                                    }
                                    dialog.dismiss();
                                }
                            });
                    // Only the two buttons close the dialog, so the flag is set only by an
                    // explicit choice.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setIsDayMode(BaseUiManager.getInstance().isDayMode());
                    dialog.show();
                }
            }
        }
    }

    /**
     * Must follow updateData, which creates the listener this registers.
     */
    public void addDownloadListener() {
        QBFileDownloadManager.getInstance().registerQBDownloadListener(mQbDownloadListener);
    }

    /**
     * Only a finished download changes the button; other states are left as they are.
     */
    public void updateButtonStatus() {
        if (QBFileDownloadManager.getInstance().isQBDownloaded()) {
            setProgress(100);
            mTvArcBtn.setText("升级");
        }
    }


    /**
     * Registers the same listener as addDownloadListener, so it has the same dependency on
     * updateData.
     */
    @SuppressLint("NewApi")
    public void show() {
        QBFileDownloadManager.getInstance().registerQBDownloadListener(mQbDownloadListener);
    }


    public void dismiss() {
    }

    public void setActClickListener(OnClickListener clickListener) {
        if (mTvArcBtn != null) {
            mTvArcBtn.setOnClickListener(clickListener);
        }
    }

    /**
     * Applies only when the button is in style 14; in other styles the value is ignored. The
     * overlays are invalidated with postInvalidate, which may be called from any thread.
     */
    public void setProgress(int progress) {
        if (mTvArcBtn.getStyle() == 14) {
            mTvArcBtn.setProgress(progress);
            mlTextView.postInvalidate();
            mrTextView.postInvalidate();
        }
    }

    /**
     * Null or empty input keeps the previous description.
     */
    public void updateDescInfo(String[] info) {
        if (info != null && info.length > 0) {
            mDesc = info;
        }
    }

    /**
     * A null banner keeps the previous one.
     */
    public void updateBanner(Drawable banner) {
        if (banner != null) {
            mBanner = banner;
        }
    }

    /**
     * The listener is kept for the fallback download paths and also registered with the manager at
     * once.
     */
    public void setInstallListener(final QBInstallListener installListener) {
        this.mQbInstallListener = installListener;
        QBFileDownloadManager.getInstance().registerQBInstallListener(mQbInstallListener);
    }

    /**
     * During a silent download the bar is left untouched; otherwise a finished download shows 100
     * and an unfinished one shows the manager's current progress.
     */
    private void initProgress() {
        if (!QBFileDownloadManager.getInstance().isSilentDownloading()) {
            if (QBFileDownloadManager.getInstance().isQBDownloaded()) {
                setProgress(100);
            } else {
                setProgress(QBFileDownloadManager.getInstance().getQBDownloadProgress());
            }
        }
    }

    private void initDownloadListener() {
        // Every callback posts its work to mHandler, so view changes run on the main thread in the
        // order the manager reports them.
        this.mQbDownloadListener = new QBDownloadListener() {
            @Override
            public void onDownloadStart(boolean isSlient) {
                // Disables the button and shows the in-progress label on the button and both
                // overlays, making the overlays visible.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mTvArcBtn != null) {
                            mTvArcBtn.setEnabled(false);
                            mTvArcBtn.setText(mArcTitleStatus1);
                        }
                        mlTextView.setText(mArcTitleStatus1);
                        mrTextView.setText(mArcTitleStatus1);
                        mlTextView.setVisibility(View.VISIBLE);
                        mrTextView.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onDownloadProgress(final boolean isSlient, final int progress) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Silent progress never moves the bar; only a visible download in the
                        // range 1 to 100 does.
                        if (isSlient) {
                            if (progress == 0) {

                            }
                        } else {
                            if (progress == 0) {

                            } else if (progress > 0 && progress <= 100) {
                                // The style must be switched before setProgress, which ignores
                                // other styles. For example, progress 40 on a style-13 button sets
                                // style 14, then shows 40.
                                if (getArcBtnType() != 14) {
                                    setArcBtnType(14);
                                }
                                setProgress(progress);
                                if (progress == 100) {
                                    dismiss();
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onDownloadPause(boolean isSlient, int progress) {
                // A paused download re-enables the button so the user can click again.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mTvArcBtn != null) {
                            mTvArcBtn.setEnabled(true);
                        }
                    }
                });
            }

            @Override
            public void onDownloadResume(boolean isSlient, int progress) {
                // Resuming disables the button again, matching the state set at start.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mTvArcBtn != null) {
                            mTvArcBtn.setEnabled(false);
                        }
                    }
                });
            }

            @Override
            public void onDownloadFailed(final boolean isSlient, Bundle params) {
                // The failure handling runs before the button is re-enabled, and the params bundle
                // is not read.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        whenDownloadFailed();
                        if (mTvArcBtn != null) {
                            mTvArcBtn.setEnabled(true);
                        }
                    }
                });
            }

            @Override
            public void onDownloadSucess(boolean isSlient, String filePath, Bundle params) {
                // Forces the bar to 100 even if the last progress callback reported less.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setProgress(100);
                        if (mTvArcBtn != null) {
                            mTvArcBtn.setEnabled(true);
                        }
                        dismiss();
                    }
                });
            }
        };
    }

    /**
     * A retry is tried only when the device is on Wi-Fi and the failed download had been confirmed
     * over mobile data; the flag is cleared first, so a download can be retried at most once this
     * way. Without a stored bundle or mid page, or when startDownload returns anything but 1, the
     * panel is dismissed.
     */
    protected void whenDownloadFailed() {
        if (Apn.isWifiMode() && mDownloadStartWithMobileNetwork) {
            mDownloadStartWithMobileNetwork = false;
            String statKeyInstalling = "AWTQB07";
            String statKeyInstalled = "AWTQB08";
            if (mDownloadInstallBundule == null || MidPageController.mMidPage == null) {
                dismiss();
            } else {
                int startResult = QBFileDownloadManager.getInstance().startDownload(MidPageController.sContext,
                        statKeyInstalling, statKeyInstalled, null, null,
                        mCurrentUrlProvider, mDownloadInstallBundule);
                if (1 == startResult) {

                } else {
                    dismiss();
                }
            }
        } else {
            dismiss();
        }
    }

    /**
     * Unregisters only when this view's context and the stored context share an application
     * context, but always drops the listener, so later show or addDownloadListener calls pass
     * null.
     */
    public void releaseMemory() {
        if (mContext != null && getContext() != null && mContext.getApplicationContext() == getContext().getApplicationContext() && mQbDownloadListener != null) {
            QBFileDownloadManager.getInstance().unregisterQBDownloadListener(mQbDownloadListener);
        }
        mQbDownloadListener = null;
    }

    /**
     * Returns 1 when the button has not been built yet.
     */
    public int getArcBtnType() {
        return mTvArcBtn == null ? 1 : mTvArcBtn.getStyle();
    }

    public void setArcBtnType(int type) {
        if (mTvArcBtn != null) {
            mTvArcBtn.setStyle(type);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // After the children draw, a mask covers the whole view when not in day mode. It is
        // created once and kept, but its bounds are reset on every draw so it follows size
        // changes.
        if (!BaseUiManager.getInstance().isDayMode()) {
            if (mMask == null) {
                mMask = new ColorDrawable(0x80000000);
            }
            mMask.setBounds(0, 0, getWidth(), getHeight());
            mMask.draw(canvas);
        }
    }

    @Override
    public void onSwitched(View switchBtn, boolean isSwitchOn) {
        // The new state is persisted before the switch is redrawn.
        SharePreferenceUtils.putUpdateQbWifiControlStatus(mContext, isSwitchOn);
        if (isSwitchOn) {
            mSwitchBtn.initButton(true);
        } else {
            mSwitchBtn.initButton(false);
        }
    }
}
