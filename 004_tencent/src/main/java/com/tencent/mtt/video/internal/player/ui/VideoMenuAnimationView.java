/*
 * A menu view that plays an enter animation to show and an exit animation to hide, using a
 * four-state status so each animation starts only from the matching resting state.
 * prepairAnimation moves GONE to ENTER and SHOW to EXIT and starts the animation. onAnimationEnd
 * completes ENTER to SHOW, and EXIT to GONE while hiding the view. A request in any other state is
 * ignored.
 */
package com.tencent.mtt.video.internal.player.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import com.tencent.mtt.video.internal.player.ui.floatelement.H5VideoMenuView;
import com.tencent.mtt.video.internal.resource.VideoResources;

import java.util.ArrayList;

public class VideoMenuAnimationView extends H5VideoMenuView implements Animation.AnimationListener {
	public static final int ANIMATION_ENTER = 1;
	public static final int ANIMATION_EXIT = 2;
	public static final int ANIMATION_MENU_GONE = 4;
	public static final int ANIMATION_MENU_SHOW = 3;

	/**
	 * Starts as GONE, so the first request that is accepted must be ENTER.
	 */
	private int mStatus = VideoMenuAnimationView.ANIMATION_MENU_GONE;// 动画状态
	private Animation mEnterAnimation = null;
	private Animation mExitAnimation = null;

	public VideoMenuAnimationView(Context context, ArrayList<String> menuNames,
			ArrayList<Integer> menuIds, View.OnClickListener listener,
			int clarityMenuItemHeight) {
		super(context, menuNames, menuIds, listener, clarityMenuItemHeight);
		initAnimation();
	}
	
	private void initAnimation() {
		mEnterAnimation = VideoResources.getAnimation("video_clarity_showing_enter_anim");
		// With a repeat count of 0 the enter animation plays once, and onAnimationEnd fires after
		// a single run.
		mEnterAnimation.setRepeatCount(0);
		mExitAnimation = VideoResources.getAnimation("video_clarity_showing_exit_anim");
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (mStatus == VideoMenuAnimationView.ANIMATION_EXIT) {
			// INVISIBLE rather than GONE keeps the view's layout space.
			setVisibility(View.INVISIBLE);
			mStatus = VideoMenuAnimationView.ANIMATION_MENU_GONE;
		} else if (mStatus == VideoMenuAnimationView.ANIMATION_ENTER) {
			mStatus = VideoMenuAnimationView.ANIMATION_MENU_SHOW;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	/**
	 * Example: while the status is GONE, prepairAnimation(ENTER) sets ENTER and starts the enter
	 * animation. A second ENTER or an EXIT arriving before it ends returns early, because the
	 * status is neither GONE nor SHOW. clearAnimation drops any earlier animation before the new
	 * one is set.
	 */
	public void prepairAnimation(int status) {
		Animation an = null;
		if (status == ANIMATION_ENTER) {
			if (mStatus == ANIMATION_MENU_GONE) {
				an = mEnterAnimation;
				an.setAnimationListener(this);
				mStatus = status;
				clearAnimation();
			} else
				return;
		} else if (status == ANIMATION_EXIT) {
			if (mStatus == ANIMATION_MENU_SHOW) {
				an = mExitAnimation;
				an.setAnimationListener(this);
				mStatus = status;
				clearAnimation();
			} else
				return;
		} else
			return;

		setAnimation(an);
		startAnimation(an);
	}

}
