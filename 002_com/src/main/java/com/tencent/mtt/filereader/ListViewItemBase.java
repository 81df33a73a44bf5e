/*
 * A horizontal list row that holds one data item of type T and shows it as a left icon area, a
 * middle name text and an optional right arrow. Callers set flags such as mHaveArrow and the
 * thumbnail size mode, then call initUI. initUI loads dimensions through loadResource and builds
 * the three areas in order with location indices 1, 2 and 4. Afterwards setIconImage, setMainText
 * and setHideIcon update those views, and both setIconImage variants and setHideIcon need initUI
 * to have run first. handleMessage consumes no message, and the mode fields only record normal or
 * edit state.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBHorizontalLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBImageView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBRelativeLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBUISize;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBViewResourceManager;

import java.util.HashMap;

public class ListViewItemBase<T> extends QBHorizontalLinearLayout implements Callback {

    /**
     * Read once from resources when the class loads; initUIRight uses it as the arrow's right
     * margin.
     */
    public static final int ICON_RIGHT_MARGIN = TESResources.getDimensionPixelSize("bookmark_loca_chioce_item_margin");

    static final String TAG = "ListViewItemBase";

    public static final int MODE_NORMAL = 1;
    public static final int MODE_EDIT = 2;

    public static final byte THUMBNAIL_FILLPARENT = 0;       // 100%填充Parent的宽高
    public static final byte THUMBNAIL_USE_DEFAULT_SIZE = 1; // 使用默认的图标大小，图标大小通过TESResources.getDimensionPixelOffset("list_file_icon_width_small")获取

    // 基本属性
    protected QBTextView mMainText = null;
    /**
     * Last bitmap passed to setIconImage(Bitmap, boolean); it is compared by reference so that
     * setting the same bitmap again does nothing.
     */
    protected Bitmap mIcon = null;
    /**
     * When true, each newly set bitmap also paints the icon container with mIconBgColor.
     */
    protected boolean mShowIconBg = false;
    protected int mIconBgColor = TESResources.getColor("theme_thumbnail_bg");
    public String mIconBgResID = QBViewResourceManager.UNDEFINED;
    protected int mMode = MODE_NORMAL;

    // UI 元素
    protected QBRelativeLayout mIconContainer;
    protected QBImageView mIconImage;
    protected QBImageTextView mTips;
    protected QBImageTextView mRightArrow; // 右侧箭头图标
    // 尺寸数据
    protected int mNameTextSize;
    protected String mNameTextColor; // 文件名文本颜色
    protected int mItemHeight; // Item高度
    protected int mFileIconBgWidth; // 图标背景宽度
    protected int mFileIconBgHeight; // 图标背景高度
    public int mFileIconMarginLeft; // 图标距离左边的长度
    protected int mFileIconMarginRight; // 图标距离右边文本的长度

    protected int mIconWidth; // 右侧图标的宽度
    /**
     * Read only in initUIRight, so it must be set before initUI or no arrow is built.
     */
    public boolean mHaveArrow = false;  // 是否显示右侧图标
    // 数据
    public T mData;
    protected Handler mHandler;
    /**
     * Per-row cache of drawables keyed by resource id. Only non-null lookups are stored, and
     * entries are never removed.
     */
    HashMap<String, Drawable> mCacheIcon = new HashMap<String, Drawable>();
    /**
     * Read only in initUILeft, so changing it after initUI does not resize the icon that was
     * already built.
     */
    protected byte mThumbnailSizeMode = THUMBNAIL_USE_DEFAULT_SIZE;
    protected boolean mCanRemove = false;
    public ListViewItemBase(Context context, int mode) {
        super(context);
        // Bound to the main looper with this row as callback, so posted messages reach
        // handleMessage on the UI thread.
        mHandler = new Handler(Looper.getMainLooper(), this);
        mMode = mode;
    }

    public void setCanRemove(boolean canRemove){
        this.mCanRemove = canRemove;
    }

    // 进入编辑模式
    public void enterEditMode() {
        mMode = MODE_EDIT;
    }

    // 退出编辑模式
    public void exitEditMode() {
        mMode = MODE_NORMAL;
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * initUI calls this first because every layout built afterwards reads these sizes.
     * mNameTextColor is a resource name, not a color value; it is passed to setTextColorNormalIds.
     */
    protected void loadResource() {
        mItemHeight = TESResources.getDimensionPixelSize("file_list_item_height");
        mFileIconBgWidth = TESResources.getDimensionPixelSize("file_list_icon_width");
        mFileIconBgHeight = TESResources.getDimensionPixelSize("file_list_icon_height");
        mFileIconMarginLeft = TESResources.getDimensionPixelSize("list_item_icon_margin_left");
        mFileIconMarginRight =TESResources.getDimensionPixelSize("file_list_icon_margin_right");
        mNameTextSize = TESResources.getDimensionPixelSize("common_fontsize_t3");
        mNameTextColor = "x5_midpage_theme_common_color_a1";
        mIconWidth = TESResources.getDimensionPixelSize("list_item_icon_width");
    }

    public void setData(T data) {
        mData = data;
    }

    public T getData() {
        return mData;
    }

    /**
     * Final so the order stays fixed: sizes, the row's own params of full width by mItemHeight,
     * left, middle, right, then zero padding. setHideIcon changes the left padding later.
     */
    public final void initUI() {
        loadResource();

        setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight));

        // 左侧区域
        initUILeft();
        // 中间区域
        initUIMiddle();
        // 右侧区域
        initUIRight();
        setPaddingLeftAndRight(0);
        setPaddingTopAndBottom(0);

    }

    // 设置Icon的大小模式
    public void setThumbnailSize(byte thumbnailSizeMode) {
        mThumbnailSizeMode = thumbnailSizeMode;
    }

    public void initUILeft() {
        mIconContainer = new QBRelativeLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mFileIconBgWidth, mFileIconBgHeight);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.leftMargin = mFileIconMarginLeft;
        layoutParams.rightMargin = mFileIconMarginRight;
        mIconContainer.setLayoutParams(layoutParams);
        mIconContainer.setUseMaskForNightMode(true);
        addLocatedView(mIconContainer, 1);

        mIconImage = new QBImageView(getContext());
        mIconImage.setScaleType(ScaleType.CENTER);

        mIconImage.setUseMaskForNightMode(true);
        // 设置icon图
        int imgWidth  = mThumbnailSizeMode == THUMBNAIL_FILLPARENT ? mFileIconBgWidth : getDefaultIconSize().mWidth;
        int imgHeight = mThumbnailSizeMode == THUMBNAIL_FILLPARENT ? mFileIconBgHeight : getDefaultIconSize().mHeight;
        RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
        imgLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mIconImage.setLayoutParams(imgLayoutParams);

        mIconContainer.addView(mIconImage);

    }

    /**
     * The null check makes a call before initUI a no-op. initUILeft then sets ScaleType.CENTER
     * anyway.
     */
    public void setIconImageScaleType(ImageView.ScaleType scaleType){
        if(mIconImage!=null){
            mIconImage.setScaleType(scaleType);
        }
    }

    public void initUIMiddle() {
        mMainText = new QBTextView(getContext());
        mMainText.setTruncateAtStyleFileName(true);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        mMainText.setLayoutParams(layoutParams);
        // At most two lines, with the ellipsis in the middle, so both the start and the end of a
        // long name stay visible.
        mMainText.setMaxLines(2);
        mMainText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        mMainText.setTextSize(mNameTextSize);
        mMainText.setTextColorNormalIds(mNameTextColor);
        mMainText.setClickable(false);
        addLocatedView(mMainText, 2);
   }

    public void initUIRight() {
        if (mHaveArrow) {
            mRightArrow = new QBImageTextView(getContext(), 2);
            // The arrow is mIconWidth wide and fills the row's height.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mIconWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            mRightArrow.setLayoutParams(layoutParams);
            // The params object is the same one the view already holds, so setting the margin
            // after setLayoutParams still takes effect.
            layoutParams.rightMargin = ICON_RIGHT_MARGIN;
            mRightArrow.setClickable(false);
            mRightArrow.setImageNormalIds("theme_item_arrow_normal", "theme_item_arrow_normal");

            addLocatedView(mRightArrow, 4);
        }

    }


    /**
     * Requires initUI, since mIconContainer is dereferenced. When hidden, the row gets left
     * padding equal to the icon's left margin, so the text starts at the same inset the icon had.
     */
    public void setHideIcon(boolean bHide) {
        if (bHide) {
            mIconContainer.setVisibility(GONE);
            setPaddingLeft(mFileIconMarginLeft);
        } else {
            mIconContainer.setVisibility(VISIBLE);
            setPaddingLeft(0);
        }
    }


    /**
     * Checks the cache, then TESResources on a miss. If no drawable is found, the current image
     * stays and nothing is cached, so an unknown id is queried again on every call.
     */
    public void setIconImage(String resId){
        Drawable drawable = null;
        drawable = mCacheIcon.get(resId);
        if (drawable == null)
        {
            drawable = TESResources.getDrawable(resId);
            if (drawable != null){
                mCacheIcon.put(resId, drawable);
            }
        }
        if (drawable != null){
            mIconImage.setImageDrawable(drawable);
        }
    }

    public void setIconImage(Bitmap icon, boolean needAnimation) {

        // A null bitmap is ignored and the current icon is kept.
        if (icon == null) {
            return;
        }
        if (mIcon != icon) {  // 防止相同的Icon重新设置，造成重复显示的效果
            mIcon = icon;
            mIconImage.setImageBitmap(mIcon);
            // The background is applied only when the bitmap actually changes.
            if (mShowIconBg){
                mIconContainer.setBackgroundColor(mIconBgColor);
            }

        }

    }

    public void setMainText(String text) {
        // Calling this before initUI is a no-op because mMainText is still null.
        if (null != mMainText)
            mMainText.setText(text);
    }

    /**
     * Created lazily and shared by all rows as a square whose sides are both the one
     * list_file_icon_width_small dimension.
     */
    public static QBUISize getDefaultIconSize() {
        if (mDefaultFileIconSize == null) {
            int size = TESResources.getDimensionPixelOffset("list_file_icon_width_small");
            mDefaultFileIconSize = new QBUISize(size, size);
        }
        return mDefaultFileIconSize;
    }

    private static QBUISize mDefaultFileIconSize = null;
}
