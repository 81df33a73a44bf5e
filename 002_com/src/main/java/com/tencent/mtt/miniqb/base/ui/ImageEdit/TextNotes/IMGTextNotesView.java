/*
 * Abstract ViewGroup that frames one content view, supplied by the subclass, and lets the user
 * show, move, scale and rotate it by touch. The constructor runs onInitialize, which creates the
 * content view and then the move, rotate and show/remove helpers. Each touch goes to the move
 * helper first and then to the rotate helper. When the last finger lifts, the note returns to its
 * starting translation if its visible center lies outside the clip rect vertically, and is removed
 * if the edit callback asks for it. While showing, it draws a translucent fill, a white border and
 * its child. While hidden, the child is not drawn and a touch down only shows the note.
 */
package com.tencent.mtt.miniqb.base.ui.ImageEdit.TextNotes;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mtt.miniqb.base.ui.ImageEdit.interfaces.IMGTextNotes;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.interfaces.IMGTextNotesOpCallback;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.interfaces.IMGTextNotesPortrait;
import com.tencent.mtt.miniqb.base.ui.ImageEdit.utils.IMGText;

public abstract class IMGTextNotesView extends ViewGroup implements IMGTextNotes, View.OnClickListener {
    private static final String TAG = "IMGTextNotesView";

    /**
     *  Frame矩形
     */
    private RectF mFrame;

    /**
     * Static, so setClipRect on any note changes the rect that every note checks in
     * adjustLocation; it starts empty.
     */
    private static RectF mClipRect = new RectF();

    /**
     *  内容视图
     */
    private View mContentView;

    /**
     *  旋转手势控制器
     */
    private IMGTextNotesRotateHelper mRotateHelper;

    /**
     *  移动手势控制器
     */
    private IMGTextNotesMoveHelper mMoveHelper;

    /**
     *  手势控制器
     */
    private IMGTextNotesHelper<IMGTextNotesView> mTextnotesHelper;

    /**
     *  放大值
     */
    private float mScale = 1f;

    /**
     * Used only in setScale to scale the frame about its center.
     */
    private Matrix mMatrix = new Matrix();

    private static final float STROKE_WIDTH = 4;

    /**
     * One paint for both the fill and the border; draw switches its color and style each time.
     */
    private Paint PAINT = new Paint(Paint.ANTI_ALIAS_FLAG);// 创建一个画笔

    private Rect mTempFrame = new Rect();

    private static final int ANCHOR_SIZE = 8;

    private static final int ANCHOR_SIZE_HALF = ANCHOR_SIZE >> 1;

    private IMGTextNotesOpCallback mCallback = null;


    /**
     *  初始化程序
     * @param context the context
     * @param attrs the attrs
     * @param defStyle the def style
     */
    public IMGTextNotesView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        mFrame = new RectF();
        // Field initializers have already run here, so PAINT exists; onInitialize must come last
        // because it calls the subclass's onCreateContentView.
        PAINT.setColor(0xFFFFFFFF);
        PAINT.setStyle(Paint.Style.STROKE);
        PAINT.setStrokeWidth(STROKE_WIDTH);
        onInitialize(context);
    }



    /**
     * 初始化程序
     *
     * @param context the context
     */
    public IMGTextNotesView(final Context context) {
        this(context, null);
    }

    /**
     * 初始化程序
     *
     * @param context the context
     * @param attrs the attrs
     */
    public IMGTextNotesView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setEditCallback(IMGTextNotesOpCallback c) {
        mCallback = c;
    }

    public boolean canShowInputTextView() {
        // Without a callback this returns false, so taps never open an editor.
        return mCallback != null ? mCallback.canShowInputTextView() : false;
    }


    public void showInputTextView(View inputview) {
        if (mCallback != null) {
            mCallback.showInputTextView(inputview);
        }
    }

    public void hideInputTextView(View inputview) {
        if (mCallback != null) {
            mCallback.hideInputTextView(inputview);
        }
    }


    public void setClipRect(final RectF r) {
        Log.d(TAG, "setClipRect (" + r.left + "," + r.top + "," + r.right + "," + r.bottom + ")");
        // Stores the given rect itself in the shared static field.
        mClipRect = r;
    }

    /**
     * Frame矩形
     * @return
     */
    @Override
    @SuppressLint("NewApi")
    public RectF getFrame() {
        // Returns the helper's frame, not mFrame.
        return mTextnotesHelper.getFrame();
    }

    /**
     * 初始化程序
     * @param context
     */
    public void onInitialize(final Context context) {
        setBackgroundColor(0x00000000);// 设置背景色

        mContentView = onCreateContentView(context);
        // The content wraps its own size; onMeasure and onLayout then size this group around it.
        addView(mContentView, getContentLayoutParams());// 添加子视图

        mRotateHelper = new IMGTextNotesRotateHelper(this);// 初始化旋转手势控制器
        mMoveHelper = new IMGTextNotesMoveHelper(this);// 初始化移动手势控制器
        // Created after the content view; show, remove, dismiss, isShowing and getFrame all go
        // through this helper.
        mTextnotesHelper = new IMGTextNotesHelper<>(this);// 初始化手势控制器
    }

    public float getScale() {
        return mScale;
    }

    @SuppressLint("NewApi")
    public boolean setScale(final float scale, final boolean adjust) {
        // Scale is absolute; the content view's scale changes, and this group is resized to fit it
        // below.
        mScale = scale;
        mContentView.setScaleX(mScale);
        mContentView.setScaleY(mScale);

        // Example: left 100, right 300, top 150, bottom 250 give a center of (200, 200); content
        // measured at 150 by 60 gives a frame of 125..275 by 170..230, and a scale of 2 about its
        // center gives 50..350 by 140..260.
        final int pivotX = (getLeft() + getRight()) >> 1;
        final int pivotY = (getTop() + getBottom()) >> 1;
        mFrame.set(pivotX, pivotY, pivotX, pivotY);
        // A negative inset grows the zero-size rect at the center to the content's unscaled size.
        mFrame.inset(-(mContentView.getMeasuredWidth() >> 1), -(mContentView.getMeasuredHeight() >> 1));

        mMatrix.setScale(mScale, mScale, mFrame.centerX(), mFrame.centerY());
        mMatrix.mapRect(mFrame);

        mFrame.round(mTempFrame);
        Log.d(TAG, "setScale mFrame(" + mTempFrame.left + "," + mTempFrame.top + "," + mTempFrame.right + "," + mTempFrame.bottom + ")");
        Log.d(TAG, "setscale:" + scale);
        // Lays this group out directly in parent coordinates; true is always returned, so the
        // rotate helper always goes on to apply rotation.
        layout(mTempFrame.left, mTempFrame.top, mTempFrame.right, mTempFrame.bottom);
        return true;
    }

    public boolean addScale(final float scale, final boolean adjust) {
        // Multiplies the current scale; for example, 1.5 followed by addScale(1.2) gives 1.8.
        return setScale(getScale() * scale, adjust);
    }


    private LayoutParams getContentLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * 绘制内容视图
     */
    @Override
    public void draw(final Canvas canvas) {
        Log.d(TAG, "draw textview " + canvas.getClipBounds().toString());
        if (isShowing()) {
            // Translucent black fill over the whole view, then a white border inset by 4 pixels.
            PAINT.setColor(Color.argb(40, 0, 0, 0));
            PAINT.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, 0, getWidth(), getHeight(), PAINT);
            PAINT.setStyle(Paint.Style.STROKE);
            PAINT.setColor(0xFFFFFFFF);
            canvas.drawRect(4, 4, getWidth() - 4, getHeight() - 4, PAINT);
        }
        super.draw(canvas);

    }

    @Override
    protected boolean drawChild(final Canvas canvas, View child, long drawingTime) {

        // The child is skipped while not showing.
        return (isShowing() && super.drawChild(canvas, child, drawingTime));
    }

    @Override
    @SuppressLint("NewApi")
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int count = getChildCount();
        Log.d(TAG, "onMeasure child:" + count);
        int maxHeight = 0;
        int maxWidth = 0;
        int childState = 0;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(widthMeasureSpec, heightMeasureSpec);
                // Uses the child's scaled size so the group is big enough for the scaled content;
                // for example, a width of 100 at scale 1.5 counts as 150.
                maxWidth = Math.round(Math.max(maxWidth, child.getMeasuredWidth() * child.getScaleX()));
                maxHeight = Math.round(Math.max(maxHeight, child.getMeasuredHeight() * child.getScaleY()));
                childState = combineMeasuredStates(childState, child.getMeasuredState());
            }
        }// FOR END
        // check our minimum size
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());
        Log.d(TAG, "onMeasure " + maxHeight + " " + maxWidth);
        // The child state is shifted for the height so that too-small flags land in the height
        // bits.
        setMeasuredDimension(resolveSizeAndState(maxWidth, widthMeasureSpec, childState),
                             resolveSizeAndState(maxHeight, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));//调整大小
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        // Stores the group's bounds in parent coordinates, replacing the frame computed by
        // setScale.
        mFrame.set(left, top, right, bottom);// 背景区域
        Log.d(TAG, "onLayout");
        final int count = getChildCount();// 子视图个数
        if (count == 0) {
            Log.d(TAG, "onLayout failed");
        } else {
            // Centers the content in local coordinates; for example, a 300-wide group with a
            // 150-wide child places it at 75..225.
            final int cx = (right - left) >> 1;
            final int cy = (bottom - top) >> 1;
            final int hw = mContentView.getMeasuredWidth() >> 1;
            final int hh = mContentView.getMeasuredHeight() >> 1;
            mContentView.layout(cx - hw, cy - hh, cx + hw, cy + hh);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // The first down on a hidden note shows it and intercepts the event, so the child does not
        // receive it.
        if (!isShowing() && ev.getAction() == MotionEvent.ACTION_DOWN) {
            show();
            return true;
        }
        if (isShowing()) {
            return super.onInterceptTouchEvent(ev);
        }

        return false;
    }


    @Override
    @SuppressLint({"ClickableViewAccessibility", "NewApi"})
    public boolean onTouchEvent(final MotionEvent event) {
        Log.d(TAG, "onTouchEvent");

        boolean ret = false;

        // Dragging runs first; onMove receives screen coordinates whenever the move helper handled
        // the event.
        ret = mMoveHelper.onTouch(this, event);//触摸事件移动的手势
        if (ret && mCallback != null) {
            mCallback.onMove(event.getRawX(), event.getRawY());
        }

        // Since ret is OR-ed, onRotate also fires when only the move helper handled the event.
        ret |= mRotateHelper.onTouch(this, event);//触摸事件缩放旋转的手势
        if (ret && mCallback != null) {
            mCallback.onRotate();
        }

        final int size = event.getPointerCount();

        switch (event.getActionMasked()) {

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_CANCEL: {
            // The pointer count still includes the lifting finger, so 1 means the last finger is
            // going up.
            if (size <= 1)
                endOperate();
        }
            break;
        default:
            break;
        }

        // The default handling always runs; its result is combined with the helpers' result.
        return super.onTouchEvent(event) | ret;
    }

    private void endOperate() {
        // Must run before the callback is asked about removal, so the callback sees the restored
        // position.
        adjustLocation();

        boolean shouldRemove = false;

        if (mCallback != null) {
            shouldRemove = mCallback.endOperate();
        }

        if (shouldRemove) {
            remove();
        }
    }

    @SuppressLint("NewApi")
    private void adjustLocation() {
        final int[] location = {0, 0};
        getLocationInWindow(location);
        final Rect r = new Rect();

        getGlobalVisibleRect(r, null);
        Log.d(TAG, "endOperate location:" + location[0] + " " + location[1]);

        Log.d(TAG, "visible Rect:" + r.toString());
        // restore if center out of clip rect
        if (r.top + r.height() / 2 > mClipRect.bottom || r.bottom - r.height() / 2 < mClipRect.top) {
            final float tx = mMoveHelper.getStartX();
            final float ty = mMoveHelper.getStartY();
            setTranslationX(tx);
            setTranslationY(ty);
        }
    }

    public void onContentTap() {
    }

    @SuppressLint("NewApi")
    @Override
    public void setTranslationX(final float translationX) {
        Log.d(TAG, "setTranslationX:" + translationX);
        super.setTranslationX(translationX);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean show() {
        return mTextnotesHelper.show();
    }

    @Override
    public boolean remove() {
        return mTextnotesHelper.remove();
    }

    @Override
    public boolean dismiss() {
        return mTextnotesHelper.dismiss();
    }

    @Override
    public boolean isShowing() {
        return mTextnotesHelper.isShowing();
    }

    @TargetApi(11)
    @Override
    public void onDrawTextnotes(final Canvas canvas) {
        if (mContentView != null) {
            Log.d(TAG, "mContentView " + mContentView.getX() + " " + mContentView.getY());
            Log.d(TAG, "onSticker " + canvas.getClipBounds().toString());
            // Moves the canvas to the content's offset in this view and draws only the content,
            // without the fill or border.
            canvas.translate(mContentView.getX(), mContentView.getY());
            mContentView.draw(canvas);
        }
    }

    @Override
    public void registerCallback(IMGTextNotesPortrait.Callback callback) {
        mTextnotesHelper.registerCallback(callback);
    }

    @Override
    public void unregisterCallback(IMGTextNotesPortrait.Callback callback) {
        mTextnotesHelper.unregisterCallback(callback);
    }

    /**
     * 创建当前的内容视图
     * @return the view
     */
    public abstract View onCreateContentView(Context context);

    public abstract void setText(IMGText text);

}
