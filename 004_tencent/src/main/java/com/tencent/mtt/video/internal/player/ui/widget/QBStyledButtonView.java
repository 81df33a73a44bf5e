/*
 * A TextView used as a button whose background and text colours come from VideoResources ids
 * chosen by a style number. setStyle calls loadRes, which for four hollow styles stores normal,
 * press and disable ids and builds a ColorStateList for the text and a state-list background from
 * them. Press and disable drawables are built only when first needed, or eagerly on SDK below 16.
 * The two progress styles also fill a bar in onDraw whose width follows setProgress, and repaint
 * the text white across the filled part.
 */
package com.tencent.mtt.video.internal.player.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.Gravity;
import android.widget.TextView;

import com.tencent.mtt.video.internal.player.ui.base.VideoButtonResourceCreater;
import com.tencent.mtt.video.internal.resource.VideoResources;
import com.tencent.mtt.video.internal.utils.DeviceUtils;
import com.tencent.mtt.video.internal.utils.UIBitmapUtils;

import java.util.ArrayList;

public class QBStyledButtonView extends TextView {

	public static final int STYLE_WORD_BLUE = 1;
	public static final int STYLE_WORD_RED = 2;
	public static final int STYLE_WORD_WHITE = 3;
	public static final int STYLE_BLUE = 4;
	public static final int STYLE_RED = 5;
	public static final int STYLE_WHITE = 6;
	public static final int STYLE_HOLLOW_BLUE = 7;
	public static final int STYLE_HOLLOW_GRAY = 8;
	public static final int STYLE_HOLLOW_YELLOW = 9;
	public static final int STYLE_HOLLOW_GREEN = 10;
	public static final int STYLE_HOLLOW_BLUE_PROGRESS = 11;
	public static final int STYLE_HOLLOW_RED = 12;
	public static final int STYLE_HOLLOW_BLUE_DOWNLOADING_PROGRESS = 13;
	public static int NONE = 0;
	/**
	 * Starts at -1, so the first setStyle with any other value loads resources; the one-argument
	 * constructor passes -1 and so loads nothing.
	 */
	private int mStyleID = -1;
	private int mProgress = 0;
	/**
	 * Colour resource id of the progress fill, kept so pauseLoading and resumeLoading can rebuild
	 * the fill drawable.
	 */
	private String mLoadingFgId = UNDEFINED;
	private boolean mPaused;
	protected Drawable mLoadingFg;
	/**
	 * Reused for the fill bounds on each draw instead of being allocated per frame.
	 */
	protected Rect mRefreshRect = new Rect();

	public QBStyledButtonView(Context context, int style) {
		super(context);
		setGravity(Gravity.CENTER);
		setStyle(style);
	}

	public QBStyledButtonView(Context context) {
		this(context, -1);
	}

	public void setStyle(int style) {
		// Setting the same style again does nothing, so resources are not reread.
		if (mStyleID != style) {
			mStyleID = style;
			loadRes();
		}
	}

	public void setProgress(int progress) {
		// Clamped to 0..100: 150 stores 100 and -5 stores 0. postInvalidate lets this be called
		// from a non-UI thread.
		if (progress < 0) {
			mProgress = 0;
		} else if (progress > 100) {
			mProgress = 100;
		} else {
			mProgress = progress;
		}
		postInvalidate();
	}

	/**
	 * Only four styles change resources here; any other value, including -1, goes straight to the
	 * padding step.
	 */
	public void loadRes() {
		switch (mStyleID) {
			case STYLE_HOLLOW_BLUE:
				
				// Clears any progress fill left over from an earlier progress style.
				mLoadingFgId = UNDEFINED;
				mLoadingFg = null;
				// Sets one drawable directly, bypassing the id fields and the state-list builder.
				setBackgroundDrawable(VideoResources
						.getDrawable("video_hollow_blue_button_press_bg"));
				setTextColor(VideoResources.getColor("video_common_color_a5"));
				setTextSize(14.0F);
				break;
			case STYLE_HOLLOW_BLUE_PROGRESS:
				
				mLoadingFgId = "video_progress_button_loading_color";
				mLoadingFg = new ColorDrawable(VideoResources.getColor(mLoadingFgId));
				// The arguments are normal id, normal colour id, press id, press colour id,
				// disable id and disable alpha. So one drawable serves both normal and pressed,
				// and the disabled state draws it at alpha 128 of 255.
				setBackgroundNormalPressDisableIds("video_hollow_blue_button_bg",
						UNDEFINED, "video_hollow_blue_button_bg", UNDEFINED, UNDEFINED, 128);
				setTextColorNormalIds("video_common_color_b1");
				setTextSize(14.0F);
				break;
			case STYLE_HOLLOW_BLUE_DOWNLOADING_PROGRESS:
				
				mLoadingFgId = "video_progress_downloading_color";
				mLoadingFg = new ColorDrawable(VideoResources.getColor(mLoadingFgId));
				setBackgroundNormalPressDisableIds("video_hollow_blue_button_bg", UNDEFINED,
						"video_hollow_blue_button_bg", UNDEFINED, UNDEFINED, 128);
				setTextColor(VideoResources.getColor("video_common_color_b1"));
				setTextSize(14.0F);
				break;
			case STYLE_HOLLOW_GRAY:
				setBackgroundNormalPressDisableIds("video_hollow_grey_button_bg", UNDEFINED,
						"video_hollow_grey_button_press_bg", UNDEFINED, UNDEFINED, 128);
				// Normal text is c2 and pressed text is a5; disabled text is c2 at alpha 128,
				// because no disable colour id is given.
				setTextColorNormalPressDisableIds("video_common_color_c2", "video_common_color_a5",
						UNDEFINED, 128);
				setTextSize(14.0F);
				break;
			default:
				break;
		}
		// Runs for every style; onDraw insets the progress fill and the white text by this
		// padding.
		setPadding(1, 1, 1, 1);
	}

	/**
	 * The progress fill is drawn before the TextView's own text, so the text lands on top of it;
	 * the fill is skipped when progress is 0.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if ((mStyleID == STYLE_HOLLOW_BLUE_PROGRESS || mStyleID == STYLE_HOLLOW_BLUE_DOWNLOADING_PROGRESS)
				&& mLoadingFg != null && mProgress > 0) {
			// The fill width is the drawable's intrinsic width plus the progress share of the
			// padded width. For example, width 202, padding 1 on each side, intrinsic width 0 and
			// progress 50 give 0 + (int)(200 × 0.5) = 100, spanning x 1 to 101.
			int width = mLoadingFg.getIntrinsicWidth() + (int) ((getWidth() -
					mLoadingFg.getIntrinsicWidth() - getPaddingLeft() - getPaddingRight()) * (mProgress / 100f));
			// ret is true whenever this branch runs, since the enclosing test already requires a
			// progress style, so the rect is always inset by the padding.
			boolean ret = mStyleID == STYLE_HOLLOW_BLUE_PROGRESS || mStyleID == STYLE_HOLLOW_BLUE_DOWNLOADING_PROGRESS;
			mRefreshRect.set(ret ? getPaddingLeft() : 0,
					ret ? getPaddingTop() : 0,
					(ret ? getPaddingLeft() : 0) + width,
					getHeight() - (ret ? getPaddingBottom() : 0));
			mLoadingFg.setBounds(mRefreshRect);
			mLoadingFg.draw(canvas);
			// Afterwards the rect is reset to the padded content area.
			mRefreshRect.set(getPaddingLeft(),
					getPaddingTop(),
					getWidth() - getPaddingRight(),
					getHeight() - getPaddingBottom());
		}
		super.onDraw(canvas);
		// A second pass redraws the text in white, clipped to the filled width, so text over the
		// fill reads white while the unfilled part keeps the normal colour.
		if (mStyleID == STYLE_HOLLOW_BLUE_PROGRESS || mStyleID == STYLE_HOLLOW_BLUE_DOWNLOADING_PROGRESS) {
			int width = mLoadingFg.getIntrinsicWidth() + (int) ((getWidth() -
					mLoadingFg.getIntrinsicWidth() - getPaddingLeft() - getPaddingRight()) * (mProgress / 100f));
			Paint paint = getPaint();
			// getPaint is the TextView's own paint, so its colour is saved here and restored below
			// to leave normal text drawing unaffected.
			int origin = paint.getColor();
			paint.setColor(Color.WHITE);
			float textWidth = paint.measureText(String.valueOf(this.getText()));
			Paint.FontMetrics fontMetrics = paint.getFontMetrics();
			float textHeight = fontMetrics.bottom - fontMetrics.top;
			// save and restore limit the clip to this white pass.
			canvas.save();
			canvas.clipRect(getPaddingLeft(), 0, width, getMeasuredHeight());
			// x centres the text in the measured width, shifted by the left padding. y is a
			// baseline: with height 40, top padding 1, font top -20 and font bottom 5, textHeight
			// is 25 and y = 1 + 20 - 5 + 12.5 = 28.5.
			canvas.drawText(String.valueOf(this.getText()), getPaddingLeft()
							+ (getMeasuredWidth() - textWidth) / 2,
					getPaddingTop()
							+ getMeasuredHeight() / 2
							- fontMetrics.bottom + textHeight / 2, paint);
			paint.setColor(origin);
			canvas.restore();
		}
	}

	/**
	 * Takes effect once per pause: mPaused blocks repeat calls, and the fill is rebuilt from
	 * mLoadingFgId. Nothing here invalidates the view.
	 */
	public void pauseLoading() {
		if ((mStyleID == STYLE_HOLLOW_BLUE_PROGRESS || mStyleID == STYLE_HOLLOW_BLUE_DOWNLOADING_PROGRESS)
				&& mLoadingFg != null && !mPaused) {
			mLoadingFg = new ColorDrawable(VideoResources
					.getColor(mLoadingFgId));
			mPaused = true;
		}
	}

	/**
	 * Clears mPaused and rebuilds the fill from the same mLoadingFgId; a call with no prior pause
	 * does nothing.
	 */
	public void resumeLoading() {
		if ((mStyleID == STYLE_HOLLOW_BLUE_PROGRESS || mStyleID == STYLE_HOLLOW_BLUE_DOWNLOADING_PROGRESS)
				&& mPaused) {
			mPaused = false;
			mLoadingFg = new ColorDrawable(VideoResources
					.getColor(mLoadingFgId));
		}
	}

	/**
	 * Drops the cached drawables and build flags so every drawable is reread from the current ids.
	 * The normal drawable is built every time. Press/selected and disable drawables are built now
	 * only if the view is already in that state or the SDK is below 16; otherwise press is built
	 * lazily in drawableStateChanged.
	 */
	public void buildBackgroundStateListDrawable() {
		mHasBuildPressSelectedBackGround = false;
		mHasBuildEnabledBackGround = false;
		normal = null;
		press = null;
		disable = null;

		buildNormalBackground();

		if ((isPressed()) || (isSelected())
				|| (DeviceUtils.getSdkVersion() < 16)) {
			buildSelectedAndPressedBackground();
		}
		if ((!isEnabled()) || (DeviceUtils.getSdkVersion() < 16)) {
			buildDisableBackground();
		}
		recreateStateListDrawableBackground();
	}

	@Override
	protected void drawableStateChanged() {
		// buildSelectedAndPressedBackground returns true only on its first run after a reset, so
		// the state list is rebuilt once, before super applies the new state to it.
		if (((isPressed()) || (isSelected())) && buildSelectedAndPressedBackground()) {
			recreateStateListDrawableBackground();
		}
		super.drawableStateChanged();
	}

	/**
	 * Chooses between the plain normal drawable and a state-list drawable. The plain one is used
	 * only on SDK 16 or above, when the view is enabled and neither pressed nor selected, normal
	 * exists, press and disable are null, and no state list has been made yet. Once a state list
	 * exists, every later call makes a new one. With no drawables at all, the background is
	 * cleared.
	 */
	void recreateStateListDrawableBackground() {
		if ((normal != null) || (press != null) || (disable != null)) {
			boolean needCreateStateDr = false;
			if (DeviceUtils.getSdkVersion() < 16) {
				needCreateStateDr = true;
			}
			if (!needCreateStateDr) {
				if ((!isEnabled()) || (isPressed()) || (isSelected())) {
					needCreateStateDr = true;
				}
				if ((!needCreateStateDr)
						&& ((normal == null) || (press != null) || (disable != null))) {
					needCreateStateDr = true;
				}
				if ((!needCreateStateDr) && (mBackgroundStateListDrawable != null)) {
					needCreateStateDr = true;
				}
			}
			if (needCreateStateDr) {
				if (mBackgroundStateListDrawable != null) {
					// The old drawable's bounds are carried over so the new one draws at the same
					// size before the next layout.
					mPreviousBounds = mBackgroundStateListDrawable.getBounds();
				}
				mBackgroundStateListDrawable = new BackgoundStateListDrawable();
				if (mPreviousBounds != null) {
					mBackgroundStateListDrawable.setBounds(mPreviousBounds);
				}
				// Entries are matched in insertion order, so the normal entry goes last and
				// applies only when the press, selected and disabled entries do not match.
				if (press != null) {
					mBackgroundStateListDrawable.addState(mPressState, press);
					// While mNeedSelectedBg is true, the press drawable also serves as the
					// selected background.
					if (mNeedSelectedBg) {
						mBackgroundStateListDrawable.addState(mSelectedState, press);
					}
				}
				if (disable != null) {
					mBackgroundStateListDrawable.addState(mDisableState, disable);
				}
				if (normal != null) {
					mBackgroundStateListDrawable.addState(VideoButtonResourceCreater.mNormalState,
							normal);
				}
			}
			// Integer.MAX_VALUE means no mask and clears any filter; any other value tints the
			// drawable in use with SRC_ATOP.
			if (mMaskColor == Integer.MAX_VALUE) {
				if (needCreateStateDr) {
					mBackgroundStateListDrawable.clearColorFilter();
				} else if (normal != null) {
					normal.clearColorFilter();
				}
			} else if (needCreateStateDr) {
				mBackgroundStateListDrawable.setColorFilter(mMaskColor, PorterDuff.Mode.SRC_ATOP);
			} else if (normal != null) {
				normal.setColorFilter(mMaskColor, PorterDuff.Mode.SRC_ATOP);
			}
			if (needCreateStateDr) {
				setBackgroundDrawable(mBackgroundStateListDrawable);
			} else {
				setBackgroundDrawable(normal);
			}
		} else {
			mBackgroundStateListDrawable = null;
			setBackgroundDrawable(null);
		}
	}


	/**
	 * Tries sources in this order: press drawable id (recoloured if a press colour id is set),
	 * press colour, press gradient colours, then mask drawable or mask colour. Runs once until
	 * buildBackgroundStateListDrawable resets the flag. The flag is set even when no source is
	 * defined, which leaves press null.
	 */
	boolean buildSelectedAndPressedBackground() {
		boolean hasNew = false;
		if (!mHasBuildPressSelectedBackGround) {
			hasNew = true;
			if (!mBackgroundPressId.equals(UNDEFINED)) {
				press = VideoResources.getDrawable(mBackgroundPressId);
				if (!UNDEFINED.equals(mBackgroundPressColorId)) {
					press = UIBitmapUtils.getColorImage(press, VideoResources
							.getColor(mBackgroundPressColorId));
				}
			} else if (!mBackgroundPressColorId.equals(UNDEFINED)) {
				press = new ColorDrawable(VideoResources.getColor(mBackgroundPressColorId));
			} else if ((mBackgroundPressGradientColorIds != null)
					&& (mBackgroundPressGradientColorIds.length > 0)) {
				int[] colors = new int[mBackgroundPressGradientColorIds.length];
				for (int i = 0; i < mBackgroundPressGradientColorIds.length; i++) {
					colors[i] = VideoResources.getColor(mBackgroundPressGradientColorIds[i]);
				}
				// TOP_BOTTOM puts the first colour id at the top.
				press = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
			} else if (!mPressedSelectedMaskId.equals(UNDEFINED)) {
				mPressedSelectedMask = VideoResources.getDrawable(mPressedSelectedMaskId);
			} else if (!mPressedSelectedMaskColorId.equals(UNDEFINED)) {
				mPressedSelectedMaskColor = VideoResources.getColor(mPressedSelectedMaskColorId);
			}
			mHasBuildPressSelectedBackGround = true;
		}
		return hasNew;
	}

	/**
	 * Follows the same order as the press builder but is not cached; if every source is UNDEFINED,
	 * normal stays null from the caller's reset.
	 */
	void buildNormalBackground() {
		if (!mBackgroundNormalId.equals(UNDEFINED)) {
			normal = VideoResources.getDrawable(mBackgroundNormalId);
			if (!UNDEFINED.equals(mBackgroundNormalColorId)) {
				normal = UIBitmapUtils.getColorImage(normal, VideoResources
						.getColor(mBackgroundNormalColorId));
			}
		} else if (!mBackgroundNormalColorId.equals(UNDEFINED)) {
			normal = new ColorDrawable(VideoResources
					.getColor(mBackgroundNormalColorId));
		} else if ((mBackgroundNormalGradientColorIds != null)
				&& (mBackgroundNormalGradientColorIds.length > 0)) {
			int[] colors = new int[mBackgroundNormalGradientColorIds.length];
			for (int i = 0; i < mBackgroundNormalGradientColorIds.length; i++) {
				colors[i] = VideoResources.getColor(mBackgroundNormalGradientColorIds[i]);
			}
			normal = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		}
	}

	/**
	 * Built once per reset, like the press drawable; the disable alpha is applied separately by
	 * BackgoundStateListDrawable.
	 */
	boolean buildDisableBackground() {
		boolean hasNew = false;
		if (!mHasBuildEnabledBackGround) {
			hasNew = true;
			if (mBackgroundDisableId != UNDEFINED) {
				disable = VideoResources.getDrawable(mBackgroundDisableId);
			}
			mHasBuildEnabledBackGround = true;
		}
		return hasNew;
	}
	Drawable normal;
	Drawable press;
	Drawable disable;
	Drawable mFocusBgDrawable;
	StateListDrawable mBackgroundStateListDrawable;
	boolean mEnablePressGradient;
	/**
	 * mAlphaBackup holds the alpha set from outside. Each state change first restores it. For
	 * pressed, it then sets a 200 ms exit fade (when mEnablePressGradient is set) or drops to
	 * mBackgroundPressAlpha; for disabled, it drops to mBackgroundDisableAlpha. Using
	 * super.setAlpha for these keeps the backup from being overwritten, so re-enabling a button
	 * whose disable alpha is 128 brings back the stored alpha.
	 */
	public class BackgoundStateListDrawable extends StateListDrawable {
		
		int mAlphaBackup = 255;

		@Override
		public void setAlpha(int alpha) {
			super.setAlpha(alpha);
			mAlphaBackup = alpha;
		}

		@Override
		protected boolean onStateChange(int[] states) {

			super.setAlpha(mAlphaBackup);
			if ((states != null) && (states.length > 0)
					&& (StateSet.stateSetMatches(mPressState, states))) {
				if (QBStyledButtonView.this.mEnablePressGradient) {
					setExitFadeDuration(200);
				} else if (
						QBStyledButtonView.this.mBackgroundPressAlpha != 255) {
					super
							.setAlpha

									(QBStyledButtonView.this.
											mBackgroundPressAlpha);
				}
			} else if ((states != null) && (states.length > 0)
					&& (StateSet.stateSetMatches(mDisableState, states))) {
				if (QBStyledButtonView.this.
						mBackgroundDisableAlpha != 255) {
					super
							.setAlpha
									(QBStyledButtonView.this.
											mBackgroundDisableAlpha);
				}
			} else {
				setEnterFadeDuration(0);
			}

			return super.onStateChange(states);
		}
	}
	String mBackgroundNormalId = UNDEFINED;
	String mBackgroundNormalColorId = UNDEFINED;
	String mBackgroundPressId = UNDEFINED;
	String mBackgroundPressColorId = UNDEFINED;
	String mBackgroundPressGradientColorIds[];
	/**
	 * 255 leaves the pressed background as it is; only other values lower its alpha.
	 */
	int mBackgroundPressAlpha = 255;
	String mPressedSelectedMaskId = UNDEFINED;
	String mPressedSelectedMaskColorId = UNDEFINED;
	int mPressedSelectedMaskColor = Integer.MAX_VALUE;
	int mMaskColor = Integer.MAX_VALUE;
	String mBackgroundDisableId = UNDEFINED;
	int mBackgroundDisableAlpha = 255;
	String mBackgroundNormalGradientColorIds[];
	boolean mHasBuildPressSelectedBackGround = false;
	boolean mHasBuildEnabledBackGround = false;
	Drawable mPressedSelectedMask;
	boolean mNeedSelectedBg = true;
	Rect mPreviousBounds = null;
	/**
	 * Sentinel meaning no resource id; every id field starts with it.
	 */
	public static String UNDEFINED = "UNDEFINED";

	/**
	 * Sets only the normal drawable and colour; press and disable become UNDEFINED, with full
	 * alpha.
	 */
	public void setBackgroundNormalIds(String background, String colorId) {
		setBackgroundNormalPressDisableIds(background, colorId, UNDEFINED, UNDEFINED, UNDEFINED,
				255);
	}

	/**
	 * Clears the mask ids and rebuilds the background at once. The gradient id arrays are left as
	 * they were and apply only when the matching drawable and colour ids are UNDEFINED.
	 */
	public void setBackgroundNormalPressDisableIds(String backgroundNormal,
			String backgroundNormalColorId,
			String backgroundPress,
			String backgroundPressColorId,
			String backgroundDisable,
			int backgroundDisableAlpha) {
		mBackgroundNormalId = backgroundNormal;
		mBackgroundNormalColorId = backgroundNormalColorId;
		mBackgroundPressId = backgroundPress;
		mBackgroundPressColorId = backgroundPressColorId;
		mPressedSelectedMaskId = UNDEFINED;
		mPressedSelectedMaskColorId = UNDEFINED;
		mBackgroundDisableId = backgroundDisable;
		mBackgroundDisableAlpha = backgroundDisableAlpha;

		buildBackgroundStateListDrawable();
	}
	private String mTextColorNormalId = UNDEFINED;
	private String mTextColorPressId = UNDEFINED;
	private String mTextColorDisableId = UNDEFINED;
	private String mHeightLightTextColorId = UNDEFINED;
	private String mHeightLightTextPressColorId = UNDEFINED;
	private int mTextColorDisableAlpha = 255;

	private int mTextColorPressAlpha = 255;

	public void setTextColorNormalIds(String colorId) {
		setTextColorNormalPressDisableIds(colorId, UNDEFINED, UNDEFINED, 255);
	}

	/**
	 * The press alpha is not touched here, so the press colour id is used unless
	 * mTextColorPressAlpha has been changed.
	 */
	public void setTextColorNormalPressDisableIds(String textcolorNormalId,
			String textcolorPresslId,
			String textcolorDisableId,
			int textcolorDisableAlpha) {
		mTextColorNormalId = textcolorNormalId;
		mTextColorPressId = textcolorPresslId;
		mTextColorDisableId = textcolorDisableId;
		mTextColorDisableAlpha = textcolorDisableAlpha;
		buildTextColorStateList();
	}

	private ColorStateList mTextColorStateList;
	private int[] mTextViewNormalState = VideoButtonResourceCreater.mNormalState;
	/**
	 * The pressed and selected entries also need state_enabled, so a disabled view never takes the
	 * press text colour or press background.
	 */
	public static int[] mPressState = { android.R.attr.state_pressed, android.R.attr.state_enabled };
	public static int[] mDisableState = { -android.R.attr.state_enabled };
	public static int[] mSelectedState = { android.R.attr.state_selected, android.R.attr.state_enabled };

	/**
	 * Entries go in the order press, selected, disabled, normal, and the first match wins. The
	 * press colour is the normal colour with mTextColorPressAlpha when that is not 255, otherwise
	 * the press colour id. The disabled colour is the disable id's colour or, failing that, the
	 * normal colour with mTextColorDisableAlpha: 0xFF336699 at alpha 128 becomes 0x80336699.
	 */
	public void buildTextColorStateList() {
		ArrayList<int[]> statesList = new ArrayList<int[]>();
		ArrayList<Integer> colorsList = new ArrayList<Integer>();

		if ((!this.mTextColorPressId.equals(UNDEFINED))
				|| (this.mTextColorPressAlpha != 255)) {
			int color = -1;
			if (this.mTextColorPressAlpha != 255) {
				int normalColor = VideoResources.getColor(this.mTextColorNormalId);

				color = Color.argb(this.mTextColorPressAlpha, Color.red(normalColor),
						Color.green(normalColor), Color.blue(normalColor));
			} else {
				color = VideoResources.getColor(this.mTextColorPressId);
			}
			statesList.add(mPressState);
			colorsList.add(Integer.valueOf(color));
			statesList.add(mSelectedState);
			colorsList.add(Integer.valueOf(color));
		}

		if ((!this.mTextColorDisableId.equals(UNDEFINED))
				|| (this.mTextColorDisableAlpha != 255)) {
			if (!this.mTextColorDisableId.equals(UNDEFINED)) {
				statesList.add(mDisableState);
				colorsList.add(Integer.valueOf(VideoResources.getColor(this.mTextColorDisableId)));
			} else if (this.mTextColorDisableAlpha != 255) {
				statesList.add(mDisableState);
				int normalColor = VideoResources.getColor(this.mTextColorNormalId);
				colorsList.add(Integer.valueOf(Color.argb(this.mTextColorDisableAlpha,
						Color.red(normalColor), Color.green(normalColor), Color.blue(normalColor))));
			}
		}
		// Without a normal id, there is no fallback entry for the remaining states.
		if (!this.mTextColorNormalId.equals(UNDEFINED)) {
			statesList.add(this.mTextViewNormalState);
			colorsList.add(Integer.valueOf(VideoResources.getColor(this.mTextColorNormalId)));
		}
		int[][] states = new int[statesList.size()][];
		for (int i = 0; i < statesList.size(); i++) {
			states[i] = statesList.get(i);
		}
		int[] colors = new int[colorsList.size()];
		// Both lists always grow together, so statesList.size() also bounds the colors array.
		for (int i = 0; i < statesList.size(); i++) {
			colors[i] = colorsList.get(i);
		}
		mTextColorStateList = new ColorStateList(states, colors);
		setTextColor(mTextColorStateList);
	}
}
