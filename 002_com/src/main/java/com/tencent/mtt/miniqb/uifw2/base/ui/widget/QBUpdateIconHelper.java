/*
 * Draws a badge in a view's top-right area. The badge is either a small prompt drawable or a
 * background drawable with short text centred on it. The constructor picks the drawables from the
 * text and icon type and stores the margins. It then measures the text and sets the icon's box
 * width and height. A host view calls draw(View, Canvas) each frame, onPressed to switch to the
 * custom pressed drawable, and onSwitchSkin to reload drawables and the text colour after a theme
 * change. measureTextSize must run before measureIconSize, because the latter reads the QBUISize
 * that the former creates.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.base.resource.UIResourceDimen;
import com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2.UIGdiMeasure;
import com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2.UIStringUtils;

public class QBUpdateIconHelper {
	/**
	 * One of the four alignment constants below, changed through setPosition. Any other value
	 * makes draw paint nothing.
	 */
	private int mTopRightIconAlignType = TOP_RIGHT_ICON_ALIGN_RIGHT;
	private Drawable mTopRightIcon;
	private int mTopRightIconTextFontSize;
	private int mTopRightIconTextColor;
	/**
	 * Passed as a margin argument to mean "use the default dimension resource" instead of a pixel
	 * value.
	 */
	public static final int INVALID_MARGIN = Integer.MAX_VALUE;
	public static final int TOP_RIGHT_ICON_ALIGN_CENTER = 0x0;
	public static final int TOP_RIGHT_ICON_ALIGN_RIGHT = 0x1;
	public static final int TOP_RIGHT_ICON_ALIGH_CENTER_LEFT = 0x2;
	public static final int TOP_RIGHT_ICON_ALIGH_CENTER_RIGHT = 0x3;
	private String mCustomIconId;
	private String mCustomPressId;
	/**
	 * Box size used for the right and centre-left/centre-right layouts. In text mode it comes from
	 * measureIconSize, otherwise from the drawable's intrinsic size.
	 */
	private int mTopRightIconHeight;
	private int mTopRightIconWidth;
	/**
	 * Negative margins are replaced with 0 the first time draw runs, and that change is kept in
	 * the fields.
	 */
	private int mTopRightIconTopMargin;
	private int mTopRightIconRightMargin;
	private String mTopRightIconText;
	/**
	 * Measured text size. It stays null until measureTextSize runs, which the empty-text
	 * constructor path never calls.
	 */
	private QBUISize mTopRightIconSize;
	private Paint mPaint = new Paint();
	private UIGdiMeasure mTopRightIconGM;
	/**
	 * ICON_STROKE or ICON_NORMAL. In text mode any value other than ICON_STROKE loads the normal
	 * background. In prompt mode any other value leaves no drawable at all.
	 */
	private byte mIconType = 1;
	private boolean supportSkin;
	/**
	 * Normal and pressed drawables are set only through setTopRightIconWithText. onPressed leaves
	 * the icon unchanged while they are null.
	 */
	private Drawable mTopRightIconNormal;
	private Drawable mTopRightIconPress;
	public static final byte ICON_STROKE = 0;
	public static final byte ICON_NORMAL = 1;
	
	
	public QBUpdateIconHelper(String str, int addTop, int addRight) {
		this(str, addTop, addRight, ICON_NORMAL, true);
	}

	/**
	 * Non-empty text selects the text badge backgrounds, text colour and measured width. Empty
	 * text selects the prompt drawable at its intrinsic size. mIconType is stored in both
	 * branches.
	 */
	public QBUpdateIconHelper(String str, int addTop, int addRight, byte iconType,
			boolean supportSkin) {
		this.supportSkin = supportSkin;
		// Text mode. Font size and colour are set before measuring, because measureTextSize reads
		// the font size.
		if (UIStringUtils.isEmpty(str) == false) {
			mTopRightIconTextFontSize = UIResourceDimen.dimen.uifw_textsize_10;
			mTopRightIconTextColor = TESResources.getColor("new_icon_text_color");
			if (addRight == INVALID_MARGIN) {
				mTopRightIconRightMargin = UIResourceDimen.dimen.uifw_menu_updateicon_right_margin;
			} else {
				mTopRightIconRightMargin = addRight;
			}

			if (addTop == INVALID_MARGIN) {
				mTopRightIconTopMargin = UIResourceDimen.dimen.uifw_menu_updateicon_top_margin;
			} else {
				mTopRightIconTopMargin = addTop;
			}
			if (iconType == ICON_STROKE) {
				mTopRightIcon = TESResources
						.getDrawable("uifw_theme_icon_new_bkg_normal_stroke");
			} else {
				mTopRightIcon = TESResources
						.getDrawable("theme_icon_new_bkg_normal");
			}
			mTopRightIconText = str;
			mIconType = iconType;
			// The text must be measured first, because measureIconSize compares its width against
			// the drawable.
			measureTextSize();
			measureIconSize();
		} else {
			if (addRight == INVALID_MARGIN) {
				mTopRightIconRightMargin = UIResourceDimen.dimen.uifw_menu_updateicon_right_margin;
			} else {
				mTopRightIconRightMargin = addRight;
			}

			if (addTop == INVALID_MARGIN) {
				mTopRightIconTopMargin = UIResourceDimen.dimen.uifw_menu_updateicon_top_margin;
			} else {
				mTopRightIconTopMargin = addTop;
			}
			
			// Prompt mode has no text to measure, so the box is exactly the drawable's intrinsic
			// size.
			mIconType = iconType;
			switch (iconType) {
			case ICON_STROKE:
				mTopRightIcon = TESResources
						.getDrawable("uifw_menu_intercalate_right_prompt_stroke");
				break;
			case ICON_NORMAL:
				mTopRightIcon = TESResources
						.getDrawable("uifw_menu_intercalate_right_prompt");
				break;
			}
			if(mTopRightIcon != null){
				mTopRightIconWidth = mTopRightIcon.getIntrinsicWidth();
				mTopRightIconHeight = mTopRightIcon.getIntrinsicHeight();
			}
			
		}
	}
	
	public void onPressed(boolean bPressed) {
		if (bPressed) {
			if (mTopRightIconPress != null) {
				mTopRightIcon = mTopRightIconPress;
			}
		} else {
			if (mTopRightIconNormal != null) {
				mTopRightIcon = mTopRightIconNormal;
			}
		}
	}

	/**
	 * A non-empty normal id replaces the current icon and becomes the unpressed drawable, and the
	 * box is measured again. Both ids are kept so that onSwitchSkin can reload them from the new
	 * skin.
	 */
	public void setTopRightIconWithText(String custom_normal, String custom_press) {
		if (!TextUtils.isEmpty(custom_normal)) {
			mCustomIconId = custom_normal;
			mTopRightIconNormal = mTopRightIcon = TESResources
					.getDrawable(custom_normal);
			measureTextSize();
			measureIconSize();
		}

		// The pressed drawable is only loaded here. It takes effect on the next onPressed(true).
		if (!TextUtils.isEmpty(custom_press)) {
			mCustomPressId = custom_press;
			mTopRightIconPress = TESResources.getDrawable(mCustomPressId);
		}

	}

	public void setTopRightIconTextSize(int size) {
		mTopRightIconTextFontSize = size;
		measureTextSize();
		measureIconSize();
	}

	/**
	 * A new measurer and a new size are created on every call, so earlier results are never
	 * reused.
	 */
	private void measureTextSize() {
		mTopRightIconGM = new UIGdiMeasure();
		mTopRightIconSize = new QBUISize();
		mTopRightIconGM.setFontSize(mTopRightIconTextFontSize);
		mTopRightIconGM.getStringWidthHeight(mTopRightIconText,
				mTopRightIconSize);
	}

	/**
	 * The box keeps the full drawable width while the text is under half of it. Beyond that it
	 * grows with the text. Example: intrinsic width 40 with text 15 gives 40 (15 < 20). With text
	 * 30 it gives 20 + 30 = 50.
	 */
	private void measureIconSize() {
		if (mTopRightIcon != null) {
			if (mTopRightIconSize.mWidth < mTopRightIcon.getIntrinsicWidth() / 2) {
				mTopRightIconWidth = mTopRightIcon.getIntrinsicWidth();
			} else {
				mTopRightIconWidth = mTopRightIcon.getIntrinsicWidth() / 2
						+ mTopRightIconSize.mWidth;
			}
			mTopRightIconHeight = mTopRightIcon.getIntrinsicHeight();
		}
	}

	public void draw(View v, Canvas canvas) {
		// Paired with canvas.restore() at the end, so any canvas state change made while drawing
		// is undone for the host view.
		canvas.save();
		int vWidth = v.getWidth();
		int vHeight = v.getHeight();
		if (mTopRightIcon != null) {
			// 限制图标不超出target
			if (mTopRightIconRightMargin < 0) {
				mTopRightIconRightMargin = 0;
			}
			if (mTopRightIconTopMargin < 0) {
				mTopRightIconTopMargin = 0;
			}
			int targetRight = 0;
			int targetTop = 0;
			if (UIStringUtils.isEmpty(mTopRightIconText)) {
				if (mTopRightIconAlignType == TOP_RIGHT_ICON_ALIGN_CENTER) {
					// Centre mode places the drawable's bottom-left corner at (vWidth/2 +
					// rightMargin, vHeight/2 - topMargin), using its intrinsic size rather than
					// the measured box. Example: 200x100 view, margins 5 and 10, drawable 20x12
					// gives bounds (105, 28, 125, 40).
					mTopRightIcon.setBounds(vWidth / 2
							+ mTopRightIconRightMargin, vHeight / 2
							- mTopRightIconTopMargin
							- mTopRightIcon.getIntrinsicHeight(), vWidth / 2
							+ mTopRightIconRightMargin
							+ mTopRightIcon.getIntrinsicWidth(), vHeight / 2
							- mTopRightIconTopMargin);
					mTopRightIcon.draw(canvas);
				} else if (mTopRightIconAlignType == TOP_RIGHT_ICON_ALIGN_RIGHT) {
					// The left edge sits rightMargin pixels in from the view's right edge, and the
					// badge extends rightwards by its width.
					targetRight = vWidth - mTopRightIconRightMargin;
					targetTop = mTopRightIconTopMargin;

					mTopRightIcon.setBounds(targetRight, targetTop,
							targetRight + mTopRightIconWidth, targetTop
									+ mTopRightIconHeight);
					mTopRightIcon.draw(canvas);
				} else if (mTopRightIconAlignType == TOP_RIGHT_ICON_ALIGH_CENTER_LEFT) {
					// In centre-left mode the right margin is used as the offset from the left
					// edge, and the badge is centred vertically, shifted down by the top margin.
					targetRight = mTopRightIconRightMargin;
					targetTop = vHeight / 2 + mTopRightIconTopMargin
							- mTopRightIconHeight / 2;
					mTopRightIcon.setBounds(targetRight, targetTop,
							targetRight + mTopRightIconWidth, targetTop
									+ mTopRightIconHeight);
					mTopRightIcon.draw(canvas);
				} else if (mTopRightIconAlignType == TOP_RIGHT_ICON_ALIGH_CENTER_RIGHT) {
					// In centre-right mode the badge's right edge sits rightMargin in from the
					// view's right edge, and the badge is centred vertically, shifted down by the
					// top margin.
					targetRight = vWidth - mTopRightIconRightMargin
							- mTopRightIconWidth;
					targetTop = vHeight / 2 + mTopRightIconTopMargin
							- mTopRightIconHeight / 2;
					mTopRightIcon.setBounds(targetRight, targetTop,
							targetRight + mTopRightIconWidth, targetTop
									+ mTopRightIconHeight);
					mTopRightIcon.draw(canvas);
				}
			} else {
				if (mTopRightIconAlignType == TOP_RIGHT_ICON_ALIGN_CENTER) {
					// 宽度手算+labelsize
					if (mTopRightIconSize.mWidth < mTopRightIcon
							.getIntrinsicWidth() / 2) {
						mTopRightIcon.setBounds(vWidth / 2
								+ mTopRightIconRightMargin, vHeight / 2
								- mTopRightIconTopMargin
								- mTopRightIcon.getIntrinsicHeight(), vWidth / 2
								+ mTopRightIconRightMargin
								+ mTopRightIcon.getIntrinsicWidth(), vHeight / 2
								- mTopRightIconTopMargin);
						mTopRightIcon.draw(canvas);
						// 画字
						mPaint.setColor(mTopRightIconTextColor);
						mPaint.setTextSize(mTopRightIconTextFontSize);
						drawText(canvas, mPaint, vWidth / 2
								+ mTopRightIconRightMargin
								+ (mTopRightIcon.getIntrinsicWidth() - mTopRightIconSize.mWidth)/2,
								 vHeight / 2
										- mTopRightIconTopMargin
										- mTopRightIcon.getIntrinsicHeight()
										+ (mTopRightIcon.getIntrinsicHeight() - mTopRightIconSize.mHeight)/2,
								mTopRightIconText, Integer.MAX_VALUE);
					} else {				
						// Wide text stretches the background to half the drawable plus the text
						// width, centred on where the full drawable would sit. Example: vWidth
						// 200, margin 5, intrinsic 40, text 30 gives wx = 100 + 5 + 10 - 15 = 100
						// and bounds 100..150. The text x is then 100 + 20/2 = 110, since the text
						// width cancels out, so the text fills 110..140.
						int wx = vWidth / 2
								+ mTopRightIconRightMargin + mTopRightIcon.getIntrinsicWidth()/4 - mTopRightIconSize.mWidth/2;
						mTopRightIcon.setBounds(wx,
								vHeight / 2
										- mTopRightIconTopMargin
										- mTopRightIcon.getIntrinsicHeight(),
								+ wx + mTopRightIcon.getIntrinsicWidth() * 2 / 4
										+ mTopRightIconSize.mWidth,
								vHeight / 2 - mTopRightIconTopMargin);
						mTopRightIcon.draw(canvas);
						// 画字
						mPaint.setColor(mTopRightIconTextColor);
						mPaint.setTextSize(mTopRightIconTextFontSize);

						drawText(
								canvas,
								mPaint,
								wx
										+ (mTopRightIcon.getIntrinsicWidth() * 2 / 4
												+ mTopRightIconSize.mWidth - mTopRightIconSize.mWidth) / 2,
								vHeight
										/ 2
										- mTopRightIconTopMargin
										- mTopRightIcon.getIntrinsicHeight()
										+ (mTopRightIcon.getIntrinsicHeight() - mTopRightIconSize.mHeight)
										/ 2, mTopRightIconText,
								Integer.MAX_VALUE);
					}
				} else if (mTopRightIconAlignType == TOP_RIGHT_ICON_ALIGN_RIGHT) {
					targetRight = vWidth - mTopRightIconRightMargin;
					targetTop = mTopRightIconTopMargin;
					// If the badge would pass the view's right edge it is pulled back to end
					// there. Example: vWidth 100, margin 10, width 30 gives 90, which becomes 70.
					if (targetRight + mTopRightIconWidth > vWidth) {
						targetRight = vWidth - mTopRightIconWidth;
					}

					if (targetTop < 0) {
						targetTop = 0;
					}

					mTopRightIcon.setBounds(targetRight, targetTop,
							targetRight + mTopRightIconWidth, targetTop
									+ mTopRightIconHeight);
					mTopRightIcon.draw(canvas);
					
					// 画字
					mPaint.setColor(mTopRightIconTextColor);
					mPaint.setTextSize(mTopRightIconTextFontSize);

					// The text is centred in the badge box. Its y is the top of the text, which
					// drawText converts to a baseline.
					drawText(
							canvas,
							mPaint,
							targetRight
									+ (mTopRightIconWidth - mTopRightIconSize.mWidth)
									/ 2,
							targetTop
									+ (mTopRightIconHeight - mTopRightIconSize.mHeight)
									/ 2, mTopRightIconText, Integer.MAX_VALUE);

				} else if (mTopRightIconAlignType == TOP_RIGHT_ICON_ALIGH_CENTER_LEFT) {
					targetRight = mTopRightIconRightMargin;
					targetTop = vHeight / 2 + mTopRightIconTopMargin
							- mTopRightIconHeight / 2;
					mTopRightIcon.setBounds(targetRight, targetTop,
							targetRight + mTopRightIconWidth, targetTop
									+ mTopRightIconHeight);
					mTopRightIcon.draw(canvas);
					// 画字
					mPaint.setColor(mTopRightIconTextColor);
					mPaint.setTextSize(mTopRightIconTextFontSize);

					drawText(
							canvas,
							mPaint,
							targetRight
									+ (mTopRightIconWidth - mTopRightIconSize.mWidth)
									/ 2,
							targetTop
									+ (mTopRightIconHeight - mTopRightIconSize.mHeight)
									/ 2, mTopRightIconText, Integer.MAX_VALUE);
				} else if (mTopRightIconAlignType == TOP_RIGHT_ICON_ALIGH_CENTER_RIGHT) {
					targetRight = vWidth - mTopRightIconRightMargin
							- mTopRightIconWidth;
					targetTop = vHeight / 2 + mTopRightIconTopMargin
							- mTopRightIconHeight / 2;
					mTopRightIcon.setBounds(targetRight, targetTop,
							targetRight + mTopRightIconWidth, targetTop
									+ mTopRightIconHeight);
					mTopRightIcon.draw(canvas);
					// 画字
					mPaint.setColor(mTopRightIconTextColor);
					mPaint.setTextSize(mTopRightIconTextFontSize);

					drawText(
							canvas,
							mPaint,
							targetRight
									+ (mTopRightIconWidth - mTopRightIconSize.mWidth)
									/ 2,
							targetTop
									+ (mTopRightIconHeight - mTopRightIconSize.mHeight)
									/ 2, mTopRightIconText, Integer.MAX_VALUE);
				}

			}
		}
		canvas.restore();
	}
	
	public void onSwitchSkin() {
		// The skin changed, so drawables and colours are looked up again under the same ids.
		// Custom ids take priority over the built-in ones.
		if (!UIStringUtils.isEmpty(mTopRightIconText)) {
			if (!TextUtils.isEmpty(mCustomIconId)) {
				setTopRightIconWithText(mCustomIconId, mCustomPressId);
			} else {
				if (mIconType == ICON_STROKE) {
					mTopRightIcon = TESResources
							.getDrawable("uifw_theme_icon_new_bkg_normal_stroke");
				} else {
					mTopRightIcon = TESResources
							.getDrawable("theme_icon_new_bkg_normal");
				}
				// The background width may differ in the new skin, so the box is measured again
				// against the unchanged text size.
				measureIconSize();
			}
			mTopRightIconTextColor = TESResources.getColor("new_icon_text_color");
		} else {
			if (!TextUtils.isEmpty(mCustomIconId)) {
				setTopRightIconWithText(mCustomIconId, mCustomPressId);
			} else {
				switch (mIconType) {
				case ICON_STROKE:
					mTopRightIcon = TESResources
							.getDrawable("uifw_menu_intercalate_right_prompt_stroke");
					break;
				case ICON_NORMAL:
					mTopRightIcon = TESResources
							.getDrawable("uifw_menu_intercalate_right_prompt");
					break;
				}
			}
		}
		// Prompt mode has no text measurement, so the box is reset to the new drawable's intrinsic
		// size.
		if (UIStringUtils.isEmpty(mTopRightIconText)
				&& mTopRightIcon != null) {
			mTopRightIconWidth = mTopRightIcon.getIntrinsicWidth();
			mTopRightIconHeight = mTopRightIcon.getIntrinsicHeight();
		}
	}
	
	/**
	 * x and y give the top-left of the text. shadowColor Integer.MAX_VALUE means no shadow, and
	 * every call in draw passes that value.
	 */
	public void drawText(Canvas canvas, Paint paint, float x, float y,
			String strText, int shadowColor) {
		Paint.FontMetricsInt fm = new Paint.FontMetricsInt();
		int mPaintOffset = UIResourceDimen.dimen.uifw_text_paint_offset_y;
		if (shadowColor != Integer.MAX_VALUE) {
			paint.setShadowLayer(1, 1, 1, shadowColor);
		}
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setStyle(Paint.Style.FILL);
		paint.getFontMetricsInt(fm);
		// ascent() is negative, so subtracting it moves the baseline down by the text's ascent,
		// putting the glyph tops near y. The dimension offset then raises the text slightly.
		canvas.drawText(strText, x, y - paint.ascent() - mPaintOffset, paint);
		// The shared paint is left without anti-aliasing after each text draw.
		paint.setAntiAlias(false);
	}

	/**
	 * pos should be one of the TOP_RIGHT_ICON_* constants. The new alignment is used on the next
	 * draw.
	 */
	public void setPosition(int pos){
		mTopRightIconAlignType = pos;
	}
	

}
