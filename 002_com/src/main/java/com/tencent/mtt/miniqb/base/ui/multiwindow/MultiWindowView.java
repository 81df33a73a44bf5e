/*
 * Shows a full-screen overlay listing the open browser windows, with a 48dp toolbar below it that
 * holds an add button and a window-count button. show() attaches the view to the root view from
 * BaseUiManager, builds one row per window from the WindowManager, and then slides the rows up
 * while darkening the area behind them. Tapping a row switches to that window, and its close
 * button deletes the window and rebuilds the list. Tapping the dimmed area or the count button
 * asks MultiWindowController to dismiss. dismiss() plays the reverse animation, removes the view
 * from the root and sets mIsAnimating back to false when it finishes.
 */
package com.tencent.mtt.miniqb.base.ui.multiwindow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.base.MidPageController;
import com.tencent.mtt.miniqb.base.MidPageWebView;
import com.tencent.mtt.miniqb.base.WindowManager;
import com.tencent.mtt.miniqb.base.ui.BaseUiManager;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.basemodule.ui.ripple.QBRippleDrawable;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.CurvedInterpolator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBIntEvaluator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBObjectAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.QBValueAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.QBViewPropertyAnimator;
import com.tencent.mtt.miniqb.uifw2.base.ui.animation.view.ViewCompat;
import com.tencent.mtt.miniqb.utils.MidPageUtils;
import com.tencent.mtt.miniqb.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the dimmed area, the toolbar, both toolbar buttons and every
 * row, and tells them apart inside onClick.
 */
public class MultiWindowView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "MultiWindowView";

    /**
     * Duration in milliseconds for the show slide, the dismiss slide and the dismiss fade.
     */
    public static final int ANIM_DURATION = 250;

    /**
     * Row models. updateWindowsWithModel replaces this list, dismiss clears it and a close button
     * removes one model from it. It stays null until the first rebuild that finds a WindowManager.
     */
    private List<MultiWindowItem> mItems;
    private LinearLayout mContainer;
    /**
     * Weighted area above the toolbar. It is clickable, so taps that miss a row reach onClick and
     * dismiss the overlay.
     */
    private FrameLayout mLayout;
    private LinearLayout mToolBarLayout;
    private ImageView mIvAdd;
    private ImageView mIvMulti;
    /**
     * Set true at the start of show and dismiss. It is cleared in the show animator's end
     * callback, in the dismiss slide's end action, or right away for a dismiss without animation.
     */
    private boolean mIsAnimating;

    /**
     * Sits behind mContainer. Its background colour is rewritten on each animation frame to dim
     * the page.
     */
    private ImageView mBgView;

    public MultiWindowView(Context context) {
        super(context);

        // With a vertical orientation, mLayout's weight of 1 takes all the height the fixed 48dp
        // toolbar leaves.
        setOrientation(LinearLayout.VERTICAL);
        {
            mLayout = new FrameLayout(context);

            // A height of 0 with weight 1 makes mLayout fill exactly the space left above the
            // toolbar.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    0);
            lp.weight = 1;
            mLayout.setLayoutParams(lp);
            mLayout.setClickable(true);
            mLayout.setOnClickListener(this);
            addView(mLayout);

            // Added before mContainer, so it is drawn underneath the rows.
            mBgView = new ImageView(getContext());
            mLayout.addView(mBgView);

            mContainer = new LinearLayout(context);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            // Bottom gravity with wrap_content height stacks the rows against the bottom edge of
            // mLayout, just above the toolbar.
            flp.gravity = Gravity.BOTTOM;
            mContainer.setLayoutParams(flp);
            mContainer.setOrientation(LinearLayout.VERTICAL);
            mLayout.addView(mContainer);
        }

        mToolBarLayout = new LinearLayout(context);
        {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    UIUtils.dp2px(48, context));
            mToolBarLayout.setLayoutParams(lp);
            mToolBarLayout.setOrientation(LinearLayout.HORIZONTAL);
            mToolBarLayout.setBackgroundDrawable(TESResources.getDrawable("x5_midpage_toolbar_bg"));
            // The toolbar is clickable with this listener, so taps on it are consumed here. In
            // onClick it lands in the tag branch with no MultiWindowItem tag, so nothing happens.
            mToolBarLayout.setClickable(true);
            mToolBarLayout.setFocusable(true);
            mToolBarLayout.setFocusableInTouchMode(true);
            mToolBarLayout.setOnClickListener(this);
            addView(mToolBarLayout);

            // One shared LayoutParams with weight 1 for all five toolbar children, so each gets a
            // fifth of the width. The add button sits in the third slot and the count button in
            // the fifth.
            LayoutParams itemlp = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            itemlp.gravity = Gravity.CENTER;
            itemlp.weight = 1;

            View v = new View(context);
            v.setLayoutParams(itemlp);
            mToolBarLayout.addView(v);

            v = new View(context);
            v.setLayoutParams(itemlp);
            mToolBarLayout.addView(v);

            mIvAdd = new ImageView(context);
            mIvAdd.setLayoutParams(itemlp);
            mIvAdd.setScaleType(ScaleType.CENTER);
            // The same pressed image is passed as both the second and third state drawable.
            Drawable dr = MidPageUtils.addStateDrawable(TESResources.getDrawable("x5_midpage_multi_wnd_create_btn_normal"),
                    TESResources.getDrawable("x5_midpage_multi_wnd_create_btn_press"),
                    TESResources.getDrawable("x5_midpage_multi_wnd_create_btn_press")
                    );
            mIvAdd.setImageDrawable(dr);
            mIvAdd.setClickable(true);
            mIvAdd.setFocusable(true);
            mIvAdd.setOnClickListener(this);
            mToolBarLayout.addView(mIvAdd);

            v = new View(context);
            v.setLayoutParams(itemlp);
            mToolBarLayout.addView(v);

            mIvMulti = new ImageView(context);
            mIvMulti.setLayoutParams(itemlp);
            mIvMulti.setScaleType(ScaleType.CENTER);
            mIvMulti.setClickable(true);
            mIvMulti.setFocusable(true);
            mIvMulti.setOnClickListener(this);
            // A ripple coloured from a resource is attached to the count button. Its icon is set
            // later by updateMultiWndNum.
            QBRippleDrawable ripeBack = new QBRippleDrawable(TESResources.getColor("x5_midpage_toolbar_item_ripple_bg"));
            ripeBack.attachToView(mIvMulti, false);

            mToolBarLayout.addView(mIvMulti);
        }

        // Sets the count icon so it matches the current number of windows from the moment the view
        // is built.
        updateMultiWndNum();
    }

    /**
     * Exposes the row container.
     */
    public LinearLayout getContain()
    {
        return mContainer;
    }

    /**
     * Picks the count icon from the number of windows. Counts 1 to 5 each have a matching icon
     * set; for example, 3 windows selects the num_3 images. Any other count, such as 0 or 6,
     * leaves whatever icon was set before. Nothing changes if the button or the WindowManager is
     * missing.
     */
    public void updateMultiWndNum()
    {
        if (mIvMulti != null) {
            MidPageController ctrl = MidPageController.getInstance();
            WindowManager mgr = ctrl.getWindowManager();
            if (mgr != null) {
                int num = mgr.getAllWindows().size();
                LogUtils.d("dev-MultiWindowView", "updateMultiWndNum() num = " + num);
                switch (num)
                {
                    case 1:
                        mIvMulti.setImageDrawable(UIUtils.addStateDrawable("x5_midpage_multi_wnd_num_1_normal",
                                                                           "x5_midpage_multi_wnd_num_1_press",
                                                                            "x5_midpage_multi_wnd_num_1_press"));
                        break;

                    case 2:
                        mIvMulti.setImageDrawable(UIUtils.addStateDrawable("x5_midpage_multi_wnd_num_2_normal",
                                "x5_midpage_multi_wnd_num_2_press",
                                "x5_midpage_multi_wnd_num_2_press"));
                        break;

                    case 3:
                        mIvMulti.setImageDrawable(UIUtils.addStateDrawable("x5_midpage_multi_wnd_num_3_normal",
                                "x5_midpage_multi_wnd_num_3_press",
                                "x5_midpage_multi_wnd_num_3_press"));
                        break;

                    case 4:
                        mIvMulti.setImageDrawable(UIUtils.addStateDrawable("x5_midpage_multi_wnd_num_4_normal",
                                "x5_midpage_multi_wnd_num_4_press",
                                "x5_midpage_multi_wnd_num_4_press"));
                        break;

                    case 5:
                        mIvMulti.setImageDrawable(UIUtils.addStateDrawable("x5_midpage_multi_wnd_num_5_normal",
                                "x5_midpage_multi_wnd_num_5_press",
                                "x5_midpage_multi_wnd_num_5_press"));
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Rebuilds mItems from the WindowManager, then rebuilds the row views from mItems. If the
     * manager is null, mItems is left as it was and the rows are redrawn from the old models.
     */
    private void updateWindowsWithModel()
    {
        List<MultiWindowItem> models = new ArrayList<MultiWindowItem>();
        MidPageController ctrl = MidPageController.getInstance();
        WindowManager mgr = ctrl.getWindowManager();
        if (mgr != null) {
            List<MidPageWebView> views = mgr.getAllWindows();
            if (views != null) {
                int len = views.size();
                MultiWindowItem item;
                MidPageWebView view;
                // Null windows are skipped, so the model list can be shorter than the window list.
                for (int i = 0; i < len; i++) {
                    view = views.get(i);
                    if (view != null) {
                        item = new MultiWindowItem(view.getWebId(), getTitle(view));
                        // An identity comparison marks the current web view's row, and
                        // buildWinItem colours that title blue.
                        item.mIsCurrWindow = (view == mgr.getCurrentWebView());
                        models.add(item);
                    }
                }
            }

            mItems = models;
        }

        // Existing rows are removed first, so repeated calls do not stack duplicates. An empty or
        // null mItems leaves the container empty.
        mContainer.removeAllViews();
        if (mItems != null) {
            int size = mItems.size();
            if (size > 0)
            {
                MultiWindowItem model;
                View itemView;

                Context context = getContext();
                int lineColor = Color.parseColor("#ffcccccc");
                // These params objects are shared by every row. Rows are 48dp tall and dividers
                // are 1 pixel, not 1dp.
                LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        MidPageUtils.dp2px(48));
                LinearLayout.LayoutParams itemLine = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        1);

                for (int i = 0; i < size; i++) {
                    model = mItems.get(i);
                    if (model != null) {
                        itemView = buildWinItem(model);
                        mContainer.addView(itemView, itemLp);

                        // A divider follows every row, the last one included, so N windows give 2N
                        // children; for example, 3 windows give 6.
                        View line = new View(context);
                        line.setBackgroundColor(lineColor);
                        mContainer.addView(line, itemLine);
                    }
                }
            }
        }
    }

    /**
     * The view is added to the root and filled with rows before any animation starts. The
     * animation waits for a pre-draw callback because mContainer's height is only known after
     * layout.
     */
    public void show()
    {
        mIsAnimating = true;

        FrameLayout root = BaseUiManager.getInstance().getRootView();
        if (root != null) {
            root.addView(this, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }

        updateWindowsWithModel();

        mContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Runs before the first frame is drawn. It pushes the container down by its full
                // height so it starts hidden below its resting spot and never flashes at its final
                // position.
                ViewCompat.setTranslationY(mContainer,mContainer.getHeight());

                // 0x66 is the peak dim alpha. One animated int, running from 0 to this value,
                // drives both the slide and the fade.
                final int TARGET_ALPHA = 0x66;

                // The animated int is read in the update listener below, which performs the actual
                // translation and dimming.
                QBObjectAnimator valueAnimator = QBObjectAnimator.ofInt(mContainer, "someproperty",
                        0, TARGET_ALPHA);
                valueAnimator.setEvaluator(new QBIntEvaluator());
                valueAnimator.setInterpolator(new CurvedInterpolator(1));
                valueAnimator.setDuration(ANIM_DURATION);
                valueAnimator.addUpdateListener(new QBValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(QBValueAnimator animation) {
                        QBObjectAnimator objectAnimator = (QBObjectAnimator)animation;
                        Integer value = (Integer) objectAnimator.getAnimatedValue();
                        View view = (View)objectAnimator.getTarget();

                        if (value != null) {
                            int alpha = value.intValue();
                            int height = view.getHeight();
                            // The ratio (0x66 - alpha) / 0x66 falls from 1 to 0. At alpha 0 the
                            // offset is the full height. At alpha 51 (0x33) the ratio is 0.5, so
                            // the offset is half the height. At alpha 102 (0x66) the container
                            // rests in place with the background at full dim.
                            float ratio = (1.0f * (TARGET_ALPHA - alpha) / TARGET_ALPHA);
                            ViewCompat.setTranslationY(view, height * ratio);

                            mBgView.setBackgroundDrawable(new ColorDrawable(Color.argb(alpha, 0, 0, 0)));
                        }
                    }
                });
                valueAnimator.addListener(new QBAnimator.QBAnimatorListener() {
                    @Override
                    public void onAnimationStart(QBAnimator animator) {
                    }

                    @Override
                    public void onAnimationEnd(QBAnimator animator) {
                        // Only the end callback clears the flag; cancel and repeat do nothing.
                        mIsAnimating = false;
                    }

                    @Override
                    public void onAnimationCancel(QBAnimator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(QBAnimator animator) {

                    }
                });
                valueAnimator.start();

                // The listener removes itself, so the entrance animation runs once per show.
                // Returning true lets this frame draw.
                MultiWindowView.this.mContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    /**
     * Home-page URLs, matched against either HOME_PAGE or QB_HOME_PAGE, get the fixed home label.
     * Otherwise the page title is used when it is non-empty, and the fixed fallback string when it
     * is empty.
     */
    private String getTitle(MidPageWebView view)
    {
        String title = "未知";
        if (MidPageController.HOME_PAGE.equals(view.getUrl())
                || MidPageController.QB_HOME_PAGE.equals(view.getUrl())) {
            title = "主页";
        }
        else if (!TextUtils.isEmpty(view.getTitle())){
            title = view.getTitle();
        }

        return title;
    }

    /**
     * Builds one row: a 16dp icon with a 28dp left margin, a weighted title with 10dp side
     * margins, and a 36dp close button with a 22dp right margin. The row is tagged with its model
     * and uses this listener, so a tap reaches onClick's tag branch and switches windows.
     */
    private View buildWinItem(MultiWindowItem model)
    {
        Context context = this.getContext();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setBackgroundColor(0xFFF2F2F2);
        content.setTag(model);
        content.setOnClickListener(this);

        // 图标
        ImageView iv = new ImageView(getContext());
        int iconLen = MidPageUtils.dp2px(16);
        LinearLayout.LayoutParams ivLP = new LinearLayout.LayoutParams(iconLen, iconLen);
        ivLP.leftMargin = MidPageUtils.dp2px(28);
        ivLP.gravity = Gravity.CENTER_VERTICAL;
        iv.setLayoutParams(ivLP);
        iv.setScaleType(ScaleType.FIT_XY);
        iv.setImageDrawable(TESResources.getDrawable("x5_midpage_theme_multiwindow_simple_icon_default"));
        content.addView(iv);

        // 标题
        TextView tv = new TextView(getContext());
        // Zero width with weight 1 lets the title take whatever width the icon and close button
        // leave. Middle ellipsis keeps both ends of a long title visible.
        LinearLayout.LayoutParams tvLP = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
                tvLP.weight = 1;
            tvLP.gravity = Gravity.CENTER_VERTICAL;
            tvLP.leftMargin = MidPageUtils.dp2px(10);
            tvLP.rightMargin = tvLP.leftMargin;
        tv.setLayoutParams(tvLP);
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        // The size is given in pixels from dp2px(16), so it scales with screen density but not
        // with the user's font-scale setting.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                MidPageUtils.dp2px(16));
        if (model.mIsCurrWindow){
            tv.setTextColor(Color.parseColor("#ff248bf2"));
        }
        else {
            tv.setTextColor(Color.parseColor("#ff000000"));
        }
        tv.setText(model.mName);
        content.addView(tv);

        // 关闭按钮
        ImageView del = new ImageView(getContext());
        int ivLen = MidPageUtils.dp2px(36);
        LinearLayout.LayoutParams delLP = new LinearLayout.LayoutParams(ivLen, ivLen);
        delLP.rightMargin = MidPageUtils.dp2px(22);
        delLP.gravity = Gravity.CENTER_VERTICAL;
        del.setLayoutParams(delLP);
        del.setScaleType(ScaleType.CENTER);
        del.setImageDrawable(UIUtils.addStateDrawable("x5_midpage_multi_wnd_close_btn_normal",
                "x5_midpage_multi_wnd_close_btn_press",
                "x5_midpage_multi_wnd_close_btn_press"));
        // Tagged with the same model as the row. It has its own listener, so tapping it closes the
        // window instead of switching to it.
        del.setTag(model);
        del.setClickable(true);
        del.setFocusable(true);
        del.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the window in the WindowManager by id, removes the model from mItems,
                // then either rebuilds the rows or dismisses. Finally it asks the controller to
                // refresh the count icon.
                Object obj = v.getTag();
                if (obj instanceof MultiWindowItem) {
                    MultiWindowItem model = (MultiWindowItem)obj;
                    MidPageController ctrl = MidPageController.getInstance();
                    WindowManager mgr = ctrl.getWindowManager();
                    if (mgr != null) {
                        mgr.deleteWindow(model.mId);
                    }

                    if (mItems != null) {
                        mItems.remove(model);
                    }

                    // Closing the last window leaves mItems empty, so the overlay dismisses with
                    // animation instead of showing an empty list.
                    if (mItems != null && mItems.size() > 0) {
                        updateWindowsWithModel();
                    } else {
                        MultiWindowController.getInstance().dismiss(true);
                    }

                    MultiWindowController.getInstance().updateMultiWndNum();
                }
            }
        });
        content.addView(del);

        return content;
    }

    /**
     * Dispatches by view identity. The add button opens a new home window and dismisses without
     * animation. The count button and the dimmed area dismiss with animation. Any other view
     * tagged with a MultiWindowItem, which means a row, switches to that window and then dismisses
     * with animation.
     */
    @Override
    public void onClick(View v) {
        if (mIvAdd == v) {
            MidPageController ctrl = MidPageController.getInstance();
            if (ctrl.getWindowManager() != null) {
                ctrl.getWindowManager().openNewHomeWindow(v.getContext());
            }

            MultiWindowController.getInstance().dismiss(false);
            MultiWindowController.getInstance().updateMultiWndNum();

        } else if (mIvMulti == v) {
            MultiWindowController.getInstance().dismiss(true);
            MultiWindowController.getInstance().updateMultiWndNum();

        } else if (mLayout == v) {
            MultiWindowController.getInstance().dismiss(true);
            MultiWindowController.getInstance().updateMultiWndNum();

        } else {
            Object obj = v.getTag();
            if (obj instanceof MultiWindowItem) {
                MultiWindowItem model = (MultiWindowItem)obj;
                MidPageController ctrl = MidPageController.getInstance();
                if (ctrl.getWindowManager() != null) {
                    ctrl.getWindowManager().switchWindow(model.mId, false);
                }

                MultiWindowController.getInstance().dismiss(true);
            }
        }
    }

    /**
     * Clears mItems first. Without animation, the view is removed from the root at once. With
     * animation, the container slides down by its height while the background fades from 0x66 to 0
     * over ANIM_DURATION. In both paths dismissedCB runs only after the view is removed and
     * mIsAnimating is false.
     */
    public void dismiss(boolean animation, final Runnable dismissedCB)
    {
        mIsAnimating = true;

        if (mItems != null) {
            mItems.clear();
        }

        if (!animation) {
            FrameLayout root = BaseUiManager.getInstance().getRootView();
            if (root != null) {
                root.removeView(this);
            }

            mIsAnimating = false;

            if (dismissedCB != null) {
                dismissedCB.run();
            }

        } else {
            if (mContainer != null) {
                // Resets the translation to 0, so the slide always starts from the resting
                // position, even if the show animation had not finished.
                ViewCompat.setTranslationY(mContainer, 0);
                QBViewPropertyAnimator.animate(mContainer)
                        .translationY(mContainer.getHeight())
                        .setInterpolator(new CurvedInterpolator(1))
                        .setDuration(ANIM_DURATION)
                        .withEndAction(new Runnable() {
                            public void run() {
                                FrameLayout root = BaseUiManager.getInstance().getRootView();
                                if (root != null) {
                                    root.removeView(MultiWindowView.this);
                                }

                                mIsAnimating = false;

                                if (dismissedCB != null) {
                                    dismissedCB.run();
                                }
                            }
                        })
                        .start();

                // The fade runs alongside the slide as a separate animator. Only the slide's end
                // action removes the view and clears the flag.
                final int TARGET_ALPHA = 0x66;
                QBValueAnimator valueAnimator = QBValueAnimator.ofInt(TARGET_ALPHA, 0);
                valueAnimator.setEvaluator(new QBIntEvaluator());
                valueAnimator.setDuration(ANIM_DURATION);
                valueAnimator.addUpdateListener(new QBValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(QBValueAnimator animation) {
                        Integer value = (Integer) animation.getAnimatedValue();
                        if (value != null && MultiWindowView.this.mBgView != null) {
                            MultiWindowView.this.mBgView.setBackgroundDrawable(new ColorDrawable(
                                    Color.argb(value.intValue(), 0, 0, 0)));
                        }
                    }
                });
                valueAnimator.start();
            }
        }
    }

    /**
     * Built lazily on the first night-mode draw and reused after that.
     */
    Drawable mMask;
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // In night mode, a mask is drawn over the whole view after the children are drawn, so it
        // covers the rows and the toolbar alike.
        if (!BaseUiManager.getInstance().isDayMode()) {
            if (mMask == null) {
                mMask = new ColorDrawable(Integer.MIN_VALUE);
            }
            // Bounds are reset on every draw, so the mask follows any size change.
            mMask.setBounds(0, 0, getWidth(), getHeight());
            mMask.draw(canvas);
        }
    }

    /**
     * True from the start of show or dismiss until that transition's end handler runs.
     */
    public boolean isAnimating()
    {
        return mIsAnimating;
    }

}
