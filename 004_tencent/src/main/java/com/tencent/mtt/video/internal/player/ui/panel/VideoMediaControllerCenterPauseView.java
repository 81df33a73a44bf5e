/*
 * Shows a play button centered in the panel with a rate text line below it, as child views
 * positioned by RelativeLayout rules. setUIBaseMode rewrites the button's rules and size, the text
 * size and the gap per UI mode, and recomputes mContentHeight, which getContentHeight reports to
 * the parent. setPlayMode and updatePlayBtnImage swap the button image between play and pause. The
 * click listener passed in is attached only to the button.
 */
package com.tencent.mtt.video.internal.player.ui.panel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mtt.video.internal.player.ui.base.VideoImageButton;
import com.tencent.mtt.video.internal.resource.VideoResources;

public class VideoMediaControllerCenterPauseView extends VideoMediaControllerCenterViewBase
{
    private Context mContext;
    private TextView mPauseRateText;
    private VideoImageButton mPlayBtn;
    private Paint.FontMetricsInt fm = new Paint.FontMetricsInt();
    /**
     * Pixel height reserved for the panel; it stays -1 until addPasueView computes it.
     */
    private int mContentHeight = -1;
    /**
     * Starts at -1 so the first setUIBaseMode call always applies its layout.
     */
    private int mUIMode = -1;

    public VideoMediaControllerCenterPauseView(Context context, View.OnClickListener listener) {
        super(context);
        mOnClicklistener = listener;
        mContext = context;
        setBackgroundColor(VideoResources.getColor("video_transparent"));
        addPasueView();
    }

    /**
     * The button gets id 34 before the text view is added, because the text's BELOW rule refers to
     * that id.
     */
    public void addPasueView() {
        /** 播放按钮 **/
        mPlayBtn = new VideoImageButton(mContext);
        mPlayBtn.setId(34);
        mPlayBtn.setImageDrawable("video_mid_play_fullscreen");
        mPlayBtn.setClickable(true);
        mPlayBtn.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mPlayBtn.setOnClickListener(mOnClicklistener);
        RelativeLayout.LayoutParams paramsPlayBtn = new RelativeLayout.LayoutParams(mPlayBtn.getContentWidth(), mPlayBtn.getContentHeight());
        paramsPlayBtn.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mPlayBtn, paramsPlayBtn);

        /** 暂停时的速度 **/
        mPauseRateText = new TextView(mContext);
        mPauseRateText.setBackgroundColor(Color.TRANSPARENT);
        mPauseRateText.setTextColor(loadingTextColor);
        mPauseRateText.setTextSize(TypedValue.COMPLEX_UNIT_PX,loadingTextSize);
        mPauseRateText.setClickable(false);
        RelativeLayout.LayoutParams paramsPauseRate = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsPauseRate.addRule(RelativeLayout.BELOW, 34);
        paramsPauseRate.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramsPauseRate.topMargin = imageTextGrap;
        addView(mPauseRateText, paramsPauseRate);
        
        mContentHeight = mPlayBtn.getContentHeight() + (imageTextGrap + getTextHeight()) * 2;
    }

    /**
     * Uses the text view's own paint, so the result follows the last setTextSize; callers set the
     * size before measuring.
     */
    private int getTextHeight() {
        final Paint paint = mPauseRateText.getPaint();
        paint.getFontMetricsInt(fm);
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    @Override
    public void setMode(int uimode) {
        
    }

    /**
     * Returns the WRAP_CONTENT constant rather than a pixel width, so a caller copying it into
     * layout params gets a wrap-content width.
     */
    @Override
    public int getContentWidth() {
        return RelativeLayout.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getContentHeight() {
        return mContentHeight;
    }

    @Override
    public void setProgress(int progress) {

    }

    @Override
    public void setErrorText(String topErrorText, String btnText, String errCode, String tailErrorText) {

    }

    @Override
    public void setAttachText(String attachString) {
        mPauseRateText.setText(attachString);
    }
    
    @Override
    public void setAttachTextColor(int color) {
        
        mPauseRateText.setTextColor(color);
    }

    /**
     * Acts only on a change and always resets the button image to play before applying the mode.
     */
    @Override
    public void setUIBaseMode(int uimode) {
        if (mUIMode != uimode) {
            mUIMode = uimode;
            updatePlayBtnImage();
            switch (uimode) {
                case 6:
                case 9:
                case 10:{
                    RelativeLayout.LayoutParams lpplay = (RelativeLayout.LayoutParams) mPlayBtn.getLayoutParams();
                    if (lpplay != null) {
                        int[] rules = lpplay.getRules();
                        // Writes directly into the array returned by getRules; -1 equals
                        // RelativeLayout.TRUE, so the button is centered and the top anchoring set
                        // by mode 3 is cleared.
                        rules[RelativeLayout.CENTER_IN_PARENT] = -1;
                        rules[RelativeLayout.ALIGN_PARENT_TOP] = 0;
                        rules[RelativeLayout.CENTER_HORIZONTAL] = 0;
                        lpplay.width = mPlayBtn.getContentWidth();
                        lpplay.height = mPlayBtn.getContentHeight();
                    }
                    
                    RelativeLayout.LayoutParams lptext = (RelativeLayout.LayoutParams) mPauseRateText.getLayoutParams();
                    if (lpplay != null) {
                        lptext.topMargin = imageTextGrap;
                    }
                    // The text size is set before getTextHeight so that the height is measured at
                    // the new size.
                    mPauseRateText.setTextSize(TypedValue.COMPLEX_UNIT_PX,loadingTextSize);
                    
                    mContentHeight = mPlayBtn.getContentHeight() + (imageTextGrap + getTextHeight()) * 2;
                    ViewGroup.LayoutParams lpcontent = getLayoutParams();
                    if (lpcontent != null) {
                        // Only the params object is changed here and no setLayoutParams call
                        // follows; the new height is used when the view is next laid out.
                        lpcontent.height = mContentHeight;                      
                    }
                } break;
                
                // Anchors the button to the top and centers it horizontally with the page gap; the
                // height here counts one gap-and-line row instead of two.
                case 3:{
                    RelativeLayout.LayoutParams lpplay = (RelativeLayout.LayoutParams) mPlayBtn.getLayoutParams();
                    if (lpplay != null) {
                        int[] rules = lpplay.getRules();
                        rules[RelativeLayout.CENTER_IN_PARENT] = 0;
                        rules[RelativeLayout.ALIGN_PARENT_TOP] = RelativeLayout.TRUE;
                        rules[RelativeLayout.CENTER_HORIZONTAL] = RelativeLayout.TRUE;
                        lpplay.width = mPlayBtn.getContentWidth();
                        lpplay.height = mPlayBtn.getContentHeight();
                    }
                    
                    RelativeLayout.LayoutParams lptext = (RelativeLayout.LayoutParams) mPauseRateText.getLayoutParams();
                    if (lpplay != null) {
                        lptext.topMargin = imageTextGrapPage;
                    }
                    mPauseRateText.setTextSize(TypedValue.COMPLEX_UNIT_PX,loadingTextSize);
                    mContentHeight = mPlayBtn.getContentHeight() + (imageTextGrapPage + getTextHeight()) ;
                    ViewGroup.LayoutParams lpcontent = getLayoutParams();
                    if (lpcontent != null) {
                        lpcontent.height = mContentHeight;                        
                    }
                } break;
                // Shrinks the button box to 80 percent, truncated, so 100 becomes 80, and uses the
                // smaller light text size and gap.
                case 1:{
                    RelativeLayout.LayoutParams lpplay = (RelativeLayout.LayoutParams) mPlayBtn.getLayoutParams();
                    if (lpplay != null) {
                        int[] rules = lpplay.getRules();
                        rules[RelativeLayout.CENTER_IN_PARENT] = -1;
                        rules[RelativeLayout.ALIGN_PARENT_TOP] = 0;
                        rules[RelativeLayout.CENTER_HORIZONTAL] = 0;
                        lpplay.width = (int)(mPlayBtn.getContentWidth() * 0.8f);
                        lpplay.height = (int)(mPlayBtn.getContentHeight() * 0.8f);
                    }
                    RelativeLayout.LayoutParams lptext = (RelativeLayout.LayoutParams) mPauseRateText.getLayoutParams();
                    if (lpplay != null) {
                        lptext.topMargin = imageTextGrapLight;
                    }
                    mPauseRateText.setTextSize(TypedValue.COMPLEX_UNIT_PX,loadingTextSizeLight);
                    mContentHeight = (int)(mPlayBtn.getContentHeight() * 0.8f) + (imageTextGrapLight + getTextHeight()) * 2;
                    ViewGroup.LayoutParams lpcontent = getLayoutParams();
                    if (lpcontent != null) {
                        lpcontent.height = mContentHeight;
                    }
                } break;

                default:
                    break;
            }
           
            // 0 is View.VISIBLE: modes 9 and 10 take both children out of the layout, and every
            // other mode shows them again.
            int visibility = 0;
            if(uimode == 9 || uimode == 10){
                visibility = View.GONE;
            }
            mPlayBtn.setTempVisibility(visibility);
            mPauseRateText.setVisibility(visibility);
        }
    }

    /**
     * Play mode 16 shows the pause image; any other value restores the play image.
     */
    @Override
    public void setPlayMode(int playMode) {
        if(playMode == 16){
            mPlayBtn.setImageDrawable("video_mid_pause_fullscreen");
        }else {
            updatePlayBtnImage();
        }
            
    }
    
    public void updatePlayBtnImage(){
        mPlayBtn.setImageDrawable("video_mid_play_fullscreen");
    }
}
