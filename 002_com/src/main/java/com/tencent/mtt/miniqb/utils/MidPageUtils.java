/*
 * Static helpers for middle-page views: selector color lists and drawables, dp/px conversion with
 * a cached screen density, integer distance between points, URL-encoding of search keywords,
 * rounded rectangle drawables, text line height and a readable file size. The density is read once
 * from the resource context on first conversion and kept in a static field. The text-height helper
 * fills a shared static font-metrics object on each call, and the other methods keep no state.
 */
package com.tencent.mtt.miniqb.utils;

import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;

import java.io.File;
import java.net.URLEncoder;
import java.text.DecimalFormat;

/**
 * 中间页帮助工具类
 *
 */
public class MidPageUtils
{
    /*
     * 使用的density
     */
    private static float mDensity = -1.0f;
    // 搜索引擎地址
    public static String MIDPAGE_SEARCH_ENGINE = "http://m.sogou.com/web/searchList.jsp?pid=YOUR_PARTNER_ID&e=1427&g_f=123&keyword=";

    /**
     * Reused by getTextHeight for every measurement instead of allocating new metrics each time.
     */
    private static Paint.FontMetricsInt fm = new Paint.FontMetricsInt();

    /**
     * 根据状态构建一个color list
     *
     * @param unfocused  默认
     * @param pressed    点击
     * @param selected
     * @param unable
     * @return
     */
    public static ColorStateList createColorStateList(int unfocused, int pressed, int selected, int unable)
    {
        // Android picks the first state set that matches, so order decides. Pressed and enabled
        // gives pressed; enabled and focused gives selected; any other enabled state gives
        // unfocused; disabled but focused gives selected; otherwise window-focused gives unable;
        // and the empty set catches the rest with unfocused. Each colors entry pairs with the
        // states entry at the same index.
        int[] colors = new int[]{pressed, selected, unfocused, selected, unable, unfocused};
        int[][] states = new int[6][];
        states[0] = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
        states[1] = new int[]{android.R.attr.state_enabled, android.R.attr.state_focused};
        states[2] = new int[]{android.R.attr.state_enabled};
        states[3] = new int[]{android.R.attr.state_focused};
        states[4] = new int[]{android.R.attr.state_window_focused};
        states[5] = new int[]{};
        return new ColorStateList(states, colors);

    }

    /**
     * 添加status drawable
     *
     * @param stateNormal
     * @param statePressed
     * @param stateFocus
     * @return
     */
    public static StateListDrawable addStateDrawable(Drawable stateNormal, Drawable statePressed, Drawable stateFocus)
    {
        StateListDrawable sd = new StateListDrawable();
        // The first match wins here too, so an enabled view that is both focused and pressed shows
        // stateFocus. A disabled view tries focus, then pressed, then falls through to
        // stateNormal.
        sd.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, stateFocus);
        sd.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, statePressed);
        sd.addState(new int[]{android.R.attr.state_focused}, stateFocus);
        sd.addState(new int[]{android.R.attr.state_pressed}, statePressed);
        sd.addState(new int[]{android.R.attr.state_enabled}, stateNormal);
        sd.addState(new int[]{}, stateNormal);
        return sd;

    }

    /**
     * dp 转px
     *
     * @param dpvalue
     * @return
     */
    public static int dp2px(float dpvalue)
    {
        // -1 marks the density as not yet read, and once read it is reused by both conversions.
        // Adding 0.5 before truncation rounds: at density 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, so
        // 21.
        if (mDensity == -1.0f) {
            mDensity = TESResources.getResourceContext().getResources().getDisplayMetrics().density;
        }

        if (mDensity == -1.0f) {
            return 0;
        }
        return (int) (mDensity * dpvalue + 0.5);
    }

    /**
     * px 转dp
     *
     * @param px
     * @return
     */
    public static int px2dp(int px)
    {
        if (mDensity == -1.0f) {
            mDensity = TESResources.getResourceContext().getResources().getDisplayMetrics().density;
        }

        if (mDensity == -1.0f) {
            return 0;
        }
        // Same rounding in reverse: 25 px at density 2.0 gives 12.5 + 0.5 = 13.0, so 13.
        return (int) (px / mDensity + 0.5);
    }

    /**
     * 计算两点之间的距离
     *
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @return 距离
     */
    public static int distance(int x1, int y1, int x2, int y2)
    {
        int dx = x1 - x2;
        int dy = y1 - y2;
        // The result is truncated toward zero, so (0,0) to (3,5) gives sqrt(34) = 5.83, which
        // becomes 5. The squared sum is an int, so inputs must keep dx*dx + dy*dy within int
        // range.
        int distancesquare = dx * dx + dy * dy;
        return (int) Math.sqrt(distancesquare);
    }


    /**
     * 获取合法的搜索关键字
     *
     * @return
     */
    public static String getValidSearchKey(String key)
    {
        // A null key is treated as empty and encodes to an empty string.
        if (key == null) {
            key = "";
        }
        // replace \r\n with space
        String s = key.replace('\r', ' ').replace('\n', ' ');

        // encode string
        try {
            // URLEncoder turns spaces, including those that replaced line breaks, into '+', so
            // a\nb becomes a+b. A non-breaking space encodes as %C2%A0 in UTF-8 and is rewritten
            // to %20. If encoding throws, null is returned.
            key = URLEncoder.encode(s, "UTF-8");
            key = key.replace("%C2%A0", "%20");
        } catch (Exception e) {
            key = null;
        }

        return key;
    }

    //
    //返回圆角矩形的Drawable
    //
    public static Drawable getRoundAngleRectDrawable(int rectWidth, int rectHeight, int rectCornerRadius, int rectColor, int innerColor, int outerRingThickness)
    {
        // Arguments are passed in getRectDrawable's own order: the thickness moves to third place
        // and the corner radius to fourth.
        return getRectDrawable(rectWidth, rectHeight, outerRingThickness, rectCornerRadius, rectColor, innerColor);
    }

    private static Drawable getRectDrawable(int outerRingWidth, int outRingHeight, int outerRingThickness, int cornerRadius, int outerRingColor, int innerRingColor)
    {
        // A negative ring thickness is clamped to 0 in the stroke call, which gives no visible
        // border, while the inner color fills the rounded shape.
        GradientDrawable rectDrawable = new GradientDrawable();
        rectDrawable.setShape(GradientDrawable.RECTANGLE);
        rectDrawable.mutate();
        //边框
        rectDrawable.setStroke(Math.max(outerRingThickness, 0), outerRingColor);
        //内背景
        rectDrawable.setColor(innerRingColor);
        rectDrawable.setCornerRadius(cornerRadius);
        rectDrawable.setSize(outerRingWidth, outRingHeight);
        return rectDrawable;
    }

    /*
     *  获取文字高度
     */
    public static int getTextHeight(int textsize)
    {
        Paint paint = new Paint();
        paint.setTextSize(textsize);
        paint.getFontMetricsInt(fm);
        paint.setAntiAlias(true);
        // ascent is negative above the baseline, so descent minus ascent is the full line height
        // in pixels for the given text size.
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * Sizes below 1 MB are shown in KB, below 1 GB in MB and otherwise in GB, each with one
     * decimal in the default locale's format. For example, 1536 bytes gives 1.5KB and 3145728
     * gives 3.0MB. A directory gives an empty string, a missing path gives 0KB, and an exception
     * returns whatever was set so far, which starts empty.
     */
    public static String GetFileSize(String fileName)
    {
        String strsize = "";
        try {
            File file = new File(fileName);
            if (file.exists() && file.isFile()) {
                long fileS = file.length();
                DecimalFormat df = new DecimalFormat("#0.0");
                if (fileS < 1024 * 1024) {
                    strsize = df.format((double) fileS / 1024) + "KB";
                } else if (fileS < 1024 * 1024 * 1024) {
                    strsize = df.format((double) fileS / (1024 * 1024)) + "MB";
                } else {
                    strsize = df.format((double) fileS / (1024 * 1024 * 1024)) + "GB";
                }
            } else if (file.exists() && file.isDirectory()) {
                strsize = "";
            } else {
                strsize = "0KB";
            }

        } catch (Exception e) {
            // 忽略异常，返回当前结果
        }

        return strsize;

    }
}
