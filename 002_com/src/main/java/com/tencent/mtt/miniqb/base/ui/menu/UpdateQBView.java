/*
 * Builds a full-screen dialog view that offers to download, install or open a companion app, and
 * keeps its action button in step with download-manager callbacks. updateData stores the layout
 * inputs and then calls initUI, initProgress and initDownloadListener in that order.
 * handleDownload then wires the button click, and show wraps the view in a DialogBase and
 * registers the listener. The flag mForceQbDownload decides, inside every helper, whether
 * QBDownloadManager or QBFileDownloadManager is used, so it should be set before updateData.
 * Listener callbacks are posted to a main-thread handler, where they move the button into progress
 * style, retry once after a failure, or dismiss the dialog.
 */
package com.tencent.mtt.miniqb.base.ui.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlabex.tencent.common.http.Apn;
import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.basemodule.ui.MttToaster;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.TBSCheckBoxDialog;
import com.tencent.mtt.miniqb.basemodule.ui.dialog.interfaces.DialogBase;
import com.tencent.mtt.miniqb.download.business.qb.CurrentUrlProvider;
import com.tencent.mtt.miniqb.download.business.qb.QBDownloadListener;
import com.tencent.mtt.miniqb.download.business.qb.QBDownloadManager;
import com.tencent.mtt.miniqb.download.business.qb.QBFileDownloadManager;
import com.tencent.mtt.miniqb.download.business.qb.QBInstallListener;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ProgressTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBStyledButtonView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBSwitch;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.tencent.mtt.miniqb.utils.SharePreferenceUtils;
import com.tencent.mtt.miniqb.utils.UIUtils;

/**
 * The view is its own QBSwitch listener, so toggling the Wi-Fi footer switch reaches onSwitched,
 * which saves the choice to shared preferences.
 */
public class UpdateQBView extends LinearLayout implements QBSwitch.OnSwitchListener {
    /**
     * Set by updateData. When true, initUI adds the footer with the auto-download switch;
     * otherwise it adds a white filler that takes the remaining height.
     */
    boolean mIsWifiFooter;
    /**
     * May be null. Every startDownload and installDownloadFile overload calls it before handing
     * work to a download manager.
     */
    DownloadCallback mCallback;

    /**
     * Frame that holds the action button and the two progress text overlays. All three share one
     * set of MATCH_PARENT params, so they sit on top of each other.
     */
    protected FrameLayout progressLayout;
    /**
     * Null until initUI runs. setProgress, updateButtonStatus and show use it without a null
     * check, so they need initUI to have run first.
     */
    public QBStyledButtonView mTvArcBtn;
    /**
     * Overlay text made visible while a non-silent download is running. It is passed to the button
     * together with mrTextView.
     */
    public ProgressTextView mlTextView;
    public ProgressTextView mrTextView;

    /**
     * True from the constructor. It decides whether a finished download, or a click that opens the
     * installed app, also closes the dialog.
     */
    boolean mDismissWhenDownloadOK;
    /**
     * Starts false and can only be switched on through setForceQbDownload. It routes every
     * download, install and query helper to QBDownloadManager instead of QBFileDownloadManager.
     */
    boolean mForceQbDownload;

    
    /**
     * Idle button label. updateData replaces it according to whether the app is installed or
     * already downloaded.
     */
    String mArcTitle;
    /**
     * Label shown on the button and both overlays while a download is in progress.
     */
    String mArcTitleStatuString;

    protected Context mContext = null;
    protected TextView mTitleTv; // 标题
    protected ImageView mBackIv; // back图标
    /**
     * Created by show and null before that, so the back button and dismiss check it before
     * closing.
     */
    protected DialogBase mDialog;
    /**
     * Stat keys reported on download start and on success, but only when non-empty. The
     * constructor sets both to empty, so nothing is reported until setDownloadStat is called.
     */
    String mStatKeyDownloadStart;
    String mStatKeyDownloadSuccess;

    /**
     * True only when updateData receives isWifi=true while Apn reports Wi-Fi mode at that moment.
     * In that case handleDownload posts an automatic download if nothing has been downloaded yet.
     */
    boolean mIsAllowAutoDownload;

    String mTitle;
    String mContentTitle;
    /**
     * Pixel width given to the banner image in initUI. The image height wraps its content.
     */
    int mBannerWidth;
    int mBannerHeight;
    String[] mDesc;
    Drawable mBanner;
    /**
     * Night-mode overlay. dispatchDraw creates it lazily the first time it draws in night mode.
     */
    Drawable mMask;
    /**
     * These margins are pixel values that initUI applies directly to the content title,
     * description lines and progress frame.
     */
    int mContentTitleTopMargin;
    int mContentTitleBottomMargin;
    int mDescTopMargin;
    int mArcTopMargin;
    int mArcBottomMargin;
    /**
     * Created by initDownloadListener. dismiss sets it back to null, so after a dismiss, later
     * register or unregister calls pass null until updateData builds a new listener.
     */
    private QBDownloadListener mQbDownloadListener = null;
    private QBInstallListener mQbInstallListener = null;

    /**
     * mIntent, then mCurrentUrlProvider, then the listener overload: this is the order of
     * precedence every download and install path uses to pick what to hand the manager.
     */
    private CurrentUrlProvider mCurrentUrlProvider = null;
    private Intent mIntent = null;
    /**
     * Set by handleDownload. It is passed to the intent and provider overloads, and
     * whenDownloadFailed only retries when it is non-null.
     */
    private Bundle mDownloadInstallBundule = null;

    /**
     * Set to true only when the user confirms the mobile-data dialog. Each new click-start and
     * each retry clears it again. whenDownloadFailed uses it to allow exactly one retry once the
     * device is on Wi-Fi.
     */
    private boolean mDownloadStartWithMobileNetwork = false;

    /**
     * Bound to the main looper. Download callbacks may arrive on other threads, so they post all
     * view work through this handler.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Packs the three launch parameters into a Bundle. The position goes in as a decimal string,
     * so position 3 is stored as "3".
     */
    public static Bundle createLaunchQBBundle(int position, String feature, String button) {
        Bundle launchBundle = new Bundle();
        launchBundle.putString("param_key_positionid", Integer.toString(position));
        launchBundle.putString("param_key_featureid", feature);
        launchBundle.putString("param_key_functionid", button);
        return launchBundle;
    }

    /**
     * Same as the three-argument version, with the download channel added under its own key.
     */
    public static Bundle createLaunchQBBundle(int position, String feature, String button, String channelID) {
        Bundle launchBundle = new Bundle();
        launchBundle.putString("param_key_positionid", Integer.toString(position));
        launchBundle.putString("param_key_featureid", feature);
        launchBundle.putString("param_key_functionid", button);
        launchBundle.putString("param_key_download_channel", channelID);
        LogUtils.d("miniqbfile", "channelID= "+channelID);
        return launchBundle;
    }


    /**
     * Returns null when MidPageController has no window manager, so callers must handle a null
     * bundle. Otherwise the position is read from the current window, with fixed feature and
     * function values.
     */
    public static Bundle createLaunchQBBundle() {
        Bundle launchBundle = null;

        if (MidPageController.getInstance().getWindowManager() != null) {
            launchBundle = new Bundle();
            launchBundle.putString("param_key_positionid",
                        Integer.toString(MidPageController.getInstance().getWindowManager()
                                .getCurrentPositionId()));
            launchBundle.putString("param_key_featureid",
                    "MiniQB");
            launchBundle.putString("param_key_functionid",
                    "0101");
        }
        return launchBundle;
    }

    public void setData(String lefthIc) {

    }

    public void setData(String lefthIc, String versionTextColor) {

    }

    public void notifyQBVersion(String qbVersion) {

    }

    /**
     * One-way switch. updateData, setInstallListener, show and the helpers read the flag at call
     * time, so calls made before it still use QBFileDownloadManager.
     */
    public void setForceQbDownload() {
        mForceQbDownload = true;
    }

    /**
     * Either key may be null or empty. An empty key makes the matching report a no-op.
     */
    public void setDownloadStat(String downloadStart, String downloadSuccess) {
        mStatKeyDownloadStart = downloadStart;
        mStatKeyDownloadSuccess = downloadSuccess;
    }

    /**
     * Sets the defaults only; no child views exist until updateData calls initUI. mContext keeps
     * the constructor context, and dismiss compares its application context with the view's.
     */
    public UpdateQBView(Context context) {
        super(context);
        this.mDismissWhenDownloadOK = true;
        this.mForceQbDownload = false;

        mArcTitle = "升级";

        mArcTitleStatuString = "升级中...";

        mIsAllowAutoDownload = false;

        mStatKeyDownloadStart = "";

        mStatKeyDownloadSuccess = "";

        mDismissWhenDownloadOK = true;

        this.mContext = context;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {

    }

    protected void notifyQBInstalled() {

    }

    public void setClickOpenThirdListener(View.OnClickListener l) {


    }

    /**
     * Does nothing before initUI creates the button. handleDownload replaces any listener set
     * here.
     */
    public void setActClickListener(View.OnClickListener l){
        if (mTvArcBtn != null) {
            mTvArcBtn.setOnClickListener(l);
        }
    }
    /**
     * Must run before handleDownload and show, because it creates the button and the download
     * listener they depend on. The label is chosen as follows: if the app is installed, it reads
     * the "open" text; else if the package is already downloaded, the upgrade text; otherwise the
     * current mArcTitle is kept.
     */
    public void updateData(String titleName,
                           String contentTitle,
                           String[] desc,
                           Drawable img,
                           int topMargin,
                           int boottomMargin,
                           int descMargin,
                           int buttonTopMargin,
                           int buttonBottomMargin,
                           int bannerWidth,
                           int bannerHeight,
                           boolean isWifiFooterStyle,
                           boolean isWifi,
                           CurrentUrlProvider currentUrlProvider,
                           Intent intent ) {
        mTitle = titleName;
        mContentTitle = contentTitle;
        mDesc = desc;
        mBanner = img;
        mContentTitleTopMargin = topMargin;
        mContentTitleBottomMargin = boottomMargin;
        mDescTopMargin = descMargin;
        mArcTopMargin = buttonTopMargin;
        mArcBottomMargin = buttonBottomMargin;
        mBannerHeight = bannerHeight;
        mBannerWidth = bannerWidth;
        mIsWifiFooter = isWifiFooterStyle;
        // Auto-download needs both the caller's request and Wi-Fi right now. For example,
        // isWifi=true on cellular gives false.
        mIsAllowAutoDownload = Apn.isWifiMode() ? isWifi : false ;
        mCurrentUrlProvider = currentUrlProvider;
        mIntent = intent;
        if( isFileAppInstalled() ) {
            mArcTitle = "打开";
        } else if( isQBDownloaded() ) {
            mArcTitle = "升级";
        }

        // Order matters: initUI creates mTvArcBtn, which initProgress's setProgress dereferences,
        // and initDownloadListener creates the listener that show registers.
        initUI();
        initProgress();
        initDownloadListener();
    }
    /**
     * Ignores null or empty arrays. The new lines only appear the next time initUI builds the
     * layout.
     */
    public void updateDescInfo(String[] desc) {
        if(desc != null && desc.length > 0) {
            mDesc = desc;
        }
    }

    /**
     * A null drawable is ignored. Like updateDescInfo, this only affects the next initUI.
     */
    public void updateBanner(Drawable background) {
        if(background != null) {
            mBanner = background;
        }
    }

    public void setCallback(DownloadCallback callback) {
        mCallback = callback;
    }

    /**
     * Appends children to this vertical layout in order: a 48dp title bar, the white content block
     * with banner, title, description lines and the progress frame, and then either the Wi-Fi
     * footer or a white filler.
     */
    protected void initUI() {
        this.setBackgroundColor(Color.parseColor("#fff2f2f2"));
        this.setOrientation(VERTICAL);

        FrameLayout titleLayout = new FrameLayout(getContext());
        LayoutParams titleParmas = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(48));
        this.addView(titleLayout, titleParmas);
        titleLayout.setBackgroundColor(Color.WHITE);
        /** back键，充满整个高度 */
        this.mBackIv = new ImageView(getContext());
        this.mBackIv.setImageDrawable(UIUtils
                .addStateDrawable("x5_midpage_update_qb_back_normal",
                        "x5_midpage_update_qb_back_pressed",
                        "x5_midpage_update_qb_back_pressed"));
        this.mBackIv.setScaleType(ImageView.ScaleType.CENTER);
        FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(MidPageUtils.dp2px(32),
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The back icon is 32dp wide, fills the bar height, and sits 16dp from the left edge.
        backParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        backParams.leftMargin = MidPageUtils.dp2px(16);
        titleLayout.addView(this.mBackIv, backParams);
        // The back button closes the dialog directly instead of calling dismiss(). The listener is
        // still unregistered, by the dismiss listener that show installs.
        this.mBackIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });

        /** title */
        this.mTitleTv = new TextView(getContext());
        this.mTitleTv.setText(mTitle);
        this.mTitleTv.setTextColor(Color.parseColor("#ff242424"));
        this.mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(18));
        FrameLayout.LayoutParams titleLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLp.gravity = Gravity.CENTER;
        titleLayout.addView(this.mTitleTv, titleLp);




        LinearLayout contentLayout = new LinearLayout(getContext());
        LayoutParams contentLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.setBackgroundColor(Color.WHITE);
        contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contentLayout.setOrientation(VERTICAL);
        this.addView(contentLayout, contentLp);


        ImageView logIv = new ImageView(getContext());
        logIv.setScaleType(ImageView.ScaleType.CENTER);
        // The banner is set as the background, so it is stretched to mBannerWidth and the wrapped
        // height.
        logIv.setBackgroundDrawable(mBanner);
        LayoutParams logLp = new LayoutParams(mBannerWidth, LayoutParams.WRAP_CONTENT);
        logLp.gravity = Gravity.CENTER_HORIZONTAL;
        contentLayout.addView(logIv, logLp);

        TextView logTitleTv = new TextView(getContext());
        logTitleTv.setText(mContentTitle);
        logTitleTv.setTextColor(Color.parseColor("#ff242424"));
        logTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(18));
        LayoutParams logTitleLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        logTitleLp.gravity = Gravity.CENTER_HORIZONTAL;
        logTitleLp.topMargin = mContentTitleTopMargin;
        logTitleLp.bottomMargin = mContentTitleBottomMargin;
        // Without a content title, its bottom margin moves onto the banner, so the spacing before
        // the descriptions stays the same.
        if( mContentTitle != null ) {
            contentLayout.addView(logTitleTv, logTitleLp);
        }
        else {
            logLp.bottomMargin = mContentTitleBottomMargin;
        }


        // Adds one grey line per entry, each with mDescTopMargin above it. The loop stops at the
        // first null or empty entry, so {"a", "", "b"} shows only "a".
        if(mDesc != null && mDesc.length > 0) {
            for(int i = 0; i < mDesc.length; i++) {
                TextView logDesTv = new TextView(getContext());
                if(TextUtils.isEmpty(mDesc[i])) {
                    break;
                }
                logDesTv.setText(mDesc[i]);
                logDesTv.setTextColor(Color.parseColor("#ff8f8f8f"));
                logDesTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(15));
                LayoutParams logDesLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                logDesLp.gravity = Gravity.CENTER_HORIZONTAL;
                logDesLp.topMargin = mDescTopMargin;
                contentLayout.addView(logDesTv, logDesLp);
            }
        }

        // The progress frame is 40dp high with 40dp side margins; the button and overlay text size
        // is 16dp.
        int progressBarH = MidPageUtils.dp2px(40);
        int progressArcTextSize = MidPageUtils.dp2px(16);

        progressLayout = new FrameLayout(getContext());
        LayoutParams progressParmas = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, progressBarH);
        progressParmas.topMargin = mArcTopMargin;
        progressParmas.bottomMargin = mArcBottomMargin;
        progressParmas.leftMargin = MidPageUtils.dp2px(40);
        progressParmas.rightMargin = MidPageUtils.dp2px(40);
        contentLayout.addView(progressLayout, progressParmas);



        // Style 11 is used only when a non-silent download is running; any other case, including a
        // silent download, gets style 13 and the idle label.
        int type = 0;
        if(isQBDownloading() && !QBFileDownloadManager.getInstance().isSilentDownloading()) {
            type = 11;
        }
        else {
            type = 13;
        }

        mTvArcBtn = new QBStyledButtonView(getContext(), type);
        FrameLayout.LayoutParams tvActBtnLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        tvActBtnLP.gravity = Gravity.CENTER_HORIZONTAL;
        mTvArcBtn.setLayoutParams(tvActBtnLP);
        mTvArcBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,progressArcTextSize);
        if (isQBDownloading() && !QBFileDownloadManager.getInstance().isSilentDownloading()) {
            mTvArcBtn.setText(mArcTitleStatuString);
        } else {
            mTvArcBtn.setText(mArcTitle);
        }
        progressLayout.addView(mTvArcBtn);


        // Starts invisible. onDownloadStart makes it visible with the status text.
        mrTextView = new ProgressTextView(mContext);
        mrTextView.setLayoutParams(tvActBtnLP);
        mrTextView.setGravity(Gravity.CENTER);
        mrTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,progressArcTextSize);
        mrTextView.setTextColor(TESResources.getColor("theme_common_color_b1"));
        if (isQBDownloading() && !QBFileDownloadManager.getInstance().isSilentDownloading()) {
            mrTextView.setText(mArcTitleStatuString);
        } else {
            mrTextView.setText(mArcTitle);
        }
        mrTextView.setVisibility(View.INVISIBLE);
        progressLayout.addView(mrTextView);

        // Visible from the start only when a non-silent download is already under way, so
        // reopening the dialog mid-download shows the status at once.
        mlTextView = new ProgressTextView(mContext);
        mlTextView.setLayoutParams(tvActBtnLP);
        mlTextView.setGravity(Gravity.CENTER);
        mlTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,progressArcTextSize);
        mlTextView.setText(mArcTitle);
        mlTextView.setTextColor(TESResources.getColor("theme_common_color_a5"));
        if (isQBDownloading() && !QBFileDownloadManager.getInstance().isSilentDownloading()) {
            mlTextView.setText(mArcTitleStatuString);
            mlTextView.setVisibility(View.VISIBLE);
        } else {
            mlTextView.setVisibility(View.INVISIBLE);
        }
        // Both overlays are registered with the button before being added on top of it in the
        // frame.
        mTvArcBtn.setHightLightlText(mlTextView,mrTextView);

        progressLayout.addView(mlTextView);




       // Footer: a hairline, a 16dp gap, a second hairline, a 48dp row with the label and switch,
       // and a closing hairline.
       if(mIsWifiFooter) {
            LinearLayout line = new LinearLayout(getContext());
            // The 0.33dp hairlines go through MidPageUtils.dp2px, like the other sizes.
            LayoutParams lineLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(0.33f));
            line.setBackgroundColor(0xFFD5D5D5);
            this.addView(line, lineLp);

            LinearLayout line1 = new LinearLayout(getContext());
            line1.setBackgroundColor(0xFFD5D5D5);
            LayoutParams line1Lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(0.33f));
            line1Lp.setMargins(0, MidPageUtils.dp2px(16), 0, 0);
            this.addView(line1, line1Lp);


           LinearLayout toolbarLayout = new LinearLayout(getContext());
           LayoutParams toolbarLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(48));
           toolbarLayout.setOrientation(HORIZONTAL);
           toolbarLayout.setBackgroundColor(Color.WHITE);
           this.addView(toolbarLayout, toolbarLp);

           mWifiTv = new TextView(getContext());
           LinearLayout.LayoutParams clearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
           clearParams.gravity = Gravity.CENTER_VERTICAL;
           mWifiTv.setTextColor(UIUtils.createColorStateList(Color.parseColor("#ff333333"),
                   Color.parseColor("#ff4c9afa"), Color.parseColor("#ff4c9afa"), Color.parseColor("#80333333")));
           mWifiTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(16));
           mWifiTv.setText("Wi-Fi下自动下载升级安装包");
           mWifiTv.setPadding(UIUtils.dp2px(24, getContext()), 0, MidPageUtils.dp2px(24), 0);
           toolbarLayout.addView(mWifiTv, clearParams);


           mSwitchBtn = new QBSwitch(getContext());
           LinearLayout.LayoutParams switchLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
           switchLp.gravity = Gravity.CENTER_VERTICAL;
           switchLp.rightMargin = MidPageUtils.dp2px(24);
           mSwitchBtn.setLayoutParams(switchLp);
           toolbarLayout.addView(mSwitchBtn);
           // The switch takes this view's id.
           mSwitchBtn.setId(this.getId());
           mSwitchBtn.setOnSwitchListener(this);
           // The switch starts from the saved preference, which onSwitched writes.
           boolean status = SharePreferenceUtils.getUpdateQbWifiControlStatus(mContext);
           mSwitchBtn.initButton(status);

           LinearLayout line2 = new LinearLayout(getContext());
           LayoutParams line2Lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(0.33f));
           line2.setBackgroundColor(0xFFD5D5D5);
           this.addView(line2, line2Lp);
       } else {
           // With MATCH_PARENT height, the white filler takes up the space below the content
           // block.
           LinearLayout line = new LinearLayout(getContext());
           LayoutParams lineLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
           line.setBackgroundColor(Color.WHITE);
           this.addView(line, lineLp);
       }
    }

    /**
     * Acts only in Wi-Fi mode; on any other network it does nothing. The intent and provider paths
     * use MidPageController.sContext and mDownloadInstallBundule. The listener path uses mContext,
     * the bundle argument and an empty status.
     */
    private void downloadQB(final Bundle bundle,final String statKeyInstalling,final String statKeyInstalled) {
        if (Apn.isWifiMode()) {
            if (mIntent != null) {
                startDownload(MidPageController.sContext, statKeyInstalling, statKeyInstalled, null, null, mIntent, mDownloadInstallBundule);
            } else if (mCurrentUrlProvider != null) {
                startDownload(MidPageController.sContext, statKeyInstalling, statKeyInstalled, null, null, mCurrentUrlProvider, mDownloadInstallBundule);
            } else {
                startDownload(mContext, statKeyInstalling, statKeyInstalled, "", mQbDownloadListener, mQbInstallListener, bundle);
            }
        }
    }

    /**
     * Unlike downloadQB, this does not check the network. When there is neither an intent nor a
     * provider, it falls back to the listener overload of startDownload.
     */
    private void installQB(final Bundle bundle,final String statKeyInstalling,final String statKeyInstalled) {
        if (mIntent != null) {
            installDownloadFile(MidPageController.sContext, statKeyInstalling, statKeyInstalled, mIntent, mDownloadInstallBundule);
        } else if (mCurrentUrlProvider != null) {
            installDownloadFile(MidPageController.sContext, statKeyInstalling, statKeyInstalled, mCurrentUrlProvider, mDownloadInstallBundule);
        } else {
            startDownload(mContext, statKeyInstalling, statKeyInstalled, "", mQbDownloadListener, mQbInstallListener, bundle);
        }
    }

    /**
     * Stores the bundle for later retries and snapshots isQBDownloaded once. Each click then uses
     * that snapshot, while installation and download-in-progress are checked again on every click.
     */
    public void handleDownload(final Bundle bundle,String keyInstalling,String keyInstalled,final String reportDownload, final String reportSetup,final String click) {
        mDownloadInstallBundule = bundle;
        final String statKeyInstalling = keyInstalling;
        final String statKeyInstalled = keyInstalled;
        final boolean isQbDownloaded = isQBDownloaded();
        LogUtils.d("MINIQBfile", "handleDownload:");


        // new Handler() binds to the calling thread's looper, so this method must be called on a
        // thread that has one. Posting lets the auto-download run after the current work on that
        // thread.
        if (mIsAllowAutoDownload && !isQbDownloaded) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    downloadQB(bundle, statKeyInstalling, statKeyInstalled);
                }
            });
        }
        // Click flow: report the click key; if installed, open the app; if downloaded at the time
        // handleDownload ran, install; if a download is running, cancel it; otherwise start a
        // download subject to the network state.
        this.setActClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if( !TextUtils.isEmpty(click) ) {
                    TBSStatManager.getInstance().userBehaviorStatistics(click);
                }
                LogUtils.d("MINIQBfile", "updateQBView,onClick:isQbDownloaded=" + isQbDownloaded);
                // Installed case. The setup key is reported and the dialog is optionally closed.
                // Then the app is launched with mIntent if there is one, else the install listener
                // is notified, else the app is launched without an intent.
                if (isFileAppInstalled()) {
                    if( !TextUtils.isEmpty(reportSetup) ) {
                        TBSStatManager.getInstance().userBehaviorStatistics(reportSetup);
                    }
                    LogUtils.d("MINIQBfile", "updateQBView,onClick mDismissWhenDownloadOK is " + mDismissWhenDownloadOK);
                    if (mDismissWhenDownloadOK) {
                        dismiss();
                    }
                    LogUtils.d("MINIQBfile", "updateQBView,onClick:1");
                    if (mIntent != null) {
                        MidPageController.getInstance().callQBActivity(MidPageController.sContext, mIntent);
                    } else if (mQbInstallListener != null) {
                        mQbInstallListener.onInstallFinished();
                    } else {
                        MidPageController.getInstance().callQBActivity(MidPageController.sContext);
                    }


                } else {
                    // The dialog is closed before installing, so the install proceeds without this
                    // view on screen.
                    if (isQbDownloaded) {
                        dismiss();
                        installQB(bundle, statKeyInstalling, statKeyInstalled);
                    }
                    else {
                        LogUtils.d("MINIQBfile", "updateQBView,onClick:2");
                        // The cancel goes to QBDownloadManager whichever manager mForceQbDownload
                        // selects.
                        if (isQBDownloading()) {
                            QBDownloadManager.getInstance().cancelDownload();
                        } else {
                            // Cleared here because this start is not a confirmed mobile-data start
                            // unless the dialog below sets it again.
                            mDownloadStartWithMobileNetwork = false;
                            if (!TextUtils.isEmpty(reportDownload)) {
                                TBSStatManager.getInstance().userBehaviorStatistics(reportDownload);
                            }
                            // No connection shows a toast. Wi-Fi downloads straight away. Any
                            // other connected network asks for confirmation first.
                            if (!Apn.isNetworkConnected()) {
                                MttToaster.show("网络已断开", Toast.LENGTH_SHORT);
                            } else if (Apn.isWifiMode()) {
                                downloadQB(bundle, statKeyInstalling, statKeyInstalled);
                            }
                            else {
                                // Confirmation dialog shown for mobile data. "Cancel" only closes
                                // it; "Download" starts the download directly, bypassing
                                // downloadQB's Wi-Fi check.
                                final TBSCheckBoxDialog dialog = new TBSCheckBoxDialog(getContext(), TESResources.getResourceContext(), false);
                                dialog.setTitle("当前处于移动数据网络，确定下载？");
                                dialog.setLeftButtonText("取消", new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (dialog != null)
                                            dialog.dismiss();
                                    }
                                });
                                dialog.setRightButtonText("下载", 0xFFF44837, new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Marking this start lets whenDownloadFailed retry once if
                                        // the device later moves to Wi-Fi.
                                        mDownloadStartWithMobileNetwork = true;
                                        if (mIntent != null) {
                                            startDownload(MidPageController.sContext, statKeyInstalling, statKeyInstalled, null, null, mIntent, mDownloadInstallBundule);
                                        } else if (mCurrentUrlProvider != null) {
                                            startDownload(MidPageController.sContext, statKeyInstalling, statKeyInstalled, null, null, mCurrentUrlProvider, mDownloadInstallBundule);
                                        } else {
                                            startDownload(mContext, statKeyInstalling, statKeyInstalled, "", mQbDownloadListener, mQbInstallListener, bundle);
                                        }
                                        // The button is disabled only while still connected, so
                                        // the user can tap again if the connection has already
                                        // dropped.
                                        if (mTvArcBtn != null) {
                                            if (Apn.isNetworkConnected()) {
                                                mTvArcBtn.setEnabled(false);
                                            }
                                        }

                                        if (dialog != null)
                                            dialog.dismiss();
                                    }
                                });
                                // Touching outside does not close the dialog; the user must choose
                                // one of the two buttons.
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setIsDayMode(BaseUiManager.getInstance().isDayMode());
                                dialog.show();
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Registers the current listener with the manager that mForceQbDownload selects. show does the
     * same, so calling both registers it twice with that manager.
     */
    public void addDownloadListener() {
        if( mForceQbDownload ) {
            QBDownloadManager.getInstance().registerQBDownloadListener(mQbDownloadListener);
        } else {
            QBFileDownloadManager.getInstance().registerQBDownloadListener(mQbDownloadListener);
        }
    }


    /**
     * When the package is downloaded, fills the progress and restores the idle label. The fill
     * only shows if the button is already in style 14.
     */
    public void updateButtonStatus() {
        if( isQBDownloaded() ) {
            setProgress(100);
            mTvArcBtn.setText(mArcTitle);
        }
    }


    /**
     * Must follow updateData, because it registers mQbDownloadListener and may write to mTvArcBtn.
     */
    @SuppressLint("NewApi")
    public void show() {

        Context themeContext = TESResources.getThemeContextWrapper( this.getContext(), "x5_dialogTheme");

        mDialog = new DialogBase(themeContext) {
            @Override
            public boolean onKeyUp(int keyCode, KeyEvent event) {
                return super.onKeyUp(keyCode, event);
            }


            @Override
            public void onContentChanged() {
                LogUtils.d("DialogBase", "onContentChanged");
            }
        };
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background and MATCH_PARENT width and height make the view cover
        // the whole window.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            setFitsSystemWindows(true);
            this.setBackgroundColor(Color.parseColor("#fff2f2f2"));
        }
        mDialog.getWindow().setContentView(this);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mDialog.getWindow().setAttributes(lp);
        // Every way of closing the dialog, whether the back icon, dismiss() or a system dismiss,
        // unregisters the listener here.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mQbDownloadListener != null) {
                    unregisterQBDownloadListener(mQbDownloadListener);
                }
            }
        });
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        // The listener is registered only after the dialog is shown, and the downloaded state is
        // applied right after that, so a finished download appears at once.
        mDialog.show();
        registerQBDownloadListener(mQbDownloadListener);
        //将当前进度显示出来
        if(isQBDownloaded()) {
            setProgress(100);
            mTvArcBtn.setText(mArcTitle);
        }

    }


    protected void forceDownloadQB() {

    }

    /**
     * Forwards to the notifyQBInstalled hook.
     */
    public void onQBInstalled() {
        notifyQBInstalled();
    }
    /**
     * One-shot retry. If the failed download was confirmed on mobile data and the device is now on
     * Wi-Fi, and a bundle and mid page exist, it restarts through the provider overload with fixed
     * stat keys and clears the flag. Any other outcome, including a start result other than 1,
     * closes the dialog. A second failure therefore always dismisses.
     */
    protected void whenDownloadFailed() {
        if (Apn.isWifiMode()&&mDownloadStartWithMobileNetwork) {

            String statKeyInstalling = "AWTQB07";
            String statKeyInstalled = "AWTQB08";
            mDownloadStartWithMobileNetwork = false;
            if (mDownloadInstallBundule != null && MidPageController.mMidPage != null) {
                if (1 != startDownload(MidPageController.sContext, statKeyInstalling, statKeyInstalled, null, null, mCurrentUrlProvider, mDownloadInstallBundule)) {
                    dismiss();
                }
            } else {
                dismiss();
            }
        } else {
            dismiss();
        }
    }

    /**
     * The listener is unregistered and the dialog closed only when mContext and the view context
     * share an application context. mQbDownloadListener is cleared in every case, so later callers
     * can no longer unregister it.
     */
    public void dismiss(){
        if( mContext != null && getContext() != null &&
                mContext.getApplicationContext() == getContext().getApplicationContext() ) {
            if (mQbDownloadListener != null) {
                unregisterQBDownloadListener(mQbDownloadListener);
            }
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }
        mQbDownloadListener = null;
    }


    /**
     * Acts only in button style 14; in any other style the progress value is dropped. After the
     * update, the button's own background is set again and all three views are invalidated.
     * postInvalidate may be called off the main thread.
     */
    public void setProgress(int progress) {
        if(mTvArcBtn.getStyle() == 14){
            mTvArcBtn.setProgress(progress);
            Drawable btnb = mTvArcBtn.getBackground();
            mTvArcBtn.setBackgroundDrawable(btnb);
            mTvArcBtn.postInvalidate();
            mlTextView.postInvalidate();
            mrTextView.postInvalidate();
        }

    }
    /**
     * Switches the button to style 14 first so that setProgress takes effect. For example, a
     * button in style 13 given 40 becomes style 14 and then shows 40.
     */
    protected void toProgress(int progress) {
        if(getArcBtnType() != 14) {
            setArcBtnType(14);
        }
        setProgress(progress);
    }


    /**
     * Saves the new state for the next initUI, then re-initialises the switch to match the value
     * it reported.
     */
    @Override
    public void onSwitched(View switchBtn, boolean isSwitchOn) {
        SharePreferenceUtils.putUpdateQbWifiControlStatus(mContext, isSwitchOn);
        if(isSwitchOn) {
            mSwitchBtn.initButton(true);
        }
        else {
            mSwitchBtn.initButton(false);
        }
    }

    /**
     * All the query helpers below route by mForceQbDownload in the same way as the download and
     * install helpers.
     */
    boolean isQBDownloaded() {
        return mForceQbDownload ? QBDownloadManager.getInstance().isQBDownloaded() :
                QBFileDownloadManager.getInstance().isQBDownloaded();
    }

    public boolean isQBDownloading() {
        return mForceQbDownload ? QBDownloadManager.getInstance().isQBDownloading() :
                QBFileDownloadManager.getInstance().isQBDownloading();
    }
    /**
     * With the flag set, this checks for the full app; otherwise it checks for the file app that
     * the default manager serves.
     */
    boolean isFileAppInstalled() {
        return mForceQbDownload ? MidPageController.isQbAppInstalled() : MidPageController.isFileAppInstalled();
    }
    /**
     * Provider overload. The status and downloadListener arguments are ignored and nulls are
     * passed on, so progress reaches this view only through the listener registered by show.
     */
    int startDownload(Context context, String statKeyInstalling, String statKeyInstalled, String status,
                             QBDownloadListener downloadListener, CurrentUrlProvider urlProvider, Bundle bundle) {
        if( mCallback != null ) {
            mCallback.onDownloadStart();
        }
        return mForceQbDownload ? QBDownloadManager.getInstance().startDownload(context, statKeyInstalling, statKeyInstalled, null, null, urlProvider, bundle) :
                        QBFileDownloadManager.getInstance().startDownload(context, statKeyInstalling, statKeyInstalled, null, null, urlProvider, bundle);
    }

    /**
     * Intent overload. It forwards the same way and also drops status and downloadListener.
     */
    int startDownload(Context context, String statKeyInstalling, String statKeyInstalled, String status,
                             QBDownloadListener downloadListener, Intent intent, Bundle bundle) {
        if( mCallback != null ) {
            mCallback.onDownloadStart();
        }
        return mForceQbDownload ? QBDownloadManager.getInstance().startDownload(context, statKeyInstalling, statKeyInstalled, null, null, intent, bundle) :
                QBFileDownloadManager.getInstance().startDownload(context, statKeyInstalling, statKeyInstalled, null, null, intent, bundle);
    }

    /**
     * The only overload that forwards the download and install listeners to the manager, always
     * with an empty status.
     */
    int startDownload(Context context, String statKeyInstalling, String statKeyInstalled, String status,
                      QBDownloadListener downloadListener, QBInstallListener installListener, Bundle bundle) {
        if( mCallback != null ) {
            mCallback.onDownloadStart();
        }
        return mForceQbDownload ? QBDownloadManager.getInstance().startDownload(context, statKeyInstalling, statKeyInstalled, "", downloadListener, installListener, bundle):
                QBFileDownloadManager.getInstance().startDownload(context, statKeyInstalling, statKeyInstalled, "", downloadListener, installListener, bundle) ;

    }

    /**
     * Installing also fires mCallback.onDownloadStart before the manager is called.
     */
    void installDownloadFile(Context context, String statKeyInstalling, String statKeyInstalled, Intent intent,  Bundle bundle) {
        if( mCallback != null ) {
            mCallback.onDownloadStart();
        }
        if( mForceQbDownload ) {
            QBDownloadManager.getInstance().installDownloadFile(context, statKeyInstalling, statKeyInstalled, intent, bundle);
        } else {
            QBFileDownloadManager.getInstance().installDownloadFile(context, statKeyInstalling, statKeyInstalled, intent, bundle);
        }
    }

    void installDownloadFile(Context context, String statKeyInstalling, String statKeyInstalled,  CurrentUrlProvider currentUrlProvider, Bundle bundle) {
        if( mCallback != null ) {
            mCallback.onDownloadStart();
        }
        if( mForceQbDownload ) {
            QBDownloadManager.getInstance().installDownloadFile(context, statKeyInstalling, statKeyInstalled, currentUrlProvider, bundle);
        } else {
            QBFileDownloadManager.getInstance().installDownloadFile(context, statKeyInstalling, statKeyInstalled, currentUrlProvider, bundle);
        }
    }

    void registerQBDownloadListener(QBDownloadListener listener) {
        if( mForceQbDownload ) {
            QBDownloadManager.getInstance().registerQBDownloadListener(listener);
        } else {
            QBFileDownloadManager.getInstance().registerQBDownloadListener(listener);
        }
    }

    void unregisterQBDownloadListener(QBDownloadListener listener) {
        if( mForceQbDownload ) {
            QBDownloadManager.getInstance().unregisterQBDownloadListener(listener);
        } else {
            QBFileDownloadManager.getInstance().unregisterQBDownloadListener(listener);
        }
    }

    /**
     * Registers with the manager selected at this moment. A later setForceQbDownload does not move
     * the listener to the other manager.
     */
    public void setInstallListener(QBInstallListener l){
        mQbInstallListener = l;

        if( mForceQbDownload ) {
            QBDownloadManager.getInstance().registerQBInstallListener(mQbInstallListener);
        } else {
            QBFileDownloadManager.getInstance().registerQBInstallListener(mQbInstallListener);
        }
    }


    /**
     * Overridable source of the starting progress used by initProgress.
     */
    protected int getInitDownloadProgress() {
        return getQBDownloadProgress();
    }

    int getQBDownloadProgress() {
        return mForceQbDownload ? QBDownloadManager.getInstance().getQBDownloadProgress() :
                QBFileDownloadManager.getInstance().getQBDownloadProgress();
    }

    protected void downloadSuccess() {

    }

    /**
     * Skipped while a silent download runs, so the bar stays untouched. Otherwise it shows 100 for
     * a finished package or the manager's current progress, and only visibly when the button is in
     * style 14.
     */
    protected void initProgress() {

        if( !QBFileDownloadManager.getInstance().isSilentDownloading()) {
            if (isQBDownloaded()) {
                setProgress(100);
            } else {
                setProgress(getInitDownloadProgress());
            }
        }
    }
    /**
     * Builds a new listener object each time it is called. Every callback does its view work on
     * mHandler, because managers may call from other threads.
     */
    protected void initDownloadListener() {

        mQbDownloadListener = new QBDownloadListener() {
            @Override
            public void onDownloadStart(boolean isSilentDownload) {
                Log.i("FileReaderView", "initDownloadListener:start");
                if( !TextUtils.isEmpty(mStatKeyDownloadStart) ) {
                    TBSStatManager.getInstance().userBehaviorStatistics(mStatKeyDownloadStart);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mTvArcBtn != null) {
                            mTvArcBtn.setEnabled(false);
                            mTvArcBtn.setText(mArcTitleStatuString);
                        }
                        mlTextView.setText(mArcTitleStatuString);
                        mlTextView.setVisibility(View.VISIBLE);
                        mrTextView.setText(mArcTitleStatuString);
                        mrTextView.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onDownloadProgress(boolean isSilentDownload, int progress) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isSilentDownload && progress == 0) {
                        }
                        if (!isSilentDownload && progress > 0 && progress <= 100) {
                            toProgress(progress);
                            if (progress == 100) {
                                if (!TextUtils.isEmpty(mStatKeyDownloadSuccess)) {
                                    TBSStatManager.getInstance().userBehaviorStatistics(mStatKeyDownloadSuccess);
                                }
                                dismiss();
                                downloadSuccess();
                            }
                        }
                    }
                });
            }

            @Override
            public void onDownloadPause(boolean isSilentDownload, int progress) {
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
            public void onDownloadResume(boolean isSilentDownload, int progress) {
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
            public void onDownloadFailed(boolean isSilentDownload, Bundle extra) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        whenDownloadFailed();
                    }
                });
            }

            @Override
            public void onDownloadSucess(boolean isSilentDownload, String downloadPath, Bundle extra) {
                Log.i("FileReaderView", "initDownloadListener:onDownloadSucess");
                if( !TextUtils.isEmpty(mStatKeyDownloadSuccess) ) {
                    TBSStatManager.getInstance().userBehaviorStatistics(mStatKeyDownloadSuccess);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setProgress(100);
                        if( mDismissWhenDownloadOK ) {
                            Log.d("FileReaderView", "UpdateQBView dismiss   mDismissWhenDownloadOK is "+ mDismissWhenDownloadOK);
                            dismiss();
                        }
                        downloadSuccess();
                    }
                });

            }
        };
    }
    /**
     * Returns 1 when no button exists yet; otherwise returns the button's current style.
     */
    public int getArcBtnType() {
        return mTvArcBtn == null ? 1 : mTvArcBtn.getStyle();
    }
    /**
     * Does nothing before initUI creates the button.
     */
    public void setArcBtnType(int type) {
        if(mTvArcBtn != null) {
            mTvArcBtn.setStyle(type);
        }
    }

    /**
     * Fired whenever this view hands a start or an install to a download manager.
     */
    public interface DownloadCallback {
        void onDownloadStart();
    }

    private TextView mWifiTv;
    public QBSwitch mSwitchBtn;
    public static final int MSG_UPDATE_DOWNLOAD_DATA = 10;
    public static final int MSG_NOTIFY_DATA_CHANGE = 11;
    public static final int MSG_EXIT_EDIT_MODE = 12;

    /**
     * Children are drawn first; in night mode a black layer with alpha 128 of 255, about half
     * opacity, is then drawn over the whole view. The bounds are reset on every draw so the mask
     * follows size changes.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Log.d("progressbutton","text dispatchDraw");
        if (!BaseUiManager.getInstance().isDayMode()) {
            if( mMask == null ) {
                mMask = new ColorDrawable(Color.argb(128, 0, 0, 0));
            }
            mMask.setBounds(0, 0, getWidth(), getHeight());
            mMask.draw(canvas);
        }
    }
}
