/*
 * A LinearLayout whose content the user can pull downward with an elastic effect and which springs
 * back on release. Touch moves shift the scroll at half the finger distance through overScrollBy.
 * Positive scroll is blocked and downward pull is capped at OVERSCROLL_DISTANCE. On release an
 * OverScroller animates back to 0, driven frame by frame by computeScroll and applied in
 * onOverScrolled. onInterceptTouchEvent takes over a gesture only when the finger moves down and
 * the listener reports its own scroll at 0 (or there is no listener).
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.OverScroller;

public class ReaderCustomScrollView extends LinearLayout {

	/**
	 * findPointerIndex returns -1 for this id, so move events that arrive after an up or cancel
	 * are ignored.
	 */
	protected static final int INVALID_POINTER_ID = -1;
	private int fTranslatePointerId = INVALID_POINTER_ID;
	private PointF fTranslateLastTouch = new PointF();
	/**
	 * The pull limit in pixels; the scroll range is 0, so scrollY can go down to -800.
	 */
	public static final int OVERSCROLL_DISTANCE = 800;
	private OverScroller fScroller;
	public boolean mIntercepte = false;
	public boolean mIsTop = false;
	
	/** Position of the first down event. */
	private float firstY;
	private float firstX;
	public interface ScrollListener {
		/**
		 * Lets the inner content report its own scroll position; a positive value means the
		 * content is not at its top.
		 */
		public int getScrollY();
	}
	
	/**
	 * Constructors without a listener leave mListener null, so interception behaves as if the
	 * content were always at its top.
	 */
	public ReaderCustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public ReaderCustomScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}
	
	private ScrollListener mListener = null;
	public ReaderCustomScrollView(Context context,ScrollListener listener){	
		super(context);
		mListener = listener;
		initView(context, null);
		
	}

	protected void initView(Context context, AttributeSet attrs) {
		
		final AccelerateDecelerateInterpolator i = new AccelerateDecelerateInterpolator();
		fScroller = new OverScroller(getContext(), i);
		setOverScrollMode(View.OVER_SCROLL_ALWAYS);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Log.d("ScrollView", "mIsTop : " + mIsTop);
		//没有完全停下一次滑动效果前,先拦截.各种滑动事件交给自己处理
		if (!fScroller.isFinished()){
			return true;
		}else if((mListener != null && mListener.getScrollY() > 0)){
			return false;
		}else if(ev.getPointerCount() > 1){
			return false;
		}
		else {

			final int action = ev.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				if(!fScroller.isFinished()) {
					fScroller.abortAnimation();
				}
				final float x = ev.getX();
				final float y = ev.getY();
				firstX = x;
				firstY = y;
				fTranslateLastTouch.set(x, y);
				fTranslatePointerId = ev.getPointerId(0);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				final float x = ev.getX();
				final float y = ev.getY();
				// The gesture is intercepted once the finger is more than 5px below the down
				// point. Example: firstY 100 and y 106 give -6, which is below -5, so true.
				if (firstY - y < -5) {
					return true;
				}
				break;
			}
			}

			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			if(!fScroller.isFinished()) {
				fScroller.abortAnimation();
			}
			final float x = event.getX();
			final float y = event.getY();
			fTranslateLastTouch.set(x, y);
			fTranslatePointerId = event.getPointerId(0);
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			// The min and max are both 0, so springBack animates toward scroll 0 from any offset.
			// It returns true only when an animation starts, and invalidate then triggers
			// computeScroll.
			if(fScroller.springBack(getScrollX(), getScrollY(), 0, 0, 0, 0)) {
				invalidate();
			}
			fTranslatePointerId = INVALID_POINTER_ID;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			int pointerIndexTranslate = event
					.findPointerIndex(fTranslatePointerId);
			if (pointerIndexTranslate >= 0) {
				final float x = event.getX(pointerIndexTranslate);
				final float y = event.getY(pointerIndexTranslate);

				final int deltaX = (int) (fTranslateLastTouch.x - x);
				// The cast happens before the division, which truncates toward zero. Example:
				// last.y 200 and y 240 give -40/2 = -20, so the content moves 20px down for 40px
				// of finger travel.
				int deltaY = (int) (fTranslateLastTouch.y - y)/2;
				// A move that would make scrollY positive is zeroed, so only downward pull is
				// allowed.
				if (getScrollY()+deltaY > 0){
					deltaY = 0;
				}
				
				// Range 0 with maxOverScrollY OVERSCROLL_DISTANCE limits scrollY to plus or minus
				// 800, and the check above keeps it at 0 or below.
				overScrollBy(deltaX, deltaY, getScrollX(), getScrollY(), 0, 0, 0, OVERSCROLL_DISTANCE, true);
				fTranslateLastTouch.set(x, y);
				invalidate();
			}
			break;
		}
		default:
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// Each frame applies the scroller's step as a delta through overScrollBy; postInvalidate
		// keeps frames coming until computeScrollOffset reports the animation done.
		if (fScroller != null && fScroller.computeScrollOffset()) {
			final int oldX = getScrollX();
			final int oldY = getScrollY();
			final int x = fScroller.getCurrX();
			final int y = fScroller.getCurrY();

			if (oldX != x || oldY != y) {
				final int deltaX = x - oldX;
				final int deltaY = y - oldY;
				int scrollRangeX = 0;
				int scrollRangeY = 0;
				overScrollBy(deltaX, deltaY, oldX, oldY, scrollRangeX,
						scrollRangeY, 0, OVERSCROLL_DISTANCE, false);
			}

			postInvalidate();
		}
	}


	@Override
	protected void onOverScrolled(int scrollX, int scrollY, 
            boolean clampedX, boolean clampedY) {
		if (!fScroller.isFinished()) {
			super.scrollTo(scrollX, scrollY);
			// If a step hits the over-scroll limit during an animation, a fresh spring-back toward
			// 0 starts from the clamped position.
			if (clampedX || clampedY) {
				fScroller.springBack(getScrollX(), getScrollY(), 0, 0, 0, 0);
			}
		} else {
			super.scrollTo(scrollX, scrollY);    
		}
        awakenScrollBars();   
	}

	@Override
	protected int computeHorizontalScrollExtent() {
		return getWidth();
	}

	@Override
	protected int computeHorizontalScrollOffset() {
		return getScrollX();
	}

	@Override
	protected int computeVerticalScrollExtent() {
		return getHeight();
	}

	@Override
	protected int computeVerticalScrollOffset() {
		return getScrollY();
	}
}
