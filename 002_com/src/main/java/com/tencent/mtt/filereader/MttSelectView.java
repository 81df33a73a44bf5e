/*
 * A floating horizontal bar of text buttons, shown over a parent FrameLayout next to a selected
 * rectangle, that reports which button was tapped through a callback. setSupportFlag takes a
 * bitmask; reLayoutBtns turns it into buttons and sizes the bar to match. showSelectView then
 * positions the bar above, below or centred on the rectangle and attaches it to the parent set by
 * setFrameLayout. That parent must be set first, and a non-zero flag must have been applied first,
 * because positioning casts and edits the FrameLayout.LayoutParams that only reLayoutBtns assigns.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.base.PreferenceManager;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBFrameLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewResourceManager;
import com.tencent.mtt.miniqb.utils.MidPageUtils;

import java.util.ArrayList;

public class MttSelectView extends QBFrameLayout implements View.OnClickListener {
    private static final String TAG = "MttSelectView";
    public static final int READER_EVENT_BTN_COPY = 3040;
    public static final int READER_EVENT_BTN_EDIT = 3041;
    public static final int READER_EVENT_BTN_SEARCH = 3042;
    public static final int READER_EVENT_BTN_IMG_VIEW = 3043;
    public static final int READER_EVENT_BTN_IMG_SAVE = 3044;
    /**
     * Each ID_BTN value is a distinct power of two, so the values can be ORed into mSupportFlag
     * and also serve as view ids that onClick switches on.
     */
    public static final int ID_BTN_COPY_ASYNC = 1;
    public static final int ID_BTN_COPY_SYNC = 2;
    public static final int ID_BTN_SEARCH = 4;
    public static final int ID_BTN_EDIT = 8;
    // 长按图片支持的操作
    public static final int ID_BTN_VIEW_BMP = 16;//查看大图
    public static final int ID_BTN_SAV_BMP = 32;//保存图片
    protected Context mContext = null;
    public String mSelectText = null;
    private SelectViewCallBack mCallBack = null;
    protected FrameLayout mParentLayout = null;
    private QBImageView mBGImageView = null;
    private QBImageView mBGArrowImageView = null;
    private QBLinearLayout mItemLayout = null;
    /**
     * Bitmask of ID_BTN values; for example 1 | 4 = 5 gives a copy button followed by a search
     * button.
     */
    public int mSupportFlag = 0;

    private ArrayList<QBTextView> mItemlist = new ArrayList<QBTextView>();
    /**
     * These field initializers run before the constructor body, so the resource sizes are ready
     * before any layout code runs.
     */
    int selectPadding = TESResources.getDimensionPixelOffset("reader_content_select_view_padding");
    int selectMargin = TESResources.getDimensionPixelOffset("reader_content_select_view_margin");
    /**
     * Half of the resource width is used per button, so the bar's width is the button count times
     * this value.
     */
    int itemWidth = TESResources.getDimensionPixelOffset("reader_content_select_view_width") / 2;

    public MttSelectView(Context context) {
        super(context);
        mContext = context;
        mBGImageView = new QBImageView(mContext);
        // The background view fills the bar and is added before mItemLayout, so the buttons are
        // drawn on top of it.
        addView(mBGImageView, new FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mBGArrowImageView = new QBImageView(mContext);

        mItemLayout = new QBLinearLayout(mContext);
        addView(mItemLayout, new FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public final void setFrameLayout(FrameLayout layout) {
        mParentLayout = layout;
    }

    public void setCallBack(SelectViewCallBack cb) {
        mCallBack = cb;
    }

    public boolean isFlagBMPView() {
        return ((mSupportFlag & ID_BTN_VIEW_BMP) == ID_BTN_VIEW_BMP);
    }

    public int getFlag() {
        return mSupportFlag;
    }

    /**
     * Buttons are rebuilt only when the mask actually changes; passing the current mask again
     * leaves the existing buttons and layout params untouched.
     */
    public void setSupportFlag(int flag) {
        if (mSupportFlag != flag) {
            mSupportFlag = flag;
            reLayoutBtns();
        }
    }

    /**
     * Adds a new button to both mItemLayout and mItemlist and makes this view its click listener;
     * the view id set here is what onClick dispatches on.
     */
    private QBTextView createItem(int btnID) {
        QBTextView item = new QBTextView(getContext());
        item.setId(btnID);

        int height = MidPageUtils.dp2px(50);
        int width = MidPageUtils.dp2px(96);

        // MATCH_PARENT width with weight 1 inside the horizontal layout gives every button an
        // equal share of the bar's width.
        LinearLayout.LayoutParams selectCopyParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height,1);
        item.setLayoutParams(selectCopyParams);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(TESResources.getDimensionPixelOffset("textsize_T4"));
        item.setTextColorNormalIds("theme_common_color_black");
        mItemLayout.addView(item);
        mItemlist.add(item);
        item.setOnClickListener(this);
        return item;
    }
    /**
     * Both containers are cleared first so that repeated calls never stack duplicate buttons.
     * Buttons are added in fixed bit order: copy-async, copy-sync, search, edit, then the two
     * image buttons.
     */
    private void reLayoutBtns() {
        mItemLayout.removeAllViews();
        mItemlist.clear();
        if((mSupportFlag & ID_BTN_COPY_ASYNC) == ID_BTN_COPY_ASYNC) {
            QBTextView item = createItem(ID_BTN_COPY_ASYNC);
            item.setText(TESResources.getString("reader_copy"));
        }

        if((mSupportFlag & ID_BTN_COPY_SYNC) == ID_BTN_COPY_SYNC) {
            QBTextView item = createItem(ID_BTN_COPY_SYNC);
            item.setText(TESResources.getString("reader_copy"));
        }

        if((mSupportFlag & ID_BTN_SEARCH) == ID_BTN_SEARCH) {
            QBTextView item = createItem(ID_BTN_SEARCH);
            item.setText(TESResources.getString("reader_search"));
        }
        if((mSupportFlag & ID_BTN_EDIT) == ID_BTN_EDIT) {
            QBTextView item = createItem(ID_BTN_EDIT);
            item.setText(TESResources.getString("reader_edit"));
        }

        // The image buttons appear only when this preference is enabled, even if their bits are
        // set in the mask; isFlagBMPView checks the bit alone.
        if(PreferenceManager.getInstance(mContext).isFileReaderLongClickBMPV202010Enable()) {
            if((mSupportFlag & ID_BTN_VIEW_BMP) == ID_BTN_VIEW_BMP) {
                QBTextView item = createItem(ID_BTN_VIEW_BMP);
                item.setText("查看");
            }

            if((mSupportFlag & ID_BTN_SAV_BMP) == ID_BTN_SAV_BMP) {
                QBTextView item = createItem(ID_BTN_SAV_BMP);
                item.setText("保存");
            }
        }

        mItemLayout.setOrientation(LinearLayout.HORIZONTAL);
        // With three buttons the bar is 3 × itemWidth wide. These params are the ones solvePostion
        // later casts and edits.
        setLayoutParams(new FrameLayout.LayoutParams( mItemlist.size() * itemWidth, TESResources.getDimensionPixelOffset("reader_content_select_view_height"), Gravity.TOP));
    }

    public void showSelectView(Rect rect,String text) {
        // Positioning happens before attaching, so the first layout pass already uses the computed
        // margins.
        solvePostion(mParentLayout, rect);
        // The view is added only when it has no parent, so repeated calls move the bar instead of
        // adding it twice.
        if(getParent() == null) {
            mParentLayout.addView(this);
        }
        bringToFront();
        mSelectText = text;
        // The text is stored both in mSelectText, which the copy-sync and search clicks send, and
        // as the view tag.
        setTag(text);
    }

    void solvePostion( View parent,Rect rect) {    
        int centerPostion;
        FrameLayout.LayoutParams  param = (FrameLayout.LayoutParams )getLayoutParams();
        // Horizontal centring example: rect.left 100 and rect.right 300 give a centre of 200; a
        // 240-px bar gets leftMargin 80. The margin is then clamped to 0 on the left and to
        // parentWidth − width on the right.
        centerPostion = rect.left + (rect.right - rect.left) / 2;
        param.leftMargin = ( centerPostion ) - param.width / 2;
        if( param.leftMargin < 0 )
            param.leftMargin = 0;
        if(param.leftMargin > parent.getWidth() - param.width) {
            param.leftMargin = parent.getWidth() - param.width;
        }

        // Above is preferred when there is room for the height plus padding plus margin. Only
        // padding is subtracted from topMargin, so selectMargin serves only as extra clearance in
        // this test.
        if(rect.top - param.height - selectPadding - selectMargin > 0) {
            param.topMargin = rect.top - param.height - selectPadding;
            switchSelectBG( param, true, centerPostion);
        } else if(parent.getHeight() - (rect.bottom + param.height + selectPadding+selectMargin) > 0)  {
            param.topMargin = rect.bottom + selectPadding+selectMargin;
            switchSelectBG( param, false, centerPostion );
        } else {
            // When neither side fits, the bar is centred vertically on the rectangle and styled as
            // the "up" case.
            param.topMargin = (rect.bottom - rect.top)/2 + rect.top - param.height / 2;       
            switchSelectBG( param, true, centerPostion );
        }
        setLayoutParams(param);
    }

    void switchSelectBG(FrameLayout.LayoutParams param,boolean up, int centerPostion ) {
        // An empty button list leaves the background and padding as they are.
        if(mItemlist.size() < 1) return;
        int arrowWidth = TESResources.getDimensionPixelOffset("dp_16");
        int edgeWidth = TESResources.getDimensionPixelOffset("dp_4");
        int offset = centerPostion - param.leftMargin - edgeWidth - arrowWidth/2;
        if(offset >= 0 && offset + arrowWidth + edgeWidth > param.width) {
        }
        // Both branches use the same body background; they differ in the arrow drawable and in the
        // buttons' top padding.
        if(up) {
            mBGImageView.setBackgroundNormalPressIds("readercontent_select_bg_wechat", QBViewResourceManager.UNDEFINED, "readercontent_select_bg_wechat", QBViewResourceManager.UNDEFINED);
            mBGArrowImageView.setBackgroundNormalPressIds("readercontent_select_bg_top_arrow", QBViewResourceManager.UNDEFINED, "readercontent_select_bg_top_arrow", QBViewResourceManager.UNDEFINED);
            for(QBTextView view : mItemlist) {
                view.setPadding(0, 0, 0, 0);
            }
        } else {
            mBGArrowImageView.setBackgroundNormalPressIds("readercontent_select_bg_bottom_arrow", QBViewResourceManager.UNDEFINED, "readercontent_select_bg_bottom_arrow", QBViewResourceManager.UNDEFINED);
            mBGImageView.setBackgroundNormalPressIds("readercontent_select_bg_wechat", QBViewResourceManager.UNDEFINED, "readercontent_select_bg_wechat", QBViewResourceManager.UNDEFINED);
            for(QBTextView view : mItemlist) {
                // When the bar sits below the selection, each button gets top padding from a
                // resource, so the text is pushed down.
                view.setPadding(0, TESResources.getDimensionPixelOffset("reader_selectview_text_padding"),0, 0);
            }
        }
    }

    public void  setSelectViewHidden(boolean hidden) {
        if(hidden) {
            this.setVisibility(View.GONE);
        } else {
            this.setVisibility(View.VISIBLE);
        }
    } 

    public boolean isHidden() {
        // Both GONE and INVISIBLE count as hidden.
        return !(this.getVisibility() == View.VISIBLE);
    } 

    public void removeSelecting() {
        if(mCallBack != null) {
            // Sends the copy event code with an empty string and a null second argument. This lets
            // the receiver tell it apart from the copy-async tap (null, true) and the copy-sync
            // tap (text, null).
            mCallBack.onSelectViewCallBack(READER_EVENT_BTN_COPY, "", null);
        }
    }

    /**
     * id is one of the READER_EVENT codes; the meaning of the two params depends on the event, as
     * onClick shows.
     */
    public interface SelectViewCallBack {
        void onSelectViewCallBack(int id, Object param,Object param2);
    } 

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id) {
            // Copy-async sends no text, only true as the second argument; copy-sync sends the
            // stored mSelectText.
            case ID_BTN_COPY_ASYNC: {
                if(mCallBack != null) {
                    mCallBack.onSelectViewCallBack(READER_EVENT_BTN_COPY, null, true);
                }
                break;
            }
            case ID_BTN_COPY_SYNC: {
                if(mCallBack != null) {
                    mCallBack.onSelectViewCallBack(READER_EVENT_BTN_COPY, mSelectText,null);
                }
                break;
            }
            case ID_BTN_SEARCH: {
                if(mCallBack != null) {
                    mCallBack.onSelectViewCallBack(READER_EVENT_BTN_SEARCH, mSelectText,null);
                }
                break;
            }
            case ID_BTN_EDIT: {
                if(mCallBack != null) {
                    mCallBack.onSelectViewCallBack(READER_EVENT_BTN_EDIT,null,null);
                }
                break;
            }
            case ID_BTN_VIEW_BMP: {// 查看大图
                if(mCallBack != null) {
                    mCallBack.onSelectViewCallBack(READER_EVENT_BTN_IMG_VIEW,null,null);
                }
                // The two image actions hide the bar after notifying the callback; the text
                // actions leave visibility to the caller.
                setSelectViewHidden(true);
                break;
            }
            case ID_BTN_SAV_BMP: {
                if(mCallBack != null) {
                    mCallBack.onSelectViewCallBack(READER_EVENT_BTN_IMG_SAVE,null,null);
                }
                setSelectViewHidden(true);
                break;
            }
        }
    }


    public void destroy() {
        // Dropping the callback first means any later click or removeSelecting call is a no-op.
        // The view is detached from mParentLayout only when it currently has a parent.
        mCallBack = null;
        if(getParent() != null) {
            mParentLayout.removeView(this);
        }
    }

}
