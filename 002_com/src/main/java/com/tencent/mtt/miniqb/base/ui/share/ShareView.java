/*
 * Builds a share panel that is laid over the app's root layout: a dim backdrop, and a white panel
 * at the bottom holding up to two rows of four share targets. On construction it asks the package
 * manager which activities accept plain-text ACTION_SEND. It turns matches for a fixed set of
 * packages into ShareItem views keyed by share id, adds a "more" item, and pads the map with blank
 * items up to eight. show() attaches the view, lays the sorted items into rows, and slides the
 * panel up while the backdrop fades in; a click handled by onClick reverses this and detaches the
 * view. mIsShowing and mIsAnimating gate dismissal so that it cannot start while an animation
 * runs.
 */
package com.tencent.mtt.miniqb.base.ui.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.CurvedInterpolator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBIntEvaluator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBObjectAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBValueAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.QBViewPropertyAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewCompat;
import com.tencent.mtt.miniqb.utils.MidPageUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The root is vertical and holds one weighted FrameLayout, so the backdrop fills whatever space
 * the root layout gives it; the view is its own click listener for the backdrop, the panel and the
 * rows.
 */
public class ShareView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "shareView";

    /**
     * Each constant is matched as a substring of a resolved activity's package name, so any
     * package containing one of these strings counts as that app.
     */
    public static final String QZONE_PACKAGENAME = "com.qzone";
    public static final String QQ_PACKAGENAME = "com.tencent.mobileqq";
    public static final String MM_PACKAGENAME = "com.tencent.mm";
    public static final String SINAWB_PACKAGENAME = "com.sina.weibo";

    /**
     * Share ids double as map keys and as display order. Keys are sorted ascending before layout,
     * so 101 to 105 come first, "more" (106) follows, and the blank spacer ids 107 to 113 always
     * land after every real item.
     */
    public static final int SHARE_ID_QZONE = 101;
    public static final int SHARE_ID_TIMELINE = 102;
    public static final int SHARE_ID_WECHAT = 103;
    public static final int SHARE_ID_QQ = 104;
    public static final int SHARE_ID_SINAWB = 105;

    public static final int SHARE_ID_MORE = 106;

    public static final int SHARE_ID_SPACE1 = 107;
    public static final int SHARE_ID_SPACE2 = 108;
    public static final int SHARE_ID_SPACE3 = 109;
    public static final int SHARE_ID_SPACE4 = 110;
    public static final int SHARE_ID_SPACE5 = 111;
    public static final int SHARE_ID_SPACE6 = 112;
    public static final int SHARE_ID_SPACE7 = 113;

    /**分享项，以分享id为键*/
    private Map<Integer,ShareItem> mInteralShareApps = new HashMap();
    /**
     * Counts real share items plus "more", never spacers; addShareItem uses it to decide whether a
     * second row is needed.
     */
    private int mInteralShareNum = 0;
    /**
     * Items per row. Rows are filled from sorted key indexes 0-3 and 4-7, so the padding step
     * targets twice this value.
     */
    private int ITEM_NUM_FOR_EACH_LINE = 4;
    private ImageView mBgView;
    /**
     * Night-mode overlay, created on the first dispatchDraw in night mode and reused after that.
     */
    Drawable mMask;
    private LinearLayout mToolBarLayout;
    private LinearLayout mContainer;
    private FrameLayout mLayout;
    /**
     * Snapshot of plain-text send targets, taken once in the constructor; it is null when no
     * package manager is available, and then no items are built.
     */
    private ArrayList<ResolveInfo> mAllApps;

    /**
     * Exposes the bottom panel, the same view that both animations translate.
     */
    public LinearLayout getContain() {
        return mContainer;
    }

    /**
     * Duration passed to both the open and the close animations.
     */
    private static final int ANIM_DURATION = 250;

    /**
     * True from the start of show() or of a dismiss until the matching animation ends;
     * dismiss(boolean) ignores requests while it is set.
     */
    private boolean mIsAnimating;

    private boolean mIsShowing = false;

    public ShareView(Context context) {
        super(context);
        setOrientation(VERTICAL);

        {
            mLayout = new FrameLayout(context);
            // Weight 1 with zero height lets this frame take all of the vertical space; it is
            // clickable, so taps on the dim area reach onClick and close the panel.
            LayoutParams layoutLP = new LayoutParams(
                    LayoutParams.MATCH_PARENT, 0, 1);
            mLayout.setLayoutParams(layoutLP);
            mLayout.setClickable(true);
            mLayout.setOnClickListener(this);
            addView(mLayout);

            // Backdrop whose background colour the show and dismiss animations replace on each
            // frame to fade the dimming in and out.
            mBgView = new ImageView(getContext());
            mLayout.addView(mBgView);

            mContainer = new LinearLayout(context);
            FrameLayout.LayoutParams containerLP = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Bottom gravity pins the panel to the bottom edge, which is why a translationY equal
            // to its height hides it just below.
            containerLP.gravity = Gravity.BOTTOM;
            mContainer.setLayoutParams(containerLP);
            mContainer.setOrientation(VERTICAL);
            mContainer.setBackgroundDrawable(TESResources.getDrawable("x5_midpage_toolbar_bg"));
            mLayout.addView(mContainer);
            {

                mToolBarLayout = new LinearLayout(context);
                LayoutParams toolbarlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                toolbarlp.setMargins(MidPageUtils.dp2px(8), MidPageUtils.dp2px(24), MidPageUtils.dp2px(8), MidPageUtils.dp2px(24));
                mToolBarLayout.setLayoutParams(toolbarlp);
                mToolBarLayout.setOrientation(VERTICAL);
                mToolBarLayout.setBackgroundColor(Color.WHITE);
                // Clicks on the white panel's own area also go to onClick, so they close the panel
                // as well.
                mToolBarLayout.setClickable(true);
                mToolBarLayout.setFocusable(true);
                mToolBarLayout.setFocusableInTouchMode(true);
                mToolBarLayout.setOnClickListener(this);
                mContainer.addView(mToolBarLayout);
            }
        }

        // Items are built here and again in show(). The null checks on each cached ShareItem field
        // keep the second pass from creating duplicates, and once the map holds eight entries no
        // more padding is added.
        mAllApps = getAppList();

        updateInteralShareApp();
    }

    public void show() {
        // Set before attaching, so a click that arrives before the open animation ends is ignored
        // by dismiss(boolean).
        mIsAnimating = true;

        FrameLayout rootLayout = BaseUiManager.getInstance().getRootView();
        if (rootLayout != null)
            rootLayout.addView(this, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

        mIsShowing = true;

        updateInteralShareApp();
        addShareItem();

        // The panel's height is not known until layout, so the slide starts from a pre-draw
        // callback; the listener removes itself, so the animation is started only on the first
        // frame.
        mContainer.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Moves the panel fully below its resting place before the first frame is
                        // drawn, so it does not appear in place first.
                        ViewCompat.setTranslationY(mContainer,
                                mContainer.getHeight());
                        QBObjectAnimator valueAnimator = QBObjectAnimator
                                .ofInt(mContainer, "someproperty", new int[]{0, 102});
                        valueAnimator
                                .setEvaluator(new QBIntEvaluator());
                        valueAnimator
                                .setInterpolator(new CurvedInterpolator(1));
                        valueAnimator.setDuration(ANIM_DURATION);
                        valueAnimator
                                .addUpdateListener(new QBValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(QBValueAnimator animation) {
                                        QBObjectAnimator animator = (QBObjectAnimator)animation;
                                        Integer value = (Integer)
                                                animator.getAnimatedValue();
                                        View view = (View)animator.getTarget();
                                        if (value != null) {
                                            int animValue = value;
                                            // Example: at value 51 the panel sits half its height
                                            // below rest and the backdrop is black at alpha 51; at
                                            // 102 it is at rest with alpha 102 of 255, about 40%
                                            // black.
                                            ViewCompat.setTranslationY(view,
                                                    view.getHeight() *
                                                            (1.0f * (102- animValue) / 102));
                                            mBgView.setBackgroundDrawable(
                                                    new ColorDrawable(Color.argb(
                                                            animValue, 0, 0, 0)));
                                        }
                                    }
                                });
                        valueAnimator.addListener(new QBAnimator.QBAnimatorListener()
                        {

                            @Override
                            public void onAnimationStart(QBAnimator animation) {

                            }

                            @Override
                            public void onAnimationCancel(QBAnimator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(QBAnimator animation) {

                            }

                            @Override
                            public void onAnimationEnd(QBAnimator animation) {
                                // Clearing the flag here is what lets dismiss(boolean) act again.
                                mIsAnimating = false;
                            }
                        });
                        valueAnimator.start();
                        mContainer.getViewTreeObserver()
                                .removeOnPreDrawListener(this);
                        // Returning true lets this frame go ahead with the translation already
                        // applied.
                        return true;
                    }
                });
    }

    /**
     * Returns "主页" when the web view shows either home page URL. Otherwise it returns the page
     * title, or "未知" when that title is empty.
     */
    private String getTitle(MidPageWebView mMidPageWebView) {
        String currentPageTitle = "未知";
        if (!MidPageController.HOME_PAGE.equals(mMidPageWebView.getUrl()) && !MidPageController.QB_HOME_PAGE.equals(mMidPageWebView.getUrl())) {
            if (!TextUtils.isEmpty(mMidPageWebView.getTitle())) {
                currentPageTitle = mMidPageWebView.getTitle();
            }
        } else {
            currentPageTitle = "主页";
        }
        return currentPageTitle;
    }


    /**
     * Builds the first row from the four smallest keys and, when there are more than four real
     * items, a second row from the next four, then appends the rows to the panel. Indexing key[0]
     * to key[7] relies on the padding in updateInteralShareApp, which fills the map to eight
     * entries whenever any item was created; with an empty map nothing is added.
     */
    private void addShareItem() {
        Context context = getContext();
        LinearLayout flItem = new LinearLayout(context);
        flItem.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        flItem.setOrientation(HORIZONTAL);
        flItem.setBackgroundColor(Color.WHITE);
        flItem.setOnClickListener(this);

        LinearLayout slItem = new LinearLayout(context);
        LinearLayout.LayoutParams slLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // The 16dp top margin separates the second row from the first.
        slLp.setMargins(0, MidPageUtils.dp2px(16), 0, 0);
        slItem.setLayoutParams(slLp);

        slItem.setOrientation(HORIZONTAL);
        slItem.setBackgroundColor(Color.WHITE);
        slItem.setOnClickListener(this);

        if(mInteralShareApps != null && mInteralShareApps.size() > 0) {
            Object [] key = mInteralShareApps.keySet().toArray();
            // Integer keys sort numerically, which puts real items in id order and spacers last.
            Arrays.sort(key);
            int i = 0;
            for (i = 0; i < ITEM_NUM_FOR_EACH_LINE; i++) {
                ShareItem shareItem = mInteralShareApps.get(key[i]);
                if (shareItem != null) {
                    flItem.addView(shareItem);
                }
            }

            mToolBarLayout.addView(flItem);

            // Example: with Qzone, QQ and WeChat installed there are timeline, wechat, qq, qzone
            // and more, a count of 5, so row two holds more (106) and spacers 107 to 109. With
            // only QQ and WeChat the count is 4 and just one row is shown.
            if(mInteralShareNum > 4) {
                for (i = ITEM_NUM_FOR_EACH_LINE; i < ITEM_NUM_FOR_EACH_LINE * 2; i++) {
                    ShareItem shareItem = mInteralShareApps.get(key[i]);
                    if (shareItem != null) {
                        slItem.addView(shareItem);
                    }
                }
                mToolBarLayout.addView(slItem);
            }
        }
    }


    /**
     * Lists every activity that handles ACTION_SEND with type text/plain, copied into a new
     * ArrayList. It returns null only when getPackageManager() gives null.
     */
    private ArrayList<ResolveInfo> getAppList()
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        PackageManager pm = getContext().getPackageManager();
        if (pm == null)
        {
            return null;
        }
        intent.setType("text/plain");
        ArrayList<ResolveInfo> resInfoList = new ArrayList<ResolveInfo>();
        resInfoList.addAll(pm.queryIntentActivities(intent, 0));
        return resInfoList;
    }

    /**
     * For each resolved activity, the first branch whose package constant appears in its package
     * name creates that item once, stores it under its share id and bumps mInteralShareNum; a
     * WeChat match yields two items, timeline and friends. Then "more" is added and blank spacers
     * fill the map up to eight entries. Items are 40dp by 80dp, and the last ShareItem argument is
     * true only for spacers.
     */
    private void updateInteralShareApp()
    {
        if (mAllApps != null && mAllApps.size() > 0)
        {
            int w = MidPageUtils.dp2px(40);
            int h = MidPageUtils.dp2px(80);
            try
            {
                for (ResolveInfo info : mAllApps)
                {
                    if (info.activityInfo.packageName.contains(QZONE_PACKAGENAME))
                    {
                        // The null check keeps items unique when several activities from one
                        // package resolve, and across the repeat call from show().
                        if (mQzone == null)
                        {
                            mQzone = new ShareItem(getContext(), SHARE_ID_QZONE, "QQ空间", TESResources.getDrawable("x5_midpage_menu_share_qzone"), w, h, false);
                            mInteralShareApps.put(SHARE_ID_QZONE,mQzone);
                            mInteralShareNum++;
                        }
                    }
                    else if (info.activityInfo.packageName.contains(MM_PACKAGENAME))
                    {
                        if (mTimeLine == null)
                        {
                            mTimeLine = new ShareItem(getContext(), SHARE_ID_TIMELINE, "微信朋友圈", TESResources.getDrawable("x5_midpage_menu_share_timeline"), w, h, false);
                            mInteralShareApps.put(SHARE_ID_TIMELINE,mTimeLine);
                            mInteralShareNum++;
                        }
                        if (mWechat == null)
                        {
                            mWechat = new ShareItem(getContext(), SHARE_ID_WECHAT, "微信好友", TESResources.getDrawable("x5_midpage_menu_share_wechat"), w, h, false);
                            mInteralShareApps.put(SHARE_ID_WECHAT,mWechat);
                            mInteralShareNum++;
                        }
                    }
                    else if (info.activityInfo.packageName.contains(QQ_PACKAGENAME))
                    {
                        if (mQQ == null)
                        {
                            mQQ = new ShareItem(getContext(), SHARE_ID_QQ, "QQ好友", TESResources.getDrawable("x5_midpage_menu_share_qq"), w, h, false);
                            mInteralShareApps.put(SHARE_ID_QQ,mQQ);
                            mInteralShareNum++;
                        }
                    }
                    else if (info.activityInfo.packageName.contains(SINAWB_PACKAGENAME))
                    {
                        if (mSinaWb == null)
                        {
                            mSinaWb = new ShareItem(getContext(), SHARE_ID_SINAWB, "新浪微博", TESResources.getDrawable("x5_midpage_menu_share_sinawb"), w, h, false);
                            mInteralShareApps.put(SHARE_ID_SINAWB,mSinaWb);
                            mInteralShareNum++;
                        }
                    }
                }
                // Added whenever at least one send target exists, even if none of the known
                // packages matched.
                if(mMore == null)
                {
                    mMore = new ShareItem(getContext(), SHARE_ID_MORE, "更多", TESResources.getDrawable("x5_midpage_menu_share_more"), w, h, false);
                    mInteralShareApps.put(SHARE_ID_MORE,mMore);
                    mInteralShareNum++;
                }

                //如果获取的ITEM的个数少于8个，将空白占位用的ITEM补上
                if(mInteralShareApps != null && mInteralShareApps.size() < ITEM_NUM_FOR_EACH_LINE * 2)
                {
                    //不会超过8个，7个空白占位的插入
                    int id = SHARE_ID_SPACE1;
                    // Example: four real entries plus "more" make five, so spacers get ids 107,
                    // 108 and 109 and the map reaches eight.
                    for(int i = mInteralShareApps.size(); i < ITEM_NUM_FOR_EACH_LINE * 2; i++) {
                        ShareItem spaceItem = new ShareItem(getContext(), id, null, null, w, h, true);
                        mInteralShareApps.put(id,spaceItem);
                        id++;
                    }
                }

                if((mInteralShareApps != null) && mInteralShareApps.size() > 0)
                {
                    reOrder();
                }

            }
            catch (Exception e)
            {
                // Any exception stops the loop here and leaves the items already added in the map.
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the map's entries into a list and sorts that list by key, highest id first.
     */
    private void reOrder()
    {
        //对哈希表中的数据以其键值进行排序
        List<Map.Entry<Integer, ShareItem>> infoIds = new ArrayList<Map.Entry<Integer, ShareItem>>(mInteralShareApps.entrySet());

        //排序
        Collections.sort(infoIds, new Comparator<Map.Entry<Integer, ShareItem>>() {
            @Override
            public int compare(Map.Entry<Integer, ShareItem> o1, Map.Entry<Integer, ShareItem> o2) {
                // Subtraction gives descending order; ids here stay between 101 and 113, so the
                // difference cannot overflow.
                return o2.getKey()-o1.getKey();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every view that registered this listener (backdrop, panel and rows) closes the panel
        // with the slide-out animation.
        dismiss(true);
    }

    public void dismiss(boolean animationto)
    {
        // Calls made while hidden or during either animation are dropped; the callback marks the
        // view hidden only after it has been removed.
        if(isShowing() && !isAnimating()) {
            dismiss(animationto, new Runnable() {
                @Override
                public void run() {
                    mIsShowing = false;
                }
            });
        }
    }

    /**
     * Sets mIsAnimating for the whole close. Without animation it detaches at once; otherwise it
     * slides the panel down by its height and fades the backdrop from alpha 102 to 0 alongside,
     * both over ANIM_DURATION. With animation, the view is removed, the flag cleared and r run
     * only in the slide's end action, so the backdrop fade does not decide when the close ends.
     */
    private void dismiss(boolean animate, final Runnable r) {
        mIsAnimating = true;
        if (!animate) {
            FrameLayout rootLayout = BaseUiManager.getInstance().getRootView();
            if (rootLayout != null)
                rootLayout.removeView(ShareView.this);
            mIsAnimating = false;
            if(r != null)
                r.run();
        } else {
            // Starts from rest so the slide covers exactly the panel's height.
            ViewCompat.setTranslationY(mContainer, 0);
            QBViewPropertyAnimator.animate(mContainer).translationY(mContainer.getHeight())
                    .setInterpolator(new CurvedInterpolator(1))
                    .setDuration(ANIM_DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    FrameLayout rootLayout = BaseUiManager.getInstance().getRootView();
                    if (rootLayout != null)
                        rootLayout.removeView(ShareView.this);
                    mIsAnimating = false;
                    if (r != null)
                        r.run();
                }
            }).start();
            QBValueAnimator valueAnimator = QBValueAnimator.ofInt(102, 0);
            valueAnimator.setEvaluator(new QBIntEvaluator());
            valueAnimator.setDuration(ANIM_DURATION);
            valueAnimator
                    .addUpdateListener(new QBValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(QBValueAnimator animation) {

                            Integer value = (Integer) animation
                                    .getAnimatedValue();

                            if (value != null) {
                                mBgView.setBackgroundDrawable(new ColorDrawable(
                                        Color.argb(value, 0, 0, 0)));
                            }
                        }
                    });
            valueAnimator.start();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // In night mode a full-size overlay is drawn after the children, so it darkens everything,
        // the backdrop and the share items included.
        if (!BaseUiManager.getInstance().isDayMode()) {
            if (mMask == null) {
                // Integer.MIN_VALUE is 0x80000000 as an ARGB colour: alpha 128 with zero RGB,
                // about half-opaque black.
                mMask = new ColorDrawable(Integer.MIN_VALUE);
            }
            // Bounds are set on every draw so the mask follows size changes.
            mMask.setBounds(0, 0, getWidth(), getHeight());
            mMask.draw(canvas);
        }
    }

    public boolean isAnimating() {
        return mIsAnimating;
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    /**Qzone*/
    private ShareItem mQzone;
    /**微信朋友圈*/
    private ShareItem mTimeLine;
    /**微信好友*/
    private ShareItem mWechat;
    /**qq好友*/
    private ShareItem mQQ;
    /** 新浪微博 */
    private ShareItem mSinaWb;

    /**
     * Created whenever the app scan is non-empty, and the only item with id 106.
     */
    private ShareItem mMore;
}
