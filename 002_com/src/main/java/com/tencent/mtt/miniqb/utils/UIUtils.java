package com.tencent.mtt.miniqb.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

import com.tencent.mtt.miniqb.basemodule.resource.TESResources;

/** View helpers of the mini browser: sizes in the given context's density and state drawables. */
public class UIUtils {
    public static int dp2px(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Drawables named as resources for the normal, pressed and focused states. */
    public static StateListDrawable addStateDrawable(String normal, String pressed, String focused) {
        return MidPageUtils.addStateDrawable(TESResources.getDrawable(normal), TESResources.getDrawable(pressed),
                TESResources.getDrawable(focused));
    }

    public static StateListDrawable addStateColorDrawable(int normal, int pressed, int focused) {
        return MidPageUtils.addStateDrawable(new ColorDrawable(normal), new ColorDrawable(pressed), new ColorDrawable(focused));
    }

    public static ColorStateList createColorStateList(int unfocused, int pressed, int selected, int unable) {
        return MidPageUtils.createColorStateList(unfocused, pressed, selected, unable);
    }
}
