/*
 * Shows a download panel in the top-right of the video view, below the top bar: an icon, the video
 * title, the file size, a styled button and a tip line. The button text follows download-state
 * callbacks from QBDownloadButtonManager. The dialog registers with it while building its view and
 * unregisters in destroy. A click on the button, or the end of the two-second countdown started by
 * countingOpenQB, forwards the button to the media controller's onClick and dismisses the dialog.
 * The countdown ticks travel through a main-thread handler, and cancelling them stops a late
 * automatic click.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mtt.video.internal.player.download.IDownloadView;
import com.tencent.mtt.video.internal.player.download.QBDownloadButtonManager;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.H5VideoProductOperationController;
import com.tencent.mtt.video.internal.player.ui.widget.QBStyledButtonView;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.mtt.video.internal.utils.UIUtils;

public class DownloadNativeDialog extends AnchorableDialog implements Handler.Callback, IDownloadView {

    public static final int VIEW_ID_ICON = 1;
    public static final int VIEW_ID_VIDEO_TITLE = 2;
    public static final int VIEW_ID_VIDEO_SIZE = 3;
    public static final int VIEW_ID_DOWNLOAD_BTN = 4;
    public static final int VIEW_ID_TIPS = 5;
    
    private static final int MSG_COUNTING_OPEN_QB = 1;
    private TextView mVideoTitle;
    private TextView mVideoSize;
    private TextView mTips;
    private ImageView mIcon;
    private QBStyledButtonView mDownloadBtn;
    
    /**
     * Seconds left in the countdown; reset to 2 by countingOpenQB and decremented once per tick.
     */
    private int mCount = 2;
    /**
     * Bound to the main looper, so ticks and the button updates they make run on the UI thread
     * whatever thread starts the countdown; this initializer runs only after the superclass
     * constructor has built the view.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), this);
    
    public DownloadNativeDialog(H5VideoMediaController mediaController, H5VideoProductOperationController controller, Context context) {
        super(mediaController, controller, context);
    }

    @Override
    protected FrameLayout getContentView() {
        // All sizes below are in units of one 57th of the dialog width, so the layout scales with
        // it: for mWidth 729, rate is about 12.8, the icon is 127 px square and the button 652 x
        // 115 px; 3 + 51 units leaves 3 units on the right.
        float rate = mWidth/57f;
        FrameLayout frameLayout = new FrameLayout(mContext);
        frameLayout.setBackgroundColor(VideoResources.getColor("video_recomm_bg"));
        
        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        frameLayout.addView(relativeLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // 小图标
        mIcon = new ImageView(mContext);
        mIcon.setId(VIEW_ID_ICON);
        mIcon.setBackgroundDrawable(VideoResources.getDrawable("video_download_icon"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (10*rate), (int) (10*rate));
        params.leftMargin = (int) (3 * rate);
        params.topMargin = (int) (4.5 * rate);
        
        relativeLayout.addView(mIcon, params);
        
        // 视频名称
        mVideoTitle = new TextView(mContext);
        mVideoTitle.setId(VIEW_ID_VIDEO_TITLE);
        mVideoTitle.setText(mMediaControllerInstance.getVideoTitle());
        mVideoTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mVideoTitle.setTextColor(Color.parseColor("#dddddd"));
        mVideoTitle.setEllipsize(TextUtils.TruncateAt.END);
        mVideoTitle.setSingleLine();
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) (2 * rate);
        params.rightMargin = (int) (3 * rate);
        // Title and size sit right of the icon, aligned to its top and bottom edges, so the two
        // lines span the icon's height.
        params.addRule(RelativeLayout.RIGHT_OF, VIEW_ID_ICON);
        params.addRule(RelativeLayout.ALIGN_TOP, VIEW_ID_ICON);
        relativeLayout.addView(mVideoTitle, params);
        
        // 视频大小
        mVideoSize = new TextView(mContext);
        mVideoSize.setText(getVideoSize());
        mVideoSize.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mVideoSize.setTextColor(Color.parseColor("#7fdddddd"));
        mVideoSize.setEllipsize(TextUtils.TruncateAt.END);
        mVideoSize.setSingleLine();
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = (int) (2 * rate);
        params.rightMargin = (int) (3 * rate);
        params.addRule(RelativeLayout.RIGHT_OF, VIEW_ID_ICON);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, VIEW_ID_ICON);
        relativeLayout.addView(mVideoSize, params);
        
        // 下载按钮
        mDownloadBtn = new QBStyledButtonView(mContext);
        // The literal 74 is also the id onClick tests and the id the tip line positions itself
        // below; all three must stay equal.
        mDownloadBtn.setId(74);
        mDownloadBtn.setClickable(true);
        mDownloadBtn.setEnabled(true);
        mDownloadBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        params = new RelativeLayout.LayoutParams((int) (51 * rate), (int) (9 * rate));
        params.leftMargin = (int) (3 * rate);
        params.topMargin = (int) (4 * rate);
        params.addRule(RelativeLayout.BELOW, VIEW_ID_ICON);
        mDownloadBtn.setLayoutParams(params);
        relativeLayout.addView(mDownloadBtn, params);
        mDownloadBtn.setOnClickListener(this);
        // Registration happens while the superclass constructor runs; destroy holds the matching
        // unregister.
        QBDownloadButtonManager.getInstance().register(this);
        
        // tips
        mTips = new TextView(mContext);
        mTips.setTextColor(Color.argb(51, 255, 255, 255));
        
        mTips.setText(VideoResources.getText("video_download_dialog_tips"));
        mTips.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) (2 * rate);
        // Places the tip under the download button.
        params.addRule(RelativeLayout.BELOW, 74);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        relativeLayout.addView(mTips, params);
        
        return frameLayout;
    }
    
    /**
     * Converts the byte count to megabytes with two decimals: 5242880 bytes gives "5.00MB". A size
     * of zero or less yields an empty string, so the line shows nothing. String.format uses the
     * default locale, so the decimal separator can differ.
     */
    private String getVideoSize() {
        String size = "";
        if(mMediaControllerInstance.getFileSize() <= 0) {
            size = "";
        }else{
            Float n = mMediaControllerInstance.getFileSize()/1024f/1024f;
            size = String.format("%.2fMB", n);
        }
        return size;
    }

    @Override
    protected int[] getDialogSize() {
        int topBarHeight = mMediaControllerInstance.getTopBarHeight();
        int bottomBarHeight = mMediaControllerInstance.getBottomBarHeight();
        int panelWidth = getPanelWidth();
        int panelHeight = getPanelHeight();

        int w = 0;
        int h = 0;
         // Landscape: 38% of the panel width, height from the 1.54 ratio, so 1920 wide gives 729 x
         // 473. If that is taller than the space between the bars minus two 6 dp gaps, the height
         // is clamped to that space and the width re-derived from it, keeping the ratio.
         if (panelWidth > panelHeight) {
            w = (int) (panelWidth * 0.38f);
            h = (int) (w / WIDTH_HEIGHT_FACTOR);
            if (h > panelHeight - bottomBarHeight - topBarHeight - VideoResources.getDimensionPixelSize("video_dp_6") * 2) {
                h = panelHeight - bottomBarHeight - topBarHeight - VideoResources.getDimensionPixelSize("video_dp_6") * 2;
                w = (int) (h * WIDTH_HEIGHT_FACTOR);
            }
        } else { //竖屏
            // Portrait: 68% of the panel width, so 1080 wide gives 734 x 476.
            w = (int) (panelWidth * 0.68f);
            h = (int) (w / WIDTH_HEIGHT_FACTOR);
        }
        return new int[] { w, h };
    }
    
    @Override
    protected int[] getAnchorPosition() {
        int topBarHeight = mMediaControllerInstance.getTopBarHeight();
        int panelWidth = getPanelWidth();
        int panelHeight = getPanelHeight();

        int x = 0;
        int y = 0;
        // Both cases right-align the dialog MARGIN from the panel's right edge and place it MARGIN
        // below the top bar; landscape also subtracts the navigation bar height from x. mWidth is
        // already set because updateDialog computes the size first.
        if (panelWidth > panelHeight) {
            x = panelWidth - mWidth - MARGIN - UIUtils.getNavigationBarHeight(mContext);
            y = topBarHeight + MARGIN;
        } else {
            x = panelWidth - mWidth - MARGIN;
            y = topBarHeight + MARGIN;
        }
        return new int[] { x, y };    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the back key's down event is consumed and routed to the product controller; the up
        // event and other keys go to the superclass.
        if((keyCode== KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)){            
            mProductController.onKeyBack();
            result = true;
        } else{
            result = super.onKey(dialog, keyCode, event);
        }
        return result;
    }
    
    // 取消倒计时并注销下载状态监听
    public void destroy() {
        // Cancelling first keeps a pending tick from clicking the button after teardown;
        // unregistering stops download callbacks reaching this dialog.
        cancelCountingOpenQB();
        QBDownloadButtonManager.getInstance().unRegister(this);
    }

    /**
     * Shows the count 2 at once, then one tick per second: 2, 1, 0, so the automatic click fires
     * about two seconds after the call.
     */
    public void countingOpenQB(){
        mCount = 2;
        updateOpenQBText();
        Message message = Message.obtain(mHandler, MSG_COUNTING_OPEN_QB);
        mHandler.sendMessageDelayed(message, 1000);
    }
    
    public void cancelCountingOpenQB(){
        mHandler.removeMessages(MSG_COUNTING_OPEN_QB);
    }
    
    public void updateOpenQBText(){
        // Every button update in this class uses style 7; the text appends the current count.
        mDownloadBtn.setStyle(7);
        mDownloadBtn.setText("打开QQ浏览器缓存该视频..." + mCount);
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        // At zero the tick acts like a click on the button and dismisses the dialog; otherwise it
        // queues the next tick. Returning false lets the Handler also run its own handleMessage.
        if(msg.what == MSG_COUNTING_OPEN_QB){
            mCount -= 1;
            updateOpenQBText();
            if(mCount == 0){
                mMediaControllerInstance.onClick(mDownloadBtn);
                dismiss();
            }else{
                Message message = Message.obtain(mHandler, MSG_COUNTING_OPEN_QB);
                mHandler.sendMessageDelayed(message, 1000);
            }
        }
        return false;
    }
    
    @Override
    public void onDownloading(int progress) {
        // Downloading, paused, to-download and to-install all show the same install text;
        // onInstalled switches to the open text and onDownloadFailed to a retry message.
        mDownloadBtn.setText(VideoResources.getText("video_download_dialog_install_qb"));
        mDownloadBtn.setStyle(7);
    }

    @Override
    public void onDownloadPause(int progress) {
        mDownloadBtn.setText(VideoResources.getText("video_download_dialog_install_qb"));
        mDownloadBtn.setStyle(7);
    }

    /**
     * The delay callbacks leave the button as it is.
     */
    @Override
    public void onDelayFailed() {
    }
    
    @Override
    public void onDelayToInstall() {
    }

    @Override
    public void onToDownload() {
        mDownloadBtn.setText(VideoResources.getText("video_download_dialog_install_qb"));
        mDownloadBtn.setStyle(7);
    }

    @Override
    public void onInstalled() {
        mDownloadBtn.setText(VideoResources.getText("video_download_dialog_open_qb"));
        mDownloadBtn.setStyle(7);
    }

    @Override
    public void onDownloadFailed() {
        mDownloadBtn.setText("下载失败,请点击重试");
        mDownloadBtn.setStyle(7);
    }

    @Override
    public void onToInstall() {
        mDownloadBtn.setText(VideoResources.getText("video_download_dialog_install_qb"));
        mDownloadBtn.setStyle(7);
    }

    @Override
    public void onClick(View v) {
        // Stops a pending countdown so it cannot trigger a second click, then forwards the press
        // and closes the dialog.
        if(v.getId() == 74){
            if(mHandler.hasMessages(MSG_COUNTING_OPEN_QB)){
                mHandler.removeMessages(MSG_COUNTING_OPEN_QB);
            }
            mMediaControllerInstance.onClick(v);
            dismiss();
        }
    }

}
