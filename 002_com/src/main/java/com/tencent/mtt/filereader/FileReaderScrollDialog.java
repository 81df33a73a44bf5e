/*
 * Builds and runs a bottom-anchored dialog with two horizontally scrolling rows of action tiles
 * for the current file, plus a header, an animated image and a cancel button. onCreate inflates
 * the layout and creates each tile in code. Each tile's image is tagged with a position enum, and
 * one shared click switch turns that tag into an upload report and a call on the FileReaderView,
 * then closes the dialog. A preference flag picks the old or new tile order and labels. In the new
 * style a GIF is loaded on an IO thread: from a fixed file under external storage, or downloaded
 * into it first. The GIF is then handed to the AnimateView on the main looper.
 */
package com.tencent.mtt.filereader;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlabex.tencent.common.threadpool.BrowserExecutorSupplier;
import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.PreferenceManager;
import com.tencent.mtt.miniqb.base.ui.ImageScan.AnimateView;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.utils.PackageUtils;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.tencent.mtt.miniqb.utils.SharePreferenceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Dialog shown from the file reader's top-right menu. It holds the FileReaderView and
 * FileReaderMenu it was built with and sends every tile action and upload report through that
 * view.
 */
public class FileReaderScrollDialog extends Dialog {
    private static final String TAG = "FileReaderScrollDialog";
    /**
     * Context from the constructor, used to create all tiles and to read the style preference.
     */
    private Context mContext;
    private View contentView;
    private Bundle mBundle;
    private FileReaderView mFileReaderView;
    private FileReaderMenu mFileReaderMenu;

    /**
     * Row containers from the inflated layout: the first holds the send/save/open tiles, the
     * second the float-window/search/all-files tiles. Both are filled once in onCreate.
     */
    private LinearLayout mContainer1;
    private LinearLayout mContainer2;
    /**
     * Plays the header GIF; starts with a static default bitmap until showGif supplies a stream.
     */
    private AnimateView mAnimateView;
    /**
     * Fixed cache file name: hasLocalImage, getLocalGifStream and saveStreamToLocal all use this
     * one name under <external storage>/<package name>/images, whatever URL is passed.
     */
    private String mGifFileName = "SMP_20201015_862659.gif";

    private boolean mopenbyother_show_upload = false; //仅上报一次
    private boolean msendtoother_show_upload = false; //仅上报一次

    /**
     * The bundle is kept and later changed by onClickUpGradeFileService, so it must not be null
     * when the header is tapped.
     */
    public FileReaderScrollDialog(Context context, Bundle bundle, FileReaderView view, FileReaderMenu menu) {
        super(context, TESResources.getStyle("custom_dialog"));
        this.mContext = context;
        this.mBundle = bundle;
        this.mFileReaderView = view;
        this.mFileReaderMenu = menu;
    }

    /**
     * Actions of the first row. Display order comes from the position_id arrays in onCreate, not
     * from this declaration order. otherApp gets the ordinal, so SEND_OTHERS must stay at ordinal
     * 5 and OPEN_BY_OTHERS at 6 for its check to hold.
     */
    private enum POSITION_ID_SCROLL_LINE1 {
        POSITION_ID_SEND_WX_FRIEND,
        POSITION_ID_SEND_WX_FAV,
        POSITION_ID_SAVEAS_QB,
        POSITION_ID_SEND_QQ_FRIEND,
        POSITION_ID_SEND_WEWORK_FRIEND,
        POSITION_ID_SEND_OTHERS,
        POSITION_ID_OPEN_BY_OTHERS
    }

    /**
     * Actions of the second row. Here values() order is also the display order, matched index by
     * index with the label and drawable arrays.
     */
    private enum POSITION_ID_SCROLL_LINE2 {
        POSITION_ID_FLOAT_WINDOW,
        POSITION_ID_SEARCH_QB,
        POSITION_ID_ALL_WX_FILE_QB
    }
    /**
     * Package id shared by the install check, the direct send and the otherApp package list.
     */
    private static final String PKG_WEWORK = "com.tencent.wework";

    /**
     * Builds the whole dialog once: header, first row, scroll-visibility reporting, second row,
     * cancel button, then window attributes. Each row is bracketed by 10 dp spacer views so both
     * ends get one margin.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and resources come from TESResources rather than the Context, so identifiers are
        // resolved by name at runtime.
        LayoutInflater inflater = TESResources.getLayoutInflater();
        contentView = inflater.inflate(
                TESResources.loadIdentifierResource("filereader_scroll_dialog", "layout"),
                null
        );
        setCanceledOnTouchOutside(true);
        setContentView(contentView);

        // The GIF view comes from the inflated layout. Its default image requires the
        // x5_file_righttop_tu1 resource to be a BitmapDrawable, or the cast fails.
        mAnimateView = (AnimateView) contentView.findViewById(TESResources.loadIdentifierResource("AnimateView01","id"));

        Drawable d = TESResources.getDrawable("x5_file_righttop_tu1");
        BitmapDrawable bd = (BitmapDrawable) d;
        Bitmap bmp = bd.getBitmap();
        mAnimateView.setDefaultImage(bmp);

        // Only the new style loads the GIF; the old style keeps the static default image.
        if(PreferenceManager.getInstance(mContext).isFileReaderMenuScrollStyleV202010Enable()){
            getMovieWithURL(
                    "https://cdn.example/smpreal/SMP_20201015_862659.gif");
        }

        // The tips text and logo2 both lead to the same upgrade flow.
        TextView tv_tips1 = (TextView)contentView.findViewById(TESResources.loadIdentifierResource("tv_tips1","id"));
        tv_tips1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickUpGradeFileService();
            }
        });

        ImageView logo2 = (ImageView)contentView.findViewById(TESResources.loadIdentifierResource("logo2","id"));
        logo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickUpGradeFileService();
            }
        });

        mContainer1 = (LinearLayout)contentView.findViewById(TESResources.loadIdentifierResource("file_righttop_horizontalScrollViewItemContainer1","id"));
        // These two params objects are shared by every first-row image and label, so editing them
        // changes all tiles together. The save-as label swaps in its own copy below.
        LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(MidPageUtils.dp2px(50), MidPageUtils.dp2px(50) );
        imageViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        imageViewLayoutParams.topMargin = MidPageUtils.dp2px(15);

        LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(MidPageUtils.dp2px(50), MidPageUtils.dp2px(20) );
        textViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        textViewLayoutParams.topMargin = MidPageUtils.dp2px(10);
        // The first row adds a 10 dp bottom margin that the second row's text params do not have.
        textViewLayoutParams.bottomMargin = MidPageUtils.dp2px(10); //底部显示一点

        String [] text;
        // The label, drawable and position arrays of each style must stay the same length and be
        // aligned by index. The loop reads text[i], drawable[i] and position_id[i] together.
        String [] text_old = new String[]{"发送给朋友","收藏","另存为\n(QQ浏览器)","发送到手机\nQQ","发送到企业\n微信","发送到其他","其他应用打开"};
        String [] text_new = new String[]{"发送给朋友","收藏","另存为\n(QQ浏览器)","其他应用\n打开","发送到\n手机QQ", "发送到企业\n微信", "发送到\n其他"};
        String drawable[];
        String drawable_new[] = new String[]{"x5_file_send_friend", "x5_file_fav", "x5_file_saveas" , "x5_file_others_open", "x5_file_qq", "x5_file_wework", "x5_file_send_others"};
        String drawable_old[] = new String[]{"x5_file_send_friend", "x5_file_fav", "x5_file_saveas" , "x5_file_qq", "x5_file_wework", "x5_file_send_others", "x5_file_others_open"};
        POSITION_ID_SCROLL_LINE1[] position_id;
        POSITION_ID_SCROLL_LINE1[] position_id_new = new POSITION_ID_SCROLL_LINE1[]{
                POSITION_ID_SCROLL_LINE1.POSITION_ID_SEND_WX_FRIEND,
                POSITION_ID_SCROLL_LINE1.POSITION_ID_SEND_WX_FAV,
                POSITION_ID_SCROLL_LINE1.POSITION_ID_SAVEAS_QB,
                POSITION_ID_SCROLL_LINE1.POSITION_ID_OPEN_BY_OTHERS,
                POSITION_ID_SCROLL_LINE1.POSITION_ID_SEND_QQ_FRIEND,
                POSITION_ID_SCROLL_LINE1.POSITION_ID_SEND_WEWORK_FRIEND,
                POSITION_ID_SCROLL_LINE1.POSITION_ID_SEND_OTHERS};
        // The old order is simply the enum declaration order; the new order moves OPEN_BY_OTHERS
        // from last to fourth.
        POSITION_ID_SCROLL_LINE1[] position_id_old = POSITION_ID_SCROLL_LINE1.values();


        // The chosen style is also reported once per onCreate as "true" or "false".
        if(PreferenceManager.getInstance(mContext).isFileReaderMenuScrollStyleV202010Enable()){
            text = text_new;
            drawable = drawable_new;
            position_id = position_id_new;

            mFileReaderView.upload("StyleV202010Enable","true");
        }
        else {
            text = text_old;
            drawable = drawable_old;
            position_id = position_id_old;

            mFileReaderView.upload("StyleV202010Enable","false");
        }

        // Tiles for packages that are not installed are skipped below. The lookup returning null
        // is taken to mean not installed.
        boolean isQQSupport = true;
        boolean isWeWorkSupport = true;

        if (null == PackageUtils.getInstalledPKGInfo("com.tencent.mobileqq", MidPageController.sContext, 0)) {
            isQQSupport = false;
        }
        if (null == PackageUtils.getInstalledPKGInfo(PKG_WEWORK, MidPageController.sContext, 0)) {
            isWeWorkSupport = false;
        }

        LinearLayout llLeftMargin = new LinearLayout(mContext);
        LinearLayout.LayoutParams llLeftMarginlp = new LinearLayout.LayoutParams(MidPageUtils.dp2px(10), ViewGroup.LayoutParams.MATCH_PARENT);
        llLeftMargin.setLayoutParams(llLeftMarginlp);
        llLeftMargin.setBackgroundColor(Color.parseColor("#F7F7F7"));
        mContainer1.addView(llLeftMargin); //左侧只有1边的间隔


        // Resets the once-only exposure flag for whichever tile is last in the current style. New
        // style: SEND_OTHERS; old style: OPEN_BY_OTHERS.
        if(PreferenceManager.getInstance(mContext).isFileReaderMenuScrollStyleV202010Enable()){
            msendtoother_show_upload = false;
        }
        else {
            mopenbyother_show_upload = false;
        }

        // Placeholder until the loop assigns the real last tile; the last index is never skipped,
        // so it is always replaced.
        ImageView imageViewDetectVisibility = new ImageView(mContext); //检测最后一项是否可见
        // Indices here are display positions, not enum ordinals. In the new order QQ is index 4
        // and WeWork 5; in the old order they are 3 and 4. When either is dropped, the exposure
        // report for the last tile is sent at once instead of waiting for a scroll to reveal it.
        for(int i=0;i<text.length;i++){
            if(PreferenceManager.getInstance(mContext).isFileReaderMenuScrollStyleV202010Enable()){
                if(i == 4/*POSITION_ID_SEND_QQ_FRIEND*/ && !isQQSupport) {
                    sendtoother_show_upload();
                    continue;
                }

                if(i == 5/*POSITION_ID_SEND_WEWORK_FRIEND*/ && !isWeWorkSupport) {
                    sendtoother_show_upload();
                    continue;
                }
            }

            else {
                if(i == 3/*POSITION_ID_SEND_QQ_FRIEND*/ && !isQQSupport) {
                    openbyother_show_upload();
                    continue;
                }
                if(i == 4/*POSITION_ID_SEND_WEWORK_FRIEND*/ && !isWeWorkSupport) {
                    openbyother_show_upload();
                    continue;
                }
            }
            // Each tile is a vertical 120 dp-high column: a 50x50 dp icon over its label.
            final LinearLayout itemLayout = new LinearLayout(mContext);
            ViewGroup.LayoutParams itemLayoutlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, MidPageUtils.dp2px(120));
            itemLayout.setLayoutParams(itemLayoutlp);
            itemLayout.setOrientation(LinearLayout.VERTICAL);

            final ImageView imageView = new ImageView(mContext);
            imageView.setImageDrawable(TESResources.getDrawable(drawable[i]));
            imageView.setLayoutParams(imageViewLayoutParams);
            // The enum tag is what the click switch reads, so the action follows the tag rather
            // than the loop index. Reordering the arrays needs no change to the switch.
            imageView.setTag(position_id[i]);
            imageView.setBackgroundColor(Color.parseColor("#F7F7F7"));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every branch reports a click event first, then acts through mFileReaderView.
                    // After any branch the dialog is dismissed via the view, not via dismiss()
                    // here.
                    POSITION_ID_SCROLL_LINE1 i = (POSITION_ID_SCROLL_LINE1)v.getTag();
                    switch (i) {
                        case POSITION_ID_SEND_WX_FRIEND:
                            mFileReaderView.upload("sendtofriend_click","");
                            // A null package means only the activity class name is passed to
                            // sendFile; how it resolves the target is up to FileReaderView.
                            mFileReaderView.sendFile(null ,"com.tencent.mm.ui.tools.ShareImgUI");
                            break;
                        case POSITION_ID_SEND_WX_FAV:
                            mFileReaderView.upload("collect_click","");
                            mFileReaderView.sendFile(null ,"com.tencent.mm.ui.tools.AddFavoriteUI");
                            break;
                        case POSITION_ID_SAVEAS_QB:
                            mFileReaderView.upload("save_click","");
                            mFileReaderView.OpenQBByUG(4027,"10121");
                            break;
                        case POSITION_ID_SEND_QQ_FRIEND:
                            mFileReaderView.upload("sendtoQQ_click","");
                            mFileReaderView.sendFile("com.tencent.mobileqq" ,"com.tencent.mobileqq.activity.JumpActivity");
                            break;
                        case POSITION_ID_SEND_WEWORK_FRIEND:
                            mFileReaderView.upload("sendtowework_click","");
                            // The WeWork send passes the package and an empty activity name, the
                            // reverse of the first two sends.
                            mFileReaderView.sendFile(PKG_WEWORK ,"");
                            break;
                        // Passes the enum ordinal (5 for SEND_OTHERS, 6 for OPEN_BY_OTHERS), which
                        // otherApp uses to decide on its extra package.
                        case POSITION_ID_SEND_OTHERS:
                            otherApp("sendtoother_click", i.ordinal());
                            break;
                        case POSITION_ID_OPEN_BY_OTHERS:
                            otherApp("openbyother_click", i.ordinal());
                            break;
                    }
                    mFileReaderView.dismissFileReaderScrollDialog();
                }
            });

            // Remembers the last tile's icon for the visibility check on scroll.
            if(i == text.length - 1)
                imageViewDetectVisibility = imageView;

            itemLayout.addView(imageView);

            TextView textView = new TextView(mContext);
            // The literal "\\\n" is a backslash followed by a newline. Replacing it keeps one
            // newline; labels without a backslash, such as all of those above, pass through
            // unchanged.
            textView.setText(text[i].replace("\\\n", "\n"));
            textView.setTextColor(Color.parseColor("#80000000"));
            textView.setTextSize(MidPageUtils.dp2px(4));
            textView.setBackgroundColor(Color.parseColor("#F7F7F7"));
            textView.setLayoutParams(textViewLayoutParams);
            // Index 2 is the save-as tile in both styles. Its two-line label gets a wider, taller
            // box (60x30 dp) from a copy of the shared params, so the shared object is not
            // changed.
            if(i== 2) //保存为
            {
                ViewGroup.LayoutParams directedlp = new LinearLayout.LayoutParams(textViewLayoutParams);
                directedlp.width = MidPageUtils.dp2px(60);
                directedlp.height = MidPageUtils.dp2px(30);
                textView.setLayoutParams(directedlp);
            }
            textView.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
            itemLayout.addView(textView);

            itemLayout.setBackgroundColor(Color.parseColor("#F7F7F7"));
            mContainer1.addView(itemLayout);
            mContainer1.invalidate();
        }

        LinearLayout llRightMargin = new LinearLayout(mContext);
        LinearLayout.LayoutParams llRightMarginlp = new LinearLayout.LayoutParams(MidPageUtils.dp2px(10), ViewGroup.LayoutParams.MATCH_PARENT);
        llRightMargin.setLayoutParams(llRightMarginlp);
        llRightMargin.setBackgroundColor(Color.parseColor("#F7F7F7"));
        mContainer1.addView(llRightMargin); //右侧只有1边的间隔

        mContainer1.invalidate();

        // Copies into final locals so the anonymous listener can capture them.
        final ImageView finalImageView = imageViewDetectVisibility;
        final HorizontalScrollView scrollView = (HorizontalScrollView)contentView.findViewById(TESResources.loadIdentifierResource("horizontalScrollView","id"));
        final HorizontalScrollView finalScrollView = scrollView;
        // Listens on the whole view tree's scroll events, not only this scroll view. Once the last
        // tile has any visible part, the once-only exposure report fires for the current style.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener()
        {
            @Override
            public void onScrollChanged()
            {
                //有滚动事件就触发
                Rect scrollBounds = new Rect();
                finalScrollView.getDrawingRect(scrollBounds); //获取ScrollView可见区域

                Rect test = new Rect();
                // getLocalVisibleRect returns true when any part of the view is on screen; the
                // scroll view's drawing rect is computed but not used in the decision.
                boolean isVisible = finalImageView.getLocalVisibleRect(test);
                if (isVisible) {
                    //可见上报
                    if(PreferenceManager.getInstance(mContext).isFileReaderMenuScrollStyleV202010Enable()){
                        sendtoother_show_upload();
                    }
                    else {
                        openbyother_show_upload();
                    }
                }
            }
        });


        // Second row is built in the same way as the first, but without the bottom text margin and
        // without install checks.
        mContainer2 = (LinearLayout)contentView.findViewById(TESResources.loadIdentifierResource("file_righttop_horizontalScrollViewItemContainer2","id"));

        LinearLayout.LayoutParams imageViewLayoutParams2 = new LinearLayout.LayoutParams(MidPageUtils.dp2px(50), MidPageUtils.dp2px(50) );
        imageViewLayoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
        imageViewLayoutParams2.topMargin = MidPageUtils.dp2px(15);

        LinearLayout.LayoutParams textViewLayoutParams2 = new LinearLayout.LayoutParams(MidPageUtils.dp2px(50), MidPageUtils.dp2px(20) );
        textViewLayoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
        textViewLayoutParams2.topMargin = MidPageUtils.dp2px(10);

        // 1 asks floatWindow to open a float window, 2 to cancel it. The value is fixed when the
        // dialog is built.
        int _floatID = 1;
        String [] float_text;
        String [] float_text_old = new String[]{"浮窗","文档内查找\n(QQ浏览器)","全部微信文档"};
        String [] float_text_new = new String[]{"浮窗","文档内查找\n(QQ浏览器)","微信文档"};
        String float_text_close = "取消浮窗";


        if(PreferenceManager.getInstance(mContext).isFileReaderMenuScrollStyleV202010Enable()){
            float_text = float_text_new;
        }
        else {
            float_text = float_text_old;
        }

        String float2_drawable[] = new String[]{"x5_file_float_window", "x5_file_find", "x5_file_all_wx_file"};
        // Display order is the enum's value order, aligned by index with float_text and
        // float2_drawable.
        POSITION_ID_SCROLL_LINE2[] position_id2 = POSITION_ID_SCROLL_LINE2.values();
        // When search is not supported, index 1 is skipped and the row shows only two tiles.
        boolean isSearchSupport = mFileReaderView.isSearchSupportByQB(mContext);

        // When the menu says a float window already exists, the first tile's label and icon switch
        // to the cancel variant. These arrays are local, so the change lasts only for this dialog.
        if(mFileReaderMenu.shouldShowTextCancelFloatWindow()){
            float_text[0] = float_text_close;
            float2_drawable[0] = "x5_file_cancel_float_window";
            _floatID = 2;// 取消浮窗
        }
        final int finalFloatID = _floatID;

        LinearLayout llLeftMargin2 = new LinearLayout(mContext);
        LinearLayout.LayoutParams llLeftMarginlp2 = new LinearLayout.LayoutParams(MidPageUtils.dp2px(10), ViewGroup.LayoutParams.MATCH_PARENT);
        llLeftMargin2.setLayoutParams(llLeftMarginlp2);
        llLeftMargin2.setBackgroundColor(Color.parseColor("#F7F7F7"));
        mContainer2.addView(llLeftMargin2); //左侧只有1边的间隔

        for(int i=0;i<float_text.length;i++){
            if(i == 1/*POSITION_ID_SEARCH_QB*/ && !isSearchSupport) {
                continue;
            }

            final LinearLayout itemLayout2 = new LinearLayout(mContext);
            ViewGroup.LayoutParams itemLayoutlp2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, MidPageUtils.dp2px(120));
            itemLayout2.setLayoutParams(itemLayoutlp2);
            itemLayout2.setOrientation(LinearLayout.VERTICAL);

            final ImageView imageView2 = new ImageView(mContext);
            imageView2.setImageDrawable(TESResources.getDrawable(float2_drawable[i]));
            imageView2.setLayoutParams(imageViewLayoutParams2);
            // The tag again decides the action in the click switch below.
            imageView2.setTag(position_id2[i]);
            imageView2.setBackgroundColor(Color.parseColor("#F7F7F7"));

            imageView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    POSITION_ID_SCROLL_LINE2 i = (POSITION_ID_SCROLL_LINE2)v.getTag();
                    switch (i) {
                        case POSITION_ID_FLOAT_WINDOW:
                            mFileReaderView.upload("floatwindow_click","");
                            // finalFloatID carries the open-or-cancel choice made above into the
                            // click.
                            mFileReaderView.floatWindow(finalFloatID);
                            break;
                        case POSITION_ID_SEARCH_QB:
                            mFileReaderView.upload("find_click","");
                            mFileReaderView.OpenQBByUG(4014, "10122");
                            break;
                        case POSITION_ID_ALL_WX_FILE_QB:
                            mFileReaderView.upload("allfile_click","");
                            mFileReaderView.OpenQBByUG(4028,"10123");
                            break;
                    }
                    mFileReaderView.dismissFileReaderScrollDialog();
                }
            });
            itemLayout2.addView(imageView2);

            TextView textView2 = new TextView(mContext);
            textView2.setText(float_text[i].replace("\\\n", "\n"));
            textView2.setTextColor(Color.parseColor("#80000000"));
            textView2.setTextSize(MidPageUtils.dp2px(4));
            textView2.setBackgroundColor(Color.parseColor("#F7F7F7"));
            textView2.setLayoutParams(textViewLayoutParams2);
            // Indices 1 and 2 get the wider 60x30 dp label box, using a copy of the shared params.
            if(i== 1 || i== 2)
            {
                ViewGroup.LayoutParams directedlp = new LinearLayout.LayoutParams(textViewLayoutParams2);
                directedlp.width = MidPageUtils.dp2px(60);
                directedlp.height = MidPageUtils.dp2px(30);
                textView2.setLayoutParams(directedlp);
            }
            textView2.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
            itemLayout2.addView(textView2);

            itemLayout2.setBackgroundColor(Color.parseColor("#F7F7F7"));
            mContainer2.addView(itemLayout2);

            mContainer2.invalidate();
        }

        LinearLayout llRightMargin2 = new LinearLayout(mContext);
        LinearLayout.LayoutParams llRightMarginlp2 = new LinearLayout.LayoutParams(MidPageUtils.dp2px(10), ViewGroup.LayoutParams.MATCH_PARENT);
        llRightMargin2.setLayoutParams(llRightMarginlp2);
        llRightMargin2.setBackgroundColor(Color.parseColor("#F7F7F7"));
        mContainer2.addView(llRightMargin2); //右侧只有1边的间隔

        mContainer2.invalidate();

        // Cancel reports its own click event before closing through the view.
        TextView tv_cancel = (TextView)contentView.findViewById(TESResources.loadIdentifierResource("tv_cancel","id"));
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFileReaderView.upload("cancel_click","");
                mFileReaderView.dismissFileReaderScrollDialog();
            }
        });

        // Window setup: full width, content height, pinned to the bottom, with the area behind
        // dimmed to 50%.
        Window win = this.getWindow();
        if (win != null) {
            // Clears the decor view padding so the content can reach the screen edges.
            win.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            // 黑色透明背景
            lp.dimAmount = 0.5f;

            win.setAttributes(lp);
            win.setGravity(Gravity.BOTTOM);

            // The red decor color is followed by a transparent background drawable on the window.
            win.getDecorView().setBackgroundColor(Color.RED);
            win.setBackgroundDrawable(new ColorDrawable(0));
            // 背景变暗
            win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * Called on the IO thread. The file is opened there, and only the stream hand-off to the
     * AnimateView is posted to the main looper, since views must be touched on the UI thread. If
     * no file exists, nothing is posted and the default image stays.
     */
    private void showGif() {
        final InputStream is = getLocalGifStream();
        if (is != null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAnimateView.setSourceStream(is);
                }
            });
        }
    }

    /**
     * Returns an open stream on the cached GIF, or null when the file is missing or cannot be
     * opened. Opening failures are logged, not thrown. The caller takes over the returned stream.
     */
    private InputStream getLocalGifStream() {
        FileInputStream stream = null;
        // Same directory formula as saveStreamToLocal and hasLocalImage; all three must agree or
        // the cache is never found.
        File root = new File(Environment.getExternalStorageDirectory(), mContext.getApplicationContext().getApplicationInfo().packageName);
        File dir = new File(root, "images");
        File file = new File(dir, mGifFileName);
        if (file != null && file.exists()) {
            try {
                stream = new FileInputStream(file);
            }
            catch (Exception e) {
                Log.d(TAG, "getLocalGifStream  Exception!!! " + Log.getStackTraceString(e));
            }

            Log.d(TAG, "getLocalGifStream  stream is " + stream);
        }
        return stream;
    }

    /**
     * Read timeout in milliseconds: 20 * 1000 = 20000, i.e. 20 s. No connect timeout is set.
     */
    private static final int HTTP_READ_TIMEOUT = 20 * 1000;
    /**
     * Runs on the IO executor. A cached file is shown directly. Otherwise the URL is fetched with
     * GET, written to the cache file, and then shown. Any exception is logged and leaves the
     * default image.
     */
    private void getMovieWithURL(final String url){
        BrowserExecutorSupplier.BackgroundRunable runable  =new BrowserExecutorSupplier.BackgroundRunable() {
            public void doRun() {
                // The check is by the fixed file name only, so once any download succeeds, later
                // calls never fetch again.
                if(hasLocalImage(url)){
                    Log.d(TAG,"getMovieWithURL  hasLocalImage");
                    showGif();
                } else {
                    HttpURLConnection conn = null;
                    InputStream is = null;
                    try{
                        Log.d(TAG,"getMovieWithURL");
                        URL imgURL = new URL(url);
                        conn = (HttpURLConnection)imgURL.openConnection();
                        // setReadTimeout bounds each blocking read, not the whole download.
                        conn.setReadTimeout(HTTP_READ_TIMEOUT);
                        conn.setRequestMethod("GET");
                        conn.connect();
                        Log.d(TAG,"get connect:"+System.currentTimeMillis());
                        is = conn.getInputStream();
                        int length = conn.getContentLength();
                        Log.d(TAG,"getMovieWithURL length is " + length);
                        // Content length may be -1 when the server omits it. It is only logged and
                        // passed through here.
                        saveStreamToLocal(url,is,length);
                        is.close();
                        conn.disconnect();
                        Log.i(TAG,"get image :"+url);
                        // Runs even when saving failed. showGif then finds no file.
                        showGif();
                    } catch(Exception e){
                        Log.d(TAG,"getMovieWithURL  Exception!!! " + Log.getStackTraceString(e));
                    } finally {
                        try {
                            if (is != null)
                                is.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (conn != null)
                            conn.disconnect();
                    }
                }
            }
        };
        // Posting to the IO pool keeps network and file work off the main thread that runs
        // onCreate.
        BrowserExecutorSupplier.postForIoTasks(runable);
    }

    /**
     * Copies the whole stream into the fixed cache file and returns true on success. It creates
     * the images directory if needed. On any failure it deletes the file, so a partial download is
     * never taken as a cached GIF by hasLocalImage.
     */
    private boolean saveStreamToLocal(String url ,InputStream is,int length){
        FileOutputStream outStream = null;
        boolean ret = false;
        File root = new File(Environment.getExternalStorageDirectory(), mContext.getApplicationContext().getApplicationInfo().packageName);
        File dir = new File(root, "images");
        if (!dir.exists()){
            dir.mkdirs();
        }
        // Free and total space are read and logged here.
        long  freeSpace = dir.getFreeSpace();
        long  totalSize = dir.getTotalSpace();
        Log.d(TAG,"local path freeSpace:"+freeSpace+" totalSize:"+totalSize);
        long  lastRecyleTime = SharePreferenceUtils.getImageScanLastRecycleTime(mContext);
        long kMaxCacheTime = 72*60*60*1000;
        if(freeSpace < length || freeSpace < totalSize/5 || (System.currentTimeMillis() - lastRecyleTime) > kMaxCacheTime){
        }
        try{
            String filename = mGifFileName;
            // 800 * 1024 = 819200-byte copy buffer. read returns -1 at end of stream, which ends
            // the loop; a read of 0 bytes keeps looping.
            byte[] buffer = new byte[800*1024];
            File file = new File(dir,filename);
            outStream = new FileOutputStream(file);
            int len = -1;
            while ((len = is.read(buffer))>-1) {
                outStream.write(buffer, 0, len);
            }
            outStream.flush();
            Log.d(TAG,"save image:"+url+" in local:"+file.getAbsolutePath());
            Log.d(TAG,"load image length:"+length);
            ret = true;
        }catch (Exception e) {
            e.printStackTrace();
        }finally {
            try {
                if(outStream != null)
                    outStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after the output stream is closed, so the delete acts on a closed file.
            if (!ret) {
                new File(dir, mGifFileName).delete();
            }
        }
        return ret;
    }

    /**
     * True when the fixed cache file exists. The url argument does not affect the result.
     */
    private boolean hasLocalImage(String url){
        File root = new File(Environment.getExternalStorageDirectory(), mContext.getApplicationContext().getApplicationInfo().packageName);
        File dir = new File(root, "images");
        File file = new File(dir,mGifFileName);
        if(file!= null && file.exists()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Reports the click. If the bundle's "extra" holds a "filepath", it stores an intent built
     * from that path under "intent" in mBundle, then opens the upgrade dialog with the same bundle
     * and closes this one. Without a file path the bundle is passed unchanged.
     */
    private void onClickUpGradeFileService() {
        mFileReaderView.upload("upgradefileservice_click","");
        Bundle extra = mBundle.getBundle("extra");
        if (extra != null) {
            String filePath = extra.getString("filepath");
            if (filePath != null) {
                mBundle.putParcelable("intent", FileReaderView.getOpenQbIntent(mContext, FileReaderView.getFilePath(filePath)));
            }
        }
        MidPageController.getInstance().showUgDialog(mContext, "10115", mBundle);
        mFileReaderView.dismissFileReaderScrollDialog();
    }

    /**
     * Sends the open-by-others exposure report with the style flag as "true"/"false", at most once
     * per dialog instance. Both the skip branch and the scroll listener may call it.
     */
    private void openbyother_show_upload(){
        if(mopenbyother_show_upload == false)
        {
            mFileReaderView.upload("openbyother_show", ""+PreferenceManager.getInstance(mContext).isFileReaderMenuScrollStyleV202010Enable());
            mopenbyother_show_upload = true;
        }
    }

    /**
     * Once-only exposure report for the send-to-others tile, with an empty value.
     */
    private void sendtoother_show_upload(){
        if(msendtoother_show_upload == false)
        {
            mFileReaderView.upload("sendtoother_show", "");
            msendtoother_show_upload = true;
        }
    }

    /**
     * Reports the action with the style flag, then asks the view to open a third-party chooser.
     * The list holds three fixed package ids, plus one more when i is 5, which is the SEND_OTHERS
     * ordinal. For example, the open-by-others tile passes 6 and gets three packages;
     * send-to-others passes 5 and gets four.
     */
    private void otherApp(String action, int i) {
        mFileReaderView.upload(action, ""+PreferenceManager.getInstance(mContext).isFileReaderMenuScrollStyleV202010Enable());
        List<String> list = new ArrayList<>();
        list.add("com.tencent.mobileqq");
        list.add("com.tencent.mm");
        list.add(PKG_WEWORK);
        if (i == 5) {
            list.add("com.tencent.mtt"); // QB
        }
        mFileReaderView.openThirdParty(list, i);
    }


}
