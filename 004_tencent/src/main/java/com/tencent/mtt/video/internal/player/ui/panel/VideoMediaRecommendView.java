/*
 * Shows a single line of recommendation text, prefixed with open or install wording depending on
 * whether the app is installed, and updates that line from download callbacks. Downloading, paused
 * and failed states hide the text and disable clicks when the view is in button style. The
 * to-download, installed and delay states show it again, and two of them swap the prefix wording
 * in place. Only the two-argument constructor registers with QBDownloadButtonManager, and release
 * unregisters it.
 */
package com.tencent.mtt.video.internal.player.ui.panel;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlabex.tencent.common.utils.LogUtils;
import com.tencent.mtt.video.internal.player.download.IDownloadView;
import com.tencent.mtt.video.internal.player.download.QBDownloadButtonManager;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.mtt.video.internal.utils.PackageUtils;

public class VideoMediaRecommendView extends LinearLayout implements IDownloadView {
    private TextView mRecommendTextView;
    private int mStatus;
    
    /**
     * True by default. When false, download states leave the text visible and the view clickable.
     */
    private boolean mGoneWhenDownloadStart = true;

    public VideoMediaRecommendView(Context context) {
        super(context);
        initView();
    }

    public VideoMediaRecommendView(Context context, boolean isBtnStyle) {
        super(context);
        this.mGoneWhenDownloadStart = isBtnStyle;
        initView();
        
        // Registration happens only here, so release must be called when this view is discarded to
        // end the callbacks.
        QBDownloadButtonManager.getInstance().register(this);

    }

    private void initView() {
        Context context = getContext();
        mRecommendTextView = new TextView(context);
        mRecommendTextView.setTextColor(VideoResources.getColor("video_common_color_a5"));
        mRecommendTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                VideoResources.getDimensionPixelSize("video_dp_12"));

        mRecommendTextView.setSingleLine();
        mRecommendTextView.setEllipsize(TextUtils.TruncateAt.END);
        mRecommendTextView.setMaxLines(1);
        mRecommendTextView.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(-1, -2);
        lp.gravity = Gravity.CENTER;
        addView(this.mRecommendTextView, lp);
        
        setOrientation(VERTICAL);
        // Alpha is applied only on API 11 and above. Older devices draw the text fully opaque.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.setAlpha(0.6f);
        }
    }
    
    /**
     * This acts only in button style, while enterNormal always restores the text and clickability,
     * so the two are not exact opposites.
     */
    private void enterDownloading(){
        if (mGoneWhenDownloadStart) {
            mRecommendTextView.setVisibility(GONE);
            setClickable(false);
        }
    }
    private void enterNormal(){
        mRecommendTextView.setVisibility(VISIBLE);
        setClickable(true);
    }

    /**
     * Null or empty text is ignored and the previous text stays. The prefix is chosen from the
     * install check made at the moment of this call.
     */
    public void setText(String text) {
        if (!TextUtils.isEmpty(text)) {
            mRecommendTextView.setText(getPrefixText() + text);
        }
    }

    @Override
    public void onDownloading(int downloadProgress) {
        enterDownloading();
    }

    @Override
    public void onDownloadPause(int downloadProgress) {
        enterDownloading();
    }

    @Override
    public void onToDownload() {
        enterNormal();
        String oldText = mRecommendTextView.getText().toString();
        // Rewrites the open prefix to the install prefix. If the text has no open prefix, it is
        // set back unchanged.
        String newText = oldText.replace("打开QQ浏览器", "安装QQ浏览器");
        
        LogUtils.d("Bubble","VideoMediaRecommendView.onToDownload oldText = "+oldText+" newText = "+newText);
        
        mRecommendTextView.setText(newText);
    }

    @Override
    public void onToInstall() {
    }

    @Override
    public void onInstalled() {
        enterNormal();
        String oldText = mRecommendTextView.getText().toString();
        
        // The reverse of onToDownload: the install prefix becomes the open prefix after
        // installation.
        String newText = oldText.replace("安装QQ浏览器", "打开QQ浏览器");
        mRecommendTextView.setText(newText);
    }

    @Override
    public void onDownloadFailed() {
        enterDownloading();
    }

    @Override
    public void onDelayFailed() {
        enterNormal();
    }

    @Override
    public void onDelayToInstall() {
        enterNormal();
    }

    /**
     * 0 shows the whole view and makes it clickable, 1 hides it, and other values are ignored.
     * This acts on the view itself, not the inner text.
     */
    public void setBtnStatus(int btnStatus) {
        switch (btnStatus) {
        case 0: {
            setClickable(true);
            setVisibility(View.VISIBLE);
        }
        break;
        case 1: {
            setVisibility(View.GONE);
        }
        break;

        }
    }
    
    private  String getPrefixText(){
        String text = "打开QQ浏览器看：";
        if (!PackageUtils.isQbAppInstalled(getContext())){
              text="安装QQ浏览器看：";
        }
        return text;
    }
    
    /**
     * Reports only the inner text's visibility, which download states change, not the visibility
     * of this view.
     */
    public boolean isTextVisible(){
        return mRecommendTextView.getVisibility() == VISIBLE;
    }
    
    /**
     * Width in pixels of the current text, prefix included, measured with the text's own paint
     * rather than its laid-out size.
     */
    public int getTextWidth(){
        String text = mRecommendTextView.getText().toString();

        return  (int) mRecommendTextView.getPaint().measureText(text);  
    }

	public void release() {
		QBDownloadButtonManager.getInstance().unRegister(this);
	}
}
