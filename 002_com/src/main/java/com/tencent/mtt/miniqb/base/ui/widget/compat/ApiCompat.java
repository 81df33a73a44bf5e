/*
 * Sets a view's layout direction and silently discards any Exception the call throws, such as for
 * a null view.
 */
package com.tencent.mtt.miniqb.base.ui.widget.compat;

import android.annotation.SuppressLint;
import android.view.View;

/**
 * API 兼容接口
 *
 */
@SuppressLint("NewApi")
public class ApiCompat {


    public static void setLayoutDirection(View v, int direction){
        try {
            v.setLayoutDirection(direction);
        }catch(Exception e){

        }
    }
}
