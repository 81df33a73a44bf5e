/*
 * A FrameLayout that passes its background ids, skin switches, night-mode mask, decorations and
 * its enabled, visibility, pressed, selected and animation changes on to its
 * QBViewResourceManager, so the manager's state follows the view's own. Drawing is wrapped so that
 * the manager paints before the children, then its decorations and a final pass after them. A skin
 * switch walks down to every QBViewInterface child. Drawing-cache flags can be saved and later
 * restored as a pair of calls.
 */
package com.tencent.mtt.miniqb.uifw2.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.tencent.mtt.miniqb.uifw2.QBUIAppEngine;
import com.tencent.mtt.miniqb.uifw2.base.resource.QBViewInterface;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewCompat;
import com.tencent.mtt.miniqb.uifw2.base.ui.utilsv2.UIDeviceUtils;

/**
 * FrameLayout that hands its skin, background, masks, decorations and press state to a
 * QBViewResourceManager created in every constructor.
 */
public class QBFrameLayout extends FrameLayout implements QBViewInterface {
    /**
     * Public so that other code can set flags on it directly, such as the draw listener, the
     * night-mode flag and the request-layout flag read below.
     */
    public QBViewResourceManager mQBViewResourceManager;

	public QBFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(true);
	}

	public QBFrameLayout(Context context, boolean supportSkin) {
		super(context);
		init(supportSkin);
	}

	public QBFrameLayout(Context context) {
		super(context);
		init(true);
	}

	public QBFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(true);
	}

	public QBFrameLayout(Context context, AttributeSet attrs, int defStyle, boolean supportSkin) {
		super(context, attrs, defStyle);
		init(supportSkin);
	}

	/**
	 * Each constructor calls this right after super, so the manager stays null while the
	 * superclass constructor runs; requestLayout checks for null because of that.
	 */
	private void init(boolean supportSkin) {
	    ViewCompat.setDefaultLayotuDirection(this);
		mQBViewResourceManager = new QBViewResourceManager(this, supportSkin);
	}

	@Override
	public void setBackgroundNormalIds(String bgNormalId, String bgNormalColorId) {
		// Pressed and disabled ids are left UNDEFINED, and the disable alpha is 255.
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

	/** Touches on this layout stop here and never reach the views beneath it. */
	public void consumeTouchEvent() {
		setClickable(true);
	}

	public void setOnDrawListener(QBOnDrawListener listener) {
		mQBViewResourceManager.mDrawListener = listener;
		// A ViewGroup skips its own drawing by default; clearing that flag lets the listener be
		// reached when the view draws.
		this.setWillNotDraw(false);
	}

	@Override
	public void switchSkin() {
        // The background state list is rebuilt only when the manager has a standard background, so
        // views without one keep theirs.
        if (mQBViewResourceManager.hasStandardBackground()) {
            mQBViewResourceManager.buildBackgroundStateListDrawable();
        }

		// Children switch first; this view's decorations and night mask follow after them.
		int count = getChildCount();
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				View view = getChildAt(i);
				if (view instanceof QBViewInterface) {
					((QBViewInterface) view).switchSkin();
				}
			}
		} 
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
	protected void dispatchDraw(Canvas canvas) {
		try {
			// Decorations are drawn after super.dispatchDraw, so they sit above the children. Any
			// RuntimeException, IllegalArgumentException included, ends this frame's drawing
			// without being reported.
			mQBViewResourceManager.onPreDraw(canvas);
			super.dispatchDraw(canvas);
			mQBViewResourceManager.drawDecorations(canvas);
			mQBViewResourceManager.onPostDraw(canvas);
		} catch (IllegalArgumentException e) {
		} catch (RuntimeException e) {
		}
	}

    @Override
    public void setUseMaskForNightMode(boolean flag) {
        mQBViewResourceManager.mUseMaskForNightMode = flag;
        reFreshNightModeMask();
    }

    private void reFreshNightModeMask() {
        // Nothing changes unless the night-mode flag is set: in night mode (sIsDayMode false) the
        // mask colour becomes 0x80000000, in day mode disableMask is called.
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

    public void setBackgroundAlpha(int alpha) {
        if (mQBViewResourceManager.hasStandardBackground()) {
            mQBViewResourceManager.setBackgroundAlpha(alpha);
        }
    }

    @Override
    public void startShowAnimation() {
        startShowAnimation(150, QBViewResourceManager.DEFAULT_SHOW_COLOR);
    }

    @Override
    public void startShowAnimation(long duration, int endColor) {
        mQBViewResourceManager.startShowAnimation(duration, endColor);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The manager hears of the change before the framework applies it; setVisibility,
        // setPressed and setSelected keep the same order.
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
        // The manager may take the animation itself; only when it returns false does the view run
        // it the usual way.
        if (!mQBViewResourceManager.setAnimation(animation)) {
            super.setAnimation(animation);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        // Pressed and selected both go through the same manager call, which gets only the new
        // value of whichever one changed.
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
        // Only below SDK 16: on a down event the press is checked after the tap timeout, so the
        // framework has had time to set the pressed state; any other action checks it at once.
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
        // Does nothing unless mDulplicatePressToChild is set. Calling setPressed with the current
        // isPressed value passes the current state through the manager again without changing it.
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
            super.onDraw(canvas);
        } catch (IllegalArgumentException e) {
        } catch (RuntimeException e) {
        }
    }

    @Override
    public void requestLayout() {
        // The flag swallows exactly one request: the first call after it is set is dropped and
        // clears it, and later calls go through to super.
        if (mQBViewResourceManager != null && mQBViewResourceManager.mEateRequestLayout) {
            mQBViewResourceManager.mEateRequestLayout = false;
        } else {
            super.requestLayout();
        }
    }

    private boolean mIsDrawingCacheEnable;
    private boolean[] mChildrenDrawingCacheStatus;

    @Override
    public void setChildrenDrawingCacheEnabled(boolean enabled) {
        super.setChildrenDrawingCacheEnabled(enabled);
    }

    @Override
    public void saveDrawingCacheStatus() {
        // The array is kept while the child count stays the same and is set to null when there are
        // no children.
        mIsDrawingCacheEnable = isDrawingCacheEnabled();
        int count = getChildCount();
        View view = null;
        if (count > 0) {
            if (mChildrenDrawingCacheStatus == null || mChildrenDrawingCacheStatus.length != count) {
                mChildrenDrawingCacheStatus = new boolean[count];
            }
            for (int i = 0; i < count; i++) {
                view = getChildAt(i);
                mChildrenDrawingCacheStatus[i] = view.isDrawingCacheEnabled();
            }
        } else {
            mChildrenDrawingCacheStatus = null;
        }
    }

    @Override
    public void restoreDrawingCacheStatus() {
        setDrawingCacheEnabled(mIsDrawingCacheEnable);
        int count = getChildCount();
        View view = null;
        // Child flags come back only when the child count matches the saved one, and then by
        // index; otherwise only this view's own flag is restored.
        if (mChildrenDrawingCacheStatus != null && mChildrenDrawingCacheStatus.length == count) {
            for (int i = 0; i < count; i++) {
                view = getChildAt(i);
                view.setDrawingCacheEnabled(mChildrenDrawingCacheStatus[i]);
            }
        }
    }

}
