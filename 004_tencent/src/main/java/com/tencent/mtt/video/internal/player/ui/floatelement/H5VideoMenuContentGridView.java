/*
 * Grid for menu content that never scrolls and always measures to the full height of its rows.
 * Every ACTION_MOVE (value 2) is consumed during dispatch and interception and is never passed on.
 * Other events go to the base class, but onTouchEvent itself reports only moves as handled.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.tbs.common.ui.dialog.InnerGridView;

public class H5VideoMenuContentGridView extends InnerGridView {

    public H5VideoMenuContentGridView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) { 
        int nAction = event.getAction();    
        if(2 == nAction)//ACTION_MOVE
        {
                return true;
        }
        return false;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
         if(ev.getAction() == 2)//ACTION_MOVE
         {
                 return true;
         }
         return super.dispatchTouchEvent(ev);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
            //measure with an unbounded height so that all rows are shown
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                            View.MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
      if(ev.getAction() == 2)//ACTION_MOVE
      {
              return true;
      }
      return super.onInterceptTouchEvent(ev);
  }
   

}
