/*
 * Builds a centred load-failure panel for the video player: an image, a second image below it that
 * stays hidden, and a row of four text pieces under them. Views are placed with RelativeLayout
 * rules that refer to each other by fixed ids, so the ids assigned in initLoadSoFailView carry the
 * layout. The second and fourth pieces forward clicks to the listener passed to the constructor.
 * setErrorText replaces the texts and hides empty pieces. setUIBaseMode rescales the image and
 * text for the player's display mode through resetImageParams and resetTextParams, using size
 * fields inherited from the base class.
 */
package com.tencent.mtt.video.internal.player.ui.panel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mtt.video.internal.resource.VideoResources;

public class VideoMediaControllerCenterErrorView extends VideoMediaControllerCenterViewBase {
  private final static String TAG = "H5VideoLoadingView";
  RelativeLayout mLoadFailedContainer;
  ImageView mLoadFailedImg;

  /**
   * Second image placed between the failure image and the text row; it is built hidden and hidden
   * again whenever mode 14 is applied.
   */
  ImageView mLoadFailedQbText;
  TextView mPlayErrorTipsFirst;
  TextView mPlayErrorTipsSecond;
  TextView mPlayErrorTipsThird;
  TextView mPlayErrorTipsFour;
  /**
   * Unscaled top margin of the second image; resetImageParams multiplies it, e.g. 14px at 0.8
   * becomes 11.
   */
  public final int mQbTextimageGap = VideoResources.getDimensionPixelSize("video_dp_7");

  /**
   * Intrinsic size of the failure drawable, or 0 when the resource is missing. It is kept as the
   * unscaled base for resetImageParams, so repeated scaling never compounds.
   */
  private int mImageWidth = 0;
  private int mImageHeight = 0;

  private int mQBTextImageWidth = 0;
  private int mQBTextImageHeight = 0;

  /**
   * Starts at 14, the mode whose drawable initLoadSoFailView already loads, so the constructor's
   * setMode(14) changes nothing.
   */
  private int mMode = 14;

  private Context mContext;

  /**
   * The listener is stored before initUI because initLoadSoFailView attaches it to the clickable
   * text pieces. setMode runs last because it touches the views built there.
   */
  public VideoMediaControllerCenterErrorView(Context context, OnClickListener clp, int mode) {
    super(context);
    mOnClicklistener = clp;
    mContext = context;
    initUI();
    setMode(mode);
  }


  public void initUI() {
    setBackgroundColor(Color.TRANSPARENT);
    setId(23);
    initLoadSoFailView();
  }

  /**
   * Layout chain: the container (11) is centred in this view, and the image (12) is centred
   * horizontally at its top. The second image (56) sits below 12. Text pieces 13, 14, 15 and 16
   * all sit below 56, and each is RIGHT_OF the one before, forming one line from left to right.
   */
  @SuppressWarnings("deprecation")
  private void initLoadSoFailView() {
    // 下载so库出错。
    mLoadFailedContainer = new RelativeLayout(mContext);
    RelativeLayout.LayoutParams llp2 = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    llp2.addRule(RelativeLayout.CENTER_IN_PARENT);
    llp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
    mLoadFailedContainer.setLayoutParams(llp2);
    mLoadFailedContainer.setBackgroundColor(Color.TRANSPARENT);
    mLoadFailedContainer.setId(11);
    addView(mLoadFailedContainer);
    // 图像
    Drawable failedImage = VideoResources.getDrawable("video_load_so_fialed");
    mLoadFailedImg = new ImageView(mContext);
    RelativeLayout.LayoutParams loadSoFailImgParms = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    loadSoFailImgParms.addRule(RelativeLayout.CENTER_HORIZONTAL);
    mLoadFailedImg.setId(12);
    mLoadFailedImg.setLayoutParams(loadSoFailImgParms);
    mLoadFailedImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    mLoadFailedImg.setImageDrawable(failedImage);
    mLoadFailedContainer.addView(mLoadFailedImg);
    mImageWidth = failedImage != null ? failedImage.getIntrinsicWidth() : 0;
    mImageHeight = failedImage != null ? failedImage.getIntrinsicHeight() : 0;

    // QB图片
    mLoadFailedQbText = new ImageView(mContext);
    RelativeLayout.LayoutParams failedQbTextParms = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    failedQbTextParms.addRule(RelativeLayout.CENTER_HORIZONTAL);
    failedQbTextParms.addRule(RelativeLayout.BELOW, 12);
    failedQbTextParms.topMargin = mQbTextimageGap;
    mLoadFailedQbText.setBackgroundColor(Color.TRANSPARENT);
    mLoadFailedQbText.setId(56);
    mLoadFailedQbText.setLayoutParams(failedQbTextParms);
    mLoadFailedQbText.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    mLoadFailedQbText.setVisibility(View.GONE);
    mLoadFailedContainer.addView(mLoadFailedQbText);

    mImageWidth = failedImage != null ? failedImage.getIntrinsicWidth() : 0;
    mImageHeight = failedImage != null ? failedImage.getIntrinsicHeight() : 0;
    // mPlayErrorTipsFirst
    int imageTextGap = VideoResources.getDimensionPixelSize("video_dp_12");
    mPlayErrorTipsFirst = new TextView(mContext);
    RelativeLayout.LayoutParams firstTipsParms = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    firstTipsParms.topMargin = imageTextGap;
    firstTipsParms.addRule(RelativeLayout.BELOW, 56);
    mPlayErrorTipsFirst.setLayoutParams(firstTipsParms);
    mPlayErrorTipsFirst.setGravity(Gravity.CENTER);
    mPlayErrorTipsFirst.setBackgroundColor(Color.TRANSPARENT);

    mPlayErrorTipsFirst.setText(VideoResources.getString("video_download_so_failed_text"));
    // Single-line so each piece keeps a one-line height within the row.
    mPlayErrorTipsFirst.setSingleLine(true);
    mPlayErrorTipsFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, loadingTextSize);
    mPlayErrorTipsFirst.setTextColor(loadingTextColor);
    mPlayErrorTipsFirst.setId(13);
    mLoadFailedContainer.addView(mPlayErrorTipsFirst);

    mPlayErrorTipsSecond = new TextView(mContext);
    RelativeLayout.LayoutParams secondTipsParms = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    secondTipsParms.addRule(RelativeLayout.BELOW, 56);
    // RIGHT_OF 13 puts this piece directly after the first with a 2dp gap; the third and fourth
    // pieces extend the chain the same way.
    secondTipsParms.addRule(RelativeLayout.RIGHT_OF, 13);

    secondTipsParms.topMargin = imageTextGap;
    secondTipsParms.leftMargin = VideoResources.getDimensionPixelSize("video_dp_2");
    mPlayErrorTipsSecond.setLayoutParams(secondTipsParms);
    mPlayErrorTipsSecond.setGravity(Gravity.CENTER_VERTICAL);
    mPlayErrorTipsSecond.setBackgroundColor(Color.TRANSPARENT);
    mPlayErrorTipsSecond.setText(VideoResources.getString("video_download_so_failed_retry"));
    mPlayErrorTipsSecond.setSingleLine(true);
    mPlayErrorTipsSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, loadingTextSize);

    mPlayErrorTipsSecond.setTextColor(
        VideoResources.getColor("video_loading_error_tips_second_text_normal"));
    mPlayErrorTipsSecond.setId(14);
    // Focusable and clickable, with its own colour, so this piece is the tappable retry part of
    // the message.
    mPlayErrorTipsSecond.setFocusable(true);
    mPlayErrorTipsSecond.setOnClickListener(this.mOnClicklistener);
    mLoadFailedContainer.addView(mPlayErrorTipsSecond);

    mPlayErrorTipsThird = new TextView(mContext);
    RelativeLayout.LayoutParams thirdTipsParms = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    thirdTipsParms.addRule(RelativeLayout.BELOW, 56);
    thirdTipsParms.addRule(RelativeLayout.RIGHT_OF, 14);
    thirdTipsParms.topMargin = imageTextGap;
    thirdTipsParms.leftMargin = VideoResources.getDimensionPixelSize("video_dp_2");
    mPlayErrorTipsThird.setLayoutParams(thirdTipsParms);
    mPlayErrorTipsThird.setBackgroundColor(Color.TRANSPARENT);
    mPlayErrorTipsThird.setText(VideoResources.getString("video_download_so_failed_end"));
    mPlayErrorTipsThird.setSingleLine(true);
    mPlayErrorTipsThird.setTextSize(TypedValue.COMPLEX_UNIT_PX, loadingTextSize);
    mPlayErrorTipsThird.setTextColor(loadingTextColor);
    mPlayErrorTipsThird.setId(15);
    mLoadFailedContainer.addView(mPlayErrorTipsThird);

    mPlayErrorTipsFour = new TextView(mContext);
    RelativeLayout.LayoutParams fourTipsParms = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    fourTipsParms.addRule(RelativeLayout.BELOW, 56);
    fourTipsParms.addRule(RelativeLayout.RIGHT_OF, 15);
    fourTipsParms.topMargin = imageTextGap;
    fourTipsParms.leftMargin = VideoResources.getDimensionPixelSize("video_dp_2");
    mPlayErrorTipsFour.setLayoutParams(fourTipsParms);
    mPlayErrorTipsFour.setBackgroundColor(Color.TRANSPARENT);
    mPlayErrorTipsFour.setText(VideoResources.getString("video_download_so_failed_end"));
    mPlayErrorTipsFour.setSingleLine(true);
    mPlayErrorTipsFour.setTextSize(TypedValue.COMPLEX_UNIT_PX, loadingTextSize);
    mPlayErrorTipsFour.setTextColor(
        VideoResources.getColor("video_loading_text_normal"));
    mPlayErrorTipsFour.setId(16);
    // Also forwards clicks, but unlike the second piece it is not made focusable.
    mPlayErrorTipsFour.setOnClickListener(this.mOnClicklistener);
    mLoadFailedContainer.addView(mPlayErrorTipsFour);
  }

  /**
   * Acts only on a change of mode. Only mode 14 reloads the failure drawable, hides the second
   * image and refreshes the base size; other values are just stored.
   */
  @Override
  public void setMode(int mode) {
    if (mode != mMode) {
      if (mode == 14) {
        Drawable failedImage = VideoResources.getDrawable("video_load_so_fialed");
        mLoadFailedImg.setImageDrawable(failedImage);
        mLoadFailedQbText.setVisibility(View.GONE);
        mImageWidth = failedImage != null ? failedImage.getIntrinsicWidth() : 0;
        mImageHeight = failedImage != null ? failedImage.getIntrinsicHeight() : 0;
      }
      mMode = mode;
    }
  }

  /**
   * WRAP_CONTENT (-2) tells the caller to size this panel to its content in both directions.
   */
  @Override
  public int getContentWidth() {
    return RelativeLayout.LayoutParams.WRAP_CONTENT;
  }

  @Override
  public int getContentHeight() {
    return RelativeLayout.LayoutParams.WRAP_CONTENT;
  }

  @Override
  public void setProgress(int progress) {}

  @Override
  public void setAttachText(String text) {}

  /**
   * TextUtils.isEmpty treats null and "" alike, so either one hides that piece. RelativeLayout
   * follows a GONE anchor's own RIGHT_OF rule, so the chain closes up: ("A", null, "B", "C") shows
   * A, B and C in one row.
   */
  @Override
  public void setErrorText(String text1, String text2, String text3, String text4) {
    mPlayErrorTipsFirst.setText(text1);
    mPlayErrorTipsSecond.setText(text2);
    mPlayErrorTipsThird.setText(text3);
    mPlayErrorTipsFour.setText(text4);

    mPlayErrorTipsFirst.setVisibility(TextUtils.isEmpty(text1) ? View.GONE : View.VISIBLE);
    mPlayErrorTipsSecond.setVisibility(TextUtils.isEmpty(text2) ? View.GONE : View.VISIBLE);
    mPlayErrorTipsThird.setVisibility(TextUtils.isEmpty(text3) ? View.GONE : View.VISIBLE);
    mPlayErrorTipsFour.setVisibility(TextUtils.isEmpty(text4) ? View.GONE : View.VISIBLE);
  }

  /**
   * Only the first and third pieces are recoloured; the second and fourth keep their own colours.
   */
  @Override
  public void setAttachTextColor(int color) {
    mPlayErrorTipsFirst.setTextColor(color);
    mPlayErrorTipsThird.setTextColor(color);
  }

  /**
   * Recomputes sizes from the stored unscaled values, truncating toward zero, so a 100x80 image at
   * 0.8 becomes 80x64. The params are changed in place, so the new sizes apply on the next layout
   * pass; a view without params is skipped.
   */
  public void resetImageParams(float scaleFactor) {
    RelativeLayout.LayoutParams imgeParams =
        (RelativeLayout.LayoutParams) mLoadFailedImg.getLayoutParams();
    if (imgeParams != null) {
      imgeParams.width = (int) (mImageWidth * scaleFactor);
      imgeParams.height = (int) (mImageHeight * scaleFactor);
    }

    RelativeLayout.LayoutParams QbTextParams =
        (RelativeLayout.LayoutParams) mLoadFailedQbText.getLayoutParams();
    if (QbTextParams != null) {
      QbTextParams.topMargin = (int) (mQbTextimageGap * scaleFactor);
      QbTextParams.width = (int) (mQBTextImageWidth * scaleFactor);
      QbTextParams.height = (int) (mQBTextImageHeight * scaleFactor);
    }
  }

  /**
   * Applies one pixel text size and one top margin to all four pieces so the row stays level.
   */
  public void resetTextParams(int textSize, int imageTextGap) {
    mPlayErrorTipsFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    RelativeLayout.LayoutParams firstTipsParms =
        (RelativeLayout.LayoutParams) mPlayErrorTipsFirst.getLayoutParams();
    if (firstTipsParms != null) {
      firstTipsParms.topMargin = imageTextGap;
    }

    mPlayErrorTipsSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    RelativeLayout.LayoutParams SecondTipsParms =
        (RelativeLayout.LayoutParams) mPlayErrorTipsSecond.getLayoutParams();
    if (SecondTipsParms != null) {
      SecondTipsParms.topMargin = imageTextGap;
    }

    mPlayErrorTipsThird.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    RelativeLayout.LayoutParams ThirdParms =
        (RelativeLayout.LayoutParams) mPlayErrorTipsThird.getLayoutParams();
    if (ThirdParms != null) {
      ThirdParms.topMargin = imageTextGap;
    }

    mPlayErrorTipsFour.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    RelativeLayout.LayoutParams fourParms =
        (RelativeLayout.LayoutParams) mPlayErrorTipsFour.getLayoutParams();
    if (fourParms != null) {
      fourParms.topMargin = imageTextGap;
    }
  }

  @Override
  public void setPlayMode(int playMode) {}

  /**
   * Mode 1 shrinks the image to 0.8 and uses the light text size and gap. Mode 3 keeps full size
   * with the page gap. Modes 6, 9 and 10 use full size with the default gap, and any other mode
   * leaves the current sizes unchanged.
   */
  @Override
  public void setUIBaseMode(int baseMode) {
    switch (baseMode) {
      case 1:
        resetImageParams(0.8f);
        resetTextParams(loadingTextSizeLight, imageTextGrapLight);
        break;

      case 3:
        resetImageParams(1.0f);
        resetTextParams(loadingTextSize, imageTextGrapPage);
        break;

      case 6:
      case 9:
        resetImageParams(1.0f);
        resetTextParams(loadingTextSize, imageTextGrap);
        break;

      case 10:
        resetImageParams(1.0f);
        resetTextParams(loadingTextSize, imageTextGrap);
        break;

      default:
        break;
    }
  }
}
