/*
 * Shows a bottom download bar with a pie-style progress circle and a status label, driven by
 * download callbacks. The constructor registers the view with the QBDownloadButtonManager
 * singleton, which then calls the IDownloadView methods. Each callback shows or hides the inner
 * container and updates the circle colour, the progress and the label text. setDataForInstalled
 * stores a Bundle that onInstalled uses once to open a URL, after which resetData clears it, and
 * release undoes the registration.
 */
package com.tencent.mtt.video.internal.player.ui.panel;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.video.internal.player.download.IDownloadView;
import com.tencent.mtt.video.internal.player.download.QBDownloadButtonManager;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.mtt.video.internal.utils.PackageUtils;

public class VideoBottomDownloadView extends LinearLayout implements IDownloadView {

  private int mProgressBackground = Color.argb(0x33, 0xff, 0xff, 0xff);
  private int mProgressDownloadingColor = Color.parseColor("#737373");
  private int mProgressPauseColor = Color.parseColor("#737373");
  private int mProgressFailedColor = Color.parseColor("#7A4A17");

  private int mStatusTextColor = Color.parseColor("#E6cccccc");
  private int mStatusTextColorNew = Color.parseColor("#FF4C9AFA");

  private CircleProgressView mCircleProgressView;
  private TextView mDownloadStatusTextView;
  private LinearLayout mContainer;
  /**
   * Chooses the label format: true shows a progress-formatted resource string, false a fixed
   * string; it is read on every onDownloading.
   */
  private boolean mNewStyle = false;
  /**
   * Install-time data set by setDataForInstalled and consumed once by onInstalled;
   * mPlayerScreenMode is only stored and reset in this class.
   */
  private Bundle mDataForInstalled = null;
  private boolean mNeedOpenQB = false;
  private int mPlayerScreenMode = 0;

  public VideoBottomDownloadView(Context context) {
    this(context, null);
  }

  /**
   * Registration happens on construction, so each instance stays registered with the manager until
   * release() is called.
   */
  public VideoBottomDownloadView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
    QBDownloadButtonManager.getInstance().register(this);
  }

  /**
   * Builds a dark, mostly opaque container that fills this view, holding the circle and the label
   * side by side and centred. The container starts GONE, so nothing shows until a download
   * callback makes it visible.
   */
  private void initView() {
    Context context = getContext();
    mContainer = new LinearLayout(context);
    LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    mContainer.setBackgroundColor(Color.argb(0xe0, 0x00, 0x00, 0x00));
    addView(mContainer, llp);
    mContainer.setGravity(Gravity.CENTER);

    mCircleProgressView = new CircleProgressView(context);
    mCircleProgressView.setId(78);
    llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // The circle is wrap_content, so its measured size comes from this radius: an 8dp radius
    // yields a 16dp square.
    mCircleProgressView.setRadius(VideoResources.getDimensionPixelSize("video_dp_8"));
    mContainer.addView(mCircleProgressView, llp);

    mDownloadStatusTextView = new TextView(context);
    mDownloadStatusTextView.setText("正在下载QQ浏览器");
    mDownloadStatusTextView.setTextColor(mStatusTextColor);
    mDownloadStatusTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
        VideoResources.getDimensionPixelSize("video_dp_12"));
    mDownloadStatusTextView.setGravity(Gravity.CENTER);
    LinearLayout.LayoutParams lp =
        new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    lp.leftMargin = VideoResources.getDimensionPixelSize("video_dp_8");
    mContainer.addView(mDownloadStatusTextView, lp);

    mContainer.setVisibility(View.GONE);
    setOrientation(LinearLayout.HORIZONTAL);
    setGravity(Gravity.CENTER);
  }

  /**
   * Stores the flag and re-renders the label on the main thread, posting to it when called from
   * another thread. The label shows progress 0 until the next onDownloading supplies the real
   * value.
   */
  public void setNewStyle(final boolean newStyle) {
    mNewStyle = newStyle;
    if (Looper.myLooper() == Looper.getMainLooper()) {
      updateStyle(newStyle, 0);
    } else {
      Handler handler = new Handler(Looper.getMainLooper());
      handler.post(new Runnable() {
        @Override
        public void run() {
          updateStyle(newStyle, 0);
        }
      });
    }
  }

  /**
   * In the new style the progress is passed as the format argument of the resource string, e.g. 42
   * fills its placeholder with 42, and the label takes the new-style colour. Otherwise the fixed
   * text and the original colour are restored.
   */
  private void updateStyle(final boolean newStyle, int progress) {
    if (newStyle) {
      String txt = VideoResources.getString("video_downloading_qb_progress_new_style",
          Integer.valueOf(progress));
      mDownloadStatusTextView.setText(txt);
      mDownloadStatusTextView.setTextColor(mStatusTextColorNew);
    } else {
      mDownloadStatusTextView.setText("正在下载QQ浏览器");
      mDownloadStatusTextView.setTextColor(mStatusTextColor);
    }
  }

  public void resetData() {
    mDataForInstalled = null;
    mNeedOpenQB = false;
    mPlayerScreenMode = 0;
  }

  public void setDataForInstalled(Bundle data, boolean needOpenQB, int playerScreenMode) {
    mDataForInstalled = data;
    mNeedOpenQB = needOpenQB;
    mPlayerScreenMode = playerScreenMode;
  }

  private void enterDownloading() {
    mCircleProgressView.setVisibility(View.VISIBLE);
    mDownloadStatusTextView.setVisibility(View.VISIBLE);
    mContainer.setVisibility(View.VISIBLE);
  }

  private void enterNormal() {
    mCircleProgressView.setVisibility(View.GONE);
    mDownloadStatusTextView.setVisibility(View.GONE);
    mContainer.setVisibility(View.GONE);
  }

  /**
   * Hides the same three views as enterNormal.
   */
  private void enterToInstall() {
    mCircleProgressView.setVisibility(View.GONE);
    mDownloadStatusTextView.setVisibility(View.GONE);
    mContainer.setVisibility(View.GONE);
  }

  public void setText(String text) {
    // the given text is ignored; the view is hidden
    enterNormal();
  }

  /**
   * Shows the bar, then pushes progress to the circle, which clamps it to 0..100 and redraws only
   * on change. It then refreshes the label so that the new style tracks the same value.
   */
  @Override
  public void onDownloading(int progress) {
    enterDownloading();
    mCircleProgressView.setArcColor(mProgressDownloadingColor);
    mCircleProgressView.setProgress(progress);
    updateStyle(mNewStyle, progress);
  }

  /**
   * Keeps the bar visible but leaves the circle's progress untouched; the fixed pause text
   * replaces the label in either style.
   */
  @Override
  public void onDownloadPause(int progress) {
    enterDownloading();
    mCircleProgressView.setArcColor(mProgressPauseColor);
    mDownloadStatusTextView.setText("点击继续下载QQ浏览器");
  }

  @Override
  public void onToDownload() {
    enterNormal();
  }

  /**
   * Opens the stored URL only when both the flag and the Bundle were set. The data is then cleared
   * so a later install event does not reopen it, and the bar is hidden.
   */
  @Override
  public void onInstalled() {
    if (mNeedOpenQB && mDataForInstalled != null) {
      String openUrl = mDataForInstalled.getString("openUrl");
      PackageUtils.openUrlInQb(getContext(), openUrl, "videoProduct", mDataForInstalled);
    }

    resetData();
    enterNormal();
  }


  /**
   * Failure keeps the bar shown, recolours the sector with the failure colour and replaces the
   * label.
   */
  @Override
  public void onDownloadFailed() {
    enterDownloading();
    mCircleProgressView.setArcColor(mProgressFailedColor);
    mDownloadStatusTextView.setText("下载失败，请稍后再试");
  }

  /**
   * Only the label changes; visibility stays as it was.
   */
  @Override
  public void onToInstall() {
    mDownloadStatusTextView.setText("下载完成");
  }

  @Override
  public void onDelayFailed() {
    mCircleProgressView.setVisibility(View.GONE);
    mDownloadStatusTextView.setVisibility(View.GONE);
    mContainer.setVisibility(View.GONE);
  }

  @Override
  public void onDelayToInstall() {
    enterToInstall();
  }

  private void setAlphaCompat(float alpha) {
    if (Build.VERSION.SDK_INT >= 11) {
      setAlpha(alpha);
    }
  }

  /**
   * The id and the click listener go to the inner container rather than to this layout, so lookups
   * by id and taps reach the part that is actually shown and hidden.
   */
  @Override
  public void setId(int id) {
    mContainer.setId(id);
  }

  @Override
  public void setOnClickListener(OnClickListener listener) {
    mContainer.setOnClickListener(listener);
  }

  /**
   * Undoes the registration made in the constructor.
   */
  public void release() {
    QBDownloadButtonManager.getInstance().unRegister(this);
  }
}
