/*
 * Shows a document as pages laid side by side in one horizontal strip, one view width per page,
 * and scrolls it by touch drags and by Scroller animations. setPages fills mPageArray and lays out
 * every page, onDocumentReady and relayoutPages recompute the layout at the current zoom, and
 * computeScroll and preparePages keep the current page and its two neighbours loaded while
 * releasing the rest. Touch handling drags the strip within limits, then on release either springs
 * back or turns to the next or previous page, which changes currentPage. In Selecting mode, drags
 * move two handles instead, selectRegion records a rectangle in page coordinates and starts a
 * TextLoadTask, and onDraw draws the selection and re-anchors the handles. Most entry points do
 * nothing until reader.openBookComplete is set, and the page-coordinate helpers all read
 * mPageArray[currentPage].
 */
package com.Zalratec;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.MainThread;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.AnimationUtils;
import android.widget.Scroller;

import com.artifex.mupdf.TextWord;

public class PDFPageView extends BaseWidget
{
	private final String TAG = "PDFPageView";
	private ScaleGestureDetector  scaleDetector;
	private ScaleGestureDetector.OnScaleGestureListener scaleListener;
	private GestureDetector gestureDetector;
	private GestureDetector.SimpleOnGestureListener gestureListener;
	/**
	 * Supplies the page count and the openBookComplete and forceQuit flags, and receives scroll,
	 * tap, page-toast and selection-menu callbacks.
	 */
	PDFReader reader;
	
	/**
	 * Drives both the page-snap animations started in onTouchEvent and the animated branch of
	 * smoothScrollBy; computeScroll consumes it, and onDraw uses isFinished to choose between a
	 * full-page draw and a clipped draw.
	 */
	Scroller scroller;
	private VelocityTracker velocityTracker;
	/**
	 * Set from ViewConfiguration in init; the maximum caps computeCurrentVelocity and the minimum
	 * is the fling speed that turns a page even on a short drag.
	 */
	private int minFlingVelocity, maxFlingVelocity;
	private int touchSlop, downX, downY;
	private int flingDuration = 500;
	/**
	 * Time of the last smoothScrollBy call, compared against a 250 ms window to choose between
	 * animating and jumping.
	 */
	private long lastScrollTime;
	/**
	 * One entry per page, indexed by page number; assigned in setPages and set to null by clear.
	 */
	PdfPage[] mPageArray;
	float pageGap = 50;	
	float baseScale = 1;
	// 逻辑位置关系
	float zoom = 1.0f;
	/**
	 * Temporary canvas scale applied around the view centre in onDraw; relayoutPages folds it into
	 * the scroll position and resets it to 1.
	 */
	float scale = 1.0f;
	/**
	 * Fraction of the view width that the view must be pulled past a page boundary before release
	 * turns the page; with a width of 1080 that is 54 px.
	 */
	private float pageTurnRatio = 0.05f;
	private PdfCodec mCodec;
	private int viewHeight = 0;
	private int viewWidth = 0;
	public int getViewHeight()
	{
		return viewHeight;
	}

	public int getViewWidth()
	{
		return viewWidth;
	}
	private int minMargin = 10;
	/**
	 * Page that drag limits, selection, text loading and the coordinate helpers refer to;
	 * setCurrentPage keeps it within 0 to page count minus 1.
	 */
	int currentPage = 0;
	
	private ReaderMode viewMode = ReaderMode.Viewing;
	boolean enabled = true;
	/**
	 * Keeps showSelectMenu and hideSelectMenu from notifying the reader twice for the same state.
	 */
	boolean selectMenuShown = false;
	/**
	 * At most one TextLoadTask is kept here; selectRegion starts one only while this is null, and
	 * cancelTextLoad cancels it and clears it.
	 */
	private AsyncTask textTask;

	// For text selection
	private SelectionHelper selectionHelper = null;
	private Rect scratchRect = null;
	private String selectedText = null;
	/**
	 * Words of the current page; onDraw paints a selection only when both this and selectionRect
	 * are set.
	 */
	TextWord[][] pageWords;
	private SelectionHandle startHandle = null;
	private SelectionHandle endHandle = null;
	/**
	 * Handle picked on ACTION_DOWN in Selecting mode; null means the touch did not land on either
	 * handle.
	 */
	private SelectionHandle activeHandle = null;
	// 坐标从左上角（0，0）开始
	private PointF selectionStart = null;
	private PointF selectionEnd = null;
	public Bitmap handleBitmap = null;
	/**
	 * Selection rectangle in page coordinates, ordered by selectRegion so its top is not below its
	 * bottom.
	 */
	private RectF selectionRect = null;
	private boolean dragging;
	
	private int activePointerId = MotionEvent.INVALID_POINTER_ID;
	/**
	 * Posted 100 ms after a single-finger ACTION_DOWN, and removed when a second pointer lands, a
	 * drag starts or the gesture is cancelled.
	 */
	private Runnable longPressRunnable = new ScrollStopTask(this);
	private boolean multiTouch = false;
	/**
	 * True from ACTION_DOWN until the finger leaves the touch slop; it is false from the start
	 * when the touch stopped a running scroll, so that touch never counts as a tap.
	 */
	private boolean tapPending = false;
	/**
	 * Scratch rectangle refilled by getClipBounds for each page in onDraw.
	 */
	Rect clipBounds = new Rect();
	
	/**
	 * Takes a content x such as getScrollX and returns the page whose span, widened by half the
	 * page gap on each side, contains it; with pageX 25, right 1055 and gap 50 the span is 0 to
	 * 1079. It returns -2 on a null slot and -1 when the book is not open or no page matches.
	 */
	private int pageIndexAt(int scerenX) 
	{	
		if(reader.openBookComplete)
		{
			for(int i=0; i < reader.getPageCnt(); i++)
			{
				PdfPage pg = mPageArray[i];
				if(pg == null)
					return -2;
				if (scerenX >= pg.getPageX() - pg.getPageGap() / 2 && scerenX < pg.getRight() + pg.getPageGap() / 2 )
					return i;		
			}
		}
		return -1;
	}
	
	/**
	 * Uses the reader's activity as context, connects the pinch and gesture listeners to their
	 * detectors, then runs init.
	 */
	public PDFPageView(PDFReader reader, PdfCodec codec)
	{
		super(reader.myActivity);
		
		this.reader = reader;
		mCodec = codec;
		scaleListener = new PinchZoomListener(this);
		scaleDetector = new ScaleGestureDetector(getContext(), scaleListener);
		
		gestureListener = new ReaderGestureListener(this);
		gestureDetector = new GestureDetector(getContext(), gestureListener); 
		init();
	}

	// 读取当前页的文字，失败时返回 null
	protected TextWord[][] loadPageWords()
	{
		TextWord[][] words = null;
		// beginAccess and lock are always undone in the finally block, even when getTextWords
		// throws; any Throwable yields null.
		try
		{
			mCodec.beginAccess();
			mCodec.lock();
			return mCodec.getTextWords(currentPage);
		} catch (Throwable e) {
			return words;
		} finally {
			mCodec.unlock();
			mCodec.endAccess();
		}
	}

	/**
	 * Creates the selection handles, the scroller and the touch thresholds, using fixed fallback
	 * values when there is no context.
	 */
	private void init()
	{
		if(selectionHelper == null)
			selectionHelper = new SelectionHelper();
		startHandle = new SelectionHandle();
		endHandle = new SelectionHandle();
		scratchRect = new Rect();
		scroller = new Scroller(getContext());
		if (getContext() != null){
			final ViewConfiguration conf = ViewConfiguration.get(getContext());
			touchSlop = conf.getScaledTouchSlop();
			minFlingVelocity = conf.getScaledMinimumFlingVelocity();
			maxFlingVelocity = conf.getScaledMaximumFlingVelocity();
		} else {
			touchSlop = 10;
			minFlingVelocity = 0;
			maxFlingVelocity = 20;
		}
		// On API levels above 10 the view is switched to a software layer.
		if(Build.VERSION.SDK_INT > 10){
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	
	/**
	 * A call more than 250 ms after the previous one starts an animated scroll. A call inside that
	 * window aborts any running animation and scrolls at once, so consecutive drag steps follow
	 * the finger immediately instead of each restarting an animation.
	 */
	public final void smoothScrollBy(int dx, int dy)
	{
		if (AnimationUtils.currentAnimationTimeMillis() - lastScrollTime > 250) 
		{
			scroller.startScroll(getScrollX(), getScrollY(), dx, dy);
			invalidate();
		} else {
			if (!scroller.isFinished())
				scroller.abortAnimation();
			scrollBy(dx, dy);
		}
		lastScrollTime = AnimationUtils.currentAnimationTimeMillis();
		postInvalidate();
	}

	/**
	 * Also forwards the size to the selection helper so it can map selections.
	 */
	@Override
	public void setViewSize(int width, int height)
	{
		viewWidth = width;
		viewHeight = height;
		if(selectionHelper!=null)
			selectionHelper.setViewSize(viewWidth, viewHeight);
	}

	/**
	 * Runs on the main thread and resets zoom to 1. The first relayout snaps the scroll to the
	 * left edge of the page under the current scroll x. The second runs with scale already reset
	 * to 1, so it keeps that position. A NullPointerException is reported instead of thrown.
	 */
	@MainThread
	@Override
	protected void onDocumentReady(int w, int h)
	{
		setViewSize(w, h);
		try
		{
			if (reader.openBookComplete)
			{
				zoom = 1.0f;
				relayoutPages(true);
				relayoutPages(false);
				if(isSelecting() && selectedText.length()>0)
					showSelectMenu(selectedText);
				reader.setPageToast(currentPage, reader.getPageCnt());
				invalidate();
			}
		}catch(NullPointerException e){
			reader.reportException(e);
		}
	}
	
	/**
	 * Right edge of the last page; needs mPageArray set and at least one page.
	 */
	public int getContentWidth()
	{
		return mPageArray[reader.getPageCnt() - 1].getRight();
	}

	/**
	 * Runs on each frame. While the scroller is active its position is clamped to the whole strip,
	 * or to the current page's span when selecting; if it runs past the limits the animation is
	 * aborted and the view is set to the clamped position. When the scroller is idle, the nearby
	 * pages are prepared.
	 */
	@Override
	public void computeScroll() 
	{
		if(reader.openBookComplete)
		{
			boolean scrolling = scroller.computeScrollOffset();
			PdfPage p = mPageArray[currentPage];
			if (scrolling) 
			{
				int minX = 0;
				int maxX = getContentWidth();
				if(isSelecting()) 
				{
					minX = p.getPageX() - p.getPageGap() / 2;
					maxX = p.getRight() + p.getPageGap() / 2;
				}
				// The right-hand test allows half a page gap beyond maxX before aborting.
				if (scroller.getCurrX() < minX || scroller.getCurrX() + getViewWidth() > maxX + p.getPageGap() / 2 ) {
					scroller.abortAnimation();
					scrollTo(Math.max(Math.min(scroller.getCurrX(), maxX - getViewWidth()), minX), scroller.getCurrY());
				} else {
					scrollTo(scroller.getCurrX(), scroller.getCurrY());
				}
				postInvalidate(); 
				//更新位置信息
				reader.onScroll(getScrollFraction());
			} else {
				// Loading runs only once scrolling has stopped.
				preparePages();
			}
		}
	}
	
	/**
	 * Pages next to the current one are found by clamping, so at page 0 both prvPage and
	 * currentPage are 0 and the prvPage < currentPage test stops page 0 from being loaded twice.
	 * Night mode is applied before each load.
	 */
	final void preparePages()
	{
		int prvPage = Math.max(0, currentPage-1);
		int nxtPage = Math.min(reader.getPageCnt()-1, currentPage+1);
		try
		{
			if(mPageArray[currentPage].getState() == PageState.NONE){
				mPageArray[currentPage].setNightMode(reader.isNightMode);
				mPageArray[currentPage].getLoader().loadWords();
			}
			if(nxtPage > currentPage && mPageArray[nxtPage].getState() == PageState.NONE){
				mPageArray[nxtPage].setNightMode(reader.isNightMode);
				mPageArray[nxtPage].getLoader().loadWords();
			}
			if(prvPage < currentPage && mPageArray[prvPage].getState() == PageState.NONE) {
				mPageArray[prvPage].setNightMode(reader.isNightMode);
				mPageArray[prvPage].getLoader().loadWords();
			}
		} catch (Throwable e) {
			reader.reportException(e);
		}
		// Except during a drag, any loaded page outside prvPage to nxtPage is released; with
		// currentPage 5 only pages 4, 5 and 6 stay loaded.
		for (int i = 0; i < reader.getPageCnt(); i++) 
		{
			if (mPageArray[i] != null) {
				// 不拖动时释放相邻页以外的页面
				if(!dragging && mPageArray[i].getState() != PageState.NONE && (i < prvPage || i > nxtPage)) {
					mPageArray[i].release();
				}
			}
		}
	}
	
	/**
	 * The translate, scale, translate sequence zooms about the centre of the visible area in
	 * content coordinates, so the point under the view centre stays fixed while pinching.
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		if(reader.openBookComplete)
		{
			if(scale != 1.0f)
			{// 作缩放
				canvas.translate( getViewWidth()/2 + getScrollX() , getViewHeight()/2 + getScrollY());
				canvas.scale(scale , scale );
				canvas.translate( -getViewWidth()/2 - getScrollX() , -getViewHeight()/2 - getScrollY());
			}
			for (int i = 0; i < mPageArray.length; i++) 
			{
				PdfPage page = mPageArray[i];
				canvas.getClipBounds(clipBounds);
				if(page != null && page.getBounds().intersect(clipBounds)) 
				{
					int save = canvas.save();
					// 减少绘制范围
					canvas.clipRect(clipBounds);
					// 只绘制要显示的部分
					canvas.clipRect(page.getBounds(), Region.Op.INTERSECT);
					// While the scroller runs, the whole page is drawn; at rest, only the clipped
					// area is passed to the page's draw call.
					boolean done = false; 
					if(scroller.isFinished()) {
						canvas.getClipBounds(clipBounds);
						done = page.draw(canvas, clipBounds, null);
					} else {
						done = page.draw(canvas, null, null);
					}
					canvas.restoreToCount(save);
					// pageDrawn makes notifyCanDisplay fire only once, on the first page that
					// reports a completed draw.
					if(done && !pageDrawn){
						pageDrawn = true;
						reader.notifyCanDisplay();
					}
				}
			}
			// 画出选区	
			if(selectionRect!=null && pageWords != null)
			{
				// Selection uses the current page's scale and origin, and selectedText is rebuilt
				// on every draw.
				PdfPage page = mPageArray[currentPage];
				float scale = page.getScale();
				selectionHelper.setPage(scale, page.getPageX(), page.getPageY());
				selectedText = "";
				if(selectionHelper.drawSelection(canvas, pageWords, selectionRect))
				{
					setViewMode(ReaderMode.Selecting);
					PointF first = selectionHelper.getFirstPoint();
					PointF last = selectionHelper.getLastPoint();
					selectionStart = selectionHelper.getStartPoint();
					selectionEnd = selectionHelper.getLastPoint();
					selectedText = selectionHelper.getText();
					// When the start handle is dragged and the end handle is near the selection's
					// first point, the two handles take swapped positions so the dragged one stays
					// on the moving end; the else branch does the same with the roles reversed.
					if(activeHandle != null){
						if(activeHandle.equals(startHandle)){
							if(endHandle.isNear(first.x, first.y)){
								// 边界变化
								endHandle.setPage(first.x, first.y);
								endHandle.setScreen(pageToScreenX(first.x), pageToScreenY((first.y)));
								startHandle.setPage(last.x, last.y);
								startHandle.setScreen(pageToScreenX(last.x), pageToScreenY(last.y));
							} else {
								// 并当前应该激活的点不变。
								startHandle.setPage(first.x, first.y);
								startHandle.setScreen(pageToScreenX(first.x), pageToScreenY(first.y));
								endHandle.setPage(last.x, last.y);
								endHandle.setScreen(pageToScreenX(last.x), pageToScreenY(last.y));
							}
						} else {
							if(startHandle.isNear(first.x, first.y)){
								startHandle.setPage(first.x, first.y);
								startHandle.setScreen(pageToScreenX(first.x), pageToScreenY(first.y));
								endHandle.setPage(last.x, last.y);
								endHandle.setScreen(pageToScreenX(last.x), pageToScreenY(last.y));
							} else {
								endHandle.setPage(first.x, first.y);
								endHandle.setScreen(pageToScreenX(first.x), pageToScreenY(first.y));
								startHandle.setPage(last.x, last.y);
								startHandle.setScreen(pageToScreenX(last.x), pageToScreenY(last.y));
							}
						}
					} else {
						// With no handle dragged, start goes to the first point and end to the
						// last.
						startHandle.setPage(first.x, first.y);
						startHandle.setScreen(pageToScreenX(first.x), pageToScreenY(first.y));
						endHandle.setPage(last.x, last.y);
						endHandle.setScreen(pageToScreenX(last.x), pageToScreenY(last.y));
					}
					drawSelectionHandles(canvas);
				}
			}
			
			// The base widget draws after the pages and the selection, so it appears on top of
			// them.
			super.onDraw(canvas);
		}
	}

	@Override
	public void clear()
	{
		System.currentTimeMillis();
		// Releases every page and drops the array, recycles the velocity tracker, and stops the
		// scroller in its finished state.
		if(mPageArray != null)
		{
			for (int i = 0; i < reader.getPageCnt(); i++)
			{
				if (mPageArray[i] != null)
					mPageArray[i].release();
			}
			mPageArray = null;
		}
		if(velocityTracker!=null)
		{
			velocityTracker.recycle();
			velocityTracker = null;
		}
		if(scroller!=null)
		{
			scroller.abortAnimation();
			// 强制设为结束状态
			scroller.forceFinished(true);
		}
		System.currentTimeMillis();
	}
	
	/**
	 * Resets zoom, scale and selection, then lays out each page at zoom 1 in its own view-width
	 * slot.
	 */
	@Override
	public void setPages(PdfPage[] pageArray)
	{
		scale = 1.0f;
		zoom = 1.0f;
		int remainSpace = minMargin;
		int bottomSpace = minMargin;
		selectionRect = null;
		selectedText = "";
		pageWords = null;
		textTask = null;
		setViewMode(ReaderMode.Viewing);
		try 
		{
			mPageArray = pageArray;
			int offsetX = remainSpace / 2;
			for(int i=0;i < mPageArray.length; i++)
			{
				if(reader.forceQuit.get())
					return;
				PdfPage page = mPageArray[i];
				// 设置合适的缩放类型
				page.fit(this.getViewWidth(), getViewHeight(), this.minMargin / 2);
				// 设置逻辑页面坐标的页面尺寸，未旋转
				page.layout(1, this.getViewWidth(), this.getViewHeight(), this.minMargin / 2, 1.0f);
		
				// 设置页面边距
				int showW = Math.max(bottomSpace,(this.getViewWidth() - page.getPageWidth()));//用于获得PDF页面需要额外多出的边空的宽度
				// The spare space is at least minMargin and is made even so half of it is a whole
				// pixel; with a width of 1080 and a page width of 1001, the spare space 79 becomes
				// 80 and pageX is 40 + 1080 × i.
				if(showW % 2 != 0)
					showW += 1;
				int showH = Math.max(bottomSpace, (this.getViewHeight() - page.getPageHeight()));
				if(showH % 2 != 0)
					showH += 1;
				// The spare width and height are the values then passed to setPageWidth and
				// setPageHeight.
				int pageX = showW / 2 + this.getViewWidth() * i;
				int pageY = showH / 2;
		
				page.setOffset(new Point(pageX, pageY));
				page.setPageWidth(showW);
				page.setPageHeight(showH);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			return;
		}		
		// Reached only when all pages were laid out; a forceQuit or a NullPointerException leaves
		// early and nothing is posted.
		reader.myActivity.runOnUiThread(new OpenCompleteTask(this));
	}
	
	/**
	 * Pending renders are cancelled first. The page under the scroll x is found, and the view
	 * centre's offset from that page's origin is recorded. If no page is found (-1 or -2), nothing
	 * changes.
	 */
	public void relayoutPages(boolean relocate)
	{
		reader.cancelRenderQueue();
		int pageNo = pageIndexAt(getScrollX());
		float offsetX = 0, offsetY = 0;
		if(pageNo>=0 && pageNo < reader.getPageCnt()) 
		{
			offsetX = getScrollX() + getViewWidth() / 2 - mPageArray[pageNo].getPageX();
			offsetY = getScrollY() + getViewHeight() / 2 - mPageArray[pageNo].getPageY();
			
			for(int i=0;i < reader.getPageCnt(); i++)
			{
				PdfPage page = mPageArray[i];
				// Pages are laid out at the current zoom, so their horizontal stride becomes
				// viewWidth × zoom, which is 2160 for a width of 1080 at zoom 2.
				page.layout(1, this.getViewWidth(), this.getViewHeight(), minMargin / 2, zoom);
				// 提前算好缩放后的尺寸，并设定缩放尺寸

				int showW = (int) (zoom * Math.max(minMargin, this.getViewWidth() - page.getPageWidth()));//用于获得PDF页面需要额外多出的边空的宽度
				// Only the horizontal spare space is multiplied by zoom; it is rounded up to even
				// as in setPages.
				if(showW % 2 != 0)
					showW += 1;
				int showH = Math.max(minMargin, this.getViewHeight() - page.getPageHeight());
				if(showH % 2 != 0)
					showH += 1;
				int pageX = (int) (showW / 2 + this.getViewWidth() * zoom * i);
				int pageY = showH / 2;
				page.setOffset(new Point(pageX, pageY));
				page.setPageWidth(showW);
				page.setPageHeight(showH);
			}
			int endX = 0, endY = 0;
			// scroll移到合法位置
			if(relocate){
				// Relocating puts the view at the page's left edge minus half the gap, with y left
				// at 0.
				endX = mPageArray[pageNo].getPageX() - mPageArray[pageNo].getPageGap()/2;	
			}
			else {
				// Otherwise the recorded centre offset is multiplied by the pinch scale, so the
				// content point under the view centre stays there after the new layout.
				endX = (int) (mPageArray[pageNo].getPageX() + offsetX * scale - getViewWidth() / 2);
				endY = (int) (mPageArray[pageNo].getPageY() + offsetY * scale - getViewHeight() / 2);
			}
			scrollTo(endX, endY);
			scale = 1.0f;
		}
	}
	
	/**
	 * The tracker is created lazily because ACTION_UP recycles it after each gesture.
	 */
	private void ensureVelocityTracker()
	{
		if(velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
	}
	
	/**
	 * Scroll x over the scrollable width, with 1 when the content fits; content 5400, view 1080
	 * and scroll 2160 give 0.5.
	 */
	private float getScrollFraction()
	{
		int max=Math.max(0, this.getContentWidth() - this.getViewWidth()); 
		return (max==0) ? 1 : (float)this.getScrollX()/max; 
	}

	boolean pageDrawn = false;

	/**
	 * Clamps the step so x stays between 0 and the content end plus half a gap, or within the
	 * current page's span while selecting, and y stays between 0 and the page's bottom minus the
	 * view height. Always returns false.
	 */
	public boolean scrollPageBy(float dX, float dY)
	{
		reader.onScroll(getScrollFraction());
		reader.cancelRenderQueue();
		PdfPage p = mPageArray[currentPage];
		int x = getScrollX();
		int y = getScrollY();	
		int minX = 0;
		int maxX = getContentWidth() - getViewWidth() + p.getPageGap() / 2; 
		if(isSelecting()){
			minX = p.getPageX() - p.getPageGap() / 2;
			maxX = p.getRight() - getViewWidth() +p.getPageGap() / 2;			
		}

		int bottom = p.getHeight();
		// A page shorter than the view gives maxY 0, which disables vertical scrolling.
		int maxY = Math.max(p.getOffset().y + bottom - getViewHeight(), 0);
		// 位置调整，保证在scroll合法范围之内
		if(x + dX < minX) 
			dX = minX - x;
		// With x 100, dX -150 and minX 0, dX becomes -100.
		if(x + dX > maxX)
			dX = maxX - x;
		if(y + dY > maxY) 
			dY = maxY - y;
		if(y + dY < 0)
			dY = 0 - y;
		// 加上dX或dY的距离产生在x,y之间跳跃的效果
		smoothScrollBy((int)dX, (int)dY);
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{		
		if(!reader.openBookComplete)
			return false;
		// The scale and gesture detectors and the base widget see every event before the handling
		// below.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		
		super.onTouchEvent(event);
		
		final int action = event.getAction();

		ensureVelocityTracker();		
		velocityTracker.addMovement(event);
		
		try
		{
			switch (action & MotionEvent.ACTION_MASK)
			{
			// A second finger marks the gesture as multi-touch, which blocks dragging and tapping
			// until the next ACTION_DOWN.
			case MotionEvent.ACTION_POINTER_DOWN:
			{
					removeCallbacks(longPressRunnable);
					multiTouch = true;
					break;
			}
			case MotionEvent.ACTION_DOWN:
			{
				downX = (int)event.getX();
				downY = (int)event.getY();
				activePointerId = event.getPointerId(0);
				multiTouch = false;
				if(isSelecting()){
					hideSelectMenu();
					// Handles are hit-tested in content coordinates, hence the scroll offsets.
					if(startHandle.contains(downX + getScrollX(), downY + getScrollY())){
						activeHandle = startHandle;
					} else if(endHandle.contains(downX + getScrollX(), downY + getScrollY())){
						activeHandle = endHandle;				
					} else {
						activeHandle = null;
					}
				} else {
					// Touching during a running scroll stops it at its final position.
					tapPending = scroller.isFinished();
					if(!scroller.isFinished())
					{
						scroller.abortAnimation();  
						scroller.forceFinished(true);
						scrollTo(scroller.getFinalX(), scroller.getFinalY());
						postInvalidate();
					}
					postDelayed(longPressRunnable, 100);
				}
				break;
			}	
			// Lifting either finger while selecting either shows the menu for non-empty text or
			// leaves selection mode.
			case MotionEvent.ACTION_POINTER_UP:
			{
				if(isSelecting())
				{
					if(selectedText.length()>0)
						showSelectMenu(selectedText);
					else
						exitSelectMode();
					invalidate();
				}
				break;
			}
			case MotionEvent.ACTION_UP:
			{
				if(isSelecting())
				{
					if(selectedText.length()>0)
						showSelectMenu(selectedText);
					else
						exitSelectMode();
					dragging = false;
					invalidate();
				} 
				else if(dragging)
				{
					// Velocity is in pixels per second, capped at the maximum fling speed;
					// negative means the finger moved left.
					velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
					float velocityX = velocityTracker.getXVelocity();
					reader.onScrollEnd(getScrollFraction());
					PdfPage p = mPageArray[currentPage];
					// The view has passed the current page's right boundary and a next page
					// exists. It turns when pulled pageTurnRatio of the width past the boundary or
					// flung left fast enough; with a width of 1000 that means 50 px. Otherwise it
					// springs back to show the page's right end.
					if (getScrollX() + getViewWidth() >= p.getRight() + p.getPageGap()/2 && currentPage < reader.getPageCnt() - 1) {
						if(getScrollX() + getViewWidth() * (1 - pageTurnRatio) >= p.getRight() + p.getPageGap() / 2 || velocityX < -minFlingVelocity )
						{
							setCurrentPage(currentPage + 1);
							p = mPageArray[currentPage];
							cancelTextLoad();
							if(isSelecting()) exitSelectMode();
							// 设定是否可翻的边界最右-加页间距的一半
							scroller.startScroll(getScrollX(), getScrollY(), p.getPageX() - p.getPageGap() / 2  - getScrollX(), 0, flingDuration);
						} else {
							// 设定是否可以翻页的边界最右-加页间距的一半
							scroller.startScroll(getScrollX(), getScrollY(), p.getRight() + p.getPageGap()/2 - getViewWidth() - getScrollX(), 0, flingDuration);
						}
					} else if(getScrollX() < p.getPageX()- p.getPageGap() / 2 && currentPage > 0){
						// Same rule toward the previous page: the view must reach pageTurnRatio of
						// the width past the left boundary, or be flung right. Turning shows the
						// end of the previous page, and declining springs back to the current
						// page's left edge.
						if(getScrollX() <= p.getPageX() - p.getPageGap() / 2 - getViewWidth() * pageTurnRatio || velocityX > minFlingVelocity ){
							setCurrentPage(currentPage - 1);
							p = mPageArray[currentPage];
							cancelTextLoad();
							if(isSelecting()) exitSelectMode();
							// 设定是否可翻的边界最右-加页间距的一半
							scroller.startScroll(getScrollX(), getScrollY(), p.getRight() + p.getPageGap()/2 - getViewWidth() - getScrollX(), 0, flingDuration);
						} else {
							// 设定是否可以翻页的边界最右-加页间距的一半
							scroller.startScroll(getScrollX(), getScrollY(), p.getPageX() - p.getPageGap()/2 - getScrollX(), 0, flingDuration);
						}
					}
														
					activePointerId = MotionEvent.INVALID_POINTER_ID;
					dragging = false;
					postInvalidate();
				} else if(!multiTouch && tapPending){
					reader.onSingleTap(downX, downY);
				}
				
				if (velocityTracker != null) {
					velocityTracker.clear();
					velocityTracker.recycle();
					velocityTracker = null;
				}
				break; 
			}
			case MotionEvent.ACTION_MOVE: 
			{
				// Moves of a pointer other than the tracked one are ignored.
				int pointerIndex = event.findPointerIndex(activePointerId);
				if(pointerIndex == -1)
					break;
				if(!multiTouch)
				{
					int y = (int)event.getY(pointerIndex);
					int x = (int)event.getX(pointerIndex);

					if(isSelecting() && activeHandle!=null)
					{
						int newX = getScrollX() + x;
						// The point fed to the selection is taken 50 px above the touch; the other
						// handle stays fixed as the opposite corner.
						int newY = getScrollY() + y - 50;
						if(activeHandle.equals(startHandle)){
							float endX = endHandle.getX();
							float endY = endHandle.getY();
							selectRegion(screenToPageX(newX), screenToPageY(newY), endX, endY);
						} else {
							float startX = startHandle.getX();
							float startY = startHandle.getY();
							selectRegion(startX, startY, screenToPageX(newX), screenToPageY(newY));
						}
					} else {
						if(Math.abs(event.getX() - downX) >= touchSlop ||  Math.abs(event.getY() - downY) >= touchSlop){
							tapPending = false;
						}
						// Deltas are old minus new, so moving the finger left scrolls the content
						// to the right.
						int dY = downY - y;
						int dX = downX - x;
						// 超过拖拽阈值后开始拖动，并禁止父视图拦截触摸事件
						if (!dragging && (Math.abs(dY) > touchSlop || Math.abs(dX) > touchSlop)){
							ViewParent parent = getParent();
							if (parent != null)
								parent.requestDisallowInterceptTouchEvent(true);
							removeCallbacks(longPressRunnable);
							dragging = true;
							if (dY > 0) dY = Math.max(0, dY - touchSlop);
							else dY = Math.min(0, dY + touchSlop);
							if (dX > 0) dX = Math.max(0, dX - touchSlop);
							else dX = Math.min(0, dX + touchSlop);
						}
						
						if(dragging)
						{
							// The reference point moves with each step, so later deltas are
							// incremental.
							downY = y;
							downX = x;

							reader.onScrollBegin(getScrollFraction());
							scrollPageBy(dX, dY);
						}					
					}
				} 
				break;
			}
			case MotionEvent.ACTION_CANCEL:
				removeCallbacks(longPressRunnable);
				dragging = false;
				break;
			}
		} catch (Throwable e) {
			reader.reportException(e);
			return false;
		}
		return true;
	}

	// 保存当前状态
	@Override
	public void saveState(Bundle name)
	{
		// Only the page index is stored, under the key "Position".
		name.putInt("Position", currentPage);
	}
	
	@Override
	public boolean isAtStart()
	{
		return getScrollX()==0;
	}
	
	public ReaderMode getViewMode()
	{
		return viewMode;
	}
	// mode 切换到 Selecting 状态
	public void setViewMode(ReaderMode mode)
	{
		// The reader is told only on entry into Selecting; leaving is reported through
		// exitSelectMode.
		if(viewMode != mode)
		{
			if(mode== ReaderMode.Selecting)
			{
				reader.enterSelectMode();
			}
		}
		viewMode = mode;
	}
	
	@Override
	public void exitSelectMode()
	{
		// Clears the selection, resets the menu flag, and notifies the reader.
		selectionRect = null;
		selectedText = "";
		selectMenuShown = false;
		setViewMode(ReaderMode.Viewing);
		reader.exitSelectMode();
		postInvalidate();
	}
	
	public void cancelTextLoad()
	{
		// Cancels with interruption allowed and drops the words, so the next selectRegion starts a
		// fresh load.
		if(textTask != null){
			textTask.cancel(true);
			textTask = null;
		}
		pageWords = null;
	}
	
	public boolean isSelecting()
	{
		return (viewMode == ReaderMode.Selecting);
	}
	
	public void showSelectMenu(String selection)
	{
		if(!selectMenuShown)
		{
			selectMenuShown = true;
			Rect selectBound = new Rect();
			if(this.selectionStart!=null&&this.selectionEnd!=null)
			{
				// Page points are converted to content coordinates, then to view coordinates by
				// subtracting the scroll; without both points, the rectangle stays empty.
				selectBound.top = (int)(this.pageToScreenY(selectionStart.y)-getScrollY());
				// 第一点在左，小于第二点
				selectBound.left = (int)this.pageToScreenX(selectionStart.x) - getScrollX();
				selectBound.bottom = (int)(this.pageToScreenY(selectionEnd.y)-getScrollY());
				selectBound.right = (int)this.pageToScreenX(selectionEnd.x) - getScrollX();
			}
			reader.showSelectMenu(selectBound, selection);
		}
	}
	
	public void hideSelectMenu(){
		if(selectMenuShown){
			selectMenuShown = false;
			reader.hideSelectMenu();
		}
	}
	
	public boolean isViewEnabled()
	{
		return enabled;
	}

	/**
	 * Same as the enabled flag.
	 */
	boolean canSelectText()
	{
		return isViewEnabled();
	}
	
	public void selectRegion(float x1, float y1, float x2, float y2)
	{
		// Corners are ordered by y only; x1 and x2 keep the order they came with.
		if(y1 <= y2)
			selectionRect = new RectF(x1, y1, x2, y2);
		else
			selectionRect = new RectF(x2, y2, x1, y1);
  		if(textTask == null)
  		{
  			textTask = new TextLoadTask(this);
  			textTask.execute(new Void[0]);
  		}
		invalidate();
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}
	
	/**
	 * Once no handle is being dragged, the menu is shown automatically.
	 */
	private void drawSelectionHandles(Canvas canvas)
	{
		if(viewMode == ReaderMode.Selecting)
		{
			startHandle.draw(canvas);
			endHandle.draw(canvas);
			if(!selectMenuShown && activeHandle == null)
				this.showSelectMenu(selectedText);
		}
	}
	// 设置游标图像，并将它赋给游标start和end
	@Override
	public void setHandleBitmap(Bitmap b)
	{
		handleBitmap = b;
		// init creates both handles in the constructor, so the bitmap normally reaches both of
		// them.
		if(startHandle!=null&&endHandle!=null){
			startHandle.setBitmap(handleBitmap);
			endHandle.setBitmap(handleBitmap);
		}
	}
	
	/**
	 * Converts content coordinates to page coordinates of the current page: with pageX 40 and
	 * scale 2, x 240 becomes 100.
	 */
	float screenToPageX(float x){
		PdfPage page = mPageArray[currentPage];
		float pageScale = page.getScale();
		return (x - page.getPageX()) /pageScale;
	}
	
	float screenToPageY(float y){
		PdfPage page = mPageArray[currentPage];
		float pageScale = page.getScale();
		return (y - page.getPageY()) / pageScale;
	}
	
	/**
	 * Inverse of screenToPageX: page x 100 with pageX 40 and scale 2 gives 240.
	 */
	private float pageToScreenX(float x){
		PdfPage page = mPageArray[currentPage];
		float pageScale = page.getScale();
		return page.getPageX() + pageScale * x;
	}
	
	private float pageToScreenY(float y){
		PdfPage page = mPageArray[currentPage];
		float pageScale = page.getScale();
		return page.getPageY() + pageScale * y;
	}
	
	/**
	 * Clears selection and text, clamps the page number, and scrolls to that page's left edge
	 * minus half the gap, plus 1. An out-of-range index is reported instead of thrown.
	 */
	@Override
	public void goToPage(int pageNumber)
	{
		if(reader.openBookComplete)
		{
			try
			{
				cancelTextLoad();
				if(isSelecting())
					exitSelectMode();
				setCurrentPage(pageNumber);
				scrollTo(mPageArray[currentPage].getPageX() - mPageArray[currentPage].getPageGap() / 2 + 1, 0);
				postInvalidate();
			} catch(ArrayIndexOutOfBoundsException e){
				reader.reportException(e);
			}
		}
	}
	
	@Override
	public void onRelayout(boolean relayout)
	{
		// 根据变动重新排版，
		relayoutPages(true);
		// The argument is ignored; relayout always relocates to a page edge.
		postInvalidate();
	}

	/**
	 * Clamps to the valid range, so with 10 pages, 12 becomes 9 and -3 becomes 0; the toast is
	 * shown only when the page actually changes.
	 */
	@MainThread
	public void setCurrentPage(int page)
	{
		int oldPage = currentPage;
		if(page <= 0)
			currentPage = 0;
		else if(page >= reader.getPageCnt())
			currentPage = reader.getPageCnt() - 1;
		else
			currentPage = page;
		// 页码变化时显示翻页提示
		if(oldPage != currentPage)
			reader.setPageToast(currentPage, reader.getPageCnt());
	}
	
	@Override
	public int getCurrentPage() {
		return currentPage;
	}
}
