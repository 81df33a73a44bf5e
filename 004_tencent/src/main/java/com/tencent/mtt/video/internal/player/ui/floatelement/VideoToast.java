/*
 * A self-closing text bubble: a padded white TextView on a drawable background, shown
 * bottom-centre and raised by video_dp_69. The constructor fixes the width from the measured text,
 * capped to the controller width. show schedules a close after 3500 ms through its own handler,
 * and onDismiss cancels that message.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.mtt.video.internal.engine.IH5VideoMediaControllerInter;
import com.tencent.mtt.video.internal.player.ui.base.VideoDialogBase;
import com.tencent.mtt.video.internal.resource.VideoResources;

public class VideoToast extends VideoDialogBase {
	private TextView mText = null;
	private final static int MSG_CLOSE_VIDEO_TOAST = 0;

	private int mBottomPadding = VideoResources.getDimensionPixelSize("video_dp_69");
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * builds the toast.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if (msg.what == MSG_CLOSE_VIDEO_TOAST) {
				dismiss();
			}
		}
	};

	public VideoToast(IH5VideoMediaControllerInter controller, Context context, String body) 
	{
		super(controller, context);

		int padding = VideoResources.getDimensionPixelSize("video_dp_12");
		int leftPadding = VideoResources.getDimensionPixelSize("video_dp_25");
		int textSize = VideoResources.getDimensionPixelSize("video_dp_16");

		mText = new TextView(context);
		mText.setBackgroundDrawable(VideoResources.getDrawable("video_danmu_input_bg"));
		mText.setPadding(leftPadding, padding, leftPadding, padding);
		mText.setGravity(Gravity.CENTER);
		mText.setTextColor(0xffffffff);
		mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mText.setText(body);
		mText.setMaxEms(1000);
		

		// Width is the measured text capped to the controller width minus both side paddings, plus
		// those paddings. With a width of 1080 and padding of 75, 400 px of text gives 550, and
		// 1500 px is capped at 930, giving 1080. Height wraps the content.
		final int maxTextWidth = mMediaController.getWidth() - leftPadding * 2;
		final int textWidth = (int) (Math.ceil(mText.getPaint().measureText(body)));
		final int actualTextWidth = Math.min(maxTextWidth, textWidth);

		setContentView(mText, new ViewGroup.LayoutParams(leftPadding * 2
				+ actualTextWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

		WindowManager.LayoutParams pa = getAttributes();
		
		pa.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		pa.y = mBottomPadding;
		
		setCanceledOnTouchOutside(false);
		setConsumeTouchEventOutSide(false);
	}

	@Override
	public void show() 
	{
		super.show();
		// The 3500 ms timer starts from each show, not from construction.
		mHandler.sendEmptyMessageDelayed(MSG_CLOSE_VIDEO_TOAST, 3500);
	}

	@Override
	public void onDismiss(DialogInterface dialog) 
	{
		super.onDismiss(dialog);
		// Removing the pending close stops an early-dismissed toast from being dismissed again
		// when the timer fires.
		mHandler.removeMessages(MSG_CLOSE_VIDEO_TOAST);
	}
}
