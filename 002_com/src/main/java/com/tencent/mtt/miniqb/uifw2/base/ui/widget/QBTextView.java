/*
 * Wraps TextView so that its skin, background, night mask, decorations and press state are held by
 * a QBViewResourceManager, as QBLinearLayout does, and setters tell the manager before the super
 * class. In addition it keeps the resource ids of its text colours for the normal, pressed and
 * disabled states. It turns them into a ColorStateList when they are set and again on every skin
 * switch, so the same ids are read anew. Its own onDraw runs the manager's pre-draw step, the
 * text, the decorations and the post-draw step. Drawing-cache saving covers only this view's own
 * flag.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.QBUIAppEngine;
import com.tencent.mtt.miniqb.uifw2.base.resource.QBViewInterface;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewCompat;
import com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2.UIDeviceUtils;

/**
 * TextView that hands its skin, background, masks, decorations and press state to a
 * QBViewResourceManager created in every constructor; its text colour per state (normal,
 * pressed, disabled) is named by colour resource and reread on a skin switch.
 */
public class QBTextView extends TextView implements QBViewInterface {
    /**
     * Assigned in init after the super constructor, so while TextView's constructor runs it is
     * still null; requestLayout checks for that.
     */
    public QBViewResourceManager mQBViewResourceManager;

	public QBTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(true);
	}

	/**
	 * Only the two constructors taking supportSkin can turn skin support off; the others pass
	 * true.
	 */
	public QBTextView(Context context, boolean supportSkin) {
		super(context);
		init(supportSkin);
	}

	public QBTextView(Context context) {
		super(context);
		init(true);
	}

	public QBTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(true);
	}

	public QBTextView(Context context, AttributeSet attrs, int defStyle, boolean supportSkin) {
		super(context, attrs, defStyle);
		init(supportSkin);
	}


    /** File-name style: a long name is cut in the middle, so its start and its extension both show. */
    public void setTruncateAtStyleFileName(boolean fileNameStyle) {
        setEllipsize(fileNameStyle ? android.text.TextUtils.TruncateAt.MIDDLE : android.text.TextUtils.TruncateAt.END);
    }

    /**
     * These ids stay UNDEFINED until a text-colour setter is called, and buildTextColor does
     * nothing while the normal id is undefined.
     */
    private String mTextNormalId = QBViewResourceManager.UNDEFINED;
    private String mTextPressId = QBViewResourceManager.UNDEFINED;
    private String mTextDisableId = QBViewResourceManager.UNDEFINED;
    /**
     * Disable alpha scales the disabled colour's own alpha; 255 leaves it unchanged.
     */
    private int mTextDisableAlpha = 255;

    public void setTextColorNormalIds(String textNormalId) {
        setTextColorNormalPressDisableIds(textNormalId, QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED, 255);
    }

    public void setTextColorNormalPressIds(String textNormalId, String textPressId) {
        setTextColorNormalPressDisableIds(textNormalId, textPressId, QBViewResourceManager.UNDEFINED, 255);
    }

    /** A disabled colour id of UNDEFINED means the normal colour at disableAlpha. */
    public void setTextColorNormalPressDisableIds(String textNormalId, String textPressId, String textDisableId, int disableAlpha) {
        mTextNormalId = textNormalId;
        mTextPressId = textPressId;
        mTextDisableId = textDisableId;
        mTextDisableAlpha = disableAlpha;
        buildTextColor();
    }

    private void buildTextColor() {
        // Without a normal colour id the text colour is left as TextView has it, even if pressed
        // or disabled ids are set.
        if (!QBViewResourceManager.isDefined(mTextNormalId)) {
            return;
        }
        int normal = TESResources.getColor(mTextNormalId);
        // A missing pressed or disabled id falls back to the normal colour.
        int press = QBViewResourceManager.isDefined(mTextPressId) ? TESResources.getColor(mTextPressId) : normal;
        int disable = QBViewResourceManager.isDefined(mTextDisableId) ? TESResources.getColor(mTextDisableId) : normal;
        // Keeps the RGB bits and multiplies the alpha. For example, a disabled colour with alpha
        // 255 and a disable alpha of 128 gives 255 * 128 / 255 = 128 as the new alpha byte.
        // Disable alphas from 0 to 255 keep the result inside that byte.
        disable = (disable & 0x00FFFFFF) | ((Color.alpha(disable) * mTextDisableAlpha / 255) << 24);
        // The first matching state set wins, so a pressed view shows the pressed colour even when
        // disabled, selection also uses the pressed colour, and the empty set must stay last as
        // the fallback to the normal colour.
        setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {android.R.attr.state_selected},
                {-android.R.attr.state_enabled}, {}}, new int[]{press, press, disable, normal}));
    }

	/**
	 * Every constructor ends here, after the super constructor has built the TextView.
	 */
	private void init(boolean supportSkin) {
	    ViewCompat.setDefaultLayotuDirection(this);
		mQBViewResourceManager = new QBViewResourceManager(this, supportSkin);
	}

	/**
	 * Both shorter background setters fill the missing ids with UNDEFINED and a disable alpha of
	 * 255, then go through the six-argument form.
	 */
	@Override
	public void setBackgroundNormalIds(String bgNormalId, String bgNormalColorId) {
		setBackgroundNormalPressDisableIds(bgNormalId, bgNormalColorId, QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED, QBViewResourceManager.UNDEFINED, 255);
	}

	@Override
	public void setBackgroundNormalPressIds(String bgNormalId, String bgNormalColorId,
	                                        String bgPressedId, String bgPressedColorId) {
		setBackgroundNormalPressDisableIds(bgNormalId, bgNormalColorId, bgPressedId, bgPressedColorId, QBViewResourceManager.UNDEFINED, 255);
	}

	@Override
	public void setBackgroundNormalPressDisableIds(String bgNormalId, String bgNormalColorId,
	                                               String bgPressedId, String bgPressedColorId,
	                                               String bgDisableId, int disableAlpha) {
        mQBViewResourceManager.setBackgroundNormalPressDisableIds(bgNormalId, bgNormalColorId, bgPressedId, bgPressedColorId, bgDisableId, disableAlpha);
	}

	/**
	 * Clearing willNotDraw keeps Android from skipping onDraw, where the manager's draw steps run
	 * for this view.
	 */
	public void setOnDrawListener(QBOnDrawListener listener) {
		mQBViewResourceManager.mDrawListener = listener;
		this.setWillNotDraw(false);
	}

	@Override
	public void switchSkin() {
        // Background first, then text colours, decorations and mask; a background that is not
        // standard is left unchanged.
        if (mQBViewResourceManager.hasStandardBackground()) {
            mQBViewResourceManager.buildBackgroundStateListDrawable();
        }
        // Reads the stored colour ids again so the text follows the new skin.
        buildTextColor();
		mQBViewResourceManager.decorationsSwitchSkin();
        reFreshNightModeMask();
	}

	@Override
	public QBViewResourceManager getQBViewResourceManager() {
		return mQBViewResourceManager;
	}

    private void enableMask(int maskColor) {
        mQBViewResourceManager.setMaskColor(maskColor);
    }

    private void disableMask() {
        mQBViewResourceManager.setMaskColor(0x7FFFFFFF);
    }

    @Override
    public void setUseMaskForNightMode(boolean flag) {
        mQBViewResourceManager.mUseMaskForNightMode = flag;
        reFreshNightModeMask();
    }

    /**
     * Acts only while the night-mode flag is on; with it off, the mask colour set last stays in
     * the manager.
     */
    private void reFreshNightModeMask() {
        if (mQBViewResourceManager.mUseMaskForNightMode) {
            if (!QBUIAppEngine.sIsDayMode) {
                enableMask(0x80000000);
            } else {
                disableMask();
            }
        }
    }

    public void setDividerIds(String dividerLineId, String dividerColorId) {
        mQBViewResourceManager.setDividerIds(dividerLineId, dividerColorId);
    }

    /**
     * Without a standard background the alpha is ignored.
     */
    public void setBackgroundAlpha(int alpha) {
        if (mQBViewResourceManager.hasStandardBackground()) {
            mQBViewResourceManager.setBackgroundAlpha(alpha);
        }
    }

    @Override
    public void startShowAnimation() {
        // Uses a duration of 150 and the manager's default end colour.
        startShowAnimation(150, QBViewResourceManager.DEFAULT_SHOW_COLOR);
    }

    @Override
    public void startShowAnimation(long duration, int endColor) {
        mQBViewResourceManager.startShowAnimation(duration, endColor);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The manager hears enabled, visibility, pressed and selected changes before TextView
        // applies them.
        mQBViewResourceManager.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    @Override
    public void setVisibility(int visibility) {
        mQBViewResourceManager.onVisibilityChanged(visibility);
        super.setVisibility(visibility);
    }

    @Override
    public void setAnimation(Animation animation) {
        // The manager returns true when it runs the animation itself; only otherwise does TextView
        // attach it.
        if (!mQBViewResourceManager.setAnimation(animation)) {
            super.setAnimation(animation);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        // Press and selection both go to the same manager call with the given flag.
        mQBViewResourceManager.setPressedAndSelected(pressed);
        super.setPressed(pressed);
    }

    @Override
    public void setSelected(boolean selected) {
        mQBViewResourceManager.setPressedAndSelected(selected);
        super.setSelected(selected);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        // Below SDK 16 only: a down event rechecks press state after the tap timeout, and every
        // other action rechecks it at once.
        if (UIDeviceUtils.getSdkVersion() < 16) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                postDelayed(mCheckPressRunnable, ViewConfiguration.getTapTimeout());
            } else {
                checkPress();
            }
        }
        return result;
    }

    void checkPress() {
        // With the manager's duplicate-press flag set, the current pressed state is applied again
        // through setPressed, which sends it to the manager once more.
        if (mQBViewResourceManager.mDulplicatePressToChild) {
            if (isPressed()) {
                setPressed(true);
            } else {
                setPressed(false);
            }
        }
    }

    private Runnable mCheckPressRunnable = new Runnable() {
        @Override
        public void run() {
            checkPress();
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Decorations are drawn above the text. An exception skips the remaining steps and
            // is dropped.
            mQBViewResourceManager.onPreDraw(canvas);
            super.onDraw(canvas);
            mQBViewResourceManager.drawDecorations(canvas);
            mQBViewResourceManager.onPostDraw(canvas);
        } catch (IllegalArgumentException e) {
        } catch (RuntimeException e) {
        }
    }

    @Override
    public void requestLayout() {
        // One flagged layout request is swallowed and the flag is reset, so the next request goes
        // through. The null check covers calls from inside TextView's constructor.
        if (mQBViewResourceManager != null && mQBViewResourceManager.mEateRequestLayout) {
            mQBViewResourceManager.mEateRequestLayout = false;
        } else {
            super.requestLayout();
        }
    }

    /**
     * A text view has no children, so only its own drawing-cache flag is saved here and put back
     * by restoreDrawingCacheStatus.
     */
    private boolean mIsDrawingCacheEnable;

    @Override
    public void saveDrawingCacheStatus() {
        mIsDrawingCacheEnable = isDrawingCacheEnabled();
    }

    @Override
    public void restoreDrawingCacheStatus() {
        setDrawingCacheEnabled(mIsDrawingCacheEnable);
    }

}
