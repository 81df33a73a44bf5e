/*
 * Builds a full-screen document outline panel: a vertical layout with a custom-drawn title bar on
 * top and a QBListView of PDFOutlineData entries below, backed by a ReaderOutlineAdapter. The
 * constructor calls initUI, which subclasses may replace, after the base fields are initialised.
 * setOutlineData loads the entries and scrolls the list to the one marked current. User actions
 * reach the IOutlineCallback as a Bundle: a chosen page asks for a jump, and the back button asks
 * to leave without one. switchTitleBar slides the title bar by the status bar height and toggles
 * its visibility, ignoring new toggles while a slide is running.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.tencent.mtt.external.reader.PDFOutlineData;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.editablerecyclerview.QBListView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBHorizontalLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewResourceManager;
import com.tencent.mtt.miniqb.utils.MidPageUtils;

import java.util.ArrayList;

/**
 * Acts as the click listener for its own back button and also hands itself to the adapter through
 * setItemOnClickListener, so such clicks arrive in onClick.
 */
public class ReaderOutlineView extends QBLinearLayout implements View.OnClickListener {

    /**
     * Read from resources once, when the class is loaded, and shared by every instance; it fixes
     * the height of the title bar, the title text and the bar's slot in this layout.
     */
    public static final int HEIGHT_TITLE_BAR = TESResources.getDimensionPixelSize("common_function_window_titlebar_height");
    protected Context mContext = null;
    protected QBHorizontalLinearLayout mLayoutTitleBar = null;
    protected QBImageTextView mViewBackBtn = null;
    protected QBTextView mViewTitleText = null;
    protected QBListView mViewOutline = null;
    protected ReaderOutlineAdapter mOutlineAdapter = null;
    /**
     * 16 dp in pixels, used as the back button's left margin and as the hidden placeholder's right
     * margin.
     */
    protected final int ICON_MARGIN_LEFT = MidPageUtils.dp2px(16);
    /**
     * Distance the title bar slides in hideTitleBar; it is read once per instance, at
     * construction.
     */
    protected int mStatusBarHeight = DeviceUtils.getStatusBarHeight();
    /**
     * True from the start of a slide until onAnimationEnd; switchTitleBar drops calls while it is
     * set.
     */
    boolean mIsAnimation = false;
    /**
     * Shared with the title bar's dispatchDraw to paint its bottom divider; a subclass may
     * reassign mFrameColor in initUI before the bar is first drawn.
     */
    Paint mPaint = new Paint();
    int mFrameColor = TESResources.getColor("theme_reader_popup_item_line_normal");
    /**
     * May be null, in which case item and back clicks are dropped without effect.
     */
    IOutlineCallback mCallback = null;
    
    public ReaderOutlineView(Context context, IOutlineCallback callback) {
        super(context);
        this.mContext = context;
        this.mCallback = callback;
        // Runs after this class's field initialisers, so an overriding initUI already sees
        // mContext, mCallback and the default colours and may overwrite them.
        initUI();
        
    }
    
    public void initUI() {
        setOrientation(VERTICAL);
        setBackgroundNormalIds(QBViewResourceManager.UNDEFINED, "theme_func_content_bkg_normal"); 
        
        // title bar
        mLayoutTitleBar = new QBHorizontalLinearLayout(mContext) {

            // Draws a 2 px line along the bar's bottom pixel row after the children, so it sits on
            // top of them; for a 96 px bar the line runs at y = 95.
            public void dispatchDraw(Canvas canvas){
                super.dispatchDraw(canvas);
                mPaint.setColor(mFrameColor);
                mPaint.setStrokeWidth(2);  
                mPaint.setStyle(Paint.Style.STROKE);  
                canvas.drawLine(0, getHeight()-1, getWidth(), getHeight()-1, mPaint);
            }
        };
        // mLayoutTitleBar was assigned just above, so the null guard in setTitleBarColor passes
        // and the bar starts white.
        setTitleBarColor(0xFFFFFFFF);
        mLayoutTitleBar.setPadding(0, 0, 0, 0);
        mLayoutTitleBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, HEIGHT_TITLE_BAR));
      
        // title bar icon
        mViewBackBtn = new QBImageTextView(mContext, 1);
        mViewBackBtn.setImageNormalPressDisableIds("x5_midpage_filereader_exit_normal", "reader_titlebar_back_mask", QBViewResourceManager.UNDEFINED, "reader_titlebar_back_mask_pressed", QBViewResourceManager.UNDEFINED, 255);
        mViewBackBtn.setText(TESResources.getString("novel_bookschapter_content"));
        mViewBackBtn.setTextSize(TESResources.getDimensionPixelOffset("textsize_16"));
        mViewBackBtn.setDistanceBetweenImageAndText(TESResources.getDimensionPixelSize("novel_bookshelf_titlebar_image_margin_text"));
        LinearLayout.LayoutParams iconLayoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        iconLayoutParam.leftMargin = ICON_MARGIN_LEFT;
        mViewBackBtn.setLayoutParams(iconLayoutParam);
        mViewBackBtn.setOnClickListener(this);
        mViewBackBtn.setTextColorNormalPressIds("reader_titlebar_title", "reader_titlebar_title");
        // located on the left of the title bar
        mLayoutTitleBar.addLocatedView(mViewBackBtn, 1);
        
        // title text
        mViewTitleText = new QBTextView(mContext);
        mViewTitleText.setText(TESResources.getString("novel_bookschapter_title"));
        mViewTitleText.setTextColorNormalIds("reader_titlebar_title");
        mViewTitleText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, HEIGHT_TITLE_BAR));
        mViewTitleText.setTextSize(TESResources.getDimensionPixelOffset("textsize_20"));
        mViewTitleText.setGravity(Gravity.CENTER);
        // located in the center of the title bar
        mLayoutTitleBar.addLocatedView(mViewTitleText, 2);
        
        QBImageTextView blankView = new QBImageTextView(mContext, 1) ;
        blankView.setImageNormalIds("x5_midpage_update_qb_back_normal");
        blankView.setText(TESResources.getString("novel_personalcenter_page_title"));
        blankView.setTextSize(TESResources.getDimensionPixelOffset("textsize_16"));
        iconLayoutParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        iconLayoutParam.rightMargin = ICON_MARGIN_LEFT;
        blankView.setLayoutParams(iconLayoutParam);
        blankView.setTextColorNormalPressIds("novel_nav_personcenter_text_normarl", "novel_nav_bookchapter_title_text_pressed");
        // INVISIBLE rather than GONE keeps the view's measured space, so it still fills the
        // right-hand slot of the bar without being drawn.
        blankView.setVisibility(View.INVISIBLE);
        // located on the right of the title bar
        mLayoutTitleBar.addLocatedView(blankView, 4);    
        
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, HEIGHT_TITLE_BAR);
        // The bar is added before the list, so in this vertical layout it sits above it.
        addView(mLayoutTitleBar, layoutParams);
        
        // outline data
        mViewOutline = new QBListView(mContext, false, false);
        mViewOutline.setDragEnabled(false);
        mOutlineAdapter = new ReaderOutlineAdapter(mContext, mViewOutline);
        mViewOutline.setAdapter(mOutlineAdapter);
        // How and when the adapter calls this listener is decided inside ReaderOutlineAdapter.
        mOutlineAdapter.setItemOnClickListener(this);
        // MATCH_PARENT height lets the list take the space left under the fixed-height title bar.
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mViewOutline, layoutParams);
    }
    
    /**
     * Does nothing if called before initUI has created the bar.
     */
    public void setTitleBarColor(int color) {
        if (mLayoutTitleBar != null) {
            mLayoutTitleBar.setBackgroundColor(color);
        }
    }
    
    /**
     * Shows the bar when it is not VISIBLE (INVISIBLE or GONE) and hides it otherwise, always
     * animated; a call made during a running slide is dropped, not queued.
     */
    public void switchTitleBar() {
        if (!mIsAnimation) {            
            hideTitleBar(mLayoutTitleBar.getVisibility() != View.VISIBLE, true);
        }
    }
    
    /**
     * isShow true means show: the bar slides from -mStatusBarHeight to 0, otherwise from 0 to
     * -mStatusBarHeight. With a 72 px status bar, hiding moves the bar up 72 px over 200 ms and
     * only then sets it INVISIBLE, because the visibility change waits for onAnimationEnd, which
     * also clears mIsAnimation. Without animation the visibility is set at once and mIsAnimation
     * is left untouched.
     */
    private void hideTitleBar(boolean isShow, boolean isAnimation) {
        if (isAnimation) {
            float startY = 0;
            float endY = 0;
            if (isShow) {
                endY = 0;
                startY = -mStatusBarHeight;
            } else {
                startY = 0;
                endY = -mStatusBarHeight;
            }
            mIsAnimation = true;
            TranslateAnimation animation = new TranslateAnimation(0, 0, startY, endY);
            animation.setDuration(200);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
    
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
    
                @Override
                public void onAnimationEnd(Animation animation) {
                    if (isShow) {
                        mLayoutTitleBar.setVisibility(View.VISIBLE);
                    } else {
                        mLayoutTitleBar.setVisibility(View.INVISIBLE);
                    }
                    mIsAnimation = false;
                }
            });
            // TranslateAnimation only changes how the bar is drawn, not its layout position, so
            // once it ends the bar is back at its laid-out place and only the new visibility
            // remains.
            mLayoutTitleBar.startAnimation(animation);
        } else {
            if (isShow) {
                mLayoutTitleBar.setVisibility(View.VISIBLE);
            } else {
                mLayoutTitleBar.setVisibility(View.INVISIBLE);
            }
        }
        
    }
    
    /**
     * Passes the list to the adapter, forces a refresh and then scrolls; outlineData must not be
     * null, because scrollToCurrentItem iterates over it.
     */
    public void setOutlineData(ArrayList<PDFOutlineData> outlineData) {
        mOutlineAdapter.setAdapterData(outlineData);
        mOutlineAdapter.notifyDataSetChanged();
        scrollToCurrentItem(outlineData);
    }

    /**
     * Takes the index of the last entry whose isCurrOutline is true, or 0 when none is. For [A,
     * B(current), C, D(current)] pos becomes 3. indexOf returns the first element equal to the
     * entry, so duplicate equal entries resolve to the earlier one. The range check skips
     * scrolling only for an empty list, where pos stays 0 and 0 < 0 fails.
     */
    private void scrollToCurrentItem(ArrayList<PDFOutlineData> outlineData) {
        int pos = 0;
    	for (PDFOutlineData data : outlineData) {
    		if (data.isCurrOutline()) {
    			pos = outlineData.indexOf(data);
    		}
    	}
    	
    	if (pos >= 0 && pos < outlineData.size()) {
    	    mViewOutline.scrollToPosition(pos);
    	}
    }

    /**
     * Reports a chosen outline entry as id 0 with jumppage true and progress set to the page;
     * pageNum 12 yields {jumppage=true, progress=12}.
     */
    public void onOutlineItemClick(int pageNum) {
    	if (mCallback != null) {
    		Bundle bundle = new Bundle();
    		bundle.putBoolean("jumppage", true);
    		bundle.putInt("progress", pageNum);
    		mCallback.onCallback(0, bundle);
    	}
    }

    /**
     * Any view with this as its click listener, including the back button, sends id 0 with
     * jumppage false and progress -1, which carries no page; which view was clicked is not passed
     * on.
     */
    @Override
    public void onClick(View v) {
        if (mCallback != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("jumppage", false);
            bundle.putInt("progress", -1);
            mCallback.onCallback(0, bundle);
        }
        
    }
    
    /**
     * Clears only mContext; the callback and the child views are left as they are.
     */
    public void destroy() {
        mContext = null;
    }
    
    /**
     * This view always passes id 0 and a Bundle holding the boolean "jumppage" and the int
     * "progress" keys.
     */
    public interface IOutlineCallback {
        public void onCallback(int id, Bundle data);
    }

}
