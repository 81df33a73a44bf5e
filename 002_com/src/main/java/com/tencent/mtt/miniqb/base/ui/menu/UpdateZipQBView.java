/*
 * Builds a vertical panel offering a zip file's next step: a white title bar whose back icon
 * dismisses mDialog, a content block with the banner, an optional content title, two description
 * lines from mDesc, a progress button overlaid by two progress text views, and a second button for
 * opening the file in a third-party app. initUI must run before the progress and download
 * callbacks, because they use the views it creates. Progress reaches the overlay through
 * toProgress and setProgress, which act only on a style-15 button. downloadSuccess restores the
 * action label on all three views, and a show event is reported through upload when the layout is
 * built.
 */
package com.tencent.mtt.miniqb.base.ui.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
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

public class UpdateZipQBView extends UpdateQBView
{
  public QBStyledButtonView mOpenThirdBtn;
  private String TAG = "UpdateZipQBView";

  public UpdateZipQBView(Context context)
  {
    super(context);
  }

  protected void initUI()
  {
    setBackgroundColor(Color.parseColor("#fff2f2f2"));
    // Orientation 1 is LinearLayout.VERTICAL; -1 in the layout params below is MATCH_PARENT and -2
    // is WRAP_CONTENT.
    setOrientation(1);
    FrameLayout titleLayout = new FrameLayout(getContext());
    LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, MidPageUtils.dp2px(48.0F));
    addView(titleLayout, titleParams);
    titleLayout.setBackgroundColor(-1);
    mBackIv = new ImageView(getContext());
    mBackIv.setImageDrawable(UIUtils.addStateDrawable("x5_midpage_update_qb_back_normal", "x5_midpage_update_qb_back_pressed", "x5_midpage_update_qb_back_pressed"));
    mBackIv.setScaleType(ImageView.ScaleType.CENTER);
    FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(MidPageUtils.dp2px(32.0F), -1);
    // Gravity 19 is LEFT (3) plus CENTER_VERTICAL (16), so the back icon sits at the left edge,
    // centred vertically.
    backParams.gravity = 19;
    backParams.leftMargin = MidPageUtils.dp2px(16.0F);
    titleLayout.addView(mBackIv, backParams);
    mBackIv.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        if (mDialog != null)
          mDialog.dismiss();
      }
    });
    mTitleTv = new TextView(getContext());
    mTitleTv.setText(mTitle);
    mTitleTv.setTextColor(Color.parseColor("#ff242424"));
    // Unit 0 is COMPLEX_UNIT_PX, so the size is in pixels, already converted from dp by dp2px; the
    // same applies to every setTextSize(0, ...) below.
    mTitleTv.setTextSize(0, MidPageUtils.dp2px(18.0F));
    FrameLayout.LayoutParams titleLp = new FrameLayout.LayoutParams(-2, -2);
    titleLp.gravity = 17;

    LinearLayout contentLayout = new LinearLayout(getContext());
    LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(-1, -2);
    contentLayout.setBackgroundColor(-1);
    contentLayout.setGravity(1);
    contentLayout.setOrientation(1);
    addView(contentLayout, contentLp);

    ImageView logoIv = new ImageView(getContext());
    logoIv.setScaleType(ImageView.ScaleType.CENTER);
    logoIv.setBackgroundDrawable(mBanner);
    LinearLayout.LayoutParams logoLp = new LinearLayout.LayoutParams(-2, -2);
    logoLp.gravity = 1;
    logoLp.topMargin = mContentTitleTopMargin;
    contentLayout.addView(logoIv, logoLp);

    TextView contentTitleTv = new TextView(getContext());
    contentTitleTv.setText(mContentTitle);
    contentTitleTv.setTextColor(Color.parseColor("#ff242424"));
    contentTitleTv.setTextSize(0, MidPageUtils.dp2px(22.0F));
    LinearLayout.LayoutParams contentTitleLp = new LinearLayout.LayoutParams(-2, -2);
    contentTitleLp.gravity = 1;
    contentTitleLp.topMargin = MidPageUtils.dp2px(10.0F);
    contentTitleLp.bottomMargin = MidPageUtils.dp2px(4.0F);

    // The content title is added only when mContentTitle is non-null; otherwise the logo takes
    // mContentTitleBottomMargin instead, to keep spacing before the description lines.
    if (mContentTitle != null)
      contentLayout.addView(contentTitleTv, contentTitleLp);
    else
      logoLp.bottomMargin = mContentTitleBottomMargin;

    TextView fileSizeTv = new TextView(getContext());
    // mDesc must hold at least two entries, since indexes 0 and 1 are read unguarded.
    fileSizeTv.setText(mDesc[0]);
    fileSizeTv.setTextColor(Color.parseColor("#ff8f8f8f"));
    fileSizeTv.setTextSize(0, MidPageUtils.dp2px(15.0F));
    LinearLayout.LayoutParams fileSizeLp = new LinearLayout.LayoutParams(-2, -2);
    fileSizeLp.gravity = 1;
    contentLayout.addView(fileSizeTv, fileSizeLp);

    TextView descTv = new TextView(getContext());
    descTv.setText(mDesc[1]);
    descTv.setTextColor(Color.parseColor("#ff8f8f8f"));
    descTv.setTextSize(0, MidPageUtils.dp2px(18.0F));
    LinearLayout.LayoutParams descLp = new LinearLayout.LayoutParams(-2, -2);
    descLp.gravity = 1;
    descLp.topMargin = MidPageUtils.dp2px(15.0F);
    contentLayout.addView(descTv, descLp);

    int progressBarHeight = MidPageUtils.dp2px(40.0F);
    int progressTextSize = MidPageUtils.dp2px(16.0F);
    progressLayout = new FrameLayout(getContext());
    LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(-1, progressBarHeight);
    progressParams.topMargin = mArcTopMargin;
    progressParams.leftMargin = MidPageUtils.dp2px(40.0F);
    progressParams.rightMargin = MidPageUtils.dp2px(40.0F);
    contentLayout.addView(progressLayout, progressParams);

    // An installed file app gives the literal open label; both other cases use the same zip
    // progress resource string.
    if (isFileAppInstalled())
      mArcTitle = "打开";
    else if (isQBDownloaded())
      mArcTitle = TESResources.getString("reader_unsupport_progress_zip_txt");
    else
      mArcTitle = TESResources.getString("reader_unsupport_progress_zip_txt");
    mArcTitleStatuString = TESResources.getString("reader_unsupport_progress_zip_downloading_txt");

    int buttonStyle = 15;
    mTvArcBtn = new QBStyledButtonView(getContext(), buttonStyle);
    FrameLayout.LayoutParams arcBtnLp = new FrameLayout.LayoutParams(-1, -1);
    arcBtnLp.gravity = 1;
    mTvArcBtn.setLayoutParams(arcBtnLp);

    this.mTvArcBtn.setTextSize(0, progressTextSize);
    // The downloading status text is shown only when a download is running and is not silent. The
    // same test is repeated for each of the three overlaid views, so they start out with matching
    // text.
    if ((isQBDownloading()) && (!QBFileDownloadManager.getInstance().isSilentDownloading()))
      this.mTvArcBtn.setText(mArcTitleStatuString);
    else
      this.mTvArcBtn.setText(this.mArcTitle);
    this.progressLayout.addView(this.mTvArcBtn);

    // The progress layout is a FrameLayout, so the button, this right-hand text and the left-hand
    // text added after it are stacked in that order, with the last one drawn on top.
    this.mrTextView = new ProgressTextView(this.mContext);
    this.mrTextView.setLayoutParams(arcBtnLp);
    this.mrTextView.setGravity(17);
    this.mrTextView.setTextSize(0, progressTextSize);
    this.mrTextView.setTextColor(TESResources.getColor("reader_unsupport_progress_bar_green_color"));
    if ((isQBDownloading()) && (!QBFileDownloadManager.getInstance().isSilentDownloading()))
      this.mrTextView.setText(mArcTitleStatuString);
    else
      this.mrTextView.setText(mArcTitle);
    this.progressLayout.addView(this.mrTextView);

    this.mlTextView = new ProgressTextView(this.mContext);
    this.mlTextView.setLayoutParams(arcBtnLp);
    this.mlTextView.setGravity(17);
    this.mlTextView.setTextSize(0, progressTextSize);
    this.mlTextView.setText(this.mArcTitle);
    this.mlTextView.setTextColor(TESResources.getColor("theme_common_color_a5"));
    // The left-hand text is visible from the start only during a foreground download; otherwise it
    // stays INVISIBLE (4) until setProgress receives a positive value.
    if ((isQBDownloading()) && (!QBFileDownloadManager.getInstance().isSilentDownloading()))
    {
      this.mlTextView.setText(mArcTitleStatuString);
      this.mlTextView.setVisibility(0);
    }
    else
    {
      this.mlTextView.setVisibility(4);
    }
    // Both overlay text views are handed to the button here, after their text and colours are set.
    this.mTvArcBtn.setHightLightlText(this.mlTextView, this.mrTextView);
    this.progressLayout.addView(this.mlTextView);

    LinearLayout otherLayout = new LinearLayout(getContext());
    LinearLayout.LayoutParams otherParams = new LinearLayout.LayoutParams(-1, progressBarHeight);
    otherParams.topMargin = MidPageUtils.dp2px(14.0F);
    otherParams.leftMargin = MidPageUtils.dp2px(40.0F);
    otherParams.rightMargin = MidPageUtils.dp2px(40.0F);
    contentLayout.addView(otherLayout, otherParams);

    otherLayout.setBackgroundColor(Color.BLUE);
    this.mOpenThirdBtn = new QBStyledButtonView(getContext(), 16);
    LinearLayout.LayoutParams thirdLp = new LinearLayout.LayoutParams(-1, -1);
    thirdLp.gravity = 1;
    this.mOpenThirdBtn.setLayoutParams(thirdLp);
    otherLayout.addView(this.mOpenThirdBtn);

    this.mOpenThirdBtn.setTextSize(0, progressTextSize);
    this.mOpenThirdBtn.setText(TESResources.getString("reader_wx_open_thirdparty"));

    LinearLayout bottomLayout = new LinearLayout(getContext());
    LinearLayout.LayoutParams bottomLp = new LinearLayout.LayoutParams(-1, -1);
    bottomLayout.setBackgroundColor(-1);
    addView(bottomLayout, bottomLp);
    // Runs only after mTvArcBtn and mlTextView exist. With 100 the button fills, and because 100
    // is positive the left text becomes visible, overriding the INVISIBLE set above.
    setProgress(100);
    upload("miniqb_file_zip", "OldZipDialog_show", mContentTitle);
  }

  /**
   * Builds a string map with action, p1 (the given content, which may be null when there is no
   * content title) and the full mini-QB version name, logs it, then sends it under the Event name
   * through the beacon stat manager.
   */
  public void upload(String Event, String action, String content)
  {
    HashMap<String, String> data = new HashMap<>();
    data.put("action", action);
    data.put("p1", content);
    data.put("miniqbvn", MiniQbInfoUtils.getWholeMiniQbVersionName());
    Log.d(this.TAG, "upload action is " + action + " p1 is " + content + " miniqbvn is " + MiniQbInfoUtils.getWholeMiniQbVersionName());
    TBSStatManager.getInstance().statWithBeacon(Event, data);
  }

  /**
   * If called before initUI has created the button, the listener is silently dropped.
   */
  public void setClickOpenThirdListener(View.OnClickListener clickListener)
  {
    if (this.mOpenThirdBtn != null)
      this.mOpenThirdBtn.setOnClickListener(clickListener);
  }

  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  protected void toProgress(int progress)
  {
    setProgress(progress);
  }

  /**
   * Only a style-15 button, the style set in initUI, reacts; any other style ignores the call.
   * Resetting the same background and calling postInvalidate asks for a redraw, and postInvalidate
   * may also be called off the UI thread.
   */
  public void setProgress(int progress)
  {
    if (this.mTvArcBtn.getStyle() == 15)
    {
      this.mTvArcBtn.setProgress(progress);
      Drawable background = this.mTvArcBtn.getBackground();
      this.mTvArcBtn.setBackgroundDrawable(background);
      this.mTvArcBtn.postInvalidate();
      // A progress of 0 or less leaves the left text's visibility unchanged, so an invisible label
      // stays hidden until real progress arrives.
      if (progress > 0)
      {
        if (this.mlTextView.getVisibility() != 0)
          this.mlTextView.setVisibility(0);
        this.mlTextView.postInvalidate();
        this.mrTextView.postInvalidate();
      }
    }
  }

  /**
   * A reported progress of 0 is shown as a full bar: 0 becomes 100, while for example 37 is
   * returned as 37.
   */
  protected int getInitDownloadProgress()
  {
    int progress = getQBDownloadProgress();
    if (progress == 0)
      progress = 100;
    return progress;
  }

  protected void downloadSuccess()
  {
    // The null check covers calls made before initUI. mrTextView and mlTextView are created in the
    // same pass as mTvArcBtn, so they are also set when it is.
    if (this.mTvArcBtn != null)
    {
      // The button is re-enabled, and all three labels switch back from the downloading text to
      // mArcTitle so the stacked views match again.
      this.mTvArcBtn.setEnabled(true);
      this.mTvArcBtn.setText(this.mArcTitle);
      this.mrTextView.setText(this.mArcTitle);
      this.mlTextView.setText(this.mArcTitle);
    }
  }
}
