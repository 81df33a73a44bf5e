/*
 * Builds the screen that offers to download the browser so a zip file can be opened, then tracks
 * that download and reports user actions as stat events. initUI assembles everything in code: a
 * title bar with a close button, a logo, the title and the two description lines, a single
 * download/cancel button, an "open with another app" button, and links to permissions and privacy
 * pages with a version label. Progress, success and install callbacks arrive through the
 * overridden base-class hooks. These hooks share the mQBDownloaded and mQBDownloadCancel flags, so
 * that a download the user cancelled stops driving the button even while progress updates keep
 * coming.
 */
package com.tencent.mtt.miniqb.base.ui.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.stat.TBSStatManager;
import com.tencent.mtt.miniqb.download.business.qb.QBFileDownloadManager;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ProgressTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBStyledButtonView;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.tencent.mtt.miniqb.utils.MiniQbInfoUtils;
import com.tencent.mtt.miniqb.utils.UIUtils;

import java.util.HashMap;

public class UpdateZipQBView2 extends UpdateQBView {
    private String TAG = "UpdateZipQBView2";
    /**
     * The visible download button; its clicks are forwarded to the hidden mTvArcBtn.
     */
    DownloadButton mDownloadButton = null;
    public QBStyledButtonView mOpenThirdBtn;
    private ZipDialog mZipDialog = null;
    private String mFileExt = "";
    private String mQBVersion = "";  // QB版本号
    /**
     * True whenever this view is not showing an in-progress download. It starts true, setProgress
     * clears it, and it is set true again by a cancel click or by downloadSuccess.
     */
    private boolean mQBDownloaded = true;
    /**
     * Once set, setProgress ignores progress values, so the button keeps its idle label until
     * downloadSuccess or a later click clears the flag.
     */
    private boolean mQBDownloadCancel = false; //是否用户点击了取消下载按钮
    /**
     * Raised by downloadSuccess and lowered by notifyQBInstalled or by the window regaining focus.
     */
    private boolean mInstallDetainEnable = false;
    private TextView mTextViewDeveloper;
    private TextView mTextViewAppRight;
    private TextView mTextViewPrivatePolicy;
    private TextView mTextViewVersion;

    public UpdateZipQBView2(Context context, String ext) {
        super(context);

        // Turns off the inherited dismiss flag. The extension is kept and sent as p1 on the
        // download-related stat events.
        mDismissWhenDownloadOK = false;

        mFileExt = ext;
    }

    @Override
    public void setData(String title) {
        // The title argument is used as the version text. It reaches the screen only if this runs
        // before initUI, because initUI copies it into mTextViewVersion once; later changes need
        // notifyQBVersion.
        mQBVersion = title;

    }

    @Override
    public void setData(String title, String titleUrl) {
    }

    @Override
    public void notifyQBVersion(final String version) {
        mQBVersion = version;
        // The caller's thread is not assumed, so the label update is posted to the main looper.
        // initUI must already have created mTextViewVersion by the time the runnable runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mTextViewVersion.setText(mQBVersion);
                mTextViewVersion.invalidate();
            }
        });
    }

    @Override
    protected void initUI() {
        // Builds the whole hierarchy in code. The 48dp title bar goes in first, then a full-size
        // content column that holds every other widget in top-to-bottom order.
        this.setBackgroundColor(Color.parseColor("#fff2f2f2"));
        this.setOrientation(LinearLayout.VERTICAL);

        // The base-class text views are created here even though this layout never adds them.
        mlTextView = new ProgressTextView(getContext());
        mrTextView = new ProgressTextView(getContext());
        // 标题bar
        {
            FrameLayout titleLayout = new FrameLayout(getContext());
            LayoutParams titleParmas = new LayoutParams(LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(48));
            this.addView(titleLayout, titleParmas);
            titleLayout.setBackgroundColor(Color.WHITE);
            // 关闭按钮
            mBackIv = new ImageView(getContext());
            mBackIv.setImageDrawable(UIUtils.addStateDrawable("x5_midpage_update_qb_back_normal", "x5_midpage_update_qb_back_pressed", "x5_midpage_update_qb_back_pressed"));
            mBackIv.setScaleType(ScaleType.CENTER);

            FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(MidPageUtils.dp2px(32), LayoutParams.MATCH_PARENT);
            backParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            backParams.leftMargin = MidPageUtils.dp2px(16);
            titleLayout.addView(mBackIv, backParams);
            mBackIv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Closing only dismisses the hosting dialog when one is attached; otherwise
                    // the tap does nothing.
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                }
            });
            // 标题 名称（未加入布局）

            mTitleTv = new TextView(this.getContext());
            mTitleTv.setText(mTitle);
            Log.d(TAG, "mTitle is " + mTitle);
            mTitleTv.setTextColor(Color.parseColor("#ff242424"));

            mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    MidPageUtils.dp2px(18));
            FrameLayout.LayoutParams titleLp = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            titleLp.gravity = Gravity.CENTER_HORIZONTAL
                    | Gravity.CENTER_VERTICAL;
        }

        {

            // 内容
            LinearLayout contentLayout = new LinearLayout(getContext());
            LayoutParams contentLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            contentLayout.setBackgroundColor(Color.WHITE);
            contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            contentLayout.setOrientation(LinearLayout.VERTICAL);

            this.addView(contentLayout, contentLp);

            // QB Logo
            ImageView logIv = new ImageView(this.getContext());
            logIv.setScaleType(ScaleType.FIT_CENTER);
            logIv.setBackgroundDrawable(mBanner);
            LayoutParams logLp = new LayoutParams(MidPageUtils.dp2px(68),
                    MidPageUtils.dp2px(68));
            logLp.gravity = Gravity.CENTER_HORIZONTAL;
            logLp.topMargin = mContentTitleTopMargin;
            contentLayout.addView(logIv, logLp);
            // Title Waring
            TextView logTitleTv = new TextView(this.getContext());
            logTitleTv.setText(mContentTitle);
            Log.d(TAG, "mContentTitle is " + mContentTitle);
            logTitleTv.setTextColor(Color.parseColor("#ff000000"));
            logTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23);
            LayoutParams logTitleLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            logTitleLp.gravity = Gravity.CENTER_HORIZONTAL;
            logTitleLp.topMargin = MidPageUtils.dp2px(10);
            logTitleLp.bottomMargin = MidPageUtils.dp2px(4);
            // With no content title, the heading is left out and the logo takes the bottom margin
            // instead, so the description still sits a fixed gap below it.
            if (mContentTitle != null) {
                contentLayout.addView(logTitleTv, logTitleLp);
            } else {
                logLp.bottomMargin = mContentTitleBottomMargin;
            }
            // 包大小
            TextView fileSizeDesTv = new TextView(this.getContext());
            // mDesc must hold at least two entries: index 0 is the package-size line and index 1
            // the description.
            fileSizeDesTv.setText(mDesc[0]);
            Log.d(TAG, "mDesc[0] is " + mDesc[0]);
            fileSizeDesTv.setTextColor(Color.parseColor("#66000000"));
            fileSizeDesTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            LayoutParams fileSizeLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            fileSizeLp.gravity = Gravity.CENTER_HORIZONTAL;
            contentLayout.addView(fileSizeDesTv, fileSizeLp);
            // 描述
            TextView logDesTv = new TextView(this.getContext());
            logDesTv.setText(mDesc[1]);
            Log.d(TAG, "mDesc[1] is " + mDesc[1]);
            logDesTv.setTextColor(Color.parseColor("#80000000"));
            logDesTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

            LayoutParams logDesLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            logDesLp.gravity = Gravity.CENTER_HORIZONTAL;
            logDesLp.topMargin = MidPageUtils.dp2px(15);
            contentLayout.addView(logDesTv, logDesLp);

            int h = MidPageUtils.dp2px(40);
            int margin = MidPageUtils.dp2px(16);
            //进度条区域
            {
                // 点击按钮区域
                progressLayout = new FrameLayout(this.getContext());
                LayoutParams progressParmas = new LayoutParams(LayoutParams.MATCH_PARENT, h);
                progressParmas.topMargin = mArcTopMargin;
                progressParmas.leftMargin = MidPageUtils.dp2px(40);
                progressParmas.rightMargin = MidPageUtils.dp2px(40);
                contentLayout.addView(progressLayout, progressParmas);

                // The idle label is "打开" (open) when the file's app is already installed. In both
                // other cases it is the zip progress string resource.
                if (isFileAppInstalled()) {
                    mArcTitle = "打开";
                } else if (isQBDownloaded()) {
                    mArcTitle = TESResources.getString("reader_unsupport_progress_zip_txt");
                } else {
                    mArcTitle = TESResources.getString(
                            "reader_unsupport_progress_zip_txt");
                }
                // The label for the in-progress state; setProgress puts it on the button while a
                // download runs.
                mArcTitleStatuString = "取消下载";
                // 按钮
                mTvArcBtn = new QBStyledButtonView(getContext());

                // 按钮
                mDownloadButton = new DownloadButton(this.getContext());
                FrameLayout.LayoutParams tvActBtnLP = new FrameLayout.LayoutParams(MidPageUtils.dp2px(184),
                        MidPageUtils.dp2px(40));
                tvActBtnLP.gravity = Gravity.CENTER;
                mDownloadButton.setLayoutParams(tvActBtnLP);

                String QBDownloadState = "";
                // Only a foreground download shows the cancel label at startup. A silent
                // background download still shows the idle label.
                boolean isDownloading = isQBDownloading() && (!QBFileDownloadManager.getInstance().isSilentDownloading()); //判断QB是否正在非静默下载
                if (isDownloading) {
                    QBDownloadState = mArcTitleStatuString;
                    Log.d(TAG, "mArcTitleStatuString is " + mArcTitleStatuString);
                } else {
                    QBDownloadState = mArcTitle;
                    Log.d(TAG, "mArcTitle is " + mArcTitle);
                }
                // The button always starts full (1f), whichever label is chosen.
                mDownloadButton.setTextAndProgress(QBDownloadState, 1f);
                mDownloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        upload("miniqb_file_zip", "QBDownload_click", mFileExt);

                        // If no download is showing, the click just clears the cancel flag. If one
                        // is showing, the click counts as a cancel: it raises the flag, marks the
                        // view idle and restores the idle label at full progress at once.
                        if (mQBDownloaded) {
                            mQBDownloadCancel = false;
                        } else {
                            mQBDownloadCancel = true;
                            mQBDownloaded = true;
                            mDownloadButton.setTextAndProgress(mArcTitle, 1f);
                        }
                        // The actual download or cancel work is delegated to mTvArcBtn's click
                        // handling. This runs after the flags are updated, so any progress
                        // callbacks that follow already see the new state.
                        mTvArcBtn.performClick();
                    }
                });

                progressLayout.addView(mDownloadButton);
            }

            // 其他打开方式
            {
                // 其他打开方式
                LinearLayout otherLayout = new LinearLayout(getContext());
                LayoutParams otherParmas = new LayoutParams(LayoutParams.MATCH_PARENT,
                        MidPageUtils.dp2px(110));
                otherParmas.leftMargin = MidPageUtils.dp2px(40);
                otherParmas.rightMargin = MidPageUtils.dp2px(40);
                contentLayout.addView(otherLayout, otherParmas);
                otherLayout.setBackgroundColor(Color.WHITE);

                mOpenThirdBtn = new QBStyledButtonView(getContext());
                LayoutParams thirdLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                thirdLp.gravity = Gravity.CENTER_HORIZONTAL;
                mOpenThirdBtn.setLayoutParams(thirdLp);
                mOpenThirdBtn.setTextColor(Color.parseColor("#66000000"));
                mOpenThirdBtn.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                otherLayout.addView(mOpenThirdBtn);
                mOpenThirdBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                mOpenThirdBtn.setText(TESResources
                        .getString("reader_wx_open_thirdparty"));

            }

            // A value of 100 fails the 0–100 exclusive guard in setProgress, so this call only
            // logs and changes nothing.
            setProgress(100);

            // QB 说明
            {

                LinearLayout QBInfoLayout = new LinearLayout(getContext());
                QBInfoLayout.setOrientation(LinearLayout.VERTICAL);

                LinearLayout QBInfoLayout1 = new LinearLayout(getContext());
                QBInfoLayout1.setOrientation(LinearLayout.HORIZONTAL);

                {
                    //开发者文字
                    int fontSize = 11;
                    mTextViewDeveloper = new TextView(getContext());
                    mTextViewDeveloper.setTextColor(Color.parseColor("#59000000"));
                    mTextViewDeveloper.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(fontSize));
                    mTextViewDeveloper.setText("开发者：示例软件有限公司｜");
                    QBInfoLayout1.addView(mTextViewDeveloper);

                    //app权限
                    mTextViewAppRight = new TextView(getContext());
                    mTextViewAppRight.setTextColor(Color.parseColor("#59000000"));
                    mTextViewAppRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(fontSize));
                    mTextViewAppRight.setText("应用权限｜");
                    mTextViewAppRight.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {

                                upload("miniqb_file_zip", "AppRight_click", "");

                                // A failed launch, for example when no app handles the view
                                // intent, is caught and ignored, so the tap simply has no effect.
                                Intent installIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://static.vendor.example/help/license.html?addressbar=hide"));
                                // NEW_TASK is needed because getContext() may not be an Activity,
                                // and starting an activity from a non-Activity context without it
                                // throws.
                                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getContext().startActivity(installIntent);
                            } catch (Exception e) {
                                //ignore
                            }
                        }
                    });

                    QBInfoLayout1.addView(mTextViewAppRight);

                    //隐私政策
                    mTextViewPrivatePolicy = new TextView(getContext());
                    mTextViewPrivatePolicy.setTextColor(Color.parseColor("#59000000"));
                    mTextViewPrivatePolicy.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(fontSize));
                    mTextViewPrivatePolicy.setText("隐私政策");
                    mTextViewPrivatePolicy.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                upload("miniqb_file_zip", "PrivatePolicy_click", "");

                                Intent installIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.vendor.example/document/preview?addressbar=hide"));
                                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getContext().startActivity(installIntent);
                            } catch (Exception e) {
                                //ignore
                            }
                        }
                    });

                    QBInfoLayout1.addView(mTextViewPrivatePolicy);

                    LayoutParams QBInfoLayoutParmas1 = new LayoutParams(LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(17));
                    QBInfoLayoutParmas1.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

                    // The link row is centred inside a FrameLayout with wrap-content width, so the
                    // three texts stay together in the middle instead of stretching across the
                    // 17dp-high row.
                    FrameLayout.LayoutParams QBInfoFrameLayoutParmas1 =
                            new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, MidPageUtils.dp2px(17));
                    QBInfoFrameLayoutParmas1.gravity = Gravity.CENTER;
                    FrameLayout fLayout = new FrameLayout(getContext());
                    fLayout.addView(QBInfoLayout1, QBInfoFrameLayoutParmas1);
                    contentLayout.addView(fLayout, QBInfoLayoutParmas1);
                }

                {
                    //版本号
                    int fontSize = 11;
                    mTextViewVersion = new TextView(getContext());
                    mTextViewVersion.setTextColor(Color.parseColor("#59000000"));
                    mTextViewVersion.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(fontSize));
                    // This shows whatever mQBVersion holds at build time; notifyQBVersion
                    // refreshes it later.
                    mTextViewVersion.setText(mQBVersion);

                    LayoutParams QBInfoLayoutParmas2 = new LayoutParams(LayoutParams.WRAP_CONTENT, MidPageUtils.dp2px(17));
                    QBInfoLayoutParmas2.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    contentLayout.addView(mTextViewVersion, QBInfoLayoutParmas2);
                }

                LayoutParams QBInfoLayoutParmas = new LayoutParams(LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(34));
                QBInfoLayoutParmas.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            }


            // One "dialog shown" event is sent per initUI call, with the content title as p1.
            upload("miniqb_file_zip", "NewZipDialog_show", mContentTitle);

        }
    }

    @Override
    public void setClickOpenThirdListener(OnClickListener onClickListener) {
        // The guard covers calls made before initUI has created the button; such a listener is
        // dropped, not stored for later.
        if (mOpenThirdBtn != null) {
            mOpenThirdBtn.setOnClickListener(onClickListener);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void toProgress(int progress) {
        setProgress(progress);
    }

    @Override
    protected void forceDownloadQB() {
        Log.d(TAG, "forceDownloadQB");
        // Same delegation as a tap on the download button, but it skips the click stat and leaves
        // the cancel and downloaded flags unchanged.
        mTvArcBtn.performClick();
    }


    @Override
    protected int getInitDownloadProgress() {
        int progress = getQBDownloadProgress();
        Log.d(TAG, "getInitDownloadProgress is " + (progress == 0 ? 100 : progress));
        // A stored progress of 0 is reported as 100, so a view with no download under way starts
        // full. For example, 0 gives 100 and 37 stays 37.
        return progress == 0 ? 100 : progress;
    }

    @Override
    public void setProgress(int progress) {
        Log.d(TAG, "setProgress progress is " + progress);

        // Only values strictly between 0 and 100 update the UI, and only while the user has not
        // cancelled. For example, 45 shows the cancel label at 0.45 fill, while 0, 100 or any
        // value after a cancel is ignored.
        if (progress > 0 && progress < 100 && !mQBDownloadCancel) {
            // Greys out the third-party button text for as long as a download is shown;
            // downloadSuccess restores the normal grey.
            mOpenThirdBtn.setTextColor(Color.parseColor("#ffc7c7c7"));
            mDownloadButton.setTextAndProgress(mArcTitleStatuString, progress / 100f);

            // A QBDownloading event is sent for every accepted progress update, not once per
            // download.
            upload("miniqb_file_zip", "QBDownloading", mFileExt);
            // Marks a download as showing, so the next tap on the download button is treated as a
            // cancel.
            mQBDownloaded = false;
        }
    }

    @Override
    protected void downloadSuccess() {
        // The extra Downloaded event fires only when no accepted progress came before success, or
        // the user had cancelled; QBDownload_ok follows in every case.
        if (mQBDownloaded) {
            upload("miniqb_file_zip", "QBDownload_Downloaded", mFileExt);
        }
        Log.d(TAG, "downloadSuccess");

        upload("miniqb_file_zip", "QBDownload_ok", mFileExt);

        mOpenThirdBtn.setTextColor(Color.parseColor("#66000000"));

        // Puts back the idle label at full fill, replacing the cancel label left by setProgress.
        mDownloadButton.setTextAndProgress(mArcTitle, 1f);

        mInstallDetainEnable = true;
        // Clearing both flags lets a later download drive the button again from scratch.
        mQBDownloadCancel = false;
        mQBDownloaded = true;
    }

    @Override
    protected void notifyQBInstalled() {
        mInstallDetainEnable = false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "onWindowFocusChanged hasFocus is " + hasFocus);
        // Regaining window focus lowers the flag set by downloadSuccess, the same way
        // notifyQBInstalled does.
        if (hasFocus && mInstallDetainEnable) {
            mInstallDetainEnable = false;
        }
    }

    public void dismissFileZipDialog() {
        // Does nothing while mZipDialog is null.
        if (mZipDialog != null) {
            mZipDialog.dismiss();
        }
    }

    public void upload(String Event, String action, String p1) {
        // Each event carries three fields, action, p1 and the full miniqb version name, and is
        // sent under the name given in Event.
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("action", action);
        data.put("p1", p1);
        data.put("miniqbvn", MiniQbInfoUtils.getWholeMiniQbVersionName());

        Log.d(TAG, "upload action is " + action + " p1 is " + p1 + " miniqbvn is " + MiniQbInfoUtils.getWholeMiniQbVersionName());

        // Sending goes through the shared stat manager singleton and returns nothing, so callers
        // get no sign of failure.
        TBSStatManager.getInstance().statWithBeacon(Event, data);
    }

    public String getFileExt() {
        // Returns the extension passed to the constructor, which is also the p1 value on download
        // events.
        return mFileExt;
    }
}
