/*
 * Builds the white, vertical panel that offers the QB download for a zip-type file. It shows a
 * logo, a name, version, update time and developer, a progress-style download button, a secondary
 * button and two links that open web pages. Progress arrives through setProgress or toProgress.
 * mQBDownloaded and mQBDownloadCancel track whether a visible download is running and whether the
 * user cancelled it, so progress ticks after a cancel are ignored. Every click on the download
 * button is forwarded to mTvArcBtn once these flags are updated, and user actions and state
 * changes are reported through upload as beacon stats tagged with the file extension.
 */
package com.tencent.mtt.miniqb.base.ui.menu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

public class UpdateZipQBView3 extends UpdateQBView {
    private String TAG = "UpdateZipQBView3";
    private String mQBVersion = "";
    private String mUpdateTime = "";
    private TextView mTextViewPrivatePolicy;
    private TextView mTextViewAppRight;
    /**
     * Event name used for most stats from this view; setProgress reports under a different event
     * name.
     */
    private final String UPLOAD = "miniqb_fileoperation";
    public QBStyledButtonView mOpenThirdBtn;
    /**
     * The visible button that draws both the label and the fill; mTvArcBtn is never placed in this
     * layout and only receives the clicks forwarded from here.
     */
    DownloadButton mDownloadButton = null;
    private ZipDialog mZipDialog = null;
    private TextView mTextViewVersion;
    private TextView mTextViewDeveloper;
    private String mFileExt = "";
    /**
     * Starts true, meaning no visible download is in progress; only an in-range progress tick in
     * setProgress sets it false.
     */
    private boolean mQBDownloaded = true;
    private boolean mQBDownloadCancel = false;    //用户点击取消下载后置位，之后忽略进度回调
    private boolean mInstallDetainEnable = false; //安装后挽留
    /**
     * Stores the file extension that is attached as p1 to the download-related stats, and clears
     * the inherited mDismissWhenDownloadOK flag.
     */
    public UpdateZipQBView3(Context context, String ext){
        super(context);
        mFileExt = ext;
        mDismissWhenDownloadOK = false;
    }

    @Override
    public void setData(String qbVersion) {
        mQBVersion = qbVersion;
    }

    /**
     * mQBVersion and mUpdateTime are read only when initUI builds the text views, so values set
     * after that do not change the displayed text.
     */
    @Override
    public void setData(String qbVersion, String updateTime) {
        mQBVersion = qbVersion;
        mUpdateTime = updateTime;
    }

    /**
     * Only updates the field; a version label that is already built keeps its old text.
     */
    @Override
    public void notifyQBVersion(String qbVersion) {
        mQBVersion = qbVersion;
    }

    @Override
    protected void initUI() {
        // The grey shows only where the white container added below does not cover the view.
        setBackgroundColor(Color.parseColor("#fff2f2f2"));
        setOrientation(LinearLayout.VERTICAL);

        mlTextView = new ProgressTextView(getContext());
        mrTextView = new ProgressTextView(getContext());

        // 标题区域
        LinearLayout.LayoutParams titleFLP = null;
        titleFLP = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            MidPageUtils.dp2px(48));
        FrameLayout mtitleLayout = new FrameLayout(getContext());
        mtitleLayout.setBackgroundColor(Color.WHITE);
        {
            // 返回按钮
            mBackIv = new ImageView(getContext());
            // Pressed and the third state share one drawable, so the icon changes only between
            // normal and pressed.
            mBackIv.setImageDrawable(UIUtils.addStateDrawable("x5_midpage_update_qb_back_normal", "x5_midpage_update_qb_back_pressed", "x5_midpage_update_qb_back_pressed"));
            mBackIv.setScaleType(ImageView.ScaleType.CENTER);
            FrameLayout.LayoutParams flpBack = new FrameLayout.LayoutParams(MidPageUtils.dp2px(32), LayoutParams.MATCH_PARENT);
            flpBack.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            flpBack.leftMargin = MidPageUtils.dp2px(16);
            mtitleLayout.addView(mBackIv, flpBack);
            mBackIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes the inherited mDialog if one is set; with none set, the back icon
                    // does nothing.
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                }
            });

            //标题
            mTitleTv = new TextView(this.getContext());
            mTitleTv.setText(mTitle);
            Log.d(TAG,"mTitle is " + mTitle);
            mTitleTv.setTextColor(Color.parseColor("#ff242424"));
            mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, MidPageUtils.dp2px(18));

            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            flp.gravity = Gravity.CENTER;
        }

        /*
       加载内容
        */

        LinearLayout container = new LinearLayout(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        container.setBackgroundColor(Color.WHITE);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container, lp);

        //logo
        ImageView imageViewLogo = new ImageView(getContext());
        imageViewLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Logo image comes from the inherited mBanner drawable; a fixed 68dp square holds it.
        imageViewLogo.setBackgroundDrawable(mBanner);
        LinearLayout.LayoutParams logoLp = new LinearLayout.LayoutParams(MidPageUtils.dp2px(68), MidPageUtils.dp2px(68));
        logoLp.gravity = Gravity.CENTER_HORIZONTAL;
        logoLp.topMargin = mContentTitleTopMargin;
        container.addView(imageViewLogo, logoLp);

        //标题
        TextView tv = new TextView(getContext());
        mContentTitle = "QQ浏览器";
        tv.setText(mContentTitle);
        tv.setTextColor(Color.parseColor("#ff000000"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        {
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            llp.gravity = Gravity.CENTER_HORIZONTAL;
            llp.topMargin = MidPageUtils.dp2px(10);
            llp.bottomMargin = MidPageUtils.dp2px(4);
            if (mContentTitle != null) {
                container.addView(tv, llp);
            } else {
                logoLp.bottomMargin = mContentTitleBottomMargin;
            }
        }

        //版本
        TextView qbVersion = new TextView(getContext());
        // Concatenation happens once here, so an empty mQBVersion leaves only the label prefix.
        qbVersion.setText("版本:"+mQBVersion);
        qbVersion.setTextColor(Color.parseColor("#66000000"));
        qbVersion.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        {
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            llp.gravity = Gravity.CENTER_HORIZONTAL;
            llp.topMargin = MidPageUtils.dp2px(10);
            container.addView(qbVersion, llp);
        }

        //更新时间
        TextView qbUtime = new TextView(getContext());
        qbUtime.setText("更新时间:"+mUpdateTime);
        qbUtime.setTextColor(Color.parseColor("#66000000"));
        qbUtime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        {
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            llp.gravity = Gravity.CENTER_HORIZONTAL;
            llp.topMargin = MidPageUtils.dp2px(5);
            container.addView(qbUtime, llp);
        }

        //开发者
        TextView qbDevloper = new TextView(getContext());
        qbDevloper.setText("开发者: 样例工作室");
        qbDevloper.setTextColor(Color.parseColor("#66000000"));
        qbDevloper.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        {
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            llp.gravity = Gravity.CENTER_HORIZONTAL;
            llp.topMargin = MidPageUtils.dp2px(5);
            container.addView(qbDevloper, llp);
        }

        // Shared sizes for the progress area; its row is 40dp tall, matching the button placed
        // inside it.
        int barHeight = MidPageUtils.dp2px(40);
        int barMargin = MidPageUtils.dp2px(16);

        progressLayout = new FrameLayout(getContext());
        {
            LinearLayout.LayoutParams lpProgress = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, barHeight);
            lpProgress.topMargin = mArcTopMargin;
            lpProgress.leftMargin = MidPageUtils.dp2px(40);
            lpProgress.rightMargin = MidPageUtils.dp2px(40);
            container.addView(progressLayout, lpProgress);
        }

        //添加按钮
        if(isFileAppInstalled()){
            mArcTitle = "打开";
        }else if(isQBDownloaded()){
            mArcTitle = TESResources.getString("reader_unsupport_progress_zip_txt");
        }else{
            mArcTitle = "下载QQ浏览器使用";
        }

        mArcTitleStatuString = "取消下载";
        mTvArcBtn = new QBStyledButtonView(this.getContext());
        mDownloadButton = new DownloadButton(this.getContext());

        FrameLayout.LayoutParams tvActBtnLP = new FrameLayout.LayoutParams(MidPageUtils.dp2px(184), MidPageUtils.dp2px(40));
        tvActBtnLP.gravity = Gravity.CENTER;
        mDownloadButton.setLayoutParams(tvActBtnLP);
        // A download that is already running and not silent shows the cancel label instead; a
        // silent download keeps the normal label.
        if(isQBDownloading() && !QBFileDownloadManager.getInstance().isSilentDownloading()){
            // A progress of 1.00f draws the bar completely filled, which is how the idle button
            // looks.
            mDownloadButton.setTextAndProgress(mArcTitleStatuString, 1.00f);
            Log.d(TAG,"mArcTitleStatuString is " + mArcTitleStatuString);
        }else{
            mDownloadButton.setTextAndProgress(mArcTitle, 1.00f);
            Log.d(TAG,"mArcTitle is " + mArcTitle);
        }

        // Clicking during a visible download counts as a cancel. Either way the stat is sent first
        // and the click is then forwarded to mTvArcBtn, so mTvArcBtn's handler sees the updated
        // flags.
        mDownloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //下载中点击视为取消，之后统一转发给 mTvArcBtn
                upload(UPLOAD,"QBDownload_click",mFileExt);
                // No visible download is running, so any earlier cancel is cleared and later
                // progress ticks will update the button again.
                if (mQBDownloaded){
                    mQBDownloadCancel = false;
                }else{
                    // Cancel path: progress ticks are ignored from here on, and the button and
                    // secondary text are reset to their idle look at once, without waiting for a
                    // callback.
                    mQBDownloadCancel = true;
                    mQBDownloaded = true;
                    mOpenThirdBtn.setTextColor(Color.parseColor("#66000000"));
                    mDownloadButton.setTextAndProgress(mArcTitle, 1.00f);
                }
                mTvArcBtn.performClick();
            }
        });
        progressLayout.addView(mDownloadButton);

        //下方按钮区域
        LinearLayout lineShape = new LinearLayout(getContext());
        LinearLayout.LayoutParams llShape = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(110));
        llShape.leftMargin = MidPageUtils.dp2px(40);
        llShape.rightMargin = MidPageUtils.dp2px(40);
        container.addView(lineShape, llShape);
        lineShape.setBackgroundColor(Color.WHITE);

        // Secondary button with empty text; setClickOpenThirdListener attaches its click handler
        // after initUI has created it.
        mOpenThirdBtn = new QBStyledButtonView(this.getContext());
        LinearLayout.LayoutParams lpThirdLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lpThirdLp.gravity = Gravity.CENTER_HORIZONTAL;
        mOpenThirdBtn.setLayoutParams(lpThirdLp);
        mOpenThirdBtn.setTextColor(Color.parseColor("#66000000"));
        mOpenThirdBtn.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        lineShape.addView(mOpenThirdBtn);
        mOpenThirdBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        mOpenThirdBtn.setText("");

        // 100 fails the 0 < progress < 100 check in setProgress, so this call changes no state and
        // leaves the button as set above.
        setProgress(100);

        //下方应用信息
        LinearLayout QBInfoLayout1 = new LinearLayout(getContext());
        LinearLayout.LayoutParams QBInfoLayoutParmas1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, MidPageUtils.dp2px(17));
        QBInfoLayoutParmas1.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        FrameLayout.LayoutParams QBInfoFrameLayoutParmas1 = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, MidPageUtils.dp2px(17));
        QBInfoFrameLayoutParmas1.gravity = Gravity.CENTER;
        QBInfoLayout1.setOrientation(LinearLayout.HORIZONTAL);
        // 14dp converted to pixels and applied with COMPLEX_UNIT_PX, so the link text scales with
        // density instead of the user's font scale.
        int height1 = MidPageUtils.dp2px(14);
        mTextViewAppRight = new TextView(getContext());

        mTextViewAppRight.setTextColor(Color.parseColor("#576B95"));
        mTextViewAppRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, height1);
        mTextViewAppRight.setText("权限详情｜");

        mTextViewAppRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception, for example when no activity can handle the intent, is swallowed
                // after the stat is sent, so the click has no visible effect.
                try {
                    upload(UPLOAD,"AppRight_click","");
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/qbt/help/ios/page/license.html?addressbar=hide"));
                    // Required because getContext() may not be an Activity, and starting an
                    // activity from a non-Activity context needs a new task.
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(it);
                }catch (Exception e){};
            }
        });


        QBInfoLayout1.addView(mTextViewAppRight);

        //应用隐私

        mTextViewPrivatePolicy = new TextView(getContext());
        mTextViewPrivatePolicy.setTextColor(Color.parseColor("#576B95"));
        mTextViewPrivatePolicy.setTextSize(TypedValue.COMPLEX_UNIT_PX, height1);
        mTextViewPrivatePolicy.setText("隐私政策");

        mTextViewPrivatePolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    upload(UPLOAD,"PrivatePolicy_click","");
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/document/priview/2491347092a64d7fa00cbc2bf68fbbbb?addressbar=hide"));
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(it);
                }catch (Exception e){};
            }
        });
        QBInfoLayout1.addView(mTextViewPrivatePolicy);

        FrameLayout fLayout = new FrameLayout(getContext());
        // The wrapping FrameLayout lets the two links, sized to their text, be centred as one row
        // across the full width.
        fLayout.addView(QBInfoLayout1, QBInfoFrameLayoutParmas1);
        container.addView(fLayout, QBInfoLayoutParmas1);

        // Sent every time initUI runs, counting how often the panel is built.
        upload(UPLOAD,"UpdateZipQBView3_show","");
    }

    @Override
    public void setClickOpenThirdListener(OnClickListener listener) {
        // If called before initUI has created the button, the listener is silently dropped.
        if (mOpenThirdBtn != null) {
            mOpenThirdBtn.setOnClickListener(listener);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void toProgress(int progress){
        // Progress reported by the base class goes through the same filter as direct setProgress
        // calls.
        setProgress(progress);
    }

    @Override
    protected void forceDownloadQB() {
        Log.d(TAG,"forceDownloadQB");
        // Starts the same flow as a user click on mTvArcBtn, but bypasses the download button's
        // cancel logic and click stat.
        mTvArcBtn.performClick();
    }

    @Override
    public void setProgress(int progress){
        Log.d(TAG,"setProgress progress is " + progress);
        // Only values strictly between 0 and 100 count, and only when not cancelled; 0, 100 and
        // ticks after a cancel leave the button unchanged.
        if(progress > 0 && progress < 100 && !mQBDownloadCancel){
            mOpenThirdBtn.setTextColor(Color.parseColor("#ffc7c7c7"));
            // Example: progress 37 shows the cancel label with the bar filled to 0.37; the
            // secondary text is greyed out while downloading.
            mDownloadButton.setTextAndProgress(mArcTitleStatuString, progress/100f);
            // This stat is sent on every accepted tick, not just once per download.
            upload("miniqb_file_zip","QBDownloading",mFileExt);
            mQBDownloaded = false;
        }
    }

    @Override
    protected int getInitDownloadProgress(){
        // A progress of 0 is reported as 100, so a download that has not started looks complete;
        // 45 stays 45.
        int progress = getQBDownloadProgress();
        Log.d(TAG,"getInitDownloadProgress is " + ((progress == 0) ? 100 : progress));
        return ((progress == 0) ? 100 : progress);
    }

    @Override
    protected void downloadSuccess () {
        // mQBDownloaded is still true here when no accepted progress tick arrived before success,
        // for example after a cancel or a download that finished unseen; this case gets an extra
        // stat before the common one.
        if(mQBDownloaded){
            upload("miniqb_fileoperation","QBDownload_Downloaded",mFileExt);
        }
        Log.d(TAG,"downloadSuccess");
        upload("miniqb_fileoperation","QBDownload_ok",mFileExt);
        mOpenThirdBtn.setTextColor(Color.parseColor("#66000000"));
        mDownloadButton.setTextAndProgress(mArcTitle, 1.00f);
        // Restores the idle look and resets both flags so that a later download starts from the
        // initial state; also arms mInstallDetainEnable.
        mInstallDetainEnable = true;
        mQBDownloadCancel = false;
        mQBDownloaded = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {

        Log.d(TAG,"onWindowFocusChanged hasFocus is " + hasWindowFocus);
        // Regaining window focus clears mInstallDetainEnable; losing focus leaves it unchanged.
        if (hasWindowFocus) {
            if(mInstallDetainEnable){
                mInstallDetainEnable = false;
            }
        }
    }

    public void dismissFileZipDialog(){
        // Does nothing when no zip dialog is set.
        if(mZipDialog != null){
            mZipDialog.dismiss();
        }
    }

    public void upload(String Event, String action, String p1) {
        // Each call builds a new map with action, p1 and the full mini QB version name, then sends
        // it under the given event name.
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("action", action);
        data.put("p1", p1);
        data.put("miniqbvn", MiniQbInfoUtils.getWholeMiniQbVersionName());
        Log.d(TAG,"upload action is " + action + " p1 is " + p1 + " miniqbvn is " + MiniQbInfoUtils.getWholeMiniQbVersionName());
        TBSStatManager.getInstance().statWithBeacon(Event, data);
    }

    @Override
    protected void notifyQBInstalled(){
        // Installing QB clears mInstallDetainEnable, the same as regaining window focus.
        mInstallDetainEnable = false;
    }

    /**
     * Returns the extension passed to the constructor, which may be null.
     */
    public String getFileExt(){
        return mFileExt;
    }
}
